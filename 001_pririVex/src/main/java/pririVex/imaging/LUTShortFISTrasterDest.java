package pririVex.imaging;

/**
 * Represents a <i>writable</i> destination that takes byte pixels
 * together with a lookup table that turns each byte into a short pixel.
 */
public interface LUTShortFISTrasterDest
	extends FISTrasterDest
{
    /**
     * Stores the region of byte pixels at (dx, dy), each looked up in lut.
     *
     * @param lut table of short pixel values indexed by the unsigned bytes
     * @param pix array of byte pixels
     * @param off offset of the first pixel
     * @param lineIncr number of bytes between the end of one row and the start of the next
     */
    public void setPixels(int dx, int dy, int w, int h,
			  short[] lut, byte[] pix, int off, int lineIncr);
}
