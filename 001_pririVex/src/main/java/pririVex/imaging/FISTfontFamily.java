package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Font family that creates scaled contexts and returns the font a given context selects.
 */
public interface FISTfontFamily extends FISTobj {
    public boolean isSystem();
    public FISTfontFamilyContext newContext(double scale);
    public FISTfont getFont(FISTfontFamilyContext fctx);
}
