package pririVex.db;

import java.util.Vector;

/** The contexts found in a context, handed out in turn while they may still be coming in:
  * the finder adds them and then finishes the set.
  */
public class FISTdbContextSet
{
public synchronized void addContext( FISTdbContext context )
{ itsContexts.addElement(context);
  // Wakes callers waiting in waitNextContext.
  notifyAll();
}

/** No more contexts will be added. */
public synchronized void finish()
{ itsFinished=true;
  notifyAll();
}

/** The next context, waiting for it if need be; <code>null</code> at the end of the set. */
public synchronized FISTdbContext waitNextContext()
{ while ((itsNext>=itsContexts.size())&&!itsFinished)
    { try { wait(); }
      catch (InterruptedException e) { return(null); }
    }
  // Reached once the set is finished and all contexts handed out.
  if (itsNext>=itsContexts.size()) return(null);
  // Each context is handed out once, in the order added, whichever caller asks.
  return((FISTdbContext)itsContexts.elementAt(itsNext++));
}

private Vector	itsContexts=new Vector();
private int	itsNext=0;
private boolean	itsFinished=false;
}
