package pririVex.doc;

import pririVex.FISTpropsObj;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.InitFISTdocSpecs;
import pririVex.imaging.FISTraster;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** One document made of several, as the viewer's <code>doc_*</code> parameters give them: base
  * documents whose pages follow each other (those of a hidden one start hidden), overlay
  * documents whose pages are drawn over the pages in turn (null overlay pages skip pages),
  * annotation sets that go with the base documents in order (an extending set carries the
  * previous one on over the next base document, a null set gives a base document none), and
  * notes. <code>complete()</code> builds the single view of the pages.
  */
public class CompoundFISTdoc extends BaseFISTdoc implements InitFISTdocSpecs
{
public CompoundFISTdoc()
	{ super(); }

public void setDocName( String name )
	{ setName(name); }
public void setDocUID( String uid )
	{ setUID(uid); }

/** Append the pages of <code>doc</code>; with <code>hidePages</code> they start hidden.
  */
public void addBaseDoc( FISTdoc doc, boolean hidePages )
{ if (doc==null) return;
  ref(doc);
  itsBaseDocs.addElement(doc);
  // Kept in step with itsBaseDocs: complete() looks up the hidden flag of a page by the index of
  // its base document.
  itsBaseHidden.addElement(new Boolean(hidePages));
}

/** Draw the pages of <code>doc</code>, placed by <code>placement</code>, over the next pages.
  */
public void addOverlayDoc( FISTdoc doc, FISTdocViewPlacement placement )
{ if (doc==null) return;
  ref(doc);
  ref(placement);
  // An overlay entry is a pair of document and placement, while a skip is an Integer; complete()
  // tells them apart by type.
  itsOverlays.addElement(new Object[] { doc, placement });
}

/** Let the next <code>numPages</code> pages go without overlay.
  */
public void addNullOverlayPages( Integer numPages )
	{ if (numPages!=null) itsOverlays.addElement(numPages); }

/** The annotations of the next base document, loaded from and saved back to <code>refURL</code>.
  */
public void addDocAnnots( Vector annots, URL refURL )
	{ itsAnnotSets.addElement(new Object[] { annots, refURL }); }
/** The annotations of the next base document, that has no annotation file.
  */
public void addDocAnnots( Vector annots )
	{ addDocAnnots(annots,null); }
/** The annotations of the previous base document go on over the next one.
  */
public void extendDocAnnots()
	{ itsAnnotSets.addElement(EXTEND); }

public void addNote( FISTdocSpecNote note )
{ if (note==null) return;
  ref(note);
  itsNotes.addElement(note);
}

public FISTdoc[] getBaseDocs()
{ FISTdoc ret[]=new FISTdoc[itsBaseDocs.size()];
  itsBaseDocs.copyInto(ret);
  return(ret);
}

/** The URL the annotations of a page were loaded from, and are saved to; null if none.
  */
public synchronized URL getPageAnnotsRefURL( int pageNum )
{ if ((itsPageRefURLs==null)||(pageNum<0)||(pageNum>=itsPageRefURLs.length)) return(null);
  return(itsPageRefURLs[pageNum]);
}

/** Build the pages. With <code>linkDocs</code> the resources and links of the documents are
  * resolved across all of them (fonts of one used by another, overlays named by a page).
  */
public void complete( boolean linkDocs )
{ FISTdoc bases[]=getBaseDocs();
  // without a name or URL of its own the compound is known by those of its first document
  if ((bases.length>0)&&(getDocName()==null)) setName(bases[0].getDocName());
  if ((bases.length>0)&&(getDocURL()==null)) setURL(bases[0].getDocURL());
  Vector pages=new Vector(), owners=new Vector(), parts=new Vector();
  Vector refURLs=new Vector(), annots=new Vector();
  Vector setAnnots=null;
  URL setURL=null;
  int setOffset=0;
  for (int d=0; d<bases.length; d++)
    { // annotation set of this base document; an extension continues the page count
      // Annotation sets pair with base documents by index, so a base document past the last set
      // gets none, and sets past the last base document are ignored.
      Object set=(d<itsAnnotSets.size())?itsAnnotSets.elementAt(d):null;
      if (set!=EXTEND)
	{ setAnnots=(set!=null)?(Vector)((Object[])set)[0]:null;
	  setURL=(set!=null)?(URL)((Object[])set)[1]:null;
	  setOffset=0;
	}
      FISTdoc doc=bases[d];
      FISTdocView view=(doc.getNumDocViews()>0)?doc.getDocView(0):null;
      // A document without views shows each of its parts as one page.
      int n=(view!=null)?view.getNumViewPages():doc.getNumDocParts();
      for (int p=0; p<n; p++)
	{ if (view!=null) pages.addElement(view.getViewPage(p));
	  else
	    { StdFISTdocViewPage page=new StdFISTdocViewPage();
	      // an image page is in its raster's units, to which the annotations are scaled
	      FISTraster ras=(doc.getDocPart(p) instanceof FISTdocImage)?((FISTdocImage)doc.getDocPart(p)).getImageRaster():null;
	      if (ras!=null) page.setPageDPI(ras.getDPI());
	      page.addPagePart(doc.getDocPart(p),null);
	      pages.addElement(page);
	    }
	  // This records the base document's index, so the hidden flag can be found once overlays have
	  // replaced the page.
	  owners.addElement(new Integer(d));
	  refURLs.addElement(setURL);
	  annots.addElement(pageAnnots(setAnnots,setOffset+p));
	}
      setOffset+=n;
      for (int i=0; i<doc.getNumDocParts(); i++)
	parts.addElement(doc.getDocPart(i));
    }

  // overlays, page by page from the first page
  Vector overlaid[]=new Vector[pages.size()];
  // This is the page the next overlay page falls on. It starts at 0 and moves on by skips and by
  // every overlay page, whether or not that page lands.
  int next=0;
  for (int o=0; o<itsOverlays.size(); o++)
    { Object ov=itsOverlays.elementAt(o);
      if (ov instanceof Integer)
	{ next+=((Integer)ov).intValue(); continue; }
      FISTdoc odoc=(FISTdoc)((Object[])ov)[0];
      FISTdocViewPlacement plmt=(FISTdocViewPlacement)((Object[])ov)[1];
      // drawn on the layer "overlay", as MO:DCA overlays are, so that layer filters reach it
      if ((plmt instanceof StdFISTdocViewPlacement)&&(plmt.getPlacementLayer()==null))
	((StdFISTdocViewPlacement)plmt).setPlacementLayer("overlay");
      FISTdocView oview=(odoc.getNumDocViews()>0)?odoc.getDocView(0):null;
      int n=(oview!=null)?oview.getNumViewPages():odoc.getNumDocParts();
      for (int p=0; p<n; p++, next++)
	{ if ((next<0)||(next>=overlaid.length)) continue;
	  // Each overlay page gets its own parts view, so it is drawn as one part with the overlay's
	  // placement.
	  StdFISTdocPartsView pv=new StdFISTdocPartsView("overlay",odoc.getDocName());
	  if (oview!=null)
	    { FISTdocViewPage opage=oview.getViewPage(p);
	      for (int q=0; (opage!=null)&&(q<opage.getNumPageParts()); q++)
		pv.addViewPart(opage.getPagePart(q),opage.getPagePartPlacement(q));
	    }
	  else
	    pv.addViewPart(odoc.getDocPart(p),null);
	  // The entries are part and placement pairs, which the loop below reads two at a time.
	  if (overlaid[next]==null) overlaid[next]=new Vector();
	  overlaid[next].addElement(pv);
	  overlaid[next].addElement(plmt);
	}
    }

  CompoundView view=new CompoundView();
  URL pageRefURLs[]=new URL[pages.size()];
  Hashtable pageSpecs=new Hashtable();
  for (int p=0; p<pages.size(); p++)
    { FISTdocViewPage page=(FISTdocViewPage)pages.elementAt(p);
      if (overlaid[p]!=null)
	{ StdFISTdocViewPage npage=new StdFISTdocViewPage();
	  npage.setPageName(page.getPageName());
	  npage.setPageURL(page.getPageURL());
	  npage.setPageDPI(page.getPageDPI());
	  npage.setPageDim(page.getPageDim());
	  npage.setPageClip(page.getPageClip());
	  npage.setPageProps(page.getPageProps());
	  for (int q=0; q<page.getNumPageParts(); q++)
	    npage.addPagePart(page.getPagePart(q),page.getPagePartPlacement(q));
	  // Overlay parts come after the page's own parts, so they are drawn over them.
	  for (int q=0; q<overlaid[p].size(); q+=2)
	    npage.addPagePart((FISTdocPart)overlaid[p].elementAt(q),(FISTdocViewPlacement)overlaid[p].elementAt(q+1));
	  // This maps the copy back to its source so that the base documents' page specs, keyed by
	  // their own pages, are still found.
	  itsPageOrigins.put(npage,page);
	  page=npage;
	}
      view.add(page);
      pageRefURLs[p]=(URL)refURLs.elementAt(p);
      Vector pa=(Vector)annots.elementAt(p);
      boolean hidden=((Boolean)itsBaseHidden.elementAt(((Integer)owners.elementAt(p)).intValue())).booleanValue();
      // A page gets a spec only if it is hidden or has annotations.
      if (hidden||(pa!=null))
	{ FISTdocViewPageSpec spec=new FISTdocViewPageSpec();
	  spec.setIndex(p);
	  spec.setHidden(hidden);
	  spec.addAnnots(pa);
	  ref(spec);
	  pageSpecs.put(page,spec);
	}
    }
  for (int i=0; i<parts.size(); i++)
    addPart((FISTdocPart)parts.elementAt(i));
  addView(view);
  // Both fields are set together under the lock that the synchronized getters take.
  synchronized (this)
    { itsPageRefURLs=pageRefURLs;
      itsPageSpecs=pageSpecs;
    }

  if (linkDocs)
    { Vector all=new Vector();
      for (int d=0; d<bases.length; d++) all.addElement(bases[d]);
      for (int o=0; o<itsOverlays.size(); o++)
	if (itsOverlays.elementAt(o) instanceof Object[])
	  all.addElement(((Object[])itsOverlays.elementAt(o))[0]);
      FISTdoc docs[]=new FISTdoc[all.size()];
      all.copyInto(docs);
      FISTdocResourceUtils.resolveResources(docs,null);
      for (int d=0; d<docs.length; d++)
	StdFISTdocLinkable.linkAll(docs[d],docs);
    }
}

/** The annotations of a set that belong to its page <code>pageIndex</code>, or null.
  */
private static Vector pageAnnots( Vector setAnnots, int pageIndex )
{ Vector ret=null;
  for (int i=0; (setAnnots!=null)&&(i<setAnnots.size()); i++)
    { Object a=setAnnots.elementAt(i);
      // An annotation without doc.page_index belongs to page 0 of its set.
      int index=0;
      if ((a instanceof FISTpropsObj)&&(((FISTpropsObj)a).getProp("doc.page_index")!=null))
	index=((FISTpropsObj)a).getIntegerProp("doc.page_index");
      if (index==pageIndex)
	{ if (ret==null) ret=new Vector();
	  ret.addElement(a);
	}
    }
  // This is null rather than an empty Vector when the page has none, which keeps pages without
  // annotations free of specs.
  return(ret);
}

//	InitFISTdocSpecs: the compound's own page specs, else those of its documents

public FISTdocPartSpec getInitPartSpec( FISTdocPart part )
{ for (int d=0; d<itsBaseDocs.size(); d++)
    if (itsBaseDocs.elementAt(d) instanceof InitFISTdocSpecs)
      { FISTdocPartSpec s=((InitFISTdocSpecs)itsBaseDocs.elementAt(d)).getInitPartSpec(part);
	// The first base document that gives a spec wins.
	if (s!=null) return(s);
      }
  return(null);
}

public synchronized FISTdocViewPageSpec getInitPageSpec( FISTdocViewPage page )
{ if ((itsPageSpecs!=null)&&(page!=null)&&itsPageSpecs.containsKey(page))
    return((FISTdocViewPageSpec)itsPageSpecs.get(page));
  Object orig=(page!=null)?itsPageOrigins.get(page):null;
  if (orig!=null) page=(FISTdocViewPage)orig;
  for (int d=0; d<itsBaseDocs.size(); d++)
    if (itsBaseDocs.elementAt(d) instanceof InitFISTdocSpecs)
      { FISTdocViewPageSpec s=((InitFISTdocSpecs)itsBaseDocs.elementAt(d)).getInitPageSpec(page);
	if (s!=null) return(s);
      }
  return(null);
}

public synchronized FISTdocSpecNote[] getInitSpecNotes()
{ if (itsNotes.size()==0) return(null);
  FISTdocSpecNote ret[]=new FISTdocSpecNote[itsNotes.size()];
  itsNotes.copyInto(ret);
  return(ret);
}

protected void localDestroy()
{ itsBaseDocs.removeAllElements();
  itsBaseHidden.removeAllElements();
  itsOverlays.removeAllElements();
  itsAnnotSets.removeAllElements();
  itsNotes.removeAllElements();
  itsPageOrigins.clear();
  itsPageSpecs=null;
  itsPageRefURLs=null;
  super.localDestroy();
}

private static class CompoundView extends BaseFISTdocView
{ void add( FISTdocViewPage page ) { addPage(page); }
}

/**
 * This is compared by identity only, so it can never equal an annotation set's pair.
 */
private static final Object	EXTEND=new Object();

private Vector		itsBaseDocs=new Vector();
private Vector		itsBaseHidden=new Vector();
private Vector		itsOverlays=new Vector();
private Vector		itsAnnotSets=new Vector();
private Vector		itsNotes=new Vector();
private Hashtable	itsPageOrigins=new Hashtable();
private Hashtable	itsPageSpecs=null;
private URL		itsPageRefURLs[]=null;
}
