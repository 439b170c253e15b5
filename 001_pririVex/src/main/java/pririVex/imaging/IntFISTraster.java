package pririVex.imaging;

/**
 * Represents a <i>readable</i> raster image where each of the
 * pixels is directly represented as one int.
 * It is a type-specific version of the {@link FISTraster} interface.
 *
 * @see IntFISTrasterWriter
 * @see FISTraster
 */
public interface IntFISTraster
	extends FISTraster
{
    /**
     * Stores pixel data from a rectangular region of this raster
     * into the specified IntFISTrasterDest at (dx, dy).
     */
    public int getPixels(int sx, int sy, int w, int h,
			 IntFISTrasterDest dst, int dx, int dy);

    /**
     * Returns the int array holding the pixels of this raster, or null
     * when the pixels are not kept in one.
     */
    public int[] getIntBuffer();

    /** Offset of the first pixel in the buffer. */
    public int getIntBufferOffset();

    /** Number of ints between the end of one row and the start of the next in the buffer. */
    public int getIntBufferLineIncr();
}
