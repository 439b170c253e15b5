package pririVex;

/**
 *
 * Interface for 0 or more things of a single type.
 *
 */
public interface FISTset extends FISTobj
{
    /**
     * Returns the object this set is associated with.
     */
    public Object getAssoc();
    /**
     * Number of things in the set; 0 is allowed.
     */
    public int getSize();
}
