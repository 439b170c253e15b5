package pririVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class StdFISTprogress extends BaseFIST implements FISTprogress
{
    
    // This can be (safely) null.
    
    private String itsName;
    
    // Reported by getPlus1().
    
    private boolean itsPlus1;
    
    // If >= 0 overrides total and completed
    
    private int itsScaleTo;
    
    // Working variables that can be accessed at any time:
    
    private int itsTotal = 0;
    private int itsCompleted = 0;
    
    // the current value to use based on scaleto stuff, recomputed every time total or completed is set:
    
    private boolean itsDoScaleTo = false;
    private int itsScaleToCompleted;
    
    // Defines the named components we are made up of
    
    private Hashtable itsSubs = null;
    
    // Has anyone requested that we cancel ourself?
    
    private boolean itsCancelRequested = false;
    
    /**
     * If you provide a scaleTo value, then it overrides whatever total and completed values are actually set in this
     * progress object whenever monitoring objects ask for values. This is because the use model is that the progress
     * object is a fixed length thing representing a major part of the task being done, but when you look at it all you
     * want to see is that it is say 60% done or whatever.
     * 
     * @param name
     *           this can be (safely) null
     * @param plus1
     *           value reported by getPlus1()
     * @param scaleTo
     *           if >= 0 overrides total and completed
     */
    
    public StdFISTprogress(String name, boolean plus1, int scaleTo)
    {
        itsName = name;
        itsPlus1 = plus1;
        itsScaleTo = scaleTo;
    } // end-of-StdFISTprogress()
    
    /**
     * Our most common constructor.
     * 
     * @see StdFISTprogress(String,boolean,int)
     */
    
    public StdFISTprogress(String name, boolean plus1)
    {
        this(name, plus1, -1);
    } // end-of-StdFISTprogress()
    
    /**
     * Callers hold the lock. When scaling, the revision rises only when the scaled value moves;
     * e.g. total 1000, scaleTo 100: completed 5 to 9 gives 0, so no revision until 10.
     */
    private void doAdd(int n)
    {
        itsCompleted += n;
        
        if (itsDoScaleTo)
        {
            // itsTotal is nonzero here because itsDoScaleTo requires itsTotal > 0, set only by
            // set().
            int updated = (itsCompleted * itsScaleTo) / itsTotal;
            if (updated == itsScaleToCompleted) return; // no gui change
            
            itsScaleToCompleted = updated; // kept, requires gui change
        } // end-of-if(itsDoScaleTo)
        
        incRevision();
    } // end-of-doAdd()
    
    //--------------------------------------------------------------------------------
    // BaseFIST
    //--------------------------------------------------------------------------------
    
    protected void monitoredObjRevised(FISTobj obj)
    {
        // This could be one of my subs being revised
        
        if (obj instanceof FISTprogress) incRevision();
    } // end-of-monitoredObjRevised(FISTobj)
    
    //--------------------------------------------------------------------------------
    // StdFISTprogress
    //--------------------------------------------------------------------------------
    
    /**
     * Does implicit ref() and monitor() of the sub, and an implicit unmonitor() and deref() of a prior sub with the
     * same name (if any).
     */
    
    public void addSub(FISTprogress sub)
    {
        // The new sub is referenced before it enters the table, so it is held as soon as it is
        // visible.
        ref(sub);
        
        String name = sub.getName();
        // Unnamed subs share the key "*", so each new unnamed sub replaces the prior one.
        if (name == null) name = "*";
        
        FISTprogress prior = null;
        
        synchronized (this)
        {
            if (itsSubs == null) itsSubs = new Hashtable();
            
            prior = (FISTprogress) itsSubs.put(name, sub);
        }
        
        // The replaced sub is released outside the lock so its callbacks cannot run while we hold
        // it.
        if (prior != null)
        {
            unmonitor(prior);
            deref(prior);
        }
        
        monitor(sub);
    } // end-of-addSub(FISTprogress)
    
    /**
     * Sets the total and completed counts.
     */
    
    public synchronized void set(int total, int completed)
    {
        // Only act if something changed
        
        if ((total != itsTotal) || (completed != itsCompleted))
        {
            itsTotal = total;
            itsCompleted = completed;
            
            // Scaling applies only with a nonnegative scaleTo and a positive total; a zero total
            // falls back to the raw counts and avoids dividing by zero.
            itsDoScaleTo = (itsScaleTo >= 0) && (itsTotal > 0);
            
            if (itsDoScaleTo)
            {
                int updated = (itsCompleted * itsScaleTo) / itsTotal;
                if (updated == itsScaleToCompleted) return; // no gui change
                
                itsScaleToCompleted = updated; // kept, requires gui change
            } // end-of-if(itsDoScaleTo)
            
            incRevision();
        }
    } // end-of-set(int,int)
    
    //--------------------------------------------------------------------------------
    // FISTprogress
    //--------------------------------------------------------------------------------
    
    public synchronized String getName()
    {
        return itsName;
    } // end-of-getName()
    
    public synchronized boolean getPlus1()
    {
        return itsPlus1;
    } // end-of-getPlus1()
    
    public synchronized int getTotal()
    {
        // While scaling, callers see scaleTo as the total, e.g. 100 for a 60% display.
        if (itsDoScaleTo)
            return itsScaleTo;
        else
            return itsTotal;
    } // end-of-getTotal()
    
    public synchronized int getCompleted()
    {
        if (itsDoScaleTo)
            return itsScaleToCompleted;
        else
            return itsCompleted;
    } // end-of-getCompleted()
    
    public synchronized String[] getSubNames()
    {
        if (itsSubs != null)
        {
            String[] array = new String[itsSubs.size()];
            
            Enumeration namesObj = itsSubs.keys();
            for (int j = 0; (j < array.length) && (namesObj.hasMoreElements()); j++)
                array[j] = (String) namesObj.nextElement();
            
            return array;
        }
        
        return null;
    } // end-of-getSubNames()
    
    public synchronized FISTprogress getSub(String name)
    {
        if (itsSubs != null) return (FISTprogress) itsSubs.get(name);
        
        return null;
    } // end-of-getSub(String)
    
    /**
     * The request cascades to all current subs; subs added later are not told.
     */
    public synchronized void requestCancel()
    {
        itsCancelRequested = true;
        
        if (itsSubs != null)
        {
            Enumeration subsObj = itsSubs.elements();
            while (subsObj.hasMoreElements())
            {
                FISTprogress sub = (FISTprogress) subsObj.nextElement();
                sub.requestCancel();
            } // end-of-while(subsObj.hasMoreElements())
        } // end-of-if(itsSubs!=null)
    } // end-of-requestCancel()
    
    public void start(int total)
    {
        // This properly synchronizes
        
        set(total, 0);
    } // end-of-start(int)
    
    public synchronized void increment()
    {
        doAdd(1);
    } // end-of-increment()
    
    public synchronized void add(int inc)
    {
        doAdd(inc);
    } // end-of-add(int)
    
    public synchronized boolean getCancelRequested()
    {
        return itsCancelRequested;
    } // end-of-getCancelRequested()
    
    //--------------------------------------------------------------------------------
    // BaseFIST
    //--------------------------------------------------------------------------------
    
    protected void localDestroy()
    {
        itsName = null;
        
        if (itsSubs != null)
        {
            itsSubs.clear();
            itsSubs = null;
        }
                
        super.localDestroy();
    } // end-of-localDestroy()
} // end-of-class
// end-of-file
