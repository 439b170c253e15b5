package pririVex.imaging;

/**
 * Represents a <i>readable</i> raster image where each of the
 * pixels are directly represented as a byte.
 * It is a type-specific version of the
 * {@link FISTraster} interface.
 *
 * @see ByteFISTrasterWriter
 * @see FISTraster
 */
public interface ByteFISTraster
	extends FISTraster
{
    /**
     * Stores pixel data from a rectangular region of this ByteFISTraster
     * into the specified ByteFISTrasterDest.
     *
     * @param sx src x coordinate of the pixels
     * @param sy src y coordinate of the pixels
     * @param w width of the region
     * @param h height of the region
     * @param dst the {@link ByteFISTrasterDest} receiving the pixels
     * @param dx output x
     * @param dy output y
     */
    public int getPixels(int sx, int sy, int w, int h,
			 ByteFISTrasterDest dst, int dx, int dy);
    
    /**
     * Returns the byte array holding the pixels of this raster.
     * @return byte[]
     */
    public byte[] getByteBuffer();
    
    /**
     * Offset of the first pixel in the byte buffer
     * @return number 
     */
    public int getByteBufferOffset();
    
    /**
     * Number of bytes between the starts of two rows in the byte buffer.
     * @return number
     */
    public int getByteBufferLineIncr();


    
}
