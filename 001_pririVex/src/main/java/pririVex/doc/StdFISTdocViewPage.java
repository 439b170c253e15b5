package pririVex.doc;

import pririVex.FISTdimension;
import pririVex.FISTpropsObj;

import java.net.URL;

/** Standard implementation of <code>FISTdocViewPage</code>, with public setters.
  */
public class StdFISTdocViewPage extends BaseFISTdocViewPage
{
/**
 * Made empty; BaseFISTdocLoader.finishDoc() makes one of these per part, each holding that part
 * with a null placement, when pages are asked for and no view exists.
 */
public StdFISTdocViewPage()
	{ super(); }

public void setPageName( String name )
	{ setName(name); }
public void setPageURL( URL url )
	{ setURL(url); }
public void setPageDPI( double dpi )
	{ setDPI(dpi); }
public void setPageDim( FISTdimension dim )
	{ setDim(dim); }
public void setPageClip( boolean clip )
	{ setClip(clip); }
/** Place a part on this page; a <code>null</code> placement draws it at its natural size at the origin.
  */
public void addPagePart( FISTdocPart part, FISTdocViewPlacement placement )
	{ addPart(part,placement); }
public void setPageErrors( String errors[] )
	{ setErrors(errors); }
public void setPageWarnings( String warns[] )
	{ setWarnings(warns); }
public void setPageNotifications( String notes[] )
	{ setNotifications(notes); }
public void setPageProps( FISTpropsObj props )
	{ setProps(props); }
}
