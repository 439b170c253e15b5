package pririVex;

import java.util.Vector;

/**
 * Queue of items, each with an optional associated object and a priority (higher runs first,
 * equal priorities in the order added; plain add uses 0). With a FISTqueueRunnable set, adding
 * items starts runnable.run(queue) on the queue's own named thread; run takes the items with
 * getNext until that gives null. A queue with a run master starts its master's run instead, so
 * that several queues are worked through by one thread.
 */
public class FISTqueue extends BaseFIST
{
  /**
   * One queued item; assoc travels with it and comes back through getAssoc, getReplacedAssoc or
   * getRemovedAssoc.
   */
  private static class Entry
  { Object item; Object assoc; int priority;
    Entry(Object i,Object a,int p) { item=i; assoc=a; priority=p; }
  }

  private Vector itsEntries=new Vector();
  private Object itsAssoc=null;
  private Object itsReplacedAssoc=null;
  private Object itsRemovedAssoc=null;
  private FISTqueue itsRunMaster=null;
  private FISTqueueRunnable itsRunnable=null;
  private String itsRunThreadName=null;
  private Thread itsRunThread=null;
  /**
   * Set by each kick and cleared before each run, so items added during a run make runLoop call
   * the runnable once more.
   */
  private boolean itsRunPending=false;

  public FISTqueue() {}

  // Private methods
  private int indexOf(Object item)
  {
    // Matches by identity (==), not by equals as containsF does.
    for(int i=0;i<itsEntries.size();i++)
      if(((Entry)itsEntries.elementAt(i)).item==item) return i;
    return -1;
  }
  /** Index of the entry holding o as its item, or else as its associated object */
  private int indexOfItemOrAssoc(Object o)
  {
    int i=indexOf(o);
    if(i>=0) return i;
    for(i=0;i<itsEntries.size();i++)
      if(((Entry)itsEntries.elementAt(i)).assoc==o) return i;
    return -1;
  }
  /** Puts e behind every entry of the same or a higher priority */
  private void insert(Entry e)
  {
    int i=itsEntries.size();
    while(i>0&&((Entry)itsEntries.elementAt(i-1)).priority<e.priority) i--;
    itsEntries.insertElementAt(e,i);
  }
  private boolean doAdd(Object item,Object assoc,int priority,boolean front)
  {
    // A null item is refused, since getNext gives null to mean the queue is empty.
    if(item==null) return false;
    synchronized(this)
    {
      // A destroyed queue has no entries vector and takes nothing more.
      if(itsEntries==null) return false;
      Entry e=new Entry(item,assoc,priority);
      if(front) itsEntries.insertElementAt(e,0); else insert(e);
    }
    // Called after this queue's lock is released, so no two queue locks are held at once.
    kick();
    return true;
  }
  /** Starts the run, on the master's thread when there is a master */
  private void kick()
  {
    FISTqueue q=this,m;
    while((m=q.getRunMaster())!=null&&m!=this) q=m;
    q.startRun();
  }
  private synchronized FISTqueue getRunMaster() { return itsRunMaster; }
  private synchronized void startRun()
  {
    if(itsRunnable==null||itsEntries==null) return;
    itsRunPending=true;
    // The pending flag is set even when a thread is running, so that thread loops once more
    // instead of a second one being started.
    if(itsRunThread!=null) return;
    itsRunThread=LocalFISTenvironment.newThread(new Runnable() { public void run() { runLoop(); } });
    if(itsRunThreadName!=null) itsRunThread.setName(itsRunThreadName);
    itsRunThread.start();
  }
  /** Calls the runnable again for as long as items came in while it ran */
  private void runLoop()
  {
    for(;;)
    {
      FISTqueueRunnable r;
      synchronized(this)
      {
        r=itsRunnable;
        // The thread clears itself under the lock, so a startRun after this point starts a new
        // thread and no queued item is left waiting.
        if(!itsRunPending||r==null||itsEntries==null) { itsRunThread=null; return; }
        itsRunPending=false;
      }
      // Called outside the lock, so items can be added while the runnable works.
      try { r.run(this); }
      catch(Throwable t) { exception(new RuntimeException(t.toString()),"FISTqueue run",r); }
    }
  }

  // Public methods
  public boolean add(Object item) { return doAdd(item,null,0,false); }
  public boolean add(Object item,Object assoc) { return doAdd(item,assoc,0,false); }
  public boolean add(Object item,int priority) { return doAdd(item,null,priority,false); }
  public boolean add(Object item,Object assoc,int priority) { return doAdd(item,assoc,priority,false); }
  /** Puts the item at the very front, before items of any priority */
  public boolean frontAdd(Object item) { return doAdd(item,null,0,true); }
  public boolean frontAdd(Object item,Object assoc) { return doAdd(item,assoc,0,true); }

  public boolean addUnique(Object item,Object assoc) { return addUnique(item,assoc,0); }
  /**
   * Adds item unless it is queued already; then its entry takes assoc and priority instead, the
   * old associated object is kept for getReplacedAssoc, and false is returned.
   */
  public boolean addUnique(Object item,Object assoc,int priority)
  {
    if(item==null) return false;
    synchronized(this)
    {
      // Cleared so that getReplacedAssoc gives no value left from an earlier call.
      if(itsEntries==null) { itsReplacedAssoc=null; return false; }
      int i=indexOf(item);
      if(i>=0)
      {
        Entry e=(Entry)itsEntries.elementAt(i);
        itsReplacedAssoc=e.assoc;
        itsEntries.removeElementAt(i);
        // Reinserted by priority, so the existing item goes behind entries of equal priority as if
        // newly added.
        e.assoc=assoc; e.priority=priority; insert(e);
        return false;
      }
    }
    return doAdd(item,assoc,priority,false);
  }
  /** Adds item only when it is not queued yet; gives false (and adds nothing) otherwise */
  public boolean condAddUnique(Object item,Object assoc,int priority)
  {
    synchronized(this) { if(itsEntries==null||indexOf(item)>=0) return false; }
    return doAdd(item,assoc,priority,false);
  }
  public synchronized Object getReplacedAssoc() { return itsReplacedAssoc; }

  /** Moves the entry of o (as item, or else as associated object) to the given priority */
  public synchronized boolean changePriority(Object o,int priority)
  {
    int i;
    if(itsEntries==null||(i=indexOfItemOrAssoc(o))<0) return false;
    Entry e=(Entry)itsEntries.elementAt(i);
    itsEntries.removeElementAt(i);
    e.priority=priority; insert(e);
    return true;
  }

  /**
   * Removes the first entry holding o as its item, or else as its associated object; the removed
   * entry's associated object is kept for getRemovedAssoc.
   */
  public synchronized boolean remove(Object o)
  {
    int i;
    // Cleared first, so getRemovedAssoc gives null after a remove that found nothing.
    itsRemovedAssoc=null;
    if(itsEntries==null||o==null||(i=indexOfItemOrAssoc(o))<0) return false;
    itsRemovedAssoc=((Entry)itsEntries.elementAt(i)).assoc;
    itsEntries.removeElementAt(i);
    return true;
  }
  public synchronized Object getRemovedAssoc() { return itsRemovedAssoc; }

  public synchronized void removeAll() { if(itsEntries!=null) itsEntries.removeAllElements(); }

  /** Takes the next item off the queue, or null when it is empty; see getAssoc */
  public synchronized Object getNext()
  {
    // Cleared first, so getAssoc gives null once the queue is empty.
    itsAssoc=null;
    if(itsEntries==null||itsEntries.size()<=0) return null;
    Entry e=(Entry)itsEntries.elementAt(0);
    itsEntries.removeElementAt(0);
    itsAssoc=e.assoc;
    return e.item;
  }
  /** The associated object of the item last taken by getNext */
  public synchronized Object getAssoc() { return itsAssoc; }

  public synchronized boolean isEmpty() { return itsEntries==null||itsEntries.size()<=0; }

  /** True when an item equal to item is queued and filter accepts it with its associated object */
  public synchronized boolean containsF(Object item,FISTqueueFilter filter)
  {
    if(itsEntries==null||item==null) return false;
    for(int i=0;i<itsEntries.size();i++)
    {
      Entry e=(Entry)itsEntries.elementAt(i);
      // Compares with equals rather than identity; a null filter accepts any equal item.
      if(item.equals(e.item)&&(filter==null||filter.filter(this,e.item,e.assoc))) return true;
    }
    return false;
  }
  public void setRunMaster(FISTqueue master) { synchronized(this) { itsRunMaster=master; } }
  public synchronized void setRunThreadName(String name) { itsRunThreadName=name; }
  /** Sets what works through the queue, and starts it at once for items already queued */
  public void setRunnable(FISTqueueRunnable r)
  {
    synchronized(this) { itsRunnable=r; }
    // Started after the lock is released; items queued before the runnable was set are worked
    // through at once.
    if(r!=null) startRun();
  }

  protected void localDestroy()
  {
    synchronized(this)
    {
      // A null entries vector marks the queue as destroyed; every method checks for it.
      if(itsEntries!=null) { itsEntries.removeAllElements(); itsEntries=null; }
      // With no runnable, a running runLoop ends after its current run.
      itsRunnable=null; itsRunMaster=null;
      itsAssoc=itsReplacedAssoc=itsRemovedAssoc=null;
    }
    super.localDestroy();
  }
}
