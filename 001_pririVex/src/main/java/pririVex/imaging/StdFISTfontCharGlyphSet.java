package pririVex.imaging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The glyphs of an outline font by name, with the ascent and descent in glyph units and the scale
 * from glyph units to the size of the font (e.g. 1 / units per em).
 */
public class StdFISTfontCharGlyphSet extends BaseFISTimaging implements FISTfontCharGlyphSet {

    private int itsMaxAscent = 0;
    private int itsMaxDescent = 0;
    private double itsGlyphsScale = 1.0;
    private Hashtable itsGlyphs = new Hashtable();
    private Vector itsNames = new Vector();

    /**
     * All accessors are synchronized on this set.
     */
    public synchronized void setMaxAscent(int ascent) {
	itsMaxAscent = ascent;
    }

    public synchronized void setMaxDescent(int descent) {
	itsMaxDescent = descent;
    }

    public synchronized void setGlyphsScale(double scale) {
	itsGlyphsScale = scale;
    }

    /** A later glyph of the same name replaces the earlier one. */
    public synchronized void addGlyph(String name, FISTfontGlyph glyph) {
	// The glyph is referenced while it is in the table, and a replaced glyph is dereferenced. A
	// name is listed once, in the order it was first added.
	ref(glyph);
	FISTfontGlyph old = (FISTfontGlyph) itsGlyphs.put(name, glyph);
	if (old != null)
	    deref(old);
	else
	    itsNames.addElement(name);
    }

    public synchronized int getMaxAscent() {
	return itsMaxAscent;
    }

    public synchronized int getMaxDescent() {
	return itsMaxDescent;
    }

    public synchronized double getGlyphsScale() {
	return itsGlyphsScale;
    }

    public synchronized FISTfontGlyph getGlyph(String name) {
	// A null name gives null, since Hashtable rejects null keys.
	return (name != null) ? (FISTfontGlyph) itsGlyphs.get(name) : null;
    }

    public synchronized String[] getAllGlyphNames() {
	// A new array, so callers cannot change the name list.
	String[] names = new String[itsNames.size()];
	itsNames.copyInto(names);
	return names;
    }

    protected void localDestroy() {
	itsGlyphs.clear();
	itsNames.removeAllElements();
	super.localDestroy();
    }
}
