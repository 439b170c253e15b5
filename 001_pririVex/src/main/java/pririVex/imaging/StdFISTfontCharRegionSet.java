package pririVex.imaging;

import java.util.Hashtable;

/**
 * The characters of a raster font by name: each a region (placed from the baseline origin) with
 * its advance and lead, at the DPI of the font.
 */
public class StdFISTfontCharRegionSet extends BaseFISTimaging implements FISTfontCharRegionSet {

    private double itsXDPI = 0.0;
    private double itsYDPI = 0.0;
    private int itsMaxAscent = 0;
    private int itsMaxDescent = 0;
    private Hashtable itsChars = new Hashtable();

    /**
     * A value of zero or less means unknown to getPixelAspectRatio.
     */
    public synchronized void setDPIs(double xDPI, double yDPI) {
	itsXDPI = xDPI;
	itsYDPI = yDPI;
    }

    public synchronized void setMaxAscent(int ascent) {
	itsMaxAscent = ascent;
    }

    public synchronized void setMaxDescent(int descent) {
	itsMaxDescent = descent;
    }

    /** The character of the name: its region, horizontal advance and horizontal lead. */
    public synchronized void addCharacter(String name, FISTregion region, double hAdvance,
					  double hLead) {
	// Each call makes a new character object, which is referenced while in the table; a replaced
	// one is dereferenced.
	StdFISTfontChar ch = new StdFISTfontChar();
	ch.setRegion(region);
	ch.setHAdvance(hAdvance);
	ch.setHLead(hLead);
	ref(ch);
	StdFISTfontChar old = (StdFISTfontChar) itsChars.put(name, ch);
	if (old != null)
	    deref(old);
    }

    /** The horizontal DPI. */
    public synchronized double getDPI() {
	// Only the horizontal value is returned; getPixelAspectRatio carries the vertical one.
	return itsXDPI;
    }

    /** Vertical over horizontal DPI; 1 when either is unknown. */
    public synchronized double getPixelAspectRatio() {
	// For example, an xDPI of 200 and a yDPI of 100 give 0.5.
	return (itsXDPI > 0.0 && itsYDPI > 0.0) ? itsYDPI / itsXDPI : 1.0;
    }

    public synchronized int getMaxAscent() {
	return itsMaxAscent;
    }

    public synchronized int getMaxDescent() {
	return itsMaxDescent;
    }

    public synchronized FISTfontChar getCharacter(String name) {
	// A null name gives null, since Hashtable rejects null keys.
	return (name != null) ? (FISTfontChar) itsChars.get(name) : null;
    }

    protected void localDestroy() {
	itsChars.clear();
	super.localDestroy();
    }
}
