package pririVex.doc;

import pririVex.FISTobj;

/** Interface for a resource carried by a document (a font, a code page, ...) that
  * may need resources of other documents.
  * @see FISTdocResourceUtils
  */
public interface FISTdocResource extends FISTobj
{
/** Set the document that holds this resource.
  */
public void setDoc(FISTdoc doc);

/** The external resources this resource needs, or <code>null</code>.
  */
public FISTdocExtResource[] getExtResources();

/** Set the documents that the external resources are resolved from.
  * @return True if they differ from the ones set before.
  */
public boolean setExtDocs(FISTdoc ext_docs[]);
}
