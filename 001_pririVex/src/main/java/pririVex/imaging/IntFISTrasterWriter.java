package pririVex.imaging;

/**
 * Represents a <i>writable</i> {@link FISTrasterWriter} of a
 * {@link IntFISTraster}.
 */
public interface IntFISTrasterWriter
	extends FISTrasterWriter
{
    /**
     * Returns the {@link IntFISTrasterDest} which can be used to
     * set the pixels of this writer.
     */
    public IntFISTrasterDest getIntRasterDest();
}
