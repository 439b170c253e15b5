package pririVex.imaging;

/**
 * Represents a <i>readable</i> bit raster that keeps each row as runs
 * of equal bits. Each row has a line type and an offset into the run
 * buffers, which are arrays of the given buffer size.
 */
public interface RLEBitFISTraster
	extends BitFISTraster
{
    /**
     * Hands the run-length rows of a rectangular region to <code>dst</code> at (dx, dy).
     */
    public int getBits(int x, int y, int w, int h,
		       RLEBitBitFISTrasterDest dst, int dx, int dy);

    /**
     * Hands the run-length rows with the zero and one pixel values to <code>dst</code>.
     */
    public int getPixels(int x, int y, int w, int h,
			 RLEBitPixFISTrasterDest dst, int dx, int dy);

    /** Returns the type of each row. */
    public byte[] getRLELineTypes();

    /** Returns where the runs of each row start in the run buffers. */
    public int[] getRLELineOffsets();

    /** Returns the size of each run buffer. */
    public int getRLEBufferSize();

    /** Returns the run buffers. */
    public short[][] getRLEBuffers();
}
