package pririVex.imaging;

/**
 * An outline glyph recorded as drawing commands (relative moves, curves and path marks from the
 * current position on the baseline, y down) with its advance width, in glyph units.
 */
public class StdFISTfontGlyph extends StdFISTgraphicSource implements FISTfontGlyph {

    private double itsWidth = 0.0;

    public StdFISTfontGlyph() {
    }

    public synchronized void setWidth(double width) {
	itsWidth = width;
    }

    /** Keeps the current position, for popPos to come back to. */
    public void pushPos() {
	savePos(-1);
    }

    public void popPos() {
	loadPos(-2);
    }

    public synchronized double getGlyphWidth() {
	return itsWidth;
    }

    public boolean getGlyphIsPath() {
	return true;
    }

    /** An outline glyph has no graphic of its own. */
    public FISTgraphic getGlyphGraphic() {
	return null;
    }

    /**
     * Draws the outline from the current position of the destination, which it gets back after.
     */
    public void getGlyph(FISTgraphicDest dest) {
	// Saving before and restoring after leaves the destination where it was. The outline's
	// relative moves then do not shift whatever is drawn next.
	dest.savePos(-1);
	getGraphic(dest);
	dest.loadPos(-2);
    }
}
