/*
 * Converts rows of short pixels to packed bits and writes them to a bit raster destination. Each
 * row goes through a diffusion quantizer, and the state it returns is fed into the next row's call
 * within one setPixels call.
 */
package pririVex.imaging;

public class StdShort2BitFISTrasterConverter extends BaseFISTrasterOpDest
  implements ShortFISTrasterDest
{
  private int itsFormat;
  private int itsDestFormat;
  private Short2BitFISTrasterQuantizer itsQuantizer;
  
  public StdShort2BitFISTrasterConverter(int format, int destFormat,
                                         BitFISTrasterDest dest)
  {
    super(1);
    itsFormat = format;
    itsDestFormat = destFormat;
    setDest(dest);
    itsQuantizer = new DiffusionShort2BitFISTrasterQuantizer();
  }

  protected boolean validDest(FISTrasterDest dest)
  {
    return (dest instanceof BitFISTrasterDest);
  }
  
  public void setPixels(int x, int y, int w, int h,
                        short pixels[], int offset, int skip)
  {
    BitFISTrasterDest dest = (BitFISTrasterDest) getDest();
    if (dest == null) {
      return;
    }
    int pixPerLine = 1;
    // Rounds the width up to whole ints of 32 bits each; for example, w = 70 needs 3 ints.
    int intsPerLine = ((w + (Integer.SIZE - 1)) / Integer.SIZE);
    int[] outPixels = new int[ (pixPerLine * intsPerLine) ];
    Object state = null;
    // Handles one row per pass. The offset moves by w + skip elements, so skip is the gap after
    // each source row. The quantizer state starts from null on every setPixels call.
    for (int ly = 0; ly < h; ly += pixPerLine) {
      if (ly + pixPerLine > h) {
        pixPerLine = h - ly;
      }
      state = itsQuantizer.stateQuantizePixels
        (itsFormat, w, pixPerLine, pixels, offset, skip,
         outPixels, 0, intsPerLine, state);
      dest.setBits(x, y, w, pixPerLine, outPixels, 0, 0, intsPerLine);
      y += pixPerLine;
      offset += pixPerLine * (w + skip);
    }
  }

  /**
   * Returns null; there is no short raster to write into directly.
   */
  public ShortFISTraster getDestShortRaster()
  {
    // Do nothing...
    return null;
  }

}
