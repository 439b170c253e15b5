/*
 * Presents a one-bit-per-pixel raster on top of BaseDynamicFISTraster. Every read is clipped to
 * the raster's size, then served by the raster that getSubRas returns for the requested area,
 * which must itself be a BitFISTraster. Bits are reported as pixel values through a configurable
 * zero value and one value. makeWorkRas builds StdBitFISTraster work rasters that carry the
 * format, the memory policy and both values.
 */
package pririVex.imaging;

public class DynamicBitFISTraster
       extends BaseDynamicFISTraster
       implements BitFISTraster
{
    /**
     * Pixel values that getPixel reports for a clear and for a set bit.
     */
    protected int itsZeroPixVal, itsOnePixVal;

    public DynamicBitFISTraster(FISTraster ras) {
        super(ras);
        if (ras instanceof BitFISTraster) {
            this.itsZeroPixVal = ((BitFISTraster) ras).getZeroPixVal();
            this.itsOnePixVal = ((BitFISTraster) ras).getOnePixVal();
        } else {
            this.itsZeroPixVal = 0xff;
            this.itsOnePixVal = 0x00;
        }
    }

    public DynamicBitFISTraster(FISTgraphic gfxs) {
        // Uses a memory limit of 100 with the same 0xff/0x00 values.
        this(gfxs, 100, 0xff, 0x00);
    }

    public DynamicBitFISTraster(FISTgraphic gfxs, int memLimit,
                                int zeroPixVal, int onePixVal) {
        super(memLimit, gfxs);
        this.itsZeroPixVal = zeroPixVal;
        this.itsOnePixVal = onePixVal;
    }

    public DynamicBitFISTraster setDPI(double dpi) {
        baseSetDPI(dpi);
        return this;
    }

    public DynamicBitFISTraster setPixelAspectRatio(double ratio) {
        baseSetPixelAspectRatio(ratio);
        return this;
    }

    protected FISTraster makeWorkRas(int width, int height,
                                  double dpi, double par) {
        return (new StdBitFISTraster(itsFormat,
                                     width, height,
                                     itsZeroPixVal, itsOnePixVal,
                                     getMemPolicy())).setDPI(dpi).setPixelAspectRatio(par);
    }

    public int getPixel(int x, int y) {
        return getBit(x, y) ? itsOnePixVal : itsZeroPixVal;
    }

    public int getDestTypes() {
        return 129;
    }

    /**
     * Returns 0 when dest is neither bit type; each typed overload returns 2 when nothing could be
     * read.
     */
    public int getPixels(int x, int y, int w, int h,
                         FISTrasterDest dest, int dx, int dy)
    {
        if (dest instanceof BitFISTrasterDest) {
            return getBits(x, y, w, h, (BitFISTrasterDest) dest, dx, dy);
        }
        if (dest instanceof BitPixFISTrasterDest) {
            return getPixels(x, y, w, h, (BitPixFISTrasterDest) dest, dx, dy);
        }
        return 0;
    }

    public int getZeroPixVal() {
        return itsZeroPixVal;
    }

    public int getOnePixVal() {
        return itsOnePixVal;
    }

    /**
     * An out-of-range point and a missing or non-bit sub-raster both read as false, the same as a
     * clear bit.
     */
    public boolean getBit(int x, int y) {
        if ((x < 0) || (y < 0)
            || (x >= getWidth())
            || (y >= getHeight()))
            {
                return false;
            }
        FISTraster ras = getSubRas(x, y, 1, 1);
        if ((ras == null) || !(ras instanceof BitFISTraster)) {
            return false;
        }
        return ((BitFISTraster) ras).getBit(0, 0);
    }

    public int getBits(int x, int y, int w, int h,
                       BitFISTrasterDest dest, int dx, int dy)
    {
        // Clipping moves the destination offset along with the source: x = -3, w = 10, dx = 0
        // becomes x = 0, w = 7, dx = 3, and on a raster 5 wide w is then cut to 5.
        if (x < 0) { w += x; dx -= x; x = 0; }
        if (y < 0) { h += y; dy -= y; y = 0; }
        int sw = getWidth();
        if (x + w > sw) { w = sw - x; }
        int sh = getHeight();
        if (y + h > sh) { h = sh - y; }
        if (w <= 0 || h <= 0 || dest == null) {
            return 2;
        }
        FISTraster ras;
        ras = getSubRas(x, y, w, h);
        if ((ras == null) || !(ras instanceof BitFISTraster)) {
            return 2;
        }
        // The sub-raster covers only the clipped area, so it is read starting from its own (0,0).
        return ((BitFISTraster) ras).getBits(0, 0, w, h, dest, dx, dy);
    }

    public int getPixels(int x, int y, int w, int h,
                         BitPixFISTrasterDest dest, int dx, int dy)
    {
        if (x < 0) { w += x; dx -= x; x = 0; }
        if (y < 0) { h += y; dy -= y; y = 0; }
        int sw = getWidth();
        if (x + w > sw) { w = sw - x; }
        int sh = getHeight();
        if (y + h > sh) { h = sh - y; }
        if (w <= 0 || h <= 0 || dest == null) {
            return 2;
        }
        FISTraster ras;
        ras = getSubRas(x, y, w, h);
        if ((ras == null) || !(ras instanceof BitFISTraster)) {
            return 2;
        }
        return ((BitFISTraster) ras).getPixels(0, 0, w, h, dest, dx, dy);
    }

    /**
     * No backing buffer is exposed: these accessors return null and -1, so callers must copy
     * through getBits or getPixels.
     */
    public int[] getBitBuffer() {
        return null;
    }

    public int getBitBufferOffset() {
        return -1;
    }

    public int getBitBufferOffsetBits() {
        return -1;
    }

    public int getBitBufferLineInts() {
        return -1;
    }

    protected void localDestroy() {
        super.localDestroy();
    }
}
