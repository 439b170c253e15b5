/*
 * Describes a named document view with an optional URL and an ordered list of pages. Pages are
 * appended through addPage and read back by index; out-of-range lookups return null, and once
 * localDestroy has dropped the list the page count becomes -1.
 */
package pririVex.doc;

import pririVex.BaseFIST;

import java.net.URL;
import java.util.Vector;

public class BaseFISTdocView extends BaseFIST
				implements FISTdocView
{
protected BaseFISTdocView()
{ itsViewPages=new Vector();
}

protected synchronized void setName( String name )
	{ itsViewName=name; }
protected synchronized void setURL( URL url )
	{ itsViewURL=url; }
/**
 * A null page is ignored; incRevision runs after the lock is released.
 */
protected void addPage( FISTdocViewPage page )
{ if (page==null) return;
  ref(page);
  synchronized (this)
  { if (itsViewPages!=null)
      itsViewPages.addElement(page);
  }
  incRevision();
}
public synchronized String getViewName()
	{ return(itsViewName); }
public synchronized URL getViewURL()
	{ return(itsViewURL); }
public synchronized int getNumViewPages()
{ if (itsViewPages==null) return(-1);
  else return(itsViewPages.size());
}
public synchronized FISTdocViewPage getViewPage( int pageNum )
{ if ((itsViewPages==null)||(pageNum<0)||(pageNum>=itsViewPages.size()))
    return(null);
  else
    return((FISTdocViewPage)itsViewPages.elementAt(pageNum));
}

protected void localDestroy()
{ itsViewName=null;
  itsViewURL=null;
  if (itsViewPages!=null)
    { itsViewPages.removeAllElements(); itsViewPages=null; }
  super.localDestroy();
}

private String		itsViewName;
private URL		itsViewURL;
private Vector		itsViewPages;
}
