package pririVex;

/**
 *
 * Allows creation of a thread per itsObj that will perform the 'synchronized'
 * and hold its lock until released.
 *
 */
public class FISTsyncHold implements Runnable
{
    // the object to be held within 'synchronized()'
    private Object itsObj;


    /**
     * Blocks until the new thread holds the lock on obj; with a null obj no thread is started.
     */
    public FISTsyncHold(Object	    obj)
    {
	itsObj = obj;
	if (itsObj == null)
	    return;

	// start the thread and wait() for it to begin.	
	// when we are notified, the thread has started and
	// holds the lock on itsObj until release().

	synchronized(this)
	{
	    // The thread is started while this monitor is held, so its notifyAll cannot run until wait
	    // releases the monitor.
	    LocalFISTenvironment.newThread(this).start();

	    try
	    {
		wait();  // for the notifyAll() in run()
	    }
	    catch (InterruptedException e)
	    {}
	}
    }



    // NB: Finish with this as soon as you can as it holds up a thread
    //     that is 'synchronized' on itsObj

    public void release()
    {
	// Ends the hold; a second call does nothing.
	synchronized(this)
	{
	    if (itsObj != null)
	    {
		itsObj = null;
		notifyAll();
	    }
	}
    }


    // n.b.: Implements Runnable.run()
    public void run()
    {
	// The lock on itsObj is held until release sets itsObj to null and the wait loop ends.
	synchronized(itsObj)	// like 'synchronized (){}'.  The 'Obj' is synched
	{
	    synchronized(this)		// notifyAll() for 'constructor wait()'
	    {
		notifyAll();
	    }

	    synchronized(this)		// The 'release()' will do a notifyAll()
	    {
		// Looping on the field guards against spurious and interrupted wakeups.
		while (itsObj != null)
		{
		    try
		    {
			wait();
		    }
		    catch (InterruptedException e)
		    {}
		}
	    }
	}
    }

}
