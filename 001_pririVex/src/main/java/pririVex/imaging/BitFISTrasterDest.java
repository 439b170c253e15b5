package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for a pixel
 * raster that is organized as a set of bits.
 *
 * @see BitFISTraster
 * @see BitFISTrasterWriter
 */
public interface BitFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Takes a set of packed 1-bit pixels and stores them into this
     * BitFISTrasterDest.
     *
     * @param dx destination x
     * @param dy destination y
     * @param w width
     * @param h height
     * @param bits input bit array
     * @param bOff offset of first bit
     * @param bStep bit step
     * @param bScan bit scan
     */
    public void setBits(int dx, int dy, int w, int h,
			int bits[], int bOff, int bStep, int bScan);

    /**
     * Returns the destination raster corresponding to this
     * BitFISTrasterDest.
     *
     * @return the BitFISTraster of this destination object
     */
    public BitFISTraster getDestBitRaster();
}
