package pririVex.engine;

import pririVex.FISTobj;

/**
 * An engine takes requests, processes them in its own thread (in the foreground or in steps in
 * the background) and hands back a response through the ticket it issued.
 */
public interface FISTengine extends FISTobj
{
    /**
     * The returned ticket is the handle for fetching, awaiting or cancelling the response.
     */
    public FISTengineTicket submitRequest(FISTengineRequest req);

    public FISTengineTicket submitUniqueRequest(Object unique_ref, FISTengineRequest req);

    public void cancelTicket(FISTengineTicket ticket);

    /**
     * Has the ticket revised (so that its monitors hear) once its response is ready.
     */
    public void notifyOnResponseReady(FISTengineTicket t);

    /**
     * Returns null while the response is not ready.
     */
    public FISTengineResponse getResponse(FISTengineTicket t);

    public FISTengineResponse waitForResponse(FISTengineTicket t);
}
