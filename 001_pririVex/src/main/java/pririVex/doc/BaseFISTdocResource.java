/*
 * Links a resource object to its owning FISTdoc and to a set of external documents, and gathers
 * the resources matching a path from all of them. External resource references are kept in a
 * vector and exposed as an array that getExtResources builds once and caches until addExtResource
 * clears it. resolveResources reads the documents through the synchronized getters rather than
 * holding the lock itself.
 */
package pririVex.doc;

import pririVex.BaseFIST;
import pririVex.FISTsysUtils;

import java.util.Vector;

public class BaseFISTdocResource extends BaseFIST
			implements FISTdocResource
{
protected BaseFISTdocResource()
{ itsDoc=null;
  itsExtResources=null;
  itsCachedExtResources=null;
  itsExtDocs=null;
}

protected synchronized FISTdoc getDoc()
	{ return(itsDoc); }
/**
 * Clearing the cache here makes the next getExtResources call rebuild the array from the updated
 * vector.
 */
protected synchronized void addExtResource( String docRef, boolean reRender )
	{ itsExtResources=FISTdocExtResource.addToVector(docRef,reRender,itsExtResources);
	  itsCachedExtResources=null; }
protected synchronized FISTdoc[] getExtDocs()
	{ return(itsExtDocs); }

/*****
** The resolveResources() method "pulls together" the resources matching pathSpec
** from the document and any external documents into one array.
*****/
protected Object[] resolveResources( String pathSpec )
{ Object objs[]=null;
  FISTdoc doc=getDoc();
  if (doc!=null)
    objs=doc.getDocResources(pathSpec);  
  FISTdoc extDocs[]=getExtDocs();
  if (extDocs!=null)
    {
    /** There are external documents to be queried. **/
    Vector resVector=null;
    for (int docNum=0; docNum<extDocs.length; docNum++)
      {
      FISTdoc extDoc=extDocs[docNum];
      if (extDoc==null) continue;
      Object docObjs[]=extDoc.getDocResources(pathSpec);
      if (docObjs==null) continue;
      // The first non-null array is kept as is, and a second one starts resVector seeded with the
      // first, so a single match is returned without copying and no match returns null.
      if (objs==null)
        objs=docObjs;
      else
        { if (resVector==null)
	    { resVector=new Vector(); resVector.addElement(objs); }
	  resVector.addElement(docObjs);
        }
      }
    // Only reached when two or more sources matched; for example, the owning doc yields 2 entries
    // and one external doc yields 3, so totalEntries is 5 and the arrays land at offsets 0 and 2.
    if (resVector!=null)
      {
      int totalEntries=0;
      for (int numRow=0; numRow<resVector.size(); numRow++)
        { Object res[]=(Object [])resVector.elementAt(numRow);
	  totalEntries+=res.length;
        }
      objs=new Object[totalEntries];
      int startIdx=0;
      for (int numRow=0; numRow<resVector.size(); numRow++)
        { Object res[]=(Object [])resVector.elementAt(numRow);
	  System.arraycopy(res,0,objs,startIdx,res.length);
          startIdx+=res.length;
        }
      }
    }
  return(objs);
}

public synchronized void setDoc( FISTdoc doc )
	{ itsDoc=doc; }
public synchronized FISTdocExtResource[] getExtResources()
{ if (itsCachedExtResources!=null) return(itsCachedExtResources);
  if (itsExtResources!=null)
    { itsCachedExtResources=new FISTdocExtResource[itsExtResources.size()];
      itsExtResources.copyInto(itsCachedExtResources);
      return(itsCachedExtResources);
    }
  return(null);
}
/**
 * Returns true when FISTsysUtils.arraysEqual finds the new array different from the previous one,
 * and stores it either way.
 */
public synchronized boolean setExtDocs( FISTdoc extDocs[] )
{ boolean same=FISTsysUtils.arraysEqual(extDocs,itsExtDocs);
  itsExtDocs=extDocs;
  return(!same);
}

protected void localDestroy()
{ itsDoc=null;
  if (itsExtResources!=null) { itsExtResources.removeAllElements(); itsExtResources=null; }
  itsCachedExtResources=null;
  itsExtDocs=null;
  super.localDestroy();
}

private FISTdoc			itsDoc;
private Vector			itsExtResources;
private FISTdocExtResource	itsCachedExtResources[];
private FISTdoc			itsExtDocs[];
}
