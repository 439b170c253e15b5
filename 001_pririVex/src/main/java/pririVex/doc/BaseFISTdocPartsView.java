/*
 * Holds a document part's list of child parts, each paired with a placement, in two parallel
 * vectors where index i of one matches index i of the other. Subclasses fill the lists through
 * addPart, readers fetch entries by index, and localDestroy empties and drops both vectors.
 */
package pririVex.doc;

import java.util.Vector;

public class BaseFISTdocPartsView extends BaseFISTdocPart
				  implements FISTdocPartsView
{
protected BaseFISTdocPartsView()
{ itsViewParts			= new Vector();
  itsViewPartPlacements		= new Vector();
}

/**
 * A null part is ignored, but a null placement is stored as is; ref runs before the lock and
 * incRevision after it, so only the two appends are guarded together.
 */
protected void addPart( FISTdocPart part, FISTdocViewPlacement placement )
{ if (part==null) return;
  ref(part); ref(placement);
  synchronized (this)
  { if ((itsViewParts!=null)&&(itsViewPartPlacements!=null))
    { itsViewParts.addElement(part);
      itsViewPartPlacements.addElement(placement);
    }
  }
  incRevision();
}

public synchronized int getNumViewParts()
	{ if (itsViewParts==null) return(-1); else return(itsViewParts.size()); }
public synchronized FISTdocPart getViewPart( int partNum )
{ if ((itsViewParts==null)||(partNum<0)||(partNum>=itsViewParts.size()))
    return(null);
  else
    return((FISTdocPart)itsViewParts.elementAt(partNum));
}
public synchronized FISTdocViewPlacement getViewPartPlacement( int partNum )
{ if ((itsViewPartPlacements==null)||(partNum<0)||(partNum>=itsViewPartPlacements.size()))
    return(null);
  else
    return((FISTdocViewPlacement)itsViewPartPlacements.elementAt(partNum));
}

protected void localDestroy()
{ if (itsViewParts!=null)
    { itsViewParts.removeAllElements(); itsViewParts=null; }
  if (itsViewPartPlacements!=null)
    { itsViewPartPlacements.removeAllElements(); itsViewPartPlacements=null; }
  super.localDestroy();
}

private Vector itsViewParts;
private Vector itsViewPartPlacements;
}
