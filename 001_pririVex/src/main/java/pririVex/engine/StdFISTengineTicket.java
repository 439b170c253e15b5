package pririVex.engine;

import pririVex.BaseFIST;

/**
 * The ticket BaseFISTengine issues: it keeps the request as the key of its response and records
 * whether the response was taken or the request cancelled.
 */
class StdFISTengineTicket extends BaseFIST implements FISTengineTicket
{

    private FISTengineRequest itsRequest;
    private boolean itsUsed;
    private boolean itsCancelled;
    private boolean itsReady;

    /**
     * The engine is not kept; the ticket holds only the request.
     */
    StdFISTengineTicket(FISTengine engine, FISTengineRequest req)
    {
        super();
        itsRequest = req;
        itsUsed = false;
        itsCancelled = false;
        itsReady = false;
    }

    synchronized FISTengineRequest getRequest() {return(itsRequest);}

    synchronized boolean wasUsed() {return(itsUsed);}

    synchronized boolean wasCancelled() {return(itsCancelled);}

    public synchronized boolean isResponseReady() {return(itsReady);}

    synchronized void markUsed() {itsUsed = true;}

    synchronized void markCancelled() {itsCancelled = true;}

    /**
     * Revises this ticket so its monitors learn that the response can be taken.
     */
    void notifyResponseReady()
    {
        // The flag is set under the lock and the revision is raised after it, so a monitor that
        // calls isResponseReady on hearing already reads true.
        synchronized (this)
        {
            itsReady = true;
        }
        incRevision();
    }

    protected void localDestroy()
    {
        // getRequest returns null after this.
        itsRequest = null;
        super.localDestroy();
    }

}
