package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for a pixel
 * raster that is broken into distinct pixels represented as bytes.
 *
 * @see ByteFISTraster
 * @see ByteFISTrasterWriter
 */
public interface ByteFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Takes a region of byte pixels and stores them into this
     * ByteFISTrasterDest.
     *
     * @param dx destination left edge of region
     * @param dy destination top edge of region
     * @param w width of the region
     * @param h height of the region
     * @param rowbytes array of pixels
     * @param off offset into the array of pixels
     * @param scan delta between rows of input pixels
     */
    public void setPixels(int dx, int dy, int w, int h,
			  byte rowbytes[], int off, int scan);

    /**
     * Returns the destination raster corresponding to this
     * ByteFISTrasterDest.
     */
    public ByteFISTraster getDestByteRaster();
}
