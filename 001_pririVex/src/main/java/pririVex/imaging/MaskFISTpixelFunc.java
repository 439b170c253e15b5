package pririVex.imaging;

/**
 * Paints another pixel function only where a pattern mask is set. The mask is the raster
 * pattern form: mask[0] is the width of the tile, then its lines of (width + 31) / 32 ints, the
 * leftmost pixel in the top bit; the tile repeats over the device.
 */
public class MaskFISTpixelFunc implements FISTpixelFunc {

    private int[] itsMask;
    private FISTpixelFunc itsFunc;

    public MaskFISTpixelFunc(int[] mask, FISTpixelFunc func) {
	itsMask = mask;
	itsFunc = func;
    }

    public int getPixel(int x, int y) {
	int w = itsMask[0];
	int ints = (w + 31) / 32;
	// Lines in the tile: width 40 takes 2 ints a line, so 7 ints after mask[0] make 3 lines.
	int h = (itsMask.length - 1) / ints;
	if (w <= 0 || h <= 0)
	    return -1;
	// % keeps the sign of x, so negative coordinates are moved back into 0 .. w - 1 below.
	int mx = x % w;
	int my = y % h;
	if (mx < 0)
	    mx += w;
	if (my < 0)
	    my += h;
	// Bit mx of the line sits in int mx/32, counted from the top bit. For example, mx 33 tests bit
	// 30 of the second int.
	if ((itsMask[1 + my * ints + (mx >> 5)] & (0x80000000 >>> (mx & 31))) == 0)
	    return -1;
	return itsFunc.getPixel(x, y);
    }
}
