package pririVex.doc;

import pririVex.FISTobj;
import pririVex.FISTpropsObj;

import java.net.URL;

/** Interface for a document: its parts, the views that place them on pages,
  * its properties and the resources (fonts, ...) it carries.
  * @see FISTdocPart
  * @see FISTdocView
  * @see FISTdocPartsView
  */
public interface FISTdoc extends FISTobj
{
/** Unique id of the document, or <code>null</code> if it has none.
  */
public String getDocUID();

/** Name of the document, as shown to the user.
  */
public String getDocName();

/** URL the document was loaded from, or <code>null</code>.
  */
public URL getDocURL();

/** File extension of the document's format, such as <code>"TIF"</code>.
  */
public String getDocFileExt();

/** Number of parts, or -1 once the document is destroyed.
  */
public int getNumDocParts();

/** Return one of the parts of this document, or <code>null</code> for an index out of range.
  */
public FISTdocPart getDocPart(int part_num);

/** Number of parts views (page segments, overlays, ...), or -1 once destroyed.
  */
public int getNumDocPartsViews();

/**
 * One parts view, numbered from 0 to getNumDocPartsViews()-1.
 */
public FISTdocPartsView getDocPartsView(int parts_view_num);

/** Number of views, or -1 once destroyed. A document without views shows
  * each of its parts as a page.
  */
public int getNumDocViews();

/**
 * One view, numbered from 0 to getNumDocViews()-1. CompoundFISTdoc uses only view 0 of each
 * document it combines; without views it makes one page per part.
 */
public FISTdocView getDocView(int view_num);

/** Optional document properties.
  */
public FISTpropsObj getDocProps();

/** Names of the resources this document carries, or <code>null</code> if none.
  */
public String[] getDocResourceNames();

/** The resources stored under one name, or <code>null</code> if none.
  */
public Object[] getDocResources(String resource_name);
}
