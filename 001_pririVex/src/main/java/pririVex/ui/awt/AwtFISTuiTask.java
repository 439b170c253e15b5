/*
 * Work to be run by overriding perform(): on Java 2 platforms doNow and doLater route it through
 * the AWT event queue, otherwise it runs at once on the calling thread.
 */
package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;

public
class AwtFISTuiTask
{

private static boolean itsJava2;

static
{
    itsJava2 = LocalFISTenvironment.platformSupportsJava2();
}

protected AwtFISTuiTask()
{
}

protected void doDo(
    boolean now_)
{
    if (itsJava2) {
        new AwtFISTuiTaskDispatcher(this, now_);
    } else
        perform();
}

public void doNow()
{
    doDo(true);
}

public void doLater()
{
    doDo(false);
}

public void perform() {}

}
