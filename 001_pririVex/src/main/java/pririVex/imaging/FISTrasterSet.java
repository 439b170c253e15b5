package pririVex.imaging;

/**
 * An ordered set of rasters, each with an object associated with it
 * (what it stands for, such as its page), as exporters take them.
 */
public interface FISTrasterSet
{
    /** Returns the number of rasters. */
    public int getSize();

    /**
     * Returns the raster at index, from 0 to getSize() - 1.
     */
    public FISTraster getRaster(int index);

    /** Returns the object associated with the raster at index. */
    public Object getAssoc(int index);
}
