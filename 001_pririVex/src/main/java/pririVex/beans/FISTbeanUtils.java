package pririVex.beans;

import pririVex.FISTobj;
import pririVex.FISTqueue;
import pririVex.FISTqueueRunnable;
import pririVex.LocalFISTenvDestroyable;
import pririVex.LocalFISTenvironment;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** FISTbeanUtils keeps a registry of which beans hold objects of which auto types,
propagates objects from master beans to slave beans, supplies default objects to
slaves that have no master, and holds a global clipboard.
<br><br>
A monitor receives notification when the clipboard changes.
<br><br>
<b>Static:</b> Only one instance of this class exists.  A
{@link pririVex.beans.FISTbeanUtilsAutoTypeRec} is kept for each auto type known to the registry. */
public class FISTbeanUtils implements FISTqueueRunnable, LocalFISTenvDestroyable{

  //////////////////////////////////////////
  // statics
  //////////////////////////////////////////

  private static FISTbeanUtils itsSoleInstance = null;
  /**
   * Lazily creates the single instance.  The registering calls use this, so they can recreate the
   * instance after it has been destroyed.
   */
  private static synchronized FISTbeanUtils getInstance() {
    if (itsSoleInstance == null) itsSoleInstance = new FISTbeanUtils();
    return itsSoleInstance;
  }
  /**
   * Read-only lookup used by the removal and query calls, so they never create an instance only to
   * discard a bean or return an empty result.
   */
  private static synchronized FISTbeanUtils getExistingInstance() {
    return itsSoleInstance;
  }
  private static synchronized void clearInstance() {
    itsSoleInstance = null;
  }

  /** Constructor, called by static method having only one instance. */
  FISTbeanUtils() {
    // Registered for destruction so that localFISTenvDestroy tears down the queues and releases
    // the default objects.
    LocalFISTenvironment.addDestroyable((LocalFISTenvDestroyable) this);

    itsTypeRecs = new Hashtable();
    itsBeansQueue = new FISTqueue();
    itsDefaultObjectsQueue = new FISTqueue();
    itsClipboard = new Hashtable();
    itsClipboardMonitors = new Vector();

    // The default objects queue is slaved to the bean queue, so both sets of changes are handled
    // together by the single run on the "FIST BEANS" thread.
    itsDefaultObjectsQueue.setRunMaster(itsBeansQueue);
    itsBeansQueue.setRunThreadName("FIST BEANS");
    itsBeansQueue.setRunnable(this);
  }

  /** Inform FISTbeanUtils that a bean is in existence, so that it can
  take objects from or give objects to other beans.
  @param tbean The bean to register. */
  static public void registerBean(FISTbean tbean) {
    getInstance().instance_registerBean(tbean);
  }
  /** @see #registerBean(pririVex.beans.FISTbean) */
  public void instance_registerBean(FISTbean tbean) {
    FISTqueue tqueue = null;
    synchronized(this) { tqueue = itsBeansQueue; }

    // a non-null assoc marks an added bean
    if (tbean != null && tqueue != null) {
      // Bean changes are queued and applied later on the bean thread.  Here a non-null assoc means
      // added; a removal is queued without one.
      tqueue.add(tbean, tbean);
    }
  }

  /** Inform FISTbeanUtils that the bean should be deregistered.
  @param tbean The bean to deregister. */
  static public void deregisterBean(FISTbean tbean) {
    FISTbeanUtils tbu_instance = getExistingInstance();
    if (tbu_instance != null) tbu_instance.instance_deregisterBean(tbean);
  }
  /** @see #deregisterBean(pririVex.beans.FISTbean) */
  public void instance_deregisterBean(FISTbean tbean) {
    FISTqueue tqueue = null;
    synchronized(this) { tqueue = itsBeansQueue; }

    // no assoc marks a removed bean
    if (tbean != null && tqueue != null) {
      tqueue.add(tbean);
    }
  }

  /** Register the default object of an auto type, given to beans
  that have no master for that type.
  @param key Object type.  Required.
  @param obj Object type default.  An FISTobj object reference is incremented. */
  static public void registerDefaultObject(String key, Object obj) {
    // Defaults are also queued, so a new default reaches slaves only on the next run.  The
    // reference count of an FISTobj default is increased there, not here.
    getInstance().instance_registerDefaultObject(key, obj);
  }
  /** @see #registerDefaultObject(String, Object) */
  synchronized public void instance_registerDefaultObject(String key, Object obj) {
    FISTqueue tqueue = null;
    synchronized(this) { tqueue = itsDefaultObjectsQueue; }

    if (key != null && tqueue != null) {
      tqueue.add(key, obj);
    }
  }

  /** Add a monitor to the global clipboard, which can be used to share
  objects between beans.  Monitors are told when the clipboard changes. */
  static public void clipboardAddMonitor(FISTbean tbean) {
    getInstance().instance_clipboardAddMonitor(tbean);
  }
  /** @see #clipboardAddMonitor(FISTbean) */
  synchronized public void instance_clipboardAddMonitor(FISTbean tbean) {
    if (tbean != null && itsClipboardMonitors != null &&
    !itsClipboardMonitors.contains(tbean)) {
      itsClipboardMonitors.addElement(tbean);
    }
  }
  /** @see #clipboardAddMonitor(FISTbean) */
  static public void clipboardRemoveMonitor(FISTbean tbean) {
    FISTbeanUtils instance = getExistingInstance();
    if (instance != null) instance.instance_clipboardRemoveMonitor(tbean);
  }
  /** @see #clipboardRemoveMonitor(FISTbean) */
  synchronized public void instance_clipboardRemoveMonitor(FISTbean tbean) {
    if (itsClipboardMonitors != null)
      itsClipboardMonitors.removeElement(tbean);
  }
  static public void clipboardAddCopy(String key, Object obj) {
    getInstance().instance_clipboardAddCopy(key, obj);
  }
  /** @see #clipboardAddCopy(String key, Object obj) */
  synchronized public void instance_clipboardAddCopy(String key, Object obj) {
    // Null keys and null objects are ignored, so a null object cannot be used to clear an entry.
    // The object is stored as is, without a copy, and each put replaces the earlier value.
    if (key != null && obj != null && itsClipboard != null) {
      itsClipboard.put(key, obj); // put is not copy

      // Monitors are called while this object's lock is held.
      for (int i1 = 0; i1 < itsClipboardMonitors.size(); i1++) {
        FISTbean tbean = (FISTbean) itsClipboardMonitors.elementAt(i1);
        tbean.clipboardChanged();
      }
    }
  }
  /** @see #clipboardAddCopy(String key, Object obj) */
  static public int clipboardGetNumCopied(String key) {
    FISTbeanUtils instance = getExistingInstance();
    if (instance != null) return instance.instance_clipboardGetNumCopied(key);
    return 0;
  }
  /** @see #clipboardAddCopy(String key, Object obj) */
  synchronized public int instance_clipboardGetNumCopied(String key) {
    // Only one value per key is kept, so the result is only ever 0 or 1.
    return (key != null && itsClipboard != null &&
    itsClipboard.get(key) != null) ? 1 : 0;
  }
  // NOTE: Only the last value per key is kept.
  /** @see #clipboardAddCopy(String key, Object obj) */
  static public Object clipboardGetCopied(String key) {
    FISTbeanUtils instance = getExistingInstance();
    if (instance != null) return instance.instance_clipboardGetCopied(key);
    return null;
  }
  /** @see #clipboardAddCopy(String key, Object obj) */
  synchronized public Object instance_clipboardGetCopied(String key) {
    return (key != null && itsClipboard != null) ?
      itsClipboard.get(key) : null;
  }
  // TODO: Clear some or all?

  /** Run operation executed on private thread.
  @param tqueue Queue this operation runs on. */
  public void run(FISTqueue tqueue) {
    Hashtable tt_typerecs = null;
    FISTqueue tt_beans = null;
    FISTqueue tt_defaults = null;
    synchronized(this) {
      tt_typerecs = itsTypeRecs;
      tt_beans = itsBeansQueue;
      tt_defaults = itsDefaultObjectsQueue;
    }
    // A null record table means the instance has been destroyed, so queued work is dropped.
    if (tt_typerecs == null) return;  // destroyed
    // localFISTenvDestroy clears the records only once a run in progress has ended
    synchronized (tt_typerecs) { runTypeRecs(tt_typerecs, tt_beans, tt_defaults); }
  }

  /** The work of run, on the records and queues it took while the instance was alive. */
  private void runTypeRecs(Hashtable tt_typerecs, FISTqueue tt_beans, FISTqueue tt_defaults) {
    FISTbean tbean = null;

    // get bean changes
    Vector tv_added = null;
    Vector tv_removed = null;
    while (tt_beans != null) {
      // The queued changes are merged into two sets.  The last action on a bean wins, and
      // duplicates collapse, so an add followed by a remove gives only a remove.
      tbean = (FISTbean) tt_beans.getNext();
      if (tbean == null) break;
      if (tt_beans.getAssoc() != null) {
        // added
        boolean add_flag = true;
        if (tv_added == null) tv_added = new Vector();
        else {
          if (tv_added.contains(tbean)) add_flag = false;
        }
        if (add_flag) tv_added.addElement(tbean);  // dups not usually expected
        if (tv_removed != null && tv_removed.contains(tbean))
          tv_removed.removeElement(tbean);  // not likely, but just in case
      }
      else {
        // removed
        if (tv_added != null && tv_added.contains(tbean))
          tv_added.removeElement(tbean);
        boolean remove_flag = true;
        if (tv_removed == null) tv_removed = new Vector();
        else {
          if (tv_removed.contains(tbean)) remove_flag = false;
        }
        if (remove_flag) tv_removed.addElement(tbean);
      }
    }

    // If nothing was added, removed or given a default, no propagation is done.
    if (tv_added != null || tv_removed != null ||
    (tt_defaults != null && !tt_defaults.isEmpty())) {
      Vector tv_changedtypes = new Vector();

      FISTbeanUtilsAutoTypeRec tr_typerec = null;
      int j1 = 0;
      boolean changed_flag = false;

      if (tv_removed != null) {
        // Removed beans are dropped from every type's masters and slaves.  Any type that lost a
        // bean is processed again, so its slaves can pick a new master.
        for (Enumeration e1 = tt_typerecs.elements();
        e1.hasMoreElements();) {
          tr_typerec = (FISTbeanUtilsAutoTypeRec) e1.nextElement();
          if (tr_typerec == null) continue;
          changed_flag = false;

          for (j1=0; j1<tv_removed.size(); j1++) {
            tbean = (FISTbean) tv_removed.elementAt(j1);
            if (tr_typerec.masters.contains(tbean)) {
              tr_typerec.masters.removeElement(tbean);
              changed_flag = true;
            }
            if (tr_typerec.slaves.contains(tbean)) {
              tr_typerec.slaves.removeElement(tbean);
              changed_flag = true;
            }
          }

          if (changed_flag && !tv_changedtypes.contains(tr_typerec))
            tv_changedtypes.addElement(tr_typerec);
        }
        tv_removed.removeAllElements();
      }

      if (tv_added != null) {
        String[] ts_types = null;

        for (int i1 = 0; i1 < tv_added.size(); i1++) {
          tbean = (FISTbean) tv_added.elementAt(i1);

          // A bean listing no types takes no part.  For each type, a bean that now holds an object
          // becomes a master, otherwise a slave; it is never in both lists.
          ts_types = tbean.getBeanAutoTypes();
          if (ts_types == null) continue;
          for (int ts1=0; ts1<ts_types.length; ts1++) {
            // for each type the object has, set up relations
            tr_typerec = (FISTbeanUtilsAutoTypeRec) tt_typerecs.get(ts_types[ts1]);

            if (tr_typerec == null) {
              // need a new type
              tr_typerec = new FISTbeanUtilsAutoTypeRec();
              tr_typerec.auto_type = ts_types[ts1];
              tt_typerecs.put(ts_types[ts1], tr_typerec);
            }

            // add object to the master or to slaves
            if (tbean.getBeanAutoObject(ts_types[ts1]) != null) {
              if (!tr_typerec.masters.contains(tbean))
                tr_typerec.masters.addElement(tbean);
              if (tr_typerec.slaves.contains(tbean))
                tr_typerec.slaves.removeElement(tbean);
            }
            else {
              if (tr_typerec.masters.contains(tbean))
                tr_typerec.masters.removeElement(tbean);
              if (!tr_typerec.slaves.contains(tbean))
                tr_typerec.slaves.addElement(tbean);
            }

            if (!tv_changedtypes.contains(tr_typerec))
              tv_changedtypes.addElement(tr_typerec);
          }
        }

        tv_added.removeAllElements();
      }

      FISTobj tobj = null;

      if (tt_defaults != null) {
        while (true) {
          // A default replaces the previous one.  The old FISTobj is released before the new one
          // is protected, so each record holds exactly one reference.
          String tt_key = (String) tt_defaults.getNext();
          if (tt_key == null) break;
          Object tt_obj = tt_defaults.getAssoc();

          tr_typerec = (FISTbeanUtilsAutoTypeRec) tt_typerecs.get(tt_key);

          if (tr_typerec == null) {
            // need a new type
            tr_typerec = new FISTbeanUtilsAutoTypeRec();
            tr_typerec.auto_type = tt_key;
            tt_typerecs.put(tt_key, tr_typerec);
          }
          else {
            // release old entry
            if (tr_typerec.default_obj != null) {
              if (tr_typerec.default_obj instanceof FISTobj) {
                tobj = (FISTobj) tr_typerec.default_obj;
                tobj.decRef(1);
              }
            }
          }

          // link to new entry
          tr_typerec.default_obj = tt_obj;

          // protect new entry
          if (tr_typerec.default_obj instanceof FISTobj) {
            tobj = (FISTobj) tr_typerec.default_obj;
            tobj.incRef();
          }

          if (!tv_changedtypes.contains(tr_typerec))
            tv_changedtypes.addElement(tr_typerec);
        }
      }

      // changes may have taken place, so process
      if (tv_changedtypes.size() > 0) {
        int i_proximityrating = 0;
        int itmp = 0;
        FISTbean tb_master = null;
        FISTbean tb_other = null;
        Object tt_obj = null;

        for (int tr=0; tr<tv_changedtypes.size(); tr++) {
          tr_typerec = (FISTbeanUtilsAutoTypeRec) tv_changedtypes.elementAt(tr);

          // Each slave takes the master with the smallest non-negative proximity; a tie keeps the
          // earlier master.  With no suitable master, or a master whose object is now null, the
          // slave gets the default, which may be null.
          for (int j2=0; j2<tr_typerec.slaves.size(); j2++) {
            tbean = (FISTbean) tr_typerec.slaves.elementAt(j2);
            // determine "best" master
            tt_obj = null;
            tb_master = null;
            // NOTE: We are currently taking the nearest master.
            i_proximityrating = -1; // off the chart by default
            for (int i2=0; i2<tr_typerec.masters.size(); i2++) {
              tb_other = (FISTbean) tr_typerec.masters.elementAt(i2);
              itmp = tbean.calcBeanProximity(tb_other);
              if (itmp < 0) continue; // not suitable
              else if (itmp < i_proximityrating || i_proximityrating < 0) {
                tb_master = tb_other;
                i_proximityrating = itmp;
              }
            }
            if (tb_master != null) {
              tt_obj = tb_master.getBeanAutoObject(tr_typerec.auto_type);
            }
            // if no master object, use default
            if (tt_obj == null) tt_obj = tr_typerec.default_obj;
            tbean.setBeanAutoObject(tr_typerec.auto_type, tt_obj);
          }
        }

        tv_changedtypes.removeAllElements();
      }
    }
  }

  //////////////////////////////////////////
  // instance
  //////////////////////////////////////////

  private Hashtable itsTypeRecs;
  private FISTqueue itsBeansQueue;
  private FISTqueue itsDefaultObjectsQueue;
  private Hashtable itsClipboard;
  private Vector itsClipboardMonitors;

  //////////////////////////////////
  // LocalFISTenvDestroyable methods
  //////////////////////////////////

  /** Remove bean utilities for this VM. */
  public void localFISTenvDestroy() {
    // The instance is cleared first, so later static removals and queries do nothing.  A later
    // register call would create a new instance.
    clearInstance();

    Hashtable tt_typerecs = null;
    FISTqueue tt_beans = null;
    FISTqueue tt_defaults = null;
    synchronized(this) {
      tt_typerecs = itsTypeRecs;
      itsTypeRecs = null;
      tt_beans = itsBeansQueue;
      itsBeansQueue = null;
      tt_defaults = itsDefaultObjectsQueue;
      itsDefaultObjectsQueue = null;

      if (itsClipboardMonitors != null) {
        itsClipboardMonitors.removeAllElements();
        itsClipboardMonitors = null;
      }

      if (itsClipboard != null) { itsClipboard.clear(); itsClipboard = null; }
    }

    // The queues are destroyed outside the lock.
    if (tt_beans != null) { tt_beans.destroy(); }
    if (tt_defaults != null) { tt_defaults.destroy(); }

    if (tt_typerecs != null) synchronized (tt_typerecs) {  // waits for a run in progress
      for (Enumeration e1 = tt_typerecs.elements(); e1.hasMoreElements();) {
        FISTbeanUtilsAutoTypeRec tr_typerec = (FISTbeanUtilsAutoTypeRec) e1.nextElement();
        if (tr_typerec == null) continue;
        tr_typerec.auto_type = null;
        // This releases the reference taken when the default was registered.
        if (tr_typerec.default_obj != null) {
          if (tr_typerec.default_obj instanceof FISTobj) {
            ((FISTobj) tr_typerec.default_obj).decRef(1);
          }
          tr_typerec.default_obj = null;
        }
        if (tr_typerec.masters != null) {
          tr_typerec.masters.removeAllElements();
          tr_typerec.masters = null;
        }
        if (tr_typerec.slaves != null) {
          tr_typerec.slaves.removeAllElements();
          tr_typerec.slaves = null;
        }
      }
      tt_typerecs.clear();
    }
  }
}
