package pririVex.imaging;

/**
 * Represents a <i>readable</i> raster image whose pixels are byte
 * indexes into a palette of RGB pixel values.
 *
 * @see IndexedFISTrasterWriter
 */
public interface IndexedFISTraster
	extends FISTraster
{
    /** Returns the palette: the pixel value of each index. */
    public int[] getPalette();

    /** Returns the index of the pixel at (x, y). */
    public int getIndex(int x, int y);

    /**
     * Hands the indexes of a rectangular region to <code>dst</code> at (dx, dy).
     */
    public int getIndexes(int x, int y, int w, int h,
			  IndexedFISTrasterDest dst, int dx, int dy);

    /**
     * Hands the indexes of a rectangular region with the palette as lookup
     * table to <code>dst</code> at (dx, dy).
     */
    public int getPixels(int x, int y, int w, int h,
			 LUTIntFISTrasterDest dst, int dx, int dy);

    /** Returns the byte array holding the indexes, or null. */
    public byte[] getIndexBuffer();

    /**
     * Position of index (0, 0) in getIndexBuffer; it has meaning only when that buffer is not
     * null.
     */
    public int getIndexBufferOffset();

    /**
     * Bytes between the end of one row and the start of the next. For example, width 100 with an
     * increment of 4 puts rows 104 bytes apart.
     */
    public int getIndexBufferLineIncr();
}
