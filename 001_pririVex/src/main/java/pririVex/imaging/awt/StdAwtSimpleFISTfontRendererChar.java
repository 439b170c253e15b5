package pririVex.imaging.awt;

import pririVex.imaging.FISTfontChar;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.FISTregion;

/** A concrete FISTfontChar implementation for one character in a specific
    instance of StdAwtSimpleFISTfontRenderer.  Called by that facility
    directly; not for external consumption. */

class StdAwtSimpleFISTfontRendererChar implements FISTfontChar {
   /**
    * Horizontal advance in pixels, equal to the AWT char width; the vertical advance stays 0
    * because text runs horizontally.
    */
   double h_advance;
   double v_advance = 0.0;
   FISTregion rgn;

public double getHAdvance() { return h_advance; }
public double getVAdvance() { return v_advance; }
public double getHLead() { return 0.0; }
public double getVLead() { return 0.0; }
public FISTregion getRegion() { return rgn; }
/**
 * Region pixels are already at the 72 DPI target size, so the scale is 1 and no outline glyph is
 * supplied.
 */
public double getRegionScale() { return 1.0; }
public FISTfontGlyph getGlyph() { return null; }
public double getGlyphScale() { return 0.0; }
public double getGlyphRotation() { return 0.0; }
}
