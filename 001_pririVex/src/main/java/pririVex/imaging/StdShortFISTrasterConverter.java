/*
 * Converts short pixel blocks from one format to another on their way to a ShortFISTrasterDest.
 * When the two formats match, blocks pass through unchanged. If the destination exposes a raw
 * short raster, setPixels converts straight into that buffer in one call. Otherwise it splits the
 * block into tiles sized by the base class hints, converts each tile into a tightly packed work
 * buffer at (0,0), and forwards the tile to the destination.
 */
package pririVex.imaging;

/**
 * Short array image format converter.
 *
 */
public class StdShortFISTrasterConverter
extends BaseFISTrasterOpDest
implements ShortFISTrasterDest
{
  private int itsFormat;
  private int itsDestFormat;

  public StdShortFISTrasterConverter(int format,
				     int destFormat,
				     ShortFISTrasterDest dest)
  {
    super(4);
    itsFormat = format;
    itsDestFormat = destFormat;
    setDest(dest);
  }

  protected boolean validDest(FISTrasterDest dest) {
    return dest instanceof ShortFISTrasterDest;
  }

  public void setPixels(int destX, int destY, int width, int height,
			short[] src, int offset, int adjust)
  {
    ShortFISTrasterDest dest = (ShortFISTrasterDest) getDest();
    if (dest == null)
      return;
    // Equal formats skip the library entirely, so passing pixels through does not need a raster
    // library.
    if (itsFormat == itsDestFormat) {
      dest.setPixels(destX, destY, width, height,
		     src, offset, adjust);
      return;
    }
    int srcWidth = width;
    int srcHeight = height;
    int srcOffset = offset;
    int srcAdjust = adjust;
    FISTrasterLib rasterLib = getRasterLib();
    if (rasterLib == null)
      return;
    ShortFISTraster dImage = dest.getDestShortRaster();
    if (dImage != null) {
      short[] dBuf = dImage.getShortBuffer();
      if (dBuf != null) {
	int dWidth = dImage.getWidth();
	int dHeight = dImage.getHeight();
	int dOffset = dImage.getShortBufferOffset();
	int dAdjust = dImage.getShortBufferLineIncr();
	rasterLib.shortConvert(itsFormat, src, srcOffset, srcAdjust,
			       srcWidth, srcHeight,
			       itsDestFormat, dBuf, dOffset, dAdjust,
			       dWidth, dHeight,
			       destX, destY);
	return;
      }
    }
    // Each tile is converted into the packed work buffer, which has no row increment.
    int maxSize = suggestMaxWorkShorts();
    int workWidth = suggestTileW(maxSize, srcWidth, srcHeight);
    int workHeight = getSuggestedTileH(maxSize, srcWidth, srcHeight, workWidth);
    int workOffset = 0;
    int workAdjust = 0;
    int maxWorkSize = workWidth * workHeight;
    short[] workBuf = getShortWorkBuffer(maxWorkSize);
    if (workBuf == null)
      return;
    int tempWidth = workWidth;
    int tempHeight = workHeight;
    int dY = destY;
    for (int y = 0; y < srcHeight; y += workHeight) {
      if ((y + workHeight) > srcHeight)
	tempHeight = srcHeight - y;
      int dX = destX;
      int myOffset = srcOffset;
      tempWidth = workWidth;
      // tempWidth is reset for each band and shrinks only for the last, partial column of tiles.
      for (int x = 0; x < srcWidth; x += workWidth) {
	  if ((x + tempWidth) > srcWidth)
	    tempWidth = srcWidth - x;
	  // Skips the rest of each source row that lies outside this tile. For srcWidth 100, tiles 64
	  // wide and srcAdjust 0, the first tile uses adjust 36 and the second, 36 wide, uses adjust
	  // 64.
	  int myAdjust = srcAdjust + (srcWidth - tempWidth);
	  rasterLib.shortConvert(itsFormat,
				 src, myOffset, myAdjust,
				 tempWidth, tempHeight,
				 itsDestFormat,
				 workBuf, workOffset, workAdjust,
				 tempWidth, tempHeight,
				 0, 0);
	  dest.setPixels(dX, dY, tempWidth, tempHeight, workBuf,
			 workOffset, workAdjust);
	  myOffset += tempWidth;
	  dX += tempWidth;
	}
      // Moves to the first row of the next band using the full source stride.
      srcOffset += tempHeight * ((srcWidth) + srcAdjust);
      dY += tempHeight;
    }
  }

  public ShortFISTraster getDestShortRaster() {
    // Returning null makes upstream stages call setPixels so that conversion happens, rather than
    // writing directly into a buffer.
    return null;
  }
}
