/*
 * Plain holder for one character's metrics, region and glyph, which the scaled renderer builds
 * when it has to return scaled values instead of the master's char.
 */
package pririVex.imaging;

class StdScaledFISTfontRendererChar
  implements FISTfontChar {

  double        h_advance;
  double        v_advance;
  double        h_lead;
  double        v_lead;
  FISTregion    rgn;
  /**
   * Both scales default to 1.0 and the rotation to 0.0 for chars built with the no-argument
   * constructor, whose callers then set each field directly.
   */
  double        rgn_scale = 1.0;
  FISTfontGlyph gl;
  double        gl_scale = 1.0;
  double        gl_rot = 0.0;

  StdScaledFISTfontRendererChar()
  {
    // Do nothing.
  }

  /**
   * Copies each value from another char; the region and glyph objects are shared, not duplicated.
   */
  StdScaledFISTfontRendererChar(FISTfontChar fistc)
  {
    h_advance = fistc.getHAdvance();
    v_advance = fistc.getVAdvance();
    h_lead = fistc.getHLead();
    v_lead = fistc.getVLead();
    rgn = fistc.getRegion();
    rgn_scale = fistc.getRegionScale();
    gl = fistc.getGlyph();
    gl_scale = fistc.getGlyphScale();
    gl_rot = fistc.getGlyphRotation();
  }

  public double getHAdvance()
  {
    return h_advance;
  }

  public double getVAdvance()
  {
    return v_advance;
  }

  public double getHLead()
  {
    return h_lead;
  }

  public double getVLead()
  {
    return v_lead;
  }

  public FISTregion getRegion()
  {
    return rgn;
  }

  public double getRegionScale()
  {
    return rgn_scale;
  }

  public FISTfontGlyph getGlyph()
  {
    return gl;
  }

  public double getGlyphScale()
  {
    return gl_scale;
  }

  public double getGlyphRotation()
  {
    return gl_rot;
  }

}
