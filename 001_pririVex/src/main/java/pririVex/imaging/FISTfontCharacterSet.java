package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Two-way mapping between integer character codes and character names, with a list of all codes.
 */
public interface FISTfontCharacterSet extends FISTobj {
    public String getCharacterName(int code);
    public int getCharacterCode(String name);
    public int[] getAllCharacterCodes();
}
