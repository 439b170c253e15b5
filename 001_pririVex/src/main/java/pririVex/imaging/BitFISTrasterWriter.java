package pririVex.imaging;

/**
 * Represents a <i>writable</i> {@link FISTrasterWriter} which specifically
 * supports bitfield access in addition to the normal
 * writable raster access.
 *
 * @see BitFISTrasterDest
 */
public interface BitFISTrasterWriter
	extends FISTrasterWriter
{
    /**
     * Sets the bit at point (x,y) of the destination with either
     * a 'true' or 'false' value.
     *
     * @param x x coordinate of pixel to write
     * @param y y coordinate of pixel to write
     * @param set true for a 'on' bit, false for a 'off' bit
     */
    public void setBit(int x, int y, boolean set);
    /**
     * Sets the specified rectangle of pixels to either 'true' or
     * 'false' 1-bit pixel values.
     *
     * @param x x coordinate of left side of rectangle
     * @param y y coordinate of top of rectangle
     * @param w width of rectangle
     * @param h height of rectangle
     * @param set true for a 'on' bits, false for 'off' bits
     */
    public void setBits(int x, int y, int w, int h, boolean set);

    /**
     * @param x x coordinate of left side of rectangle
     * @param y y coordinate of top of rectangle
     * @param w width of rectangle
     * @param h height of rectangle
     * @param set true for a 'on' bits, false for 'off' bits
     */
    public void setBitsAround(int x, int y, int w, int h, boolean set);

    /**
     * Returns a {@link BitFISTrasterDest} which can be used to set the
     * pixels of this writer.
     *
     * @return the BitFISTrasterDest of this writer
     */
    public BitFISTrasterDest getBitRasterDest();
}
