package pririVex.ps;

import pririVex.imaging.FISTfontCharacterSet;

/**
 * Interface for Type1 fonts.
 */
public interface Type1Font
{
    /**
     * Gets the font ID number.
     *
     * @return the font's ID number.
     */
    public int getUniqueID();

    /**
     * Gets the matrix used to scale this font.
     *
     * @return font matrix or null if not defined
     */
    public double[] getMatrix();

    /**
     * Gets the bounding box for all characters.
     *
     * @return font bounding box or null if not defined
     */
    public int[] getBBox();

    /**
     * Gets the default character encoding for this font.
     *
     * @return default character encoding or null if not specified
     */
    public FISTfontCharacterSet getCharacterSet();

    /**
     * Gets the names of all available characters.
     *
     * @return the names of all available characters
     */
    public String[] getCharNames();

    /**
     * Reads out Type1 charstrings.
     *
     * @param name name of the character to read
     * @param dest destination to which opcodes will be written
     */
    public void getChar(String name, Type1FontCharDest dest);
}
