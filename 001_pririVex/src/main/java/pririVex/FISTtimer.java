package pririVex;

///////////////////////////////////////////////////////////////////////////////////////////
///====================================================================FISTtimer========
///////////////////////////////////////////////////////////////////////////////////////////

/** An FISTtimer calls the incRevision method after the specified number of milliseconds have
    passed since the most recent call to the timeFor() method; a non-positive number of
    milliseconds is ignored; once a delay has elapsed without a new call to timeFor(), the
    timer thread stops */
public class FISTtimer extends BaseFIST implements Runnable
{
 /**
  * Guarded by this object's lock; timeFor and the timer thread's loop both read and write it only
  * while synchronized.
  */
 private long itsMillis=-1; // positive:pending delay, 0:running with nothing pending, negative:stopped

 /** Indicate how many milliseconds must pass before the next timer event is sent; if the timer is
     stopped, it is started here; a non-positive number of milliseconds is ignored */
  public synchronized void timeFor(long millis)
  {
   // non-positive delays are ignored
   if(millis<=0) return;
   // start or time?
   boolean itsStopped=itsMillis<0;
   // A new delay replaces any pending one rather than adding to it, and applies from the next loop
   // check.
   itsMillis=millis;
   // match current state and action
   if(itsStopped)LocalFISTenvironment.newThread(this).start();
  }

 /**
  * One delay per cycle: the pending value is taken and zeroed, then slept; a zero left at the next
  * check ends the thread and marks it stopped so timeFor starts a fresh one.
  */
 public void run()
  {
   long millis;
   for(;;) {
     // check our time state; if less than or equal zero, time to stop
     synchronized(this) {
       // Setting -1 under the lock before leaving means a timeFor call racing with shutdown always
       // sees the stopped state and starts a new thread.
       if((millis=itsMillis)<=0) { itsMillis=millis=-1; break; } // out we go
       else itsMillis=0; // consumed; stops after this cycle unless timeFor() is called again
     }
     // sleep for next time-out
     try { Thread.sleep(millis); }
     catch(InterruptedException e) { }
     // time for an update and then we'll check again
     incRevision();
   }
  }

 // Destructor override
  protected void localDestroy() {
   super.localDestroy();
  }
}
