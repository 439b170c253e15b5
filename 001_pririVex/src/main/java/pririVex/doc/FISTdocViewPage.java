package pririVex.doc;

import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTpropsObj;

import java.net.URL;

/** Interface for a single page of a document view.
  * @see FISTdocView
  * @see FISTdocPart
  * @see FISTdocViewPlacement
  */
public interface FISTdocViewPage extends FISTobj
{
/** Local name of this page object within the <code>FISTdocView</code> that
  * it came from.
  */
public String getPageName();

/** If the underlying page is linked from an external view file, then this function
  * shall return its URL to that file. If it is not, then this function must
  * return <code>null</code>.
  */
public URL getPageURL();

/** Return the dots per inch for this page, used in scaling units so that
  * they line up properly.
  * @return If zero, then no DPI mapped.
  */
public double getPageDPI();

/** Natural size of this view's frame.  If either the width or
  * height are not positive, then default scaling shall be used to map the
  * <code>FISTdocPart</code>s that reside in this page.
  * @return This method shall return <code>null</code> when we need to use
  * default scaling on the parts referenced by this page.
  * @see FISTdocViewUtils
  */
public FISTdimension getPageDim();

/** Test if a view rectangle should be used to clip this view.
  */
public boolean getPageClip();

/** Return one of the parts placed in this page.
  * @param part_num Index of part object within this <code>FISTdocViewPage</code>,
  * between 0 and <code>getNumPageParts()-1</code>.
  * @see FISTdoc
  */
public FISTdocPart getPagePart(int part_num);

/** This query returns optional view placement information for one of
  * this <code>FISTdocViewPage</code>'s referenced parts, so we can
  * tell where and how a part was placed into a page. The return
  * value is always optional, and the default when <code>null</code>
  * is to draw the part at its natural size at the origin.
  */
public FISTdocViewPlacement getPagePartPlacement(int part_num);

/** Return number of parts in this page.
  * @return Note that if there are no parts in the page, zero is returned.
  */
public int getNumPageParts();

// messages-related functions

/** Return any errors associated with this view.
  */
public String[] getPageErrors();

/** Return any warnings associated with this view.
  */
public String[] getPageWarnings();

/** Return any notifications associated with this view.
  */
public String[] getPageNotifications();

// optional page properties

public FISTpropsObj getPageProps();
}
