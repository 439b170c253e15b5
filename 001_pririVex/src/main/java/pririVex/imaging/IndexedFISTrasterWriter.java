package pririVex.imaging;

/**
 * Represents a <i>writable</i> {@link FISTrasterWriter} of an
 * {@link IndexedFISTraster}; pixel values are written as the palette
 * index nearest to them, indexes as they are.
 */
public interface IndexedFISTrasterWriter
	extends FISTrasterWriter
{
    /**
     * The index is written as it is, unlike the value setters, which pick the nearest palette
     * index.
     */
    public void setIndex(int x, int y, int index);

    public void setIndexes(int x, int y, int w, int h, int index);

    /** Sets every index outside the rectangle (x, y, w, h). */
    public void setIndexesAround(int x, int y, int w, int h, int index);

    public IndexedFISTrasterDest getIndexedRasterDest();
}
