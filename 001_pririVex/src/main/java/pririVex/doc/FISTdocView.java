package pririVex.doc;

import pririVex.FISTobj;

import java.net.URL;

/** Interface for a view of a document, made up of one or more pages.
  * @see FISTdocViewPage
  * @see FISTdocPartsView
  * @see FISTdocPart
  */
public interface FISTdocView extends FISTobj
{
/** Local name of this view object.
  */
public String getViewName();

/** If the underlying view is linked from an external file, then this function
  * shall return its URL to that file. If it is not, then this function must
  * return <code>null</code>.
  */
public URL getViewURL();

/**
 * Returns the number of pages. Valid getViewPage indices are 0 through this value minus 1.
 */
public int getNumViewPages();

/** Return one of the pages of this view.
  * @param view_page_num Number of the page within this <code>FISTdocView</code>.
  * @see FISTdocViewPage
  */
public FISTdocViewPage getViewPage(int view_page_num);
}
