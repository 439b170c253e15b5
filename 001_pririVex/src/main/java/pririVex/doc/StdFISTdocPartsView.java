package pririVex.doc;

/** Standard implementation of <code>FISTdocPartsView</code>: a named group of placed parts,
  * such as a page segment or an overlay, that <code>StdFISTdocLinkable</code>s refer to.
  */
public class StdFISTdocPartsView extends BaseFISTdocPartsView
{
/**
 * Type and name are the keys StdFISTdocLinkable.link() matches against; a view with a null name is
 * never matched.
 */
public StdFISTdocPartsView( String type, String name )
{ super();
  setType(type);
  setName(name);
}

public void addViewPart( FISTdocPart part, FISTdocViewPlacement placement )
	{ addPart(part,placement); }
}
