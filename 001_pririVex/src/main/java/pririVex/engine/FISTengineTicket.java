package pririVex.engine;

import pririVex.FISTobj;

/**
 * Stands for a request submitted to an engine; its monitors hear when the response is ready,
 * after the engine was asked to notify.
 */
public interface FISTengineTicket extends FISTobj
{
    /**
     * For the standard ticket this turns true in notifyResponseReady, before monitors hear of the
     * revision.
     */
    public boolean isResponseReady();
}
