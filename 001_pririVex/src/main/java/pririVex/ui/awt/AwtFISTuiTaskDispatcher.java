/*
 * Runs an AwtFISTuiTask's perform on the AWT event dispatch thread; the constructor dispatches,
 * either waiting for it (running inline when already on that thread) or queueing it for later.
 */
package pririVex.ui.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

class AwtFISTuiTaskDispatcher
implements Runnable
{

private AwtFISTuiTask
itsInstance;

private boolean
itsNow;

AwtFISTuiTaskDispatcher(
    AwtFISTuiTask instance_,
    boolean now_)
{
    itsInstance = instance_;
    itsNow = now_;
    if (itsNow) {
        if (EventQueue.isDispatchThread())
        {
            run();
            return;
        }
        try {
            EventQueue.invokeAndWait(this);
        } catch (
            InterruptedException
            | InvocationTargetException e) {}
    } else
        EventQueue.invokeLater(this);
}

public void run()
{
    AwtFISTuiTask i = itsInstance;
    // The instance is taken and cleared first, so perform runs at most once per dispatcher even if
    // run is called again.
    itsInstance = null;
    if (i != null)
        i.perform();
}

}
