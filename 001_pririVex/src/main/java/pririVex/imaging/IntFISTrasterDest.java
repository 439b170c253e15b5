package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for a pixel
 * raster whose pixels are represented as ints.
 *
 * @see IntFISTraster
 * @see IntFISTrasterWriter
 */
public interface IntFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Takes a region of int pixels and stores them at (dx, dy).
     *
     * @param pix array of pixels
     * @param off offset of the first pixel in the array
     * @param lineIncr number of ints between the end of one row and the start of the next
     */
    public void setPixels(int dx, int dy, int w, int h,
			  int pix[], int off, int lineIncr);

    /**
     * Returns the raster that this destination writes straight into,
     * or null when the pixels must go through <code>setPixels</code>.
     */
    public IntFISTraster getDestIntRaster();
}
