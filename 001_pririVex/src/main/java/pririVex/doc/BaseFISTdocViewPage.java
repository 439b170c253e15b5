/*
 * Holds the data of one page in a document view, including its resolution, size, clip flag,
 * property object and message arrays. Its parts are kept as two parallel vectors of parts and
 * their placements, appended together by addPart so that the same index selects a part and its
 * placement. Setters for the size and property objects call ref on the new value before locking
 * and deref on the replaced one afterwards, while plain values are set under the lock. After
 * localDestroy every reference field is null and getNumPageParts returns -1.
 */
package pririVex.doc;

import pririVex.BaseFIST;
import pririVex.FISTdimension;
import pririVex.FISTpropsObj;

import java.net.URL;
import java.util.Vector;

public class BaseFISTdocViewPage extends BaseFIST
			implements FISTdocViewPage
{
protected BaseFISTdocViewPage()
{ itsPageDPI=0.0;
  itsPageDim=null;
  itsPageClip=false;
  itsPageParts=new Vector();
  itsPagePartPlacements=new Vector();
  itsPageProps=null;
}

protected synchronized void setName( String name )
	{ itsPageName=name; }
protected synchronized void setURL( URL url )
	{ itsPageURL=url; }
protected synchronized void setDPI( double dpi )
	{ itsPageDPI=dpi; }
/**
 * The old size is read and replaced inside one locked block, so two concurrent setters each deref
 * the value they displaced.
 */
protected void setDim( FISTdimension dim)
{ ref(dim);
  FISTdimension orig;
  synchronized (this) { orig=itsPageDim; itsPageDim=dim; }
  deref(orig);
}
protected synchronized void setClip( boolean clip )
	{ itsPageClip=clip; }
/**
 * A null placement is stored alongside its part, so getPagePartPlacement can return null for a
 * valid index.
 */
protected void addPart( FISTdocPart part, FISTdocViewPlacement placement )
{ if (part==null) return;
  ref(part); ref(placement);
  synchronized (this)
  { if ((itsPageParts!=null)&&(itsPagePartPlacements!=null))
    { itsPageParts.addElement(part);
      itsPagePartPlacements.addElement(placement);
    }
  }
  incRevision();
}
/**
 * The arrays are stored and returned by reference, with no copy made.
 */
protected synchronized void setErrors( String errors[] )
	{ itsPageErrors=errors; }
protected synchronized void setWarnings( String warns[] )
	{ itsPageWarnings=warns; }
protected synchronized void setNotifications( String notes[] )
	{ itsPageNotifications=notes; }
protected void setProps( FISTpropsObj props )
{ ref(props);
  FISTpropsObj orig;
  synchronized (this) { orig=itsPageProps; itsPageProps=props; }
  deref(orig);
}

public synchronized String getPageName()
	{ return(itsPageName); }
public synchronized URL getPageURL()
	{ return(itsPageURL); }
public synchronized double getPageDPI()
	{ return(itsPageDPI); }
public synchronized FISTdimension getPageDim()
	{ return(itsPageDim); }
public synchronized boolean getPageClip()
	{ return(itsPageClip); }
public synchronized int getNumPageParts()
	{ if (itsPageParts==null) return(-1); else return(itsPageParts.size()); }
public synchronized FISTdocPart getPagePart( int partNum )
{ if ((itsPageParts==null)||(partNum<0)||(partNum>=itsPageParts.size()))
    return(null);
  else
    return((FISTdocPart)itsPageParts.elementAt(partNum));
}
public synchronized FISTdocViewPlacement getPagePartPlacement( int partNum )
{ if ((itsPagePartPlacements==null)||(partNum<0)||(partNum>=itsPagePartPlacements.size()))
    return(null);
  else
    return((FISTdocViewPlacement)itsPagePartPlacements.elementAt(partNum));
}
public synchronized String[] getPageErrors()
	{ return(itsPageErrors); }
public synchronized String[] getPageWarnings()
	{ return(itsPageWarnings); }
public synchronized String[] getPageNotifications()
	{ return(itsPageNotifications); }
public synchronized FISTpropsObj getPageProps()
	{ return(itsPageProps); }

protected void localDestroy()
{ itsPageName=null;
  itsPageURL=null;
  itsPageDim=null;
  if (itsPageParts!=null)
    { itsPageParts.removeAllElements(); itsPageParts=null; }
  if (itsPagePartPlacements!=null)
    { itsPagePartPlacements.removeAllElements(); itsPagePartPlacements=null; }
  itsPageErrors=null;
  itsPageWarnings=null;
  itsPageNotifications=null;
  itsPageProps=null;
  super.localDestroy();
}

private String		itsPageName;
private URL		itsPageURL;
private double		itsPageDPI;
private FISTdimension	itsPageDim;
private boolean		itsPageClip;
private Vector		itsPageParts;
private Vector		itsPagePartPlacements;
private String		itsPageErrors[];
private String		itsPageWarnings[];
private String		itsPageNotifications[];
private FISTpropsObj	itsPageProps;
}
