package pririVex.doc.load;

import pririVex.doc.FISTdoc;

/** Interface for being told, while a document is still loading, that enough of
  * it is loaded to be shown.
  * @see FISTdocLoadStatus#setNotify
  */
public interface FISTdocLoadNotify
{
/** Called by loaders that support partial loading, each time more of the document is ready.
  * @param theLoader The loader of the document.
  * @param theDoc The document loaded so far, or <code>null</code>.
  */
public void docLoadNotifyPartialReady(FISTdocLoader theLoader, FISTdoc theDoc);
}
