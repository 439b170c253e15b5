/*
 * Renders and measures characters for one font setting by passing every request to a shared master
 * renderer. It works in one of two modes. With a FISTfont set, the master works on that font and
 * its spec, and every metric it returns is multiplied by itsFontScale. With no font set, the face,
 * style, size and scale fields go to the master instead. The setters for face, style, size and
 * font discard any spec set earlier, so setFontSpec must be called after them to take effect.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;

public class StdScaledFISTfontRenderer extends BaseFISTimaging
  implements FISTfontRenderer
{
  /**
   * Shared renderer that does all the rendering and measuring; it is also the source of getDPI.
   */
  private MasterScaledFISTfontRenderer itsMaster;
  private String itsFace = null;
  private int itsStyle = 0;
  private double itsSize = 0.0;
  private double itsScale = 0.0;
  /**
   * Optional spec override; when it is null, getSpec falls back to the font's internal spec.
   */
  private FISTfontSpec itsFontSpec = null;
  private FISTfont itsFont = null;
  /**
   * Factor applied to each metric from the master in font mode; it is set by setFont or
   * setFontScale.
   */
  private double itsFontScale;
  
  public StdScaledFISTfontRenderer(MasterScaledFISTfontRenderer master)
  {
    super();
    itsMaster = master;
    ref(master);
  }
  
  //--------------------------------------------------------------------------

  private void dumpFontSpec()
  {
    // Clearing the spec makes getSpec use the font's internal spec again.
    if (itsFontSpec != null) {
      itsFontSpec = null;
    }
  }
  
  /**
   * Clears the font and the spec together, so a new face, style or size is never paired with the
   * old font or spec.
   */
  private void dumpFont()
  {
    dumpFontSpec();
    if (itsFont != null) {
      itsFont = null;
    }
  }
  
  //--------------------------------------------------------------------------

  private FISTfontSpec getSpec(FISTfont tfont)
  {
    // An explicit spec set through setFontSpec wins over the one the font holds.
    FISTfontSpec spec = itsFontSpec;
    if (spec == null) {
      spec = tfont.getInternalSpec();
    }
    return spec;
  }
  
  //--------------------------------------------------------------------------

  public double getDPI()
  {
    return itsMaster.getDPI();
  }
  
  //--------------------------------------------------------------------------
  
  public void setFontFace(String face)
  {
    dumpFont();
    itsFace = face;
  }

  public void setFontStyle(int style)
  {
    dumpFont();
    itsStyle = style;
  }

  /**
   * The dpi argument is stored as itsScale and is passed to the master with the size in face mode.
   */
  public void setPointSize(double size, double dpi)
  {
    dumpFont();
    itsSize = size;
    itsScale = dpi;
  }
  
  public void setFontSpec(FISTfontSpec spec)
  {
    itsFontSpec = spec;
  }
  
  /**
   * Setting the same font again keeps the font and its scale and only drops the spec; a different
   * font resets the scale from a DPI ratio.
   */
  public void setFont(FISTfont font)
  {
    if (font != itsFont) {
      dumpFont();
      itsFont = font;
      if (itsFont != null) {
        double fontScale = 1.0;
        FISTfontCharRegionSet rgSet = itsFont.getCharRegionSet();
        if (rgSet != null) {
          // Example: a renderer at 144 DPI with a region set at 72 DPI gives a scale of 2.0. If
          // either DPI is not positive, or the font has no region set, the scale stays 1.0.
          double p_dpi = getDPI();
          double f_dpi = rgSet.getDPI();
          if (p_dpi > 0.0 && f_dpi > 0.0) {
            fontScale = (p_dpi / f_dpi);
          }
        }
        // Passing null clears the font but leaves the previous itsFontScale in place.
        itsFontScale = fontScale;
      }
    } else {
      dumpFontSpec();
    }
  }
  
  /**
   * Without a font the face is sized instead: scale pixels to the em, as points at the renderer's
   * DPI.
   */
  public void setFontScale(double scale)
  {
    itsFontScale = scale;
    if (itsFont == null) {
      // Example: scale 24 at 96 DPI gives 24 * 72 / 96 = 18 points.
      itsSize = scale * 72.0 / getDPI();
      itsScale = 1.0;
    }
  }

  //--------------------------------------------------------------------------
  
  public FISTcharEncoding getEncoding()
  {
    // Face mode has no encoding to report and returns null.
    if (itsFont != null) {
      return itsFont.getEncoding();
    }
    return null;
  }
  
  //--------------------------------------------------------------------------
  
  public FISTfontChar renderChar(char ch)
  {
    if (itsFont != null) {
      FISTfontChar fistc = itsMaster.renderChar(itsFont, getSpec(itsFont), ch);
      if (fistc != null) {
        // At scale 1.0 the master's char is returned as is. Otherwise a copy is returned with the
        // advances, leads, region scale and glyph scale multiplied; the region, glyph and rotation
        // are carried over unchanged.
        if (itsFontScale != 1.0) {
          StdScaledFISTfontRendererChar ssfistrc = new StdScaledFISTfontRendererChar();
          ssfistrc.h_advance = (fistc.getHAdvance() * itsFontScale);
          ssfistrc.v_advance = (fistc.getVAdvance() * itsFontScale);
          ssfistrc.h_lead = (fistc.getHLead() * itsFontScale);
          ssfistrc.v_lead = (fistc.getVLead() * itsFontScale);
          ssfistrc.rgn = fistc.getRegion();
          ssfistrc.rgn_scale = (fistc.getRegionScale() * itsFontScale);
          ssfistrc.gl = fistc.getGlyph();
          ssfistrc.gl_scale = (fistc.getGlyphScale() * itsFontScale);
          ssfistrc.gl_rot = fistc.getGlyphRotation();
          return ssfistrc;
        }
        return fistc;
      }
      return null;
    }
    // Face mode: the master builds the char from the stored face settings and any spec.
    return itsMaster.renderChar(itsFace, itsStyle,
                                itsSize, itsScale, itsFontSpec, ch);
  }
  
  //--------------------------------------------------------------------------
  
  public double getLineHeight()
  {
    // Font mode tries three sources in order. First the spec, if both its ascent and descent are
    // non-negative; then the region set; then the glyph set, whose metrics are also multiplied by
    // its own glyphs scale. If none of them is available, the height is 0.
    if (itsFont != null) {
      FISTfontSpec spec = getSpec(itsFont);
      if (spec != null) {
        double v_ascent = spec.getMaxAscent();
        double v_descent = spec.getMaxDescent();
        if (v_ascent >= 0.0 && v_descent >= 0.0) {
          return ((v_ascent + v_descent) * itsFontScale);
        }
      }
      FISTfontCharRegionSet rgSet = itsFont.getCharRegionSet();
      if (rgSet != null) {
        return ((rgSet.getMaxAscent() +
                 rgSet.getMaxDescent()) * itsFontScale);
      }
      FISTfontCharGlyphSet glSet = itsFont.getCharGlyphSet();
      if (glSet != null) {
        return ((glSet.getMaxAscent() +
                 glSet.getMaxDescent()) * glSet.getGlyphsScale() * itsFontScale);
      }
      return 0.0;
    }
    return itsMaster.getLineHeight(itsFace, itsStyle,
                                   itsSize, itsScale, itsFontSpec);
  }
  
  public int getMaxAscent()
  {
    // Uses the same fallback order as getLineHeight, and the scaled ascent is turned into an int
    // through d2i_ceil.
    if (itsFont != null) {
      FISTfontSpec spec = getSpec(itsFont);
      if (spec != null) {
        double v_ascent = spec.getMaxAscent();
        if (v_ascent >= 0.0) {
          return d2i_ceil(v_ascent * itsFontScale);
        }
      }
      FISTfontCharRegionSet rgSet = itsFont.getCharRegionSet();
      if (rgSet != null) {
        return d2i_ceil(rgSet.getMaxAscent() * itsFontScale);
      }
      FISTfontCharGlyphSet glSet = itsFont.getCharGlyphSet();
      if (glSet != null) {
        return d2i_ceil(glSet.getMaxAscent() *
                        glSet.getGlyphsScale() * itsFontScale);
      }
      return 0;
    }
    return itsMaster.getMaxAscent(itsFace, itsStyle,
                                  itsSize, itsScale, itsFontSpec);
  }
  
  //--------------------------------------------------------------------------
  
  public double getStringWidth(String str)
  {
    if (itsFont != null) {
      // The master measures against the font and its spec, and the result is multiplied by
      // itsFontScale.
      return (itsMaster.getStringWidth(itsFont, getSpec(itsFont), str) * itsFontScale);
    }
    return itsMaster.getStringWidth(itsFace, itsStyle,
                                    itsSize, itsScale, itsFontSpec, str);
  }

  //--------------------------------------------------------------------------
  
  public int getBestPointSize(int max_height, int max_width, String str,
                              int dpi, int precision)
  {
    // Font mode returns 0; only face mode asks the master for a size that fits max_height and
    // max_width.
    if (itsFont != null) {
      return 0;
    }
    return itsMaster.getBestPointSize(itsFace, itsStyle,
                                      itsSize, itsScale, itsFontSpec,
                                      max_height, max_width, str, dpi, precision);
  }
  
  //--------------------------------------------------------------------------
  
  public FISTfontChar renderRotChar(char ch, double rot)
  {
    // Same as renderChar, except the rotation is passed to the master; the scaled copy keeps the
    // glyph rotation exactly as the master returned it.
    if (itsFont != null) {
      FISTfontChar fistc = itsMaster.renderRotChar(itsFont, getSpec(itsFont), ch, rot);
      if (fistc != null) {
        if (itsFontScale != 1.0) {
          StdScaledFISTfontRendererChar ssfistrc = new StdScaledFISTfontRendererChar();
          ssfistrc.h_advance = (fistc.getHAdvance() * itsFontScale);
          ssfistrc.v_advance = (fistc.getVAdvance() * itsFontScale);
          ssfistrc.h_lead = (fistc.getHLead() * itsFontScale);
          ssfistrc.v_lead = (fistc.getVLead() * itsFontScale);
          ssfistrc.rgn = fistc.getRegion();
          ssfistrc.rgn_scale = (fistc.getRegionScale() * itsFontScale);
          ssfistrc.gl = fistc.getGlyph();
          ssfistrc.gl_scale = (fistc.getGlyphScale() * itsFontScale);
          ssfistrc.gl_rot = fistc.getGlyphRotation();
          return ssfistrc;
        }
        return fistc;
      }
      return null;
    }
    return itsMaster.renderRotChar(itsFace, itsStyle,
                                   itsSize, itsScale, itsFontSpec,
                                   ch, rot);
  }

  //--------------------------------------------------------------------------

  protected void localDestroy()
  {
    // References are dropped before the base class teardown runs.
    itsMaster = null;
    itsFace = null;
    itsFontSpec = null;
    itsFont = null;
    super.localDestroy();
  }
  
  //--------------------------------------------------------------------------

}
