package pririVex.imaging;

/**
 * Represents a <i>writable</i> {@link FISTrasterWriter} which
 * specifically supports a ByteFISTraster - a FISTraster
 * where each pixel is represented by single bytes.
 */
public interface ByteFISTrasterWriter
	extends FISTrasterWriter
{
    /**
     * Returns a {@link ByteFISTrasterDest} which can be used to
     * set the pixels of this ByteFISTrasterWriter.
     */
    public ByteFISTrasterDest getByteRasterDest();
}
