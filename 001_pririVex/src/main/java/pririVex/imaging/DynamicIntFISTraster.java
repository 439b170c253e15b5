/*
 * Int-pixel raster on BaseDynamicFISTraster. Reads are clipped, then forwarded to the
 * IntFISTraster that getSubRas returns for the area. makeWorkRas creates StdIntFISTraster work
 * rasters from its format and memory policy and sets their DPI and aspect ratio.
 */
package pririVex.imaging;

public class DynamicIntFISTraster
       extends BaseDynamicFISTraster
       implements IntFISTraster
{
    public DynamicIntFISTraster(FISTraster ras) {
        super(ras);
    }

    public DynamicIntFISTraster(FISTgraphic gfxs) {
        // Defaults the memory limit to 1, unlike the 100 used by the bit and byte variants.
        this(gfxs, 1);
    }

    public DynamicIntFISTraster(FISTgraphic gfxs, int memLimit) {
        super(memLimit, gfxs);
    }

    public DynamicIntFISTraster setDPI(double dpi) {
        baseSetDPI(dpi);
        return this;
    }

    public DynamicIntFISTraster setPixelAspectRatio(double ratio) {
        baseSetPixelAspectRatio(ratio);
        return this;
    }

    protected FISTraster makeWorkRas(int width, int height,
                                  double dpi, double par) {
        return (new StdIntFISTraster(itsFormat,
                                     width, height,
                                     getMemPolicy())).setDPI(dpi).setPixelAspectRatio(par);
    }

    /**
     * -1 marks an out-of-range point or a missing sub-raster.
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
        return 8;
    }

    public int getPixels(int x, int y, int w, int h,
                         FISTrasterDest dest, int dx, int dy)
    {
        // Non-int destinations return 0 with nothing copied.
        if (!(dest instanceof IntFISTrasterDest)) {
            return 0;
        }
        return getPixels(x, y, w, h, (IntFISTrasterDest) dest, dx, dy);
    }

    public int getPixels(int x, int y, int w, int h,
                         IntFISTrasterDest dest, int dx, int dy)
    {
        // Clip example: x = 8, w = 5 on a raster 10 wide gives w = 2; x = 12 gives w = -2, and the
        // call returns 2.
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
        if ((ras == null) || !(ras instanceof IntFISTraster)) {
            return 2;
        }
        // The sub-raster covers exactly the clipped area, so it is read from (0,0) into dest at
        // dx, dy.
        return ((IntFISTraster) ras).getPixels(0, 0, w, h, dest, dx, dy);
    }

    /**
     * No buffer is exposed; pixels must be copied through getPixels.
     */
    public int[] getIntBuffer() {
        return null;
    }

    public int getIntBufferOffset() {
        return -1;
    }

    public int getIntBufferLineIncr() {
        return -1;
    }

    protected void localDestroy() {
        super.localDestroy();
    }
}
