/*
 * Byte-pixel raster on BaseDynamicFISTraster that answers reads from the sub-raster getSubRas
 * returns for the requested area. It builds StdByteFISTraster work rasters with its format and
 * memory policy. Only ByteFISTrasterDest destinations are served.
 */
package pririVex.imaging;

public class DynamicByteFISTraster
       extends BaseDynamicFISTraster
       implements ByteFISTraster
{
    public DynamicByteFISTraster(FISTraster ras) {
        super(ras);
    }

    public DynamicByteFISTraster(FISTgraphic gfxs) {
        // The default memory limit is 100.
        this(gfxs, 100);
    }

    public DynamicByteFISTraster(FISTgraphic gfxs, int memLimit) {
        super(memLimit, gfxs);
    }

    public DynamicByteFISTraster setDPI(double dpi) {
        baseSetDPI(dpi);
        return this;
    }

    public DynamicByteFISTraster setPixelAspectRatio(double ratio) {
        baseSetPixelAspectRatio(ratio);
        return this;
    }

    protected FISTraster makeWorkRas(int width, int height,
                                  double dpi, double par) {
        return (new StdByteFISTraster(itsFormat,
                                      width, height,
                                      getMemPolicy())).setDPI(dpi).setPixelAspectRatio(par);
    }

    /**
     * Returns -1 when the point is out of range or no sub-raster is available.
     */
    public int getPixel(int x, int y) {
        if ((x < 0) || (y < 0)
            || (x >= getWidth())
            || (y >= getHeight()))
            {
                return -1;
            }
        FISTraster ras = getSubRas(x, y, 1, 1);
        if (ras == null) {
            return -1;
        }
        return ras.getPixel(0, 0);
    }

    public int getDestTypes() {
        return 2;
    }

    public int getPixels(int x, int y, int w, int h,
                         FISTrasterDest dest, int dx, int dy)
    {
        // Any other destination type yields 0 without reading anything.
        if (!(dest instanceof ByteFISTrasterDest)) {
            return 0;
        }
        return getPixels(x, y, w, h, (ByteFISTrasterDest) dest, dx, dy);
    }

    public int getPixels(int x, int y, int w, int h,
                         ByteFISTrasterDest dest, int dx, int dy)
    {
        // Negative origins shrink the area and shift the destination by the same amount; e.g. y =
        // -2, h = 6, dy = 1 becomes y = 0, h = 4, dy = 3.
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
        // Returns 2 for an empty area, a null dest, or a sub-raster that is not byte-based.
        if ((ras == null) || !(ras instanceof ByteFISTraster)) {
            return 2;
        }
        return ((ByteFISTraster) ras).getPixels(0, 0, w, h, dest, dx, dy);
    }

    /**
     * No direct buffer is exposed: null and -1 here.
     */
    public byte[] getByteBuffer() {
        return null;
    }

    public int getByteBufferOffset() {
        return -1;
    }

    public int getByteBufferLineIncr() {
        return -1;
    }

    protected void localDestroy() {
        super.localDestroy();
    }
}
