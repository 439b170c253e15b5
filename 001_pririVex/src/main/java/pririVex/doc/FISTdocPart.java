package pririVex.doc;

import pririVex.FISTobj;
import pririVex.FISTpropsObj;

import java.net.URL;

/** Interface for one part of a document: an image, a picture, a link or a parts view.
  * @see FISTdoc
  * @see FISTdocViewPage
  */
public interface FISTdocPart extends FISTobj
{
/** Type of this part within its document, or <code>null</code>.
  */
public String getPartType();

/** Local name of this part within its document, or <code>null</code>.
  */
public String getPartName();

/** If the part is linked from an external file, the URL of that file, else <code>null</code>.
  */
public URL getPartURL();

/** Errors found while loading this part.
  */
public String[] getPartErrors();

/** Warnings found while loading this part.
  */
public String[] getPartWarnings();

/** Notifications given while loading this part.
  */
public String[] getPartNotifications();

/** Optional part properties.
  */
public FISTpropsObj getPartProps();
}
