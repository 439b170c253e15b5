package pririVex.imaging;

/**
 * Represents a <i>writable</i> {@link FISTrasterWriter} of a
 * {@link ShortFISTraster}.
 */
public interface ShortFISTrasterWriter
	extends FISTrasterWriter
{
    /**
     * Returns the {@link ShortFISTrasterDest} which can be used to
     * set the pixels of this writer.
     */
    public ShortFISTrasterDest getShortRasterDest();
}
