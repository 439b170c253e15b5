package pririVex.doc;

import pririVex.imaging.FISTgraphic;

/** Interface for a document part that is a vector picture.
  */
public interface FISTdocPicture extends FISTdocPart
{
/** The graphic that draws this picture.
  */
public FISTgraphic getPictureGraphic();
}
