package pririVex.imaging;

import pririVex.BaseFIST;
import pririVex.FISTcharEncoding;

/**
 * A family of outline fonts (plain, bold, italic, bold italic) that gives fonts at the size and
 * style of a context: the font of the style (else the plain one), with its glyphs scaled to the
 * size in pixels at the context's DPI. Size units: 2 and 3 are tenths and twentieths of a
 * point, others points.
 */
public class StdFISTfontFamily extends BaseFISTimaging implements FISTfontFamily {

    private boolean itsIsSystem;
    private FISTfont[] itsFonts = new FISTfont[4];

    public StdFISTfontFamily(boolean isSystem, FISTfont plain) {
	itsIsSystem = isSystem;
	setStyle(0, plain);
    }

    private synchronized void setStyle(int style, FISTfont font) {
	// The new font is referenced before the old one is released. Setting a slot to the font it
	// already holds therefore never drops that font's last reference in between.
	ref(font);
	deref(itsFonts[style]);
	itsFonts[style] = font;
    }

    public void setBold(FISTfont font) {
	setStyle(1, font);
    }

    public void setItalic(FISTfont font) {
	setStyle(2, font);
    }

    public void setBoldItalic(FISTfont font) {
	setStyle(3, font);
    }

    public boolean isSystem() {
	return itsIsSystem;
    }

    /** A context at the DPI; 12 points, plain, scale 1. */
    public FISTfontFamilyContext newContext(double dpi) {
	return new Context(dpi);
    }

    public synchronized FISTfont getFont(FISTfontFamilyContext fctx) {
	Context ctx = (Context) fctx;
	// Bit 1 is bold and bit 2 italic. The mask keeps the index inside the four slots whatever else
	// the style carries.
	int style = ctx.itsStyle & 3;
	FISTfont font = itsFonts[style];
	// Bold italic falls back to bold, then to plain. Italic alone falls back straight to plain.
	if (font == null && (style & 1) != 0)
	    font = itsFonts[1];
	if (font == null)
	    font = itsFonts[0];
	if (font == null)
	    return null;
	double points = ctx.itsSize;
	if (ctx.itsUnits == 2)
	    points /= 10.0;
	else if (ctx.itsUnits == 3)
	    points /= 20.0;
	// The size in pixels is points * dpi / 72 * scale. For example, units 3 and size 240 give 12
	// points, and at 96 DPI and scale 1 that is 16 pixels.
	return new SizedFont(font, ctx, points * ctx.itsDPI / 72.0 * ctx.itsScale);
    }

    protected void localDestroy() {
	for (int i = 0; i < itsFonts.length; i++) {
	    itsFonts[i] = null;
	}
	super.localDestroy();
    }

    private static class Context implements FISTfontFamilyContext {

	double itsDPI;
	int itsStyle = 0;
	int itsUnits = 1;
	double itsSize = 12.0;
	double itsScale = 1.0;

	Context(double dpi) {
	    itsDPI = dpi;
	}

	public void setFontStyle(int style) {
	    itsStyle = style;
	}

	public void setFontSize(int units, double size) {
	    itsUnits = units;
	    itsSize = size;
	}

	public void setScale(double scale) {
	    itsScale = scale;
	}

	/**
	 * The copy is independent: later setters on either context leave the other unchanged.
	 */
	public FISTfontFamilyContext makeCopy() {
	    Context c = new Context(itsDPI);
	    c.itsStyle = itsStyle;
	    c.itsUnits = itsUnits;
	    c.itsSize = itsSize;
	    c.itsScale = itsScale;
	    return c;
	}
    }

    /**
     * A font of the family at one size: its glyphs scaled by the size in pixels; substitutes
     * take the face of the font and the style and size of the context.
     */
    private class SizedFont extends BaseFIST implements FISTfont {

	private FISTfont itsFont;
	private int itsStyle;
	private int itsUnits;
	private double itsSize;
	private FISTfontCharGlyphSet itsGlyphSet = null;

	SizedFont(FISTfont font, Context ctx, double pixels) {
	    itsFont = font;
	    ref(font);
	    // Style, units and size are read once here, so changing the context afterwards does not
	    // change this font.
	    itsStyle = ctx.itsStyle;
	    itsUnits = ctx.itsUnits;
	    itsSize = ctx.itsSize;
	    FISTfontCharGlyphSet base = font.getCharGlyphSet();
	    if (base != null) {
		// Without a base glyph set, getCharGlyphSet returns null.
		itsGlyphSet = new ScaledGlyphSet(base, pixels);
		ref(itsGlyphSet);
	    }
	}

	public FISTcharEncoding getEncoding() {
	    return itsFont.getEncoding();
	}

	public boolean resourcesAreAvailable() {
	    return itsFont.resourcesAreAvailable();
	}

	public FISTfontCharacterSet getCharacterSet() {
	    return itsFont.getCharacterSet();
	}

	public FISTfontCharRegionSet getCharRegionSet() {
	    return itsFont.getCharRegionSet();
	}

	public FISTfontCharGlyphSet getCharGlyphSet() {
	    return itsGlyphSet;
	}

	public String getSubstFontFace() {
	    return itsFont.getSubstFontFace();
	}

	public FISTfontFamily getSubstFontFamily() {
	    return StdFISTfontFamily.this;
	}

	public int getSubstFontStyle() {
	    return itsStyle;
	}

	public int getSubstFontSizeUnits() {
	    return itsUnits;
	}

	public double getSubstFontSizeValue() {
	    return itsSize;
	}

	public FISTfontSpec getInternalSpec() {
	    return itsFont.getInternalSpec();
	}

	protected void localDestroy() {
	    itsGlyphSet = null;
	    itsFont = null;
	    super.localDestroy();
	}
    }

    /** The glyphs of another set, their scale multiplied. */
    private static class ScaledGlyphSet extends BaseFIST implements FISTfontCharGlyphSet {

	private FISTfontCharGlyphSet itsSet;
	private double itsScale;

	ScaledGlyphSet(FISTfontCharGlyphSet set, double scale) {
	    itsSet = set;
	    ref(set);
	    itsScale = scale;
	}

	public int getMaxAscent() {
	    return itsSet.getMaxAscent();
	}

	public int getMaxDescent() {
	    return itsSet.getMaxDescent();
	}

	public double getGlyphsScale() {
	    // The scales multiply: a base scale of 0.01 at 16 pixels gives 0.16.
	    return itsSet.getGlyphsScale() * itsScale;
	}

	public FISTfontGlyph getGlyph(String name) {
	    return itsSet.getGlyph(name);
	}

	public String[] getAllGlyphNames() {
	    return itsSet.getAllGlyphNames();
	}

	protected void localDestroy() {
	    itsSet = null;
	    super.localDestroy();
	}
    }
}
