package pririVex.imaging;

/**
 * Represents a <i>writable</i> destination that takes the run-length
 * rows of an {@link RLEBitFISTraster} as pixel values: zeroPixVal for the
 * clear bits, onePixVal for the set ones.
 */
public interface RLEBitPixFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Stores the w by h pixels whose rows start at row bufY, column bufX
     * of the run-length data, at (dx, dy).
     */
    public void setPixels(int dx, int dy, int w, int h,
			  int zeroPixVal, int onePixVal,
			  byte[] lineTypes, int[] lineOffsets,
			  int bufferSize, short[][] buffers,
			  int bufY, int bufX);
}
