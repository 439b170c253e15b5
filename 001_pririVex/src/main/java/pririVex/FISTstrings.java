package pririVex;

/**
 *
 * Interface for 0 or more strings.
 *
 */
public interface FISTstrings extends FISTobj
{
    /**
     * Returns the string at the given index.
     */
    public String getString(int index);
}
