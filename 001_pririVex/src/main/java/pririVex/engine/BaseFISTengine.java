/*
 * Runs a prioritized request engine: the submit methods validate a request, take a reference on
 * it, queue it on the request queue and hand back a ticket. The request queue's runnable is this
 * engine's run method, which answers each queued request with generateResponse or moves it to a
 * background queue that processBg steps through, and runs idle procs when nothing else is queued.
 * Each result goes through finishReq into a response cache keyed by the request, and any ticket
 * registered in the ticket cache is woken. Ticket holders then collect the result with getResponse
 * or waitForResponse. Shared fields are always copied to locals under itsAccessLock, so after
 * localDestroy nulls them the public methods fall through to their null, false or no-op returns.
 */
package pririVex.engine;

import pririVex.BaseFIST;
import pririVex.FISTcache;
import pririVex.FISTqueue;
import pririVex.FISTqueueRunnable;

/**
 * A FIST engine that supports queued requests, background processing, and
 * delayed responses.
 * @see FISTengine
 */
public class BaseFISTengine extends BaseFIST
    implements FISTengine, FISTqueueRunnable
{

    /**
     * Guards every field below; methods hold it only long enough to copy a field into a local and
     * do the real work outside it.
     */
    private Object itsAccessLock;

    /**
     * Incoming requests, ordered by each request's priority.
     */
    private FISTqueue itsRequestQueue;
    /**
     * Background entries use a key object (the engine itself or a unique reference) with the
     * request as its associated value.
     */
    private FISTqueue itsBackgroundQueue;
    private FISTqueue itsIdleQueue;

    /**
     * Holds finished responses keyed by request; a null response is stored as a
     * NullFISTengineResponse marker.
     */
    private FISTcache itsResponseCache;
    /**
     * Maps a request to the ticket registered by notifyOnResponseReady, so finishReq and cancelReq
     * can wake it.
     */
    private FISTcache itsTicketCache;
    /**
     * Makes finishReq's ticket lookup and notifyOnResponseReady's check-then-register step
     * exclusive of each other, so a waiting ticket cannot miss its notification.
     */
    private Object itsNotifyLock;

    /**
     * Updated only when run drains every queue, by merging the totals that run kept in locals.
     */
    private long itsTotalFgMillis;
    private int itsNumFg;
    private long itsMaxFgMillis;
    private int itsMaxBytesUsed;

    protected BaseFISTengine(String thread_name)
    {
        // Created first because the rest of construction synchronizes on it.
        itsAccessLock = new Boolean(true);

        // The new objects are also kept in locals so that the ref calls and the queue wiring can
        // run outside the lock.
        FISTqueue r_queue = null, b_queue = null, i_queue = null;
        FISTcache r_cache = null, t_cache = null;

        synchronized (itsAccessLock)
        {
            r_queue = itsRequestQueue = new FISTqueue();
            b_queue = itsBackgroundQueue = new FISTqueue();
            i_queue = itsIdleQueue = new FISTqueue();

            r_cache = itsResponseCache = new FISTcache();
            t_cache = itsTicketCache = new FISTcache();

            itsNotifyLock = new Boolean(true);

            itsTotalFgMillis = 0;
            itsNumFg = 0;
            itsMaxFgMillis = 0;
            itsMaxBytesUsed = 0;
        }

        /*
         * Object references retained while object is alive.
         */
        ref(r_queue);
        ref(b_queue);
        ref(i_queue);
        ref(r_cache);
        ref(t_cache);

        // The request queue is the run master for the other two queues, and it alone gets the
        // thread name and this engine as its runnable.
        b_queue.setRunMaster(r_queue);
        i_queue.setRunMaster(r_queue);

        r_queue.setRunThreadName(thread_name);
        r_queue.setRunnable(this);
    }

    /**
     * Cancels the specified request.
     */
    protected void cancelReq(FISTengineRequest req)
    {
        // Releases the reference taken at submit time. Unlike finishReq, nothing goes into the
        // response cache; only a ticket already registered for the request is marked cancelled and
        // woken.
        deref(req);

        Object notify_lock;
        FISTcache ticket_cache;
        StdFISTengineTicket ticket;

        synchronized (itsAccessLock)
        {
            notify_lock = itsNotifyLock;
            ticket_cache = itsTicketCache;
        }

        if (notify_lock != null && ticket_cache != null)
        {
            synchronized (notify_lock)
            {
                ticket = (StdFISTengineTicket)ticket_cache.get(req);
                if (ticket != null)
                {
                    ticket.markCancelled();
                    ticket.notifyResponseReady();
                }
            }
        }
    }

    /**
     * Stores and notifies on a finished request.  Also dereferences the
     * request.
     */
    protected void finishReq(FISTengineRequest req, FISTengineResponse res)
    {
        // Releases the reference taken by the submit method or kept while the request waited in
        // the background queue.
        deref(req);

        FISTcache response_cache;
        Object notify_lock;
        FISTcache ticket_cache;
        StdFISTengineTicket ticket;

        synchronized (itsAccessLock)
        {
            response_cache = itsResponseCache;
            notify_lock = itsNotifyLock;
            ticket_cache = itsTicketCache;
        }

        // Null after localDestroy, in which case the response is dropped.
        if (response_cache != null)
        {
            if (res != null)
            {
                response_cache.add(req, res);
            }
            else
            {
                // Storing a marker instead of nothing gives the request an entry in the cache;
                // getResponse and waitForResponse turn it back into null and mark the ticket used.
                response_cache.add(req, new NullFISTengineResponse());
            }
        }

        // The response is stored before the notify lock is taken, so any ticket woken here already
        // finds its response in the cache.
        if (notify_lock != null && ticket_cache != null)
        {
            synchronized (notify_lock)
            {
                ticket = (StdFISTengineTicket)ticket_cache.get(req);
                if (ticket != null)
                {
                    ticket.notifyResponseReady();
                }
            }
        }
    }

    /**
     * Checks if a request is valid.  If not valid, a request will be
     * released.
     * <p>The default implementation always returns false.
     */
    protected boolean validRequest(FISTengineRequest req) {return(false);}

    /**
     * Checks if a valid request should be processed in the background.
     * <p>The default implementation always returns false.
     */
    protected boolean backgroundRequest(FISTengineRequest req) {return(false);}

    /**
     * Generates a response to a valid foreground request.
     * <p>The default implementation always returns null.
     */
    protected FISTengineResponse generateResponse(FISTengineRequest req) {return(null);}

    /**
     * Processes a valid background request.
     * <p>The default implementation always returns -1.</p>
     * @return 0 to finish the request, 1 to append it to the background
     *   queue again, 2 to prepend it, or any other value to cancel it.
     */
    protected int processBg(FISTengineRequest req) {return(-1);}

    /**
     * Cancels a background request.
     */
    protected void cancelBg(FISTengineRequest req) {}

    /**
     * Generates a response for a background request after it's processed.
     */
    protected FISTengineResponse finishBg(FISTengineRequest req) {return(null);}

    /**
     * Submits a request to the engine.  The request may either be validated
     * or ignored immediately.
     * @return A ticket that may be used to access the result.
     */
    public FISTengineTicket submitRequest(FISTengineRequest req)
    {
        FISTqueue request_queue = null;
        FISTengineTicket ticket = null;

        synchronized (itsAccessLock)
        {
            request_queue = itsRequestQueue;
        }

        // A null queue means the engine was destroyed; the method returns null without logging.
        if (request_queue == null)
        {
            return(null);
        }
        else if (req == null)
        {
            errorMsg("null request");
            return(null);
        }

        // The reference is held for as long as the request is in the engine; each failure path
        // below releases it again before returning a null ticket.
        ref(req);

        // With the base validRequest every request is rejected here, so a subclass must override
        // it before any request is accepted.
        if (validRequest(req) == false)
        {
            errorMsg("invalid request");
            deref(req);
        }
        else if (request_queue.add(req, req.getPriority()) == false)
        {
            errorMsg("ENGINE COULDN'T QUEUE REQUEST");
            deref(req);
        }
        else
        {
            // A ticket is created only after the request is actually queued.
            ticket = new StdFISTengineTicket(this, req);
        }

        return(ticket);
    }

    /**
     * Stores a request as a "unique" entry in this engine.  This prevents
     * multiple copies of a request from being stored within the engine at
     * once.  If this request replaces another, the older request will be
     * cancelled.
     * @return A ticket that can be used to access the result.
     */
    public FISTengineTicket submitUniqueRequest(
	Object unique_ref, FISTengineRequest req)
    {
        FISTqueue request_queue = null;
        FISTengineTicket ticket = null;

	// Without a key the request is queued like any other, with no replacement.
	if (unique_ref == null)
	{
	    return(submitRequest(req));
	}

        synchronized (itsAccessLock)
        {
            request_queue = itsRequestQueue;
        }

        if (request_queue == null)
        {
            return(null);
        }
        else if (req == null)
        {
            errorMsg("null request");
            return(null);
        }
	else if (unique_ref == (Object)this)
	{
	    errorMsg("bad unique_ref");
	    return(null);
	}

        ref(req);

        if (validRequest(req) == false)
        {
            errorMsg("invalid request");
            deref(req);
        }
        else if (request_queue.addUnique(unique_ref, req, req.getPriority()) == false)
	{
	    Object replaced_assoc = request_queue.getReplacedAssoc();
	    if (replaced_assoc == null)
	    {
		errorMsg("ENGINE COULDN'T QUEUE UNIQUE REQUEST");
		deref(req);
		return(null);
	    }
	    else if (replaced_assoc instanceof FISTengineRequest)
	    {
		cancelReq((FISTengineRequest)replaced_assoc);
	    }
	    ticket = new StdFISTengineTicket(this, req);
	}
        else
        {
            ticket = new StdFISTengineTicket(this, req);
        }

        return(ticket);
    }

    /**
     * Conditionally stores a request as a "unique" entry in this engine.
     * This prevents multiple copies of a request from being stored within
     * the engine at once.  If the request is already stored in the engine,
     * nothing gets done.
     * @return A ticket that can be used to access the result.
     */
    public FISTengineTicket condSubmitUniqueRequest(
	Object unique_ref, FISTengineRequest req)
    {
        FISTqueue request_queue = null;
        FISTengineTicket ticket = null;

	if (unique_ref == null)
	{
	    return(submitRequest(req));
	}

        synchronized (itsAccessLock)
        {
            request_queue = itsRequestQueue;
        }

        if (request_queue == null)
        {
            return(null);
        }
        else if (req == null)
        {
            errorMsg("null request");
            return(null);
        }
	else if (unique_ref == (Object)this)
	{
	    errorMsg("bad unique_ref");
	    return(null);
	}

        ref(req);

        if (validRequest(req) == false)
        {
            errorMsg("invalid request");
            deref(req);
        }
        else if (request_queue.condAddUnique(unique_ref, req, req.getPriority()) == false)
	{
	    deref(req);
	    return(null);
	}
        else
        {
            ticket = new StdFISTengineTicket(this, req);
        }

        return(ticket);
    }

    /**
     * Changes the priority of the request associated with the
     * specified ticket.
     * @return boolean success value
     */
    public boolean changeTicketPriority(FISTengineTicket ticket, int priority)
    {
	FISTqueue request_queue;
	synchronized (itsAccessLock)
	{
	    request_queue = itsRequestQueue;
	}

	if (request_queue == null)
	{
	    return(false);
	}
	else if (ticket == null)
	{
	    return(false);
	}
	else if ((ticket instanceof StdFISTengineTicket) == false)
	{
	    return(false);
	}

	StdFISTengineTicket eticket = (StdFISTengineTicket)ticket;
	// Used or cancelled tickets no longer have a queued request whose priority could change.
	if (eticket.wasUsed())
	{
	    return(false);
	}
	else if (eticket.wasCancelled())
	{
	    return(false);
	}

	FISTengineRequest etr = eticket.getRequest();
	if (etr == null)
	{
	    return(false);
	}

	// The outcome depends on the request queue, which changes the priority only of the request it
	// still holds.
	return(request_queue.changePriority(etr, priority));
    }

    /**
     * Cancels the specified ticket, if the ticket is still active.
     */
    public void cancelTicket(FISTengineTicket ticket)
    {
        FISTqueue request_queue = null;

        synchronized (itsAccessLock)
        {
            request_queue = itsRequestQueue;
        }

        if (request_queue == null)
        {
            return;
        }
        else if (ticket == null)
        {
            return;
        }
        else if ((ticket instanceof StdFISTengineTicket) == false)
        {
            return;
        }

        StdFISTengineTicket eticket = (StdFISTengineTicket)ticket;
        if (eticket.wasUsed() == true)
        {
            return;
        }
        else if (eticket.wasCancelled() == true)
        {
            return;
        }

        FISTengineRequest etr = eticket.getRequest();
        if (etr == null)
        {
            return;
        }

        // Only when the queue reports that it removed the request is the reference dropped and the
        // ticket marked cancelled; a request already taken by run leaves the ticket active.
        if (request_queue.remove(etr) == true)
        {
            deref(etr);
            eticket.markCancelled();
        }
    }

    /**
     * Notifies a ticket holder when the matching response is ready.
     */
    public void notifyOnResponseReady(FISTengineTicket t)
    {
        FISTcache response_cache;
        Object notify_lock;
        FISTcache ticket_cache;

        synchronized (itsAccessLock)
        {
            response_cache = itsResponseCache;
            notify_lock = itsNotifyLock;
            ticket_cache = itsTicketCache;
        }

        if (response_cache == null || notify_lock == null)
        {
            return;
        }
        else if (t == null)
        {
            return;
        }
        else if ((t instanceof StdFISTengineTicket) == false)
        {
            return;
        }

        StdFISTengineTicket ticket = (StdFISTengineTicket)t;
        if (ticket.wasUsed() == true)
        {
            return;
        }
        else if (ticket.wasCancelled() == true)
        {
            return;
        }

        FISTengineRequest request = ticket.getRequest();
        if (request == null)
        {
            return;
        }
        else
        {
            // Holding the notify lock across peek and register pairs with finishReq: either the
            // response is already there, or finishReq finds the registered ticket afterwards.
            synchronized (notify_lock)
            {
                // peek is used so that the response stays in the cache for getResponse.
                FISTengineResponse response =
                    (FISTengineResponse)response_cache.peek(request);

                if (response != null)
                {
                    ticket.notifyResponseReady();
                }
                else
                {
                    if (ticket_cache != null)
                    {
                        // Registered under the request so that finishReq or cancelReq can wake
                        // this ticket later.
                        ticket_cache.add(request, ticket);
                    }
                }
            }
        }
    }

    /**
     * Gets the response for a given ticket.
     */
    public FISTengineResponse getResponse(FISTengineTicket t)
    {
        FISTcache response_cache;

        synchronized (itsAccessLock)
        {
            response_cache = itsResponseCache;
        }

        if (response_cache == null)
        {
            return(null);
        }
        else if (t == null)
        {
            return(null);
        }
        else if ((t instanceof StdFISTengineTicket) == false)
        {
            return(null);
        }

        StdFISTengineTicket ticket = (StdFISTengineTicket)t;
        if (ticket.wasUsed() == true)
        {
            return(null);
        }

        FISTengineRequest request = ticket.getRequest();
        if (request == null)
        {
            return(null);
        }
        else
        {
            // A null result means no response has arrived yet; the ticket is left unused so the
            // caller can try again.
            FISTengineResponse r = (FISTengineResponse)response_cache.get(request);
            if (r == null)
            {
                return(null);
            }
            else if (r instanceof NullFISTengineResponse)
            {
                // A finished request whose response was null returns null with the ticket marked
                // used, so callers can tell it from "not ready" only through wasUsed.
                r = null;
            }
            ticket.markUsed();
            return(r);
        }
    }

    /**
     * Waits for the response associated with the given ticket to arrive.
     */
    public FISTengineResponse waitForResponse(FISTengineTicket t)
    {
        FISTcache response_cache;

        synchronized (itsAccessLock)
        {
            response_cache = itsResponseCache;
        }

        if (response_cache == null)
        {
            return(null);
        }
        else if (t == null)
        {
            return(null);
        }
        else if ((t instanceof StdFISTengineTicket) == false)
        {
            return(null);
        }

        StdFISTengineTicket ticket = (StdFISTengineTicket)t;
        if (ticket.wasUsed() == true)
        {
            return(null);
        }

        FISTengineRequest request = ticket.getRequest();
        if (request == null)
        {
            return(null);
        }
        else
        {
            // Relies on the cache's wait to deliver the response stored for this request.
            FISTengineResponse r = (FISTengineResponse)response_cache.wait(request);
            if (r instanceof NullFISTengineResponse)
            {
                r = null;
            }
            ticket.markUsed();
            return(r);
        }
    }

    /**
     * Adds an item to invoke during idle loops.
     */
    public void setIdle(FISTengineIdleProc proc, Object assoc)
    {
        FISTqueue idle_queue;

        synchronized (itsAccessLock)
        {
            idle_queue = itsIdleQueue;
        }

        if (idle_queue != null && proc != null)
        {
            // The proc is the key and assoc its associated value; run hands that value back to the
            // proc on each idle call.
            idle_queue.addUnique(proc, assoc);
        }
    }

    /**
     * Gets the average request time, in milliseconds.
     * @return -1 if no request times were recorded.
     */
    public long getAvgFgMillis()
    {
        long result = -1;

        synchronized (itsAccessLock)
        {
            if (itsNumFg > 0)
            {
                // Integer division, so 3 requests totaling 100 ms give 33.
                result = itsTotalFgMillis / itsNumFg;
            }
        }

        return(result);
    }

    /**
     * Gets the max request time, in milliseconds.
     */
    public long getMaxFgMillis()
    {
        long result = -1;

        synchronized (itsAccessLock)
        {
            // Returns 0, not -1, before any time has been recorded.
            result = itsMaxFgMillis;
        }

        return(result);
    }

    /**
     * Gets the max bytes used during a request in this engine.
     */
    public int getMaxBytesUsed()
    {
        int result = -1;

        synchronized (itsAccessLock)
        {
            result = itsMaxBytesUsed;
        }

        return(result);
    }

    /* inside methods */

    /**
     * This is called by the thread set up to receive and process
     * engine requests.
     */
    public void run(FISTqueue queue)
    {
        FISTqueue request_queue, background_queue, idle_queue;

        synchronized (itsAccessLock)
        {
            request_queue = itsRequestQueue;
            background_queue = itsBackgroundQueue;
            idle_queue = itsIdleQueue;
        }

        // Always true, so every caught exception or error is also printed with its stack trace.
        boolean use_err_trace = true;
        // Decided once per run call; without monitors no times or bytes are measured, the max
        // values stay 0, and nothing is merged into the fields.
        boolean calc_monitors = false;
        if (hasMonitors() == true)
        {
            calc_monitors = true;
        }

        // Totals for this run call only, merged into the shared fields when the queues run dry.
        long total_millis = 0; int num_millis = 0;
        long max_millis = 0;
        int max_bytes_used = 0;

        FISTengineRequest request = null;
        FISTengineRequest background_request = null;
        FISTengineResponse response = null;

        Object obj = null;
        Object assoc = null;
        Object unique_ref = null;
        long millis = 0;
        int bytes = 0;

        // Each pass handles exactly one item: a queued request first, otherwise one background
        // step, otherwise one idle proc.
        while (true)
        {
            /*
             * If possible, gets a request.
             */
            obj = null; assoc = null;
            if (request_queue != null)
            {
                obj = request_queue.getNext();
                if (obj != null)
                {
                    // getAssoc is read right after getNext so that it belongs to the item just
                    // taken.
                    assoc = request_queue.getAssoc();
                }
            }

            /*
             * If there's no request, runs a background process or,
             * if possible, gets an idle request.
             */
            if (obj == null)
            {
                /*
                 * Processes a background task if there is one.
                 */
                if (background_queue != null)
                {
                    obj = background_queue.getNext();
                    if (obj != null)
                    {
                        background_request = 
                            (FISTengineRequest)background_queue.getAssoc();
                        if (background_request != null)
                        {
                            // Starts at -1 so that an exception from processBg falls into the
                            // default branch and cancels the request.
                            int status = -1;

                            try
                            {
                                status = processBg(background_request);
                            }
                            catch (Exception ex)
                            {
                                errorMsg("ENGINE BACKGROUND EXCEPTION: " + ex);
                                if (use_err_trace == true)
                                {
                                    ex.printStackTrace(getErrorPrintStream());
                                }
                            }
                            catch (Error er)
                            {
                                errorMsg("ENGINE BACKGROUND ERROR: " + er);
                                if (use_err_trace == true)
                                {
                                    er.printStackTrace(getErrorPrintStream());
                                }
                            }

                            // For example, 1 puts the request at the back of the queue behind
                            // other background work, 2 at the front so it is stepped again next,
                            // and 0 stores finishBg's result. Any other value calls cancelBg and
                            // stores the null marker.
                            switch (status)
                            {

                            case 1:
                                background_queue.add(obj, background_request);
                                break;

                            case 2:
                                background_queue.frontAdd(obj, background_request);
                                break;

                            case 0:
                                if (calc_monitors == true)
                                {
                                    bytes = totalBytesUsed(background_request);
                                    if (bytes > max_bytes_used)
                                    {
                                        max_bytes_used = bytes;
                                    }
                                }
                                finishReq(background_request,
                                          finishBg(background_request)
                                    );
                                break;

                            default:
                                cancelBg(background_request);
                                finishReq(background_request, null);
                                break;

                            }
                            background_request = null;
                        }

                        // Restarting the loop after every background step lets newly queued
                        // foreground requests go first.
                        continue;
                    }
                }


                // Idle procs run only when both the request queue and the background queue are
                // empty.
                if (idle_queue != null)
                {
                    obj = idle_queue.getNext();

                    if (obj != null)
                    {
                        if (obj instanceof FISTengineIdleProc)
                        {
                            FISTengineIdleProc proc = (FISTengineIdleProc)obj;
                            Object idle_assoc = idle_queue.getAssoc();

                            // A proc that returns true goes to the back of the idle queue; one
                            // that returns false is dropped.
                            if (proc.engineIdleProc(this, idle_assoc)
                                == true)
                            {
                                idle_queue.add(proc, idle_assoc);
                            }

                            continue;
                        }
                        else
                        {
                            // An idle item that is not a proc is handled like a request-queue
                            // item, with its associated value as the request.
                            assoc = idle_queue.getAssoc();
                        }
                    }
                }
            }

            // No work is left in any queue, so stats are merged and run returns.
            if (obj == null)
            {
                /*
                 * Sets time stats, but only if the max values are
                 * set to greater than 0.
                 */
                if (max_millis > 0 || max_bytes_used > 0)
                {
                    synchronized (itsAccessLock)
                    {
                        itsTotalFgMillis += total_millis;
                        itsNumFg += num_millis;

                        if (max_millis > itsMaxFgMillis)
                        {
                            itsMaxFgMillis = max_millis;
                        }

                        if (max_bytes_used > itsMaxBytesUsed)
                        {
                            itsMaxBytesUsed = max_bytes_used;
                        }
                    }

                    incRevision();
                }

                return;
            }
            else
            {
                /*
                 * If the queued object is not a request, uses its
                 * associated request and keeps the object as the
                 * unique reference.
                 */
                unique_ref = null;
                // A non-request item is the unique key given to addUnique, and its associated
                // value is the request; any other item is skipped.
                if ((obj instanceof FISTengineRequest) == false)
                {
                    if (assoc != null && (assoc instanceof FISTengineRequest))
                    {
                        unique_ref = obj;
                        obj = assoc;
                    }
                    else
                    {
                        continue;
                    }
                }
                request = (FISTengineRequest)obj;
            }

            /*
             * If the request should be processed in the background,
             * adds it to the background queue.
             */
            if (backgroundRequest(request) == true)
            {
                if (unique_ref != null)
                {
                    // A false result with a replaced request means an older background request
                    // under the same key was displaced; both cancelBg and cancelReq run for it, so
                    // its ticket is marked cancelled.
                    if (background_queue.addUnique(unique_ref, request) == false)
                    {
                        background_request =
                            (FISTengineRequest)background_queue.getReplacedAssoc();

                        if (background_request != null)
                        {
                            cancelBg(background_request);
                            cancelReq(background_request);
                            background_request = null;
                        }
                    }
                }
                else
                {
                    // Non-unique background entries use the engine as their key.
                    background_queue.add(this, request);
                }
                request = null;

                continue;
            }

            /*
             * Not a background request, so does any preprocessing.
             */
            if (unique_ref != null && background_queue != null)
            {
                if (background_queue.remove(unique_ref) == true)
                {
                    background_request =
                        (FISTengineRequest)background_queue.getRemovedAssoc();

                    if (background_request != null)
                    {
                        cancelBg(background_request);
                        cancelReq(background_request);
                        background_request = null;
                    }
                }
            }

            /*
             * Processes the request and saves the response with the request.
             */
            response = null;
            try
            {
                // Only measured with monitors; if generateResponse throws, the time is not counted
                // and the response stays null.
                millis = 0;
                if (calc_monitors == true)
                {
                    millis = System.currentTimeMillis();
                }

                response = generateResponse(request);

                if (calc_monitors == true)
                {
                    millis = System.currentTimeMillis() - millis;
                    total_millis += millis; ++num_millis;
                    if (millis > max_millis)
                    {
                        max_millis = millis;
                    }
                }
            }
            catch (Exception ex)
            {
                errorMsg("ENGINE EXCEPTION: " + ex);
                if (use_err_trace == true)
                {
                    ex.printStackTrace(getErrorPrintStream());
                }
            }
            catch (Error er)
            {
                errorMsg("ENGINE ERROR: " + er);
                if (use_err_trace == true)
                {
                    er.printStackTrace(getErrorPrintStream());
                }
            }

            // Bytes are measured even when generateResponse failed.
            if (calc_monitors == true)
            {
                bytes = totalBytesUsed(request);
                if (bytes > max_bytes_used)
                {
                    max_bytes_used = bytes;
                }
            }

            // Called on every path, so the reference is always released and a waiting ticket
            // always woken, with the null marker when there was no response.
            finishReq(request, response);
            request = null;
            response = null;
            assoc = null;
        }
    }

    /**
     * After this, public methods see null fields and return early, and finishReq drops responses.
     * A run call already in progress keeps its own copies of the queues.
     */
    protected void localDestroy()
    {
        synchronized (itsAccessLock)
        {
            itsRequestQueue = null;
            itsBackgroundQueue = null;
            itsIdleQueue = null;
            itsResponseCache = null;
            itsTicketCache = null;
            itsNotifyLock = null;
        }

        super.localDestroy();
    }

}
