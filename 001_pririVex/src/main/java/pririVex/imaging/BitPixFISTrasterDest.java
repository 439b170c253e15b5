package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination that receives
 * the pixels of a bit raster as pixel values.
 * 
 * @see BitFISTraster
 * @see BitFISTrasterWriter
 */
public interface BitPixFISTrasterDest
	extends FISTrasterDest
{

    /**
     * Stores a region of pixel values from the supplied array into
     * the rectangular location specified.
     *
     * @param dx destination left edge of region
     * @param dy destination top edge of region
     * @param w width of the region
     * @param h height of the region
     * @param sx src x coordinate of the input pixels
     * @param sy src y coordinate of the input pixels
     * @param pix array of pixels
     * @param off offset of array of input pixels
     * @param scan delta between rows of input pixels
     * @param pixinc delta between columns of input pixels
     */
    public void setPixels(int dx, int dy, int w, int h,
			 int sx, int sy,
			 int pix[], int off, int scan, int pixinc);
}
