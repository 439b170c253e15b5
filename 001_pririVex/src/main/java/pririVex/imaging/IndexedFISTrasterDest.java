package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for the
 * palette indexes of an {@link IndexedFISTraster}.
 */
public interface IndexedFISTrasterDest
	extends FISTrasterDest
{
    /** Sets the index of the pixel at (x, y). */
    public void setIndex(int x, int y, int index);

    /**
     * Stores a region of byte indexes at (dx, dy).
     *
     * @param lineIncr number of bytes between the end of one row and the start of the next
     */
    public void setIndexes(int dx, int dy, int w, int h,
			   byte[] indexes, int off, int lineIncr);
}
