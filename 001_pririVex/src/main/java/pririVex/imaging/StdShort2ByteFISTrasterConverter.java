/*
 * Converts short pixels to bytes in the destination format and hands them to a byte raster
 * destination. When the destination exposes its byte buffer, the raster library converts straight
 * into it in one call. Otherwise the area is cut into tiles, and each tile is converted into a
 * work buffer and then passed to the destination's setPixels.
 */
package pririVex.imaging;

public class StdShort2ByteFISTrasterConverter extends BaseFISTrasterOpDest
  implements ShortFISTrasterDest
{
  private int itsFormat;
  private int itsDestFormat;

  public StdShort2ByteFISTrasterConverter(int format, int destFormat,
                                          ByteFISTrasterDest dest)
  {
    super(2);
    itsFormat = format;
    itsDestFormat = destFormat;
    setDest(dest);
  }

  protected boolean validDest(FISTrasterDest dest)
  {
    return (dest instanceof ByteFISTrasterDest);
  }

  public void setPixels(int x, int y, int w, int h,
                        short pixels[], int offset, int skip)
  {
    ByteFISTrasterDest dest = (ByteFISTrasterDest) getDest();
    FISTrasterLib rasterLib = getRasterLib();
    // With no destination or no raster library, nothing is written.
    if (dest != null && rasterLib != null) {
      ByteFISTraster destRaster = dest.getDestByteRaster();
      if (destRaster != null) {
        byte destPixels[] = destRaster.getByteBuffer();
        if (destPixels != null) {
          int destW = destRaster.getWidth();
          int destH = destRaster.getHeight();
          int destOffset = destRaster.getByteBufferOffset();
          int destSkip = destRaster.getByteBufferLineIncr();
          rasterLib.shortByteConvert(itsFormat, pixels, offset, skip, w, h,
                                     itsDestFormat, destPixels, destOffset, destSkip,
                                     destW, destH, x, y);
          return;
        }
      }
      // The tile size comes from the suggested work budget; if no work buffer is available,
      // nothing is written.
      int maxWorkBytes = suggestMaxWorkBytes();
      int pixelW = suggestTileW(maxWorkBytes, w, h);
      int pixelH = getSuggestedTileH(maxWorkBytes, w, h, pixelW);
      byte outPixels[] = getByteWorkBuffer(pixelW * pixelH);
      if (outPixels == null) {
        return;
      }
      int destY = y;
      for (int ly = 0; ly < h; ly += pixelH) {
        // The last row of tiles and the last tile in each row are clipped to the area; for
        // example, w = 100 with pixelW = 40 gives tiles of 40, 40 and 20.
        if (ly + pixelH > h) {
          pixelH = h - ly;
        }
        int inOffset = offset;
        int tileW = pixelW;
        int destX = x;
        for (int lx = 0; lx < w; lx += pixelW) {
          if (lx + tileW > w) {
            tileW = w - lx;
          }
          // The input skip is widened by w - tileW so each tile row jumps to the same columns on
          // the next source row; the output is packed at offset 0 with no skip.
          rasterLib.shortByteConvert(itsFormat, pixels,
                                     inOffset, (skip + (w - tileW)),
                                     tileW, pixelH,
                                     itsDestFormat, outPixels, 0, 0,
                                     tileW, pixelH, 0, 0);
          dest.setPixels(destX, destY, tileW, pixelH, outPixels, 0, 0);
          inOffset += tileW;
          destX += tileW;
        }
        offset += pixelH * (w + skip);
        destY += pixelH;
      }
    }
  }

  public ShortFISTraster getDestShortRaster()
  {
    // Do nothing...
    return null;
  }

}
