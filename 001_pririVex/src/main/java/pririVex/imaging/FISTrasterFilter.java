package pririVex.imaging;

/**
 * Changes the pixels of a raster one at a time, for a filtered view of it.
 *
 * @see FISTrasterUtils#newFilteredRaster
 */
public interface FISTrasterFilter
{
    /** Returns the format of the filtered pixels for source pixels of the given format. */
    public int filterFormat(int format);

    /**
     * Returns the filtered value, in format destFormat, of a pixel of the given format.
     */
    public int filterPixel(int format, int pixVal, int destFormat);
}
