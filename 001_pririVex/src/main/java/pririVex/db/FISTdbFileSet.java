package pririVex.db;

import java.util.Vector;

/** The files found in a context, handed out in turn while they may still be coming in:
  * the finder adds them and then finishes the set.
  */
public class FISTdbFileSet
{
public synchronized void addFile( FISTdbFile file )
{ itsFiles.addElement(file);
  // Wakes callers waiting in waitNextFile.
  notifyAll();
}

/** No more files will be added. */
public synchronized void finish()
{ itsFinished=true;
  notifyAll();
}

/** The next file, waiting for it if need be; <code>null</code> at the end of the set. */
public synchronized FISTdbFile waitNextFile()
{ while ((itsNext>=itsFiles.size())&&!itsFinished)
    { try { wait(); }
      catch (InterruptedException e) { return(null); }
    }
  // Reached once the set is finished and all files handed out.
  if (itsNext>=itsFiles.size()) return(null);
  // Each file is handed out once, in the order added, whichever caller asks.
  return((FISTdbFile)itsFiles.elementAt(itsNext++));
}

private Vector	itsFiles=new Vector();
private int	itsNext=0;
private boolean	itsFinished=false;
}
