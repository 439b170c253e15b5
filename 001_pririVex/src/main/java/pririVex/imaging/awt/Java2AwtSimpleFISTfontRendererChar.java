/*
 * Holds one character rasterized by the AWT char set. It stores only a horizontal advance and a
 * pixel region; it has no outline glyph, a fixed region scale of 1, and zero leads and vertical
 * advance.
 */
package pririVex.imaging.awt;

import pririVex.imaging.FISTfontChar;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.FISTregion;

/**
 * <p><code>{@link FISTfontChar}</code> implementation
 * used by the Java2 <code>{@link Java2AwtSimpleFISTfontRenderer}</code>.</p>
 * 
 */
class Java2AwtSimpleFISTfontRendererChar implements FISTfontChar {
  /**
   * Set by newChar to the AWT char width, in pixels at the set's point size.
   */
  double h_advance;
  double v_advance = 0;
  FISTregion rgn;
  public double getHAdvance() { return h_advance; }
  public double getVAdvance() { return v_advance; }
  public double getHLead() { return 0; }
  public double getVLead() { return 0; }
  public FISTregion getRegion() { return rgn; }
  public double getRegionScale() { return 1; }
  public FISTfontGlyph getGlyph() { return null; }
  public double getGlyphScale() { return 0; }
  public double getGlyphRotation() { return 0; }
} // Java2AwtSimpleFISTfontRendererChar
