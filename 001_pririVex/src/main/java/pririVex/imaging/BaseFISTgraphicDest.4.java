package pririVex.imaging;

import pririVex.FISTbounds;
import pririVex.FISTcharEncoding;

// ********************************   BaseFISTgraphicDest   **********************************

public class BaseFISTgraphicDest extends BaseFISTimaging
                                 implements QueryFISTgraphicDest {

  private double itsOutputDPI = 0.0;
  private FISTregion itsOutputClip = null;
  private boolean itsDoOutput = true;
  private boolean itsDoFontsTextOutput = true;

  private double itsSetDPI = 0.0;
  private boolean itsMonitorDPIs = false;
  private double itsActualDPI;
  private double itsGlobalDPI = 0.0;
  private double itsGlobalOutputDPI = 0.0;

  private double[] itsTransform;
  private int itsX = 0;
  private int itsY = 0;

  private FISTbounds itsBounds = null;
  private FISTbounds itsVisibleFontsTextBounds = null;

  private int itsCompositeMode = 0;
  private double itsCompositeOpacity = 1.0;

  private double itsTextCharSpace = 0.0;
  private double itsTextWordSpace = 0.0;
  private double itsTextRise = 0.0;
  private FISTcharEncoding itsTextEncoding = null;
  private double itsRasterOpacity = 1.0;
  private FISTgraphicFilter itsFilter = null;

  // internal
  private int itsImplFontSizeUnits = -1;
  private double itsImplFontSizeSize;
  private FISTfont itsImplFont = null;

  // internal
  private int itsImplTextCharSpaceUnits = -1;
  private double itsImplTextCharSpaceValue;
  private int itsImplTextWordSpaceUnits = -1;
  private double itsImplTextWordSpaceValue;
  private int itsImplTextRiseUnits = -1;
  private double itsImplTextRiseValue;

  private boolean itsDidFontFace = false;
  private boolean itsDidFontStyle = false;
  private boolean itsDidFontSize = false;

  protected void implFillRegion(FISTregion region,
                                double xloc, double yloc, double width,
                                boolean fillNotClip, double opacity) {
    int tx, ty, trad;
    tx = (int)xloc;
    ty = (int)yloc;
    // Width becomes 16.16 fixed point, so 1.5 gives 98304; the fractional parts of xloc and yloc
    // are masked to their low 16 bits and passed beside the truncated integer coordinates.
    trad = (int)(width * 65536.);
    // fractional parts passed as 16-bit fixed point
    outputFillRegion(region, tx, (int)(65536. * xloc) & 0xffff, ty, (int)(65536. * yloc) & 0xffff,
                             trad, fillNotClip, opacity);
  }


  protected void implFontFace(String s) {
    outputFontFace(s);
    itsDidFontFace = true;
    // Setting a bare face drops the current font, so line metrics then come from the output rather
    // than font data.
    itsImplFont = null;
  }

    protected void implFontStyle(int style) {
        outputFontStyle(style);
        itsDidFontStyle = true;
    }

  /**
   * Returns 1.0 when no DPI has been set. With itsSetDPI at 96, units 51 give 72/96 = 0.75 and
   * units 53 give 1.0; units 40 skip the global output DPI factor, while every other unit is
   * further multiplied by itsGlobalOutputDPI/itsSetDPI when that is positive.
   */
  protected double getFontSizeScale(int units) {
    double scale = 1.0;
    if (itsSetDPI > 0.0) {
      boolean useGlobalDPI = true;
      switch (units) {
        case 40:
          useGlobalDPI = false;
          break;
        case 51:
          scale *= (72./itsSetDPI);
          break;
        case 53:
          scale *= (96./itsSetDPI);
          break;
      }
      if (useGlobalDPI && (itsGlobalOutputDPI > 0.0)) {
        double goDPI = itsGlobalOutputDPI;
        scale *= (goDPI/itsSetDPI);
      }
    }
    return scale;
  }


  protected void implFontSize(int units,double size) {
    itsImplFontSizeUnits = units;
    itsImplFontSizeSize = size;
    outputFontSize(units,size, getFontSizeScale(units));
    itsDidFontSize = true;
  }

  protected void reImplFontSize() {
    if (itsImplFontSizeUnits >= 0)
      implFontSize(itsImplFontSizeUnits,itsImplFontSizeSize);
  }

  protected void implFontSpec(FISTfontSpec fontSpec) {
    outputFontSpec(fontSpec);
  }


    /**
     * A font whose resources are present and which the output accepts is sent whole; otherwise a
     * substitute family is tried, then a plain face, style and size, always followed by the
     * internal spec when one exists. The requested font is recorded as current in every case.
     */
    protected void implFont(FISTfont font) {
        if (font.resourcesAreAvailable() && canOutputFont(font)) {
            // Resetting the stored size units to -1 stops reImplFontSize from later overriding the
            // size carried by the font.
            itsImplFontSizeUnits = -1;
            outputFont(font);
            itsDidFontFace = true;
            itsDidFontStyle = true;
            itsDidFontSize = true;
        } else {
            boolean usedSubstFont = false;
            int substFontStyle = font.getSubstFontStyle();
            if (substFontStyle < 0)
                substFontStyle = 0;
            int substFontSizeUnits = font.getSubstFontSizeUnits();
            double substFontSizeValue;
            if (substFontSizeUnits >= 0)
                substFontSizeValue = font.getSubstFontSizeValue();
            else {
                // Without substitute size units, size 12 in units 1 is used.
                substFontSizeUnits = 1;
                substFontSizeValue = 12.;
            }
            FISTfontFamily substFontFamily = font.getSubstFontFamily();
            if (substFontFamily != null) {
                // The family context resolution falls back from the output DPI to the set DPI and
                // finally to 96.
                double dpi = itsOutputDPI;
                if (dpi <= 0.0)
                    dpi = itsSetDPI;
                    if (dpi <= 0.0)                                  // fallback
                        dpi = 96.0;
                FISTfontFamilyContext context
                        = substFontFamily.newContext(dpi);
                if (context != null) {
                    context.setFontStyle(substFontStyle);
                    context.setFontSize(substFontSizeUnits, substFontSizeValue);
                    context.setScale(getFontSizeScale(substFontSizeUnits));
                    FISTfont substFont = substFontFamily.getFont(context);
                    if (substFont != null) {
                        itsImplFontSizeUnits = -1;
                        outputFont(substFont);
                        itsDidFontFace = true;
                        itsDidFontStyle = true;
                        itsDidFontSize = true;
                        usedSubstFont = true;
                    }
                }
            }

            if (!usedSubstFont) {
                String substFontFace = font.getSubstFontFace();
                if (substFontFace == null)
                    substFontFace = "Helvetica";
                implFontFace(substFontFace);
                implFontStyle(substFontStyle);
                implFontSize(substFontSizeUnits, substFontSizeValue);
            }

            FISTfontSpec fontSpec = font.getInternalSpec();
            if (fontSpec != null)
                implFontSpec(fontSpec);
        }

        itsImplFont = font;
    }


  /**
   * The requested units and value are kept so reImplTextCharSpace can recompute after the DPI or
   * user scale changes. Units 10 multiply by the set DPI and units 20 by DPI/2.54, so 1.0 at 96
   * DPI gives about 37.8. Unknown units leave the spacing unchanged, and a change is reported only
   * when the value differs.
   */
  protected void implTextCharSpace(int units,double value) {
    itsImplTextCharSpaceUnits = units;
    itsImplTextCharSpaceValue = value;
    double newspace = itsTextCharSpace;
    switch (units) {
      case 0:
        newspace = value;
        break;
      case 10:
        newspace = value * itsSetDPI;
        break;
      case 20:
        newspace = value * itsSetDPI/2.54;
        break;
      case 40:
        newspace = value * getUserScale();
        break;
    }
    if (newspace != itsTextCharSpace) {
      itsTextCharSpace = newspace;
      outputPropChanged(41);
    }
  }

  protected void reImplTextCharSpace() {
    if (itsImplTextCharSpaceUnits >= 0)
      implTextCharSpace(itsImplTextCharSpaceUnits,itsImplTextCharSpaceValue);
  }

  protected void implTextWordSpace(int units,double value) {
    itsImplTextWordSpaceUnits = units;
    itsImplTextWordSpaceValue = value;
    double newspace = itsTextWordSpace;
    switch (units) {
      case 0:
        newspace = value;
        break;
      case 10:
        newspace = value * itsSetDPI;
        break;
      case 20:
        newspace = value * itsSetDPI/2.54;
        break;
      case 40:
        newspace = value * getUserScale();
        break;
    }
    if (newspace != itsTextWordSpace) {
      itsTextWordSpace = newspace;
      outputPropChanged(42);
    }
  }

  protected void reImplTextWordSpace() {
    if (itsImplTextWordSpaceUnits >= 0)
      implTextWordSpace(itsImplTextWordSpaceUnits,itsImplTextWordSpaceValue);
  }

  protected void implTextRise(int units,double value) {
    itsImplTextRiseUnits = units;
    itsImplTextRiseValue = value;
    double newrise = itsTextRise;
    switch (units) {
      case 0:
        newrise = value;
        break;
      case 10:
        newrise = value * itsSetDPI;
        break;
      case 20:
        newrise = value * itsSetDPI/2.54;
        break;
      case 40:
        newrise = value * getUserScale();
        break;
    }
    if (newrise != itsTextRise) {
      itsTextRise = newrise;
      outputPropChanged(44);
    }
  }

  protected void reImplTextRise() {
    if (itsImplTextRiseUnits >= 0)
      implTextRise(itsImplTextRiseUnits,itsImplTextRiseValue);
  }

  protected boolean implGetTextDimensions(java.lang.String text,
                                          double[] dimensions) {
    if (!outputGetTextDimensions(text, itsTextEncoding, dimensions))
      return false;
    else
      return true;
  }


  /**
   * Sources are tried in order: a non-negative ascent from the internal spec, then the region set
   * ascent scaled from its own DPI to the output DPI (for example 10 at 72 DPI becomes 20 at 144),
   * then glyph ascent times glyph scale, and last the output metrics.
   */
  protected double implGetTextLineAscent() {
    if (itsImplFont != null) {
      FISTfontSpec fontSpec = null;
      if (fontSpec == null)
        fontSpec = itsImplFont.getInternalSpec();
      if (fontSpec != null) {
        double glyphsAscent = fontSpec.getMaxAscent();
        if (glyphsAscent >= 0.0)
          return glyphsAscent;
      }

      FISTfontCharRegionSet fontCharRegionSet
                            = itsImplFont.getCharRegionSet();
      if (fontCharRegionSet != null) {
        double ascent = fontCharRegionSet.getMaxAscent();
        double outputDPI = getOutputDPI();
        double dpi = fontCharRegionSet.getDPI();
        if (outputDPI > 0.0 && dpi > 0.0)
          ascent = (outputDPI*ascent)/dpi;
        return ascent;
      }

      FISTfontCharGlyphSet fontCharGlyphSet
                           = itsImplFont.getCharGlyphSet();
      if (fontCharGlyphSet != null) {
        return fontCharGlyphSet.getMaxAscent()
               * fontCharGlyphSet.getGlyphsScale();
      }
    }
    return outputGetTextLineAscent();
  }

  /**
   * Follows the same order as the ascent lookup; the spec result is used only when both ascent and
   * descent are non-negative.
   */
  protected double implGetTextLineHeight() {
    if (itsImplFont != null) {
      FISTfontSpec fontSpec = null;
      if (fontSpec == null)
        fontSpec = itsImplFont.getInternalSpec();
      if (fontSpec != null) {
        double glyphsAscent = fontSpec.getMaxAscent();
        double glyphsDescent = fontSpec.getMaxDescent();
        if (glyphsAscent >= 0.0 && glyphsDescent >= 0.0)
          return glyphsAscent + glyphsDescent;
      }

      FISTfontCharRegionSet fontCharRegionSet
                            = itsImplFont.getCharRegionSet();
      if (fontCharRegionSet != null) {
        double height = fontCharRegionSet.getMaxAscent()
                        + fontCharRegionSet.getMaxDescent();
        double outputDPI = getOutputDPI();
        double dpi = fontCharRegionSet.getDPI();
        if (outputDPI > 0.0 && dpi > 0.0)
          height = (outputDPI*height)/dpi;
        return height;
      }

      FISTfontCharGlyphSet fontCharGlyphSet
                           = itsImplFont.getCharGlyphSet();
      if (fontCharGlyphSet != null) {
        return (fontCharGlyphSet.getMaxAscent() +
                fontCharGlyphSet.getMaxDescent())
               * fontCharGlyphSet.getGlyphsScale();
      }
    }
    return outputGetTextLineHeight();
  }


    private void doAddD(int dx, int dy, FISTbounds bounds) {
        int dxf = itsX + dx;
        int dyf = itsY + dy;
        doAdd(dxf,dyf,bounds);
    }

    private void doAddRotD(double dx, double dy,
                          boolean flipped, double rotD,
                          FISTbounds bounds) {
        int[] point = new int[2];
        doRotD(dx,dy,flipped,rotD,point,0);
        doAddD(point[0],point[1],bounds);
    }

    protected double implText(String text,
                          int xloc, int yloc,
                          boolean flipped, double rotD,
                          boolean calcWidDensity) {
        boolean doOutput = itsDoOutput;
        boolean haveActualFont = itsImplFont != null;
        if (!itsDoFontsTextOutput && haveActualFont)
            doOutput = false;
        double[] dimensions = null;
        double minus1density = 0.0;
        boolean doFlip = flipped;
        // Only text drawn away from the origin (either coordinate positive) is counted toward the
        // visible font text bounds.
        boolean doSpecSetter = xloc > 0 || yloc > 0;
        boolean doVisibleFontsText = doSpecSetter &&
                (itsVisibleFontsTextBounds != null) && haveActualFont;

        // avoid measuring the text when it lies outside the clip
        if (!calcWidDensity && itsOutputClip != null
                && itsBounds == null && !doVisibleFontsText) {
            // can avoid getTextDimensions if clip present & off raster
            int offw = d2i_ceil(outputGetTextLineHeight());
            // just hardcode to height here, don't bother measuring it
            if (itsTransform == null || (deq(itsTransform[1], 0.0) &&
                    deq(itsTransform[3], 0.0))) {
                int cy = itsOutputClip.getY();
                if (itsY + offw < cy || itsY - offw > cy + itsOutputClip.getHeight()) {
                    return 0;
                }
            } else if (itsTransform != null && (deq(itsTransform[0], 0.0) && deq(itsTransform[4], 0.0))) {
                int cx = itsOutputClip.getX();
                if (itsX + offw < cx || itsX - offw > cx + itsOutputClip.getWidth()) {
                    return 0;
                }
            }
        }

        // Dimensions are needed whenever bounds are tracked, a clip must be tested, or output is
        // suppressed so that the width can still be returned; a failed measurement leaves them
        // null and skips all bounds and clip work.
        if (itsBounds != null || doVisibleFontsText || itsOutputClip != null || !doOutput) {
            dimensions = new double[3];
            if (!outputGetTextDimensions(text, itsTextEncoding, dimensions))
                dimensions = null;
        }

        // a negative height is made positive by flipping the orientation
        if (dimensions != null && dimensions[1] < 0.0) {
            dimensions[1] = -dimensions[1];
            dimensions[2] = -dimensions[2];
            doFlip = !doFlip;
        }

        if (dimensions != null) {
            // A positive third dimension shifts the box up by that amount, so the box spans from
            // -dimensions[2] to -dimensions[2] + height relative to the baseline.
            double vertadj = 0.0;
            if (dimensions[2] > 0.0)
                vertadj = -dimensions[2];

            if (itsBounds != null) {
                doAddRotD(0.0, vertadj, doFlip, rotD, itsBounds);
                doAddRotD(dimensions[0], vertadj, doFlip, rotD, itsBounds);
                doAddRotD(dimensions[0], vertadj + dimensions[1], doFlip, rotD, itsBounds);
                doAddRotD(0.0, vertadj + dimensions[1], doFlip, rotD, itsBounds);
            }

            if (doVisibleFontsText) {
                doAddRotD(0.0, vertadj, doFlip, rotD, itsVisibleFontsTextBounds);
                doAddRotD(dimensions[0], vertadj, doFlip, rotD, itsVisibleFontsTextBounds);
                doAddRotD(dimensions[0], vertadj + dimensions[1], doFlip, rotD, itsVisibleFontsTextBounds);
                doAddRotD(0.0, vertadj + dimensions[1], doFlip, rotD, itsVisibleFontsTextBounds);
            }
        }

        if (doOutput) {
            if ((itsOutputClip != null) && (dimensions != null)) {
                double vertadj = 0.0;
                if (dimensions[2] > 0.0) vertadj = -dimensions[2];
                int[] point = new int[8];
                // A zero adjustment puts the first corner exactly at the current position, so the
                // rotation call is skipped for it.
                if (vertadj != 0.0) {
                    doRotD(0.0, vertadj, doFlip, rotD, point, 0);
                    point[0] += itsX;
                    point[1] += itsY;
                } else {
                    point[0] = itsX;
                    point[1] = itsY;
                }
                doRotD(dimensions[0], vertadj, doFlip, rotD, point, 2);
                point[2] += itsX;
                point[3] += itsY;
                doRotD(dimensions[0], vertadj + dimensions[1], doFlip, rotD, point, 4);
                point[4] += itsX;
                point[5] += itsY;
                doRotD(0.0, vertadj + dimensions[1], doFlip, rotD, point, 6);
                point[6] += itsX;
                point[7] += itsY;
                // Text is emitted only if the whole rotated box lies inside the clip; partly
                // clipped text is dropped rather than drawn.
                if (!itsOutputClip.rectContainsPoly(point))
                    doOutput = false;
            }

            if (doOutput) {
                // The unflipped orientation is passed here, since the flip toggled for a negative
                // height only served the box computation.
                return outputText(text, itsTextEncoding, xloc, yloc, flipped, rotD);
            }
        }

        if (calcWidDensity) {
            if (dimensions != null)
                return dimensions[0];
        }

        // Returns 0 when text was not drawn and no width was requested or measurable.
        return minus1density;
    }

  protected void implFittedText(String text,
                                int x1, int y1,
                                int x2, int y2,
                                int x3, int y3,
                                int x4, int y4) {
    boolean doOutput = itsDoOutput;
    boolean haveActualFont = itsImplFont != null;
    if (!itsDoFontsTextOutput && haveActualFont)
      doOutput = false;

    if (itsBounds != null) {
      doAddD(x1,y1,itsBounds);
      doAddD(x2,y2,itsBounds);
      doAddD(x3,y3,itsBounds);
      doAddD(x4,y4,itsBounds);
    }

    if (itsVisibleFontsTextBounds != null) {
      if (haveActualFont) {
        doAddD(x1,y1,itsVisibleFontsTextBounds);
        doAddD(x2,y2,itsVisibleFontsTextBounds);
        doAddD(x3,y3,itsVisibleFontsTextBounds);
        doAddD(x4,y4,itsVisibleFontsTextBounds);
      }
    }

    if (doOutput) {
      if (itsOutputClip != null) {
        int[] point = new int[8];
        point[0] = itsX + x1;
        point[1] = itsY + y1;
        point[2] = itsX + x2;
        point[3] = itsY + y2;
        point[4] = itsX + x3;
        point[5] = itsY + y3;
        point[6] = itsX + x4;
        point[7] = itsY + y4;
        if (!itsOutputClip.rectContainsPoly(point))
          doOutput = false;
      }

      if (doOutput) {
        outputFittedText(text, itsTextEncoding,
                         x1, y1, x2, y2, x3, y3, x4, y4);
      }
    }
  }


    /**
     * The effective DPI is the larger of the two axis ratios, so a 200 pixel wide raster drawn 100
     * units wide at 72 DPI gives 144. Nothing changes unless both destination sizes are positive.
     */
    private void doActualDPI(int width, int height,
                             int destWidth, int destHeight) {
        // keep the highest raster DPI seen so far
        if (destWidth > 0 && destHeight > 0) {
            double dpi = itsOutputDPI;
            if (dpi <= 0.0)
                dpi = itsGlobalDPI;
            if (dpi > 0.0) {
                double actualDPI = width * dpi / destWidth;
                double byHeight = height * dpi / destHeight;
                if (byHeight > actualDPI)
                    actualDPI = byHeight;
                if (actualDPI > itsActualDPI)
                    itsActualDPI = actualDPI;
            }
        }
    }


    protected void implRaster(FISTraster raster,
                              int width, int height,
                              boolean flipped, boolean mirrored,
                              double rotD) {
        if (itsMonitorDPIs)
            doActualDPI(raster.getWidth(), raster.getHeight(), width, height);
        if (itsBounds != null) {
            doAddRotD(0.0, 0.0, mirrored, rotD, itsBounds);
            doAddRotD(width, 0.0, mirrored, rotD, itsBounds);
            doAddRotD(width, height, mirrored, rotD, itsBounds);
            doAddRotD(0.0, height, mirrored, rotD, itsBounds);
        }

        // an opaque raster covering all visible font text hides it
        if ((itsVisibleFontsTextBounds != null) &&
                itsVisibleFontsTextBounds.hasBounds() &&
                (itsCompositeMode == 0) &&
                ((itsRasterOpacity * itsCompositeOpacity) >= 1.0)) {
            FISTbounds tbounds = new FISTbounds();
            doAddRotD(0.0, 0.0, mirrored, rotD, tbounds);
            doAddRotD(width, 0.0, mirrored, rotD, tbounds);
            doAddRotD(width, height, mirrored, rotD, tbounds);
            doAddRotD(0.0, height, mirrored, rotD, tbounds);
            if (itsVisibleFontsTextBounds.coveredBy(tbounds)) {
                itsVisibleFontsTextBounds.clear();
            }
        }


        if (itsDoOutput) {
            boolean doOutput = true;
            if (itsOutputClip != null) {
                int[] point = new int[8];
                point[0] = itsX;
                point[1] = itsY;
                // Corners use width - 1 and height - 1 so the last pixel row and column are tested
                // rather than the edge beyond them.
                doRotD(width - 1, 0, mirrored, rotD, point, 2);
                point[2] += itsX;
                point[3] += itsY;
                doRotD(width - 1, height - 1, mirrored, rotD, point, 4);
                point[4] += itsX;
                point[5] += itsY;
                doRotD(0, height - 1, mirrored, rotD, point, 6);
                point[6] += itsX;
                point[7] += itsY;
                if (!itsOutputClip.rectContainsPoly(point))
                    doOutput = false;
            }

            if (doOutput) {
                boolean filtered = false;
                if (itsFilter != null) {
                    FISTrasterFilter filter = itsFilter.getRasterFilter();
                    if (filter != null) {
                        FISTraster filteredRaster
                                = FISTrasterUtils.newFilteredRaster(raster, filter);
                        if (filteredRaster != null) {
                            raster = filteredRaster;
                            filtered = true;
                        }
                    }
                }

                outputRaster(raster, width, height,
                        flipped, mirrored, rotD);

                // Only a raster created by filtering is destroyed; the caller's raster is never
                // destroyed here.
                if (filtered)
                    raster.destroy();
            }
        }
    }

}



// ===================   end of BaseFISTgraphicDest   ===================
