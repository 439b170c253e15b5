package pririVex.doc;

/** A <code>FISTdocLink</code> that can be linked after it was made: it refers to the
  * <code>FISTdocPartsView</code> of the same type and name (an overlay, a page segment, ...)
  * in its own document or in the documents loaded with it.
  */
public class StdFISTdocLinkable extends BaseFISTdocLink
{
public StdFISTdocLinkable( String ref_type, String ref_name )
{ super();
  setRefType(ref_type);
  setRefName(ref_name);
}

/** Link to the matching parts view of <code>doc</code>, if not linked yet.
  * @return True if this link is linked.
  */
public boolean link( FISTdoc doc )
{ if (getLinkedPart()!=null) return(true);
  if (doc==null) return(false);
  String type=getLinkRefType(), name=getLinkRefName();
  int n=doc.getNumDocPartsViews();
  for (int i=0; i<n; i++)
    { FISTdocPartsView pv=doc.getDocPartsView(i);
      // A null name never matches. A null type matches any type. The first matching parts view
      // wins.
      if ((pv!=null)&&(name!=null)&&name.equals(pv.getPartName())&&((type==null)||type.equals(pv.getPartType())))
	{ setPart(pv); return(true); }
    }
  return(false);
}

/** Link every unlinked <code>StdFISTdocLinkable</code> placed in the pages and parts views of
  * <code>doc</code> against the documents <code>from</code>.
  * @return The number of links still unlinked.
  */
public static int linkAll( FISTdoc doc, FISTdoc from[] )
{ if (doc==null) return(0);
  int missing=0;
  int nv=doc.getNumDocViews();
  for (int v=0; v<nv; v++)
    { FISTdocView view=doc.getDocView(v);
      int np=(view!=null)?view.getNumViewPages():0;
      for (int p=0; p<np; p++)
	{ FISTdocViewPage page=view.getViewPage(p);
	  int nq=(page!=null)?page.getNumPageParts():0;
	  for (int q=0; q<nq; q++)
	    missing+=linkPart(page.getPagePart(q),from);
	}
    }
  int npv=doc.getNumDocPartsViews();
  for (int v=0; v<npv; v++)
    { FISTdocPartsView pv=doc.getDocPartsView(v);
      int nq=(pv!=null)?pv.getNumViewParts():0;
      for (int q=0; q<nq; q++)
	missing+=linkPart(pv.getViewPart(q),from);
    }
  return(missing);
}

/**
 * Non-linkable parts count 0. With a null or empty from, link() is never called, so every linkable
 * counts 1, even one already linked.
 */
private static int linkPart( FISTdocPart part, FISTdoc from[] )
{ if (!(part instanceof StdFISTdocLinkable)) return(0);
  StdFISTdocLinkable l=(StdFISTdocLinkable)part;
  for (int d=0; (from!=null)&&(d<from.length); d++)
    if (l.link(from[d])) return(0);
  return(1);
}
}
