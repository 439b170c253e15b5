package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for a pixel
 * raster whose pixels are represented as shorts.
 *
 * @see ShortFISTraster
 * @see ShortFISTrasterWriter
 */
public interface ShortFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Takes a region of short pixels and stores them at (dx, dy).
     *
     * @param pix array of pixels
     * @param off offset of the first pixel in the array
     * @param lineIncr number of shorts between the end of one row and the start of the next
     */
    public void setPixels(int dx, int dy, int w, int h,
			  short pix[], int off, int lineIncr);

    /**
     * Returns the raster that this destination writes straight into,
     * or null when the pixels must go through <code>setPixels</code>.
     */
    public ShortFISTraster getDestShortRaster();
}
