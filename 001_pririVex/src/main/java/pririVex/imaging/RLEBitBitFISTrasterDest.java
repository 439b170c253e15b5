package pririVex.imaging;

/**
 * Represents a <i>writable</i> destination that takes the run-length
 * rows of an {@link RLEBitFISTraster} as bits.
 */
public interface RLEBitBitFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Stores the w by h bits whose rows start at row bufY, column bufX of
     * the run-length data, at (dx, dy).
     */
    public void setBits(int dx, int dy, int w, int h,
			byte[] lineTypes, int[] lineOffsets,
			int bufferSize, short[][] buffers,
			int bufY, int bufX);
}
