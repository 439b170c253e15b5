package pririVex.imaging;

/**
 * Per-character metrics: horizontal and vertical advance and lead, plus a region and a glyph, each
 * with its own scale.
 */
public interface FISTfontChar {
    public double getHAdvance();
    public double getVAdvance();
    public double getHLead();
    public double getVLead();

    public FISTregion getRegion();
    public double getRegionScale();

    public FISTfontGlyph getGlyph();
    public double getGlyphScale();
    public double getGlyphRotation();
}
