package pririVex.imaging;

import pririVex.imaging.awt.AwtFISTrasterUtils;

import java.util.Hashtable;

/**
 * Renders characters at one DPI for the scaled renderers: characters of document fonts from their
 * region set, or from their outline glyphs made into regions (kept per glyph and rotation); and
 * characters of system faces through the simple font renderer of the platform, at the point size
 * that gives the same pixel size at its DPI.
 */
public class MasterScaledFISTfontRenderer extends BaseFISTimaging {

    private double itsDPI;
    /**
     * Per glyph, a table from rotation in degrees to the char regionized at that rotation, in
     * glyph units. Entries stay until destroy.
     */
    private Hashtable itsGlyphChars = new Hashtable();	// glyph -> rotation -> char
    private SimpleFISTfontRenderer itsSimple = null;

    public MasterScaledFISTfontRenderer(double dpi) {
	itsDPI = dpi;
    }

    public double getDPI() {
	return itsDPI;
    }

    //
    // Document fonts
    //

    private String getName(FISTfont font, char ch) {
	FISTfontCharacterSet set = font.getCharacterSet();
	return (set != null) ? set.getCharacterName(ch) : null;
    }

    public FISTfontChar renderChar(FISTfont font, FISTfontSpec spec, char ch) {
	return renderRotChar(font, spec, ch, 0.0);
    }

    /**
     * The character of a region font (not turned), or the region of the outline glyph turned by
     * rot degrees; null when the font has no such character.
     */
    public synchronized FISTfontChar renderRotChar(FISTfont font, FISTfontSpec spec, char ch,
						    double rot) {
	String name = getName(font, ch);
	if (name == null)
	    return null;
	FISTfontCharRegionSet rgSet = font.getCharRegionSet();
	// A region set takes precedence over a glyph set, and its characters ignore rot.
	if (rgSet != null)
	    return rgSet.getCharacter(name);
	FISTfontCharGlyphSet glSet = font.getCharGlyphSet();
	if (glSet == null)
	    return null;
	FISTfontGlyph glyph = glSet.getGlyph(name);
	if (glyph == null)
	    return null;
	double scale = glSet.getGlyphsScale();
	Hashtable byRot = (Hashtable) itsGlyphChars.get(glyph);
	if (byRot == null) {
	    byRot = new Hashtable();
	    itsGlyphChars.put(glyph, byRot);
	}
	// The exact double is the key, so rotations that differ only by rounding are regionized
	// separately.
	Double key = new Double(rot);
	StdFISTfontChar gc = (StdFISTfontChar) byRot.get(key);
	if (gc == null) {
	    gc = new StdFISTfontChar();
	    gc.setGlyph(glyph);
	    gc.setGlyphRotation(rot);
	    StdFISTfontGlyphRegionizer rz = new StdFISTfontGlyphRegionizer();
	    // The regionizer is held only while regionizing; the cached char stays referenced by this
	    // renderer.
	    ref(rz);
	    rz.regionize(glyph, rot);
	    gc.setRegion(rz.getRegion());
	    gc.setRegionScale(rz.getRegionScale());
	    deref(rz);
	    ref(gc);
	    byRot.put(key, gc);
	}
	// the cached char is in glyph units; this one is at the size of the glyph set
	StdFISTfontChar c = new StdFISTfontChar();
	c.setGlyph(glyph);
	c.setGlyphRotation(rot);
	c.setGlyphScale(scale);
	c.setRegion(gc.getRegion());
	// Both scales combine: a region scale of 0.5 with a glyph set scale of 0.01 gives 0.005.
	c.setRegionScale(gc.getRegionScale() * scale);
	// the advance is along the baseline, turned or not
	c.setHAdvance(glyph.getGlyphWidth() * scale);
	return c;
    }

    public double getStringWidth(FISTfont font, FISTfontSpec spec, String str) {
	double w = 0.0;
	for (int i = 0; i < str.length(); i++) {
	    FISTfontChar c = renderChar(font, spec, str.charAt(i));
	    // Characters the font lacks add nothing to the width.
	    if (c != null)
		w += c.getHAdvance();
	}
	return w;
    }

    //
    // System faces
    //

    // the simple renderer set to the face, style and the point size of size at scale
    private SimpleFISTfontRenderer simple(String face, int style, double size, double scale) {
	// One simple renderer serves every face. Each call resets face, style and size, so its answers
	// must be read before the next call; the synchronized callers keep that order.
	if (itsSimple == null) {
	    itsSimple = AwtFISTrasterUtils.newSimpleFontRenderer();
	    ref(itsSimple);
	}
	double sdpi = itsSimple.getDPI();
	// The point size at this DPI, rescaled to the simple renderer's DPI: size 12 at scale 1, with
	// 300 DPI here and 72 there, gives 50 points.
	double points = size * scale;
	if (sdpi > 0.0)
	    points = points * itsDPI / sdpi;
	itsSimple.setFontFace(face);
	itsSimple.setFontStyle(style);
	itsSimple.setPointSize(d2i(points));
	return itsSimple;
    }

    public synchronized FISTfontChar renderChar(String face, int style, double size, double scale,
						FISTfontSpec spec, char ch) {
	return simple(face, style, size, scale).renderChar(ch);
    }

    /** System faces are rendered upright only. */
    public FISTfontChar renderRotChar(String face, int style, double size, double scale,
				      FISTfontSpec spec, char ch, double rot) {
	// The rotation is ignored.
	return renderChar(face, style, size, scale, spec, ch);
    }

    public synchronized double getLineHeight(String face, int style, double size, double scale,
					     FISTfontSpec spec) {
	return simple(face, style, size, scale).getLineHeight();
    }

    public synchronized int getMaxAscent(String face, int style, double size, double scale,
					 FISTfontSpec spec) {
	return simple(face, style, size, scale).getMaxAscent();
    }

    public synchronized double getStringWidth(String face, int style, double size, double scale,
					      FISTfontSpec spec, String str) {
	return simple(face, style, size, scale).getStringWidth(str);
    }

    /**
     * The largest point size at which str fits max_width by max_height pixels at dpi.
     */
    public synchronized int getBestPointSize(String face, int style, double size, double scale,
					     FISTfontSpec spec, int max_height, int max_width,
					     String str, int dpi, int precision) {
	SimpleFISTfontRenderer r = simple(face, style, size, scale);
	// Pixel bounds at dpi are converted to the simple renderer's DPI and truncated: 600 pixels at
	// 300 DPI become 144 at 72. A dpi of 0 or less leaves them unchanged.
	double k = (dpi > 0) ? ((double) r.getDPI()) / dpi : 1.0;
	return r.getBestPointSize(0, 0, str, (int) (max_width * k), (int) (max_height * k));
    }

    protected void localDestroy() {
	itsGlyphChars.clear();
	itsSimple = null;
	super.localDestroy();
    }
}
