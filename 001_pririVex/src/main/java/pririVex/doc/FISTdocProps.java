package pririVex.doc;

import pririVex.BaseFISTprops;
import pririVex.FISTpropsObj;

/** Properties of a document, page or part; its categories are <code>FISTdocProps</code> too.
  */
public class FISTdocProps extends BaseFISTprops
{
public FISTdocProps()
	{ super(); }
/** Copy of <code>toDup</code>.
  */
public FISTdocProps( FISTpropsObj toDup )
	{ super(toDup); }

/** Add, or get the existing, category of this name.
  */
public FISTdocProps addSubDocCategory( String name )
	{ return((FISTdocProps)addCategory(name)); }

/**
 * This makes categories FISTdocProps too, so the cast in addSubDocCategory holds.
 */
protected BaseFISTprops newBaseProps( FISTpropsObj from )
	{ return(new FISTdocProps(from)); }
protected BaseFISTprops newBaseProps()
	{ return(new FISTdocProps()); }
}
