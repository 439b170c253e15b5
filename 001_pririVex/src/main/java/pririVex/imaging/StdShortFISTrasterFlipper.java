/*
 * Mirrors short pixel blocks horizontally and/or vertically on their way to a ShortFISTrasterDest.
 * The output corner of each block comes from getOutX/getOutY. If the destination exposes a raw
 * short raster, the block is flipped straight into its buffer. Otherwise the block is cut into
 * tiles that fit the suggested work size. Each tile is flipped into a packed work buffer, placed
 * with calcOutX/calcOutY from its position within the whole rectangle, and sent on through
 * setPixels.
 */
package pririVex.imaging;

public class StdShortFISTrasterFlipper
extends BaseFISTrasterFlipper
implements ShortFISTrasterDest
{
  public StdShortFISTrasterFlipper(ShortFISTrasterDest image,
				   boolean xFlip, boolean yFlip)
  {
    super(4);
    setDest(image);
    setFlip(xFlip, yFlip);
  }

  protected boolean validDest(FISTrasterDest dest) {
    return dest instanceof ShortFISTrasterDest;
  }

  public void setPixels(int destX, int destY, int width, int height,
			short[] src, int offset, int adjust)
  {
    ShortFISTrasterDest dest = (ShortFISTrasterDest) getDest();
    FISTrasterLib rasterLib = getRasterLib();
    if (dest == null || rasterLib == null)
      return;
    boolean xFlip = getFlipH();
    boolean yFlip = getFlipV();
    int dX = getOutX(destX, destY, width, height);
    int dY = getOutY(destX, destY, width, height);
    ShortFISTraster dImage = dest.getDestShortRaster();
    if (dImage != null) {
      short[] dBuf = dImage.getShortBuffer();
      if (dBuf != null) {
	int dWidth = dImage.getWidth();
	int dHeight = dImage.getHeight();
	int dOffset = dImage.getShortBufferOffset();
	int dAdjust = dImage.getShortBufferLineIncr();
	rasterLib.shortFlip(src, offset, adjust, width, height,
			    dBuf, dOffset, dAdjust, dWidth, dHeight,
			    dX, dY,
			    xFlip, yFlip);
	return;
      }
    }

    int maxSize = suggestMaxWorkShorts();
    int workWidth = suggestTileW(maxSize, width, height);
    int workHeight = getSuggestedTileH(maxSize, width, height, workWidth);
    int workOffset = 0;
    int workAdjust = 0;
    int maxWorkSize = workWidth * workHeight;
    short[] workBuf = getShortWorkBuffer(maxWorkSize);
    if (workBuf == null)
      return;
    int tempWidth = workWidth;
    int tempHeight = workHeight;
    int dY2 = dY;
    for (int y = 0; y < height; y += workHeight) {
      if ((y + workHeight) > height)
	tempHeight = height - y;
      int dX2 = dX;
      int myOffset = offset;
      tempWidth = workWidth;
      for (int x = 0; x < width; x += workWidth) {
	  if ((x + tempWidth) > width)
	    tempWidth = width - x;
	  // Skips the part of each source row beyond this tile, as in the converter; for width 100 and
	  // 64-wide tiles the adjust values are 36, then 64.
	  int myAdjust = adjust + (width - tempWidth);
	  rasterLib.shortFlip(src, myOffset, myAdjust,
			      tempWidth, tempHeight,
			      workBuf, workOffset, workAdjust,
			      tempWidth, tempHeight,
			      0, 0,
			      xFlip, yFlip);
	  // Tiles are flipped individually, so each one's output spot is computed from its position
	  // relative to the whole rectangle at (dX, dY).
	  int tOutX = calcOutX(dX2, dY2, tempWidth, tempHeight,
			       dX, dY, width, height);
	  int tOutY = calcOutY(dX2, dY2, tempWidth, tempHeight,
			       dX, dY, width, height);
	  dest.setPixels(tOutX, tOutY, tempWidth, tempHeight, workBuf,
			 workOffset, workAdjust);
	  myOffset += tempWidth;
	  dX2 += tempWidth;
	}
      dY2 += tempHeight;
      // Advances past tempHeight full source rows, each width + adjust shorts long.
      offset += tempHeight * (width + adjust);
    }
  }

  public ShortFISTraster getDestShortRaster() {
    // Returning null keeps upstream stages from writing past the flip directly into the
    // destination buffer.
    return null;
  }
}
