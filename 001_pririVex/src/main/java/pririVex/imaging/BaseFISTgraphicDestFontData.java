package pririVex.imaging;

/**
 * Font state saved by BaseFISTgraphicDest.saveFont: a family with a copy of its context, or a font
 * with its size units (-1 when never set) and size.
 */
class BaseFISTgraphicDestFontData {

    FISTfontFamily family;
    FISTfontFamilyContext context;
    FISTfont font;
    int units;
    /**
     * The size has a meaning only together with the units saved with it.
     */
    double size;
}
