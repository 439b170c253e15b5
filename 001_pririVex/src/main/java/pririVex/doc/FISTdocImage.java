package pririVex.doc;

import pririVex.imaging.FISTraster;

/** Interface for a document part that is a raster image.
  */
public interface FISTdocImage extends FISTdocPart
{
/** The raster of this image.
  */
public FISTraster getImageRaster();
}
