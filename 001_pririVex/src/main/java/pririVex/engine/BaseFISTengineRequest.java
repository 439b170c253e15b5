package pririVex.engine;

import pririVex.BaseFISTqueueable;
import pririVex.FISTprogress;

/**
 * Base class for engine request objects, holding a priority and an
 * optional progress monitor.
 */
public class BaseFISTengineRequest
    extends BaseFISTqueueable implements FISTengineRequest
{

    /**
     * Read without a lock by the engine when it queues the request, so the value should be set
     * before the request is submitted.
     */
    private int itsPriority;
    private FISTprogress itsProgress;

    protected BaseFISTengineRequest()
    {
        super();
        itsPriority = 0;
        itsProgress = null;
    }

    /**
     * Sets a priority for this request to be used during the
     * engine's queuing algorithms.
     */
    protected void setPriority(int priority)
    {
        itsPriority = priority;
    }

    /**
     * Sets an object that is informed of engine processing progress.
     */
    protected void setProgress(FISTprogress progress)
    {
        // Takes a reference on the new monitor before releasing the old one, so setting the same
        // monitor again never drops its reference count to zero in between.
        ref(progress);

        FISTprogress assoc_progress = null;
        synchronized (this)
        {
            assoc_progress = itsProgress;
            itsProgress = progress;
        }

        deref(assoc_progress);
    }

    /**
     * Gets the priority level for this request.
     */
    public int getPriority() {return(itsPriority);}

    /**
     * Gets this request's progress monitor if possible.
     */
    public synchronized FISTprogress getProgress() {return(itsProgress);}

    protected void localDestroy()
    {
        itsProgress = null;

        super.localDestroy();
    }

}
