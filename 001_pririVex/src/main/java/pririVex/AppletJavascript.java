package pririVex;

import java.applet.Applet;
import java.lang.reflect.Method;

import netscape.javascript.JSObject;

/**
 * Calls JavaScript functions of the page that shows an applet. Calls are queued and made in the
 * order given on the queue's own thread, so the caller never waits on the browser. The page's
 * window is the browser's JSObject.getWindow(applet); where there is none (no browser, a browser
 * without JavaScript) or the script fails, the call is dropped without a word, as such a page
 * would drop it.
 */
public class AppletJavascript implements FISTqueueRunnable
{
  /**
   * Made on first use by getQueue, so no queue or thread exists until a call is queued.
   */
  private static FISTqueue itsQueue=null;

  private AppletJavascript() {}

  private static synchronized FISTqueue getQueue()
  {
    if(itsQueue==null)
    {
      itsQueue=new FISTqueue();
      itsQueue.setRunThreadName("AppletJavascript");
      itsQueue.setRunnable(new AppletJavascript());
    }
    return itsQueue;
  }

  /** Queues the call function(args...) on the page of applet; args may be null for none */
  public static void queueCall(Applet applet,String function,Object[] args)
  {
    // A call without an applet or a function name is dropped here, before any queue is made.
    if(applet!=null&&function!=null) getQueue().add(applet,new FISTcombo(function,args));
  }

  /** The window of the page holding applet, through the browser's JSObject.getWindow */
  private static JSObject getWindow(Applet applet) throws Exception
  {
    Method getWindow=JSObject.class.getMethod("getWindow",new Class[] { Applet.class });
    // Any failure in the lookup or the call comes out as an exception, which run drops.
    return (JSObject)getWindow.invoke(null,new Object[] { applet });
  }

  public void run(FISTqueue queue)
  {
    Object applet,call;
    for(;;)
    {
      // The applet and its call are taken under the queue's lock together, so they stay paired.
      synchronized(queue)
      {
        // An empty queue ends this run.
        if((applet=queue.getNext())==null) return;
        call=queue.getAssoc();
      }
      try
      {
        // The window is looked up anew for every call.
        JSObject window=getWindow((Applet)applet);
        if(window!=null) window.call((String)((FISTcombo)call).get1(),(Object[])((FISTcombo)call).get2());
      }
      catch(Throwable t) {}
    }
  }
}
