package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTobj;

/**
 * Font object that exposes its character encoding, its character, region and glyph sets, and an
 * internal spec. It also gives a substitute face, family, style and size to use in its place.
 */
public interface FISTfont
       extends FISTobj
{
    public FISTcharEncoding getEncoding();
    public boolean resourcesAreAvailable();
    public FISTfontCharacterSet getCharacterSet();
    public FISTfontCharRegionSet getCharRegionSet();
    public FISTfontCharGlyphSet getCharGlyphSet();
    public String getSubstFontFace();
    public FISTfontFamily getSubstFontFamily();
    public int getSubstFontStyle();
    public int getSubstFontSizeUnits();
    public double getSubstFontSizeValue();
    public FISTfontSpec getInternalSpec();
}
