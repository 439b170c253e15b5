package pririVex.imaging;

/**
 * Represents a <i>readable</i> raster image broken into pixels
 * that are each just one bit each.
 * A set bit stands for the value of <code>onePixVal</code> and a
 * clear bit for <code>zeroPixVal</code>.
 *
 * @see FISTrasterDest
 * @see BitFISTraster#getBits
 * @see BitFISTraster#getPixels
 */
public interface BitFISTraster
	extends FISTraster
{
	/**
	 * Returns the pixel value that a zero bit of this raster
	 * stands for.
	 * 
	 * @return value as if pixel is zero
	 */
    public int getZeroPixVal();
    
    /**
     * Returns the pixel value that a one bit of this raster
     * stands for.
     * 
     * @return value as if pixel is one
     */
    public int getOnePixVal();
    
    /**
     * Returns true if the bit at (x, y) is a 1 value.
     * 
     * @param x the x coordinate
     * @param y the y coordinate
     * @return true if the 1 bit is set, false otherwise 
     */
    public boolean getBit(int x, int y);

	/**
	 * Retrieves the bits of a rectangular area of this raster into
	 * the <code>dst</code> object by calling its
	 * <code>{@link BitFISTrasterDest#setBits}</code> method.
	 *
	 * @param x x starting coordinate
	 * @param y y starting coordinate
	 * @param width of the area
	 * @param height of the area
	 * @param dst destination of the bits
	 * @param dx destination x coordinate
	 * @param dy destination y coordinate
	 */
    public int getBits(int x, int y, 
		       int width, int height, 
		       BitFISTrasterDest dst, int dx, int dy);

    /**
     * Retrieves the pixels of a rectangular area of this raster into
     * the <code>dst</code> object.
     *
     * @param x x starting coordinate
	 * @param y y starting coordinate
	 * @param width of the area
	 * @param height of the area
	 * @param dst instance of a BitPixFISTrasterDest
	 * @param dx destination x coordinate
	 * @param dy destination y coordinate
	 */
    public int getPixels(int x, int y, 
			 int width, int height,
			 BitPixFISTrasterDest dst, int dx, int dy);
    
    /**
     * Returns the int array containing the bits of this
     * BitFISTraster, if it is stored in one.
     *
     * @return the int array with the data.
     * @see BitFISTraster#getBitBufferOffset
     * @see BitFISTraster#getBitBufferOffsetBits
     * @see BitFISTraster#getBitBufferLineInts
     */
    public int[] getBitBuffer();

    /**
     * Returns the offset in the int array returned by the
     * <code>getBitBuffer</code> method where the data of the
     * 0th line of this BitFISTraster is stored.
     *
     * @return the offset into the array returned by
     *         <code>getBitBuffer</code>.
     */
    public int getBitBufferOffset();

    /**
     * Returns the offset in bits of the 0th bit from the offset
     * returned by the <code>getBitBufferOffset</code> method.
     *
     * @return the offset in bits of the first bit.
     */
    public int getBitBufferOffsetBits();

    /**
     * Returns the number of ints between the data of the 0th line
     * and the data of the 1st line.
     *
     * @return the delta in ints between the start of each line of
     *         data in the array returned by the
     *         <code>getBitBuffer</code> method.
     */
    public int getBitBufferLineInts();
}
