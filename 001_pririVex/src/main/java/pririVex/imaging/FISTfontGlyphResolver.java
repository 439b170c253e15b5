package pririVex.imaging;

/**
 * Provides a replacement glyph for a given glyph name.
 */
public interface FISTfontGlyphResolver {
    /**
     * Returns a FISTfontGlyph that can be used in place of the
     * original glyph.
     *
     * @param nameObject An object that should represent the name of the glyph.
     * @return An implementation of FISTfontGlyph that can be printed as a substitute.
     */
    public FISTfontGlyph resolveGlyph(Object nameObject);
}
