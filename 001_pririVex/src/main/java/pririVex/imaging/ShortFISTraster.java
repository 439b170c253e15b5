package pririVex.imaging;

/**
 * Represents a <i>readable</i> raster image where each of the
 * pixels is directly represented as one short.
 * It is a type-specific version of the {@link FISTraster} interface.
 *
 * @see ShortFISTrasterWriter
 * @see FISTraster
 */
public interface ShortFISTraster
	extends FISTraster
{
    /**
     * Stores pixel data from a rectangular region of this raster
     * into the specified ShortFISTrasterDest at (dx, dy).
     */
    public int getPixels(int sx, int sy, int w, int h,
			 ShortFISTrasterDest dst, int dx, int dy);

    /**
     * Returns the short array holding the pixels of this raster, or null
     * when the pixels are not kept in one.
     */
    public short[] getShortBuffer();

    /** Offset of the first pixel in the buffer. */
    public int getShortBufferOffset();

    /** Number of shorts between the end of one row and the start of the next in the buffer. */
    public int getShortBufferLineIncr();
}
