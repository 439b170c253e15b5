package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Named glyph collection with its maximum ascent and descent and a shared glyph scale.
 */
public interface FISTfontCharGlyphSet extends FISTobj {
    public int getMaxAscent();
    public int getMaxDescent();
    public double getGlyphsScale();
    public FISTfontGlyph getGlyph(String name);
    public String[] getAllGlyphNames();
}
