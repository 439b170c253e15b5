package pririVex.imaging;
import pririVex.FISTcharEncoding;

public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest
    {
    private double itsOutputDPI = 0;
    private FISTregion itsOutputClip = null;

    private boolean itsGlobalDoOutput = true;
    private double itsSetDPI = 0.0;
    private double itsGlobalDPI = 0.0;
    
    private int itsX = 0;
    private int itsXfract = 0;
    private int itsY = 0;
    private int itsYfract = 0;
    private int itsCompositeMode = 0;
    private double itsCompositeOpacity = 1;
    private double itsPenDPI = 0.0;
    private int itsPenColorFormat = 100;
    private int itsPenColorValue = 0;
    private FISTgraphic itsPenImage = null;
    private double itsPenImageScale;
    private double itsPenWidth = 1.0;
    private int[] itsPenPatMask = null;
    private double itsPenOpacity = 1.0;
    private double[] itsLineDashArray = null;
    private double itsLineDashPhase = 0.0;
    private int itsLineDasherIndex = -1;
    private double itsLineDasherDelta = 0.0;
    
    private int itsBrushColorFormat = 100;
    private int itsBrushColorValue = 0;
    private FISTgraphic itsBrushImage = null;
    private double itsBrushImageScale;
    private FISTpixelFunc itsBrushPixelFunc = null;
    private int itsBrushPixelFuncFormat;
    private int[] itsBrushPatMask = null;
    private double itsBrushOpacity = 1;
    private double itsTextCharSpace = 0.0;
    private double itsTextWordSpace = 0.0;
    private double itsTextHorizScale = 1.0;
    private double itsTextRise = 0.0;
    private double itsRasterOpacity = 1.0;
    private boolean itsBrushRaster = false;
    private FISTgraphicFilter itsGlobalFilter = null;
    private FISTgraphicFilter itsFilter = null;
    private int itsImplFontSizeUnits = -1;
    private int itsImplTextCharSpaceUnits = -1;
    private int itsImplTextWordSpaceUnits = -1;

    //
    // Filters
    //
  
    private void filtersChanged()
        {
        setDoOutput(itsGlobalDoOutput);
        outputPropChanged(11);
        outputPropChanged(31);
        }

    /**
     * Notifies only on an actual change of filter reference; setting the same filter again does
     * nothing.
     */
    protected void filterSet(FISTgraphicFilter itsFilter)
        {
        if (itsFilter != this.itsFilter)
            {
            this.itsFilter = itsFilter;
            filtersChanged();
            }
        }
    
    //
    // Methods that implementations may choose to override.
    //
    
    protected void outputPropChanged(int prop)
        {
        }
        
    //
    // Methods that implementations are expected to override.
    //

    protected void outputMoveTo(int X, int Y)
        {
        errorMsg("SERIOUS ERROR: BFG-OMT");
        }
  
    protected void outputLine(int fromX, int fromY, int toX, int toY)
        {
        errorMsg("SERIOUS ERROR: BFG-OL");
        }

    protected void outputFillPoly(int[] polyData)
        {
        errorMsg("SERIOUS ERROR: BFG-OFP");
        }

    protected void outputFillMultiPoly(int[][] polyData)
        {
        errorMsg("SERIOUS ERROR: BFG-OFMP");
        }
                           
    protected void outputFillRegion(FISTregion poly, int leftX, int baseY, int leftFract, int baseFract, int imageMode, boolean inPath, double tiledOpacity)
        {
        errorMsg("SERIOUS ERROR: BFG-OFR");
        }
    
    //
    // Let's assume we can't output fonts by default.
    //

    protected void outputFontFace(String fontFace)
        {
        }

    protected void outputFontStyle(int fontStyle)
        {
        }

    protected void outputFontSize(int units, double size, double dpi)
        {
        }

    protected void outputFontSpec(FISTfontSpec fontSpec)
        {
        }

    protected boolean canOutputFont(FISTfont font)
        {
        return false;
        }
        
    protected void outputFont(FISTfont font)
        {
        }

    protected boolean outputGetTextDimensions(String text, FISTcharEncoding encoding, double[] tDim)
        {
        errorMsg("SERIOUS ERROR: BFG-OGTD");
        return false;
        }
        
    protected double outputGetTextLineAscent()
        {
        errorMsg("SERIOUS ERROR: BFG-OGTLA");
        return 0.0;
        }
    
    protected double outputGetTextLineHeight()
        {
        errorMsg("SERIOUS ERROR: BFG-OGTLH");
        return 0.0;
        }
        
    protected double outputText(String text, FISTcharEncoding encoding, int baseX, int baseY, boolean tiled, double tiledOpacity)
        {
        errorMsg("SERIOUS ERROR: BFG-OT");
        return 0.0;
        }

    protected void outputFittedText(String text, FISTcharEncoding encoding, int posTop, int posLeft, int width, int height, int horizAlignMode, int vertAlignMode, int fitMode, int newLineMode)
        {
        errorMsg("SERIOUS ERROR: BFG-OFT");
        }

    protected void outputRaster(FISTraster im, int posX, int posY, boolean tiled, boolean premultiplyBrushColor, double tiledOpacity)
        {
        errorMsg("SERIOUS ERROR: BFG-OR");
        }

    protected void outputFillRegion(FISTregion pr, int posX, int posY, boolean flipX, boolean flipY, double tiledOpacity)
        {
        errorMsg("SERIOUS ERROR: BFG-OFR");
        }
    
    protected void outputRegion(FISTregion pr, int posX, int posY, boolean flipX, boolean flipY, double tiledOpacity, FISTraster im)
        {
        errorMsg("SERIOUS ERROR: BFG-ORg");
        }
    
    //
    // Accessors for the current output state.
    //

    protected int getOutputX()
        {
        return itsX;
        }
    
    protected int getOutputY()
        {
        return itsY;
        }
        
    protected int getOutputXfract()
        {
        return itsXfract;
        }

    protected int getOutputYfract()
        {
        return itsYfract;
        }
        
    protected int getOutputCompositeMode()
        {
        return itsCompositeMode;
        }
        
    protected double getOutputCompositeOpacity()
        {
        return itsCompositeOpacity;
        }
        
    protected int getOutputPenFormat()
        {
        return itsPenColorFormat;
        }
        
    /**
     * When a global filter exists, the local filter runs first in the pen's own format, then the
     * global filter converts to returnFormat, so local changes are applied before global ones.
     */
    protected int getOutputPenColor(int returnFormat)
        {
        if (itsGlobalFilter != null)
            {
            int c = itsPenColorValue;
            if (itsFilter != null)
                c = itsFilter.filterPenColor(itsPenColorFormat, c, itsPenColorFormat);
            return itsGlobalFilter.filterPenColor(itsPenColorFormat, c, returnFormat);
            }
        if (itsFilter != null)
            return itsFilter.filterPenColor(itsPenColorFormat, itsPenColorValue, returnFormat);
        return FISTimagingUtils.convertColor(itsPenColorFormat, itsPenColorValue, returnFormat);
        }
    
    protected FISTgraphic getOutputPenImage()
        {
        return itsPenImage;
        }
        
    // Rescales a value given at dpi (or at the set DPI) to the global DPI, if one is set.
    private double retOutD(double doub, double dpi)
      {
      if (itsGlobalDPI > 0.0)
        {
        if (dpi > 0.0)
          doub = doub * itsGlobalDPI / dpi;
        else if (itsSetDPI > 0.0)
          doub = doub * itsGlobalDPI / itsSetDPI;
        }
      return doub;
      }
 
    private double retOutD(double doub)
      {
      return retOutD(doub, -1.0);
      }
        
    protected double getOutputPenImageScale()
        {
        return retOutD(itsPenImageScale, itsPenDPI);
        }
                
    protected double getOutputPenWidth()
        {
        return retOutD(itsPenWidth, itsPenDPI);
        }
        
    protected int[] getOutputPenPatMask()
        {
        return itsPenPatMask;
        }
        
    protected double getOutputPenOpacity()
        {
        return itsPenOpacity;
        }
                
    protected int getOutputBrushFormat()
        {
        return itsBrushColorFormat;
        }

        
    /**
     * Same filter order as the pen color: local filter first, then the global filter does the
     * format conversion.
     */
    protected int getOutputBrushColor(int returnFormat)
        {
        if (itsGlobalFilter != null)
            {
            int c = itsBrushColorValue;
            if (itsFilter != null)
                c = itsFilter.filterBrushColor(itsBrushColorFormat, c, itsBrushColorFormat);
            return itsGlobalFilter.filterBrushColor(itsBrushColorFormat, c, returnFormat);
            }
        if (itsFilter != null)
            return itsFilter.filterBrushColor(itsBrushColorFormat, itsBrushColorValue, returnFormat);
        return FISTimagingUtils.convertColor(itsBrushColorFormat, itsBrushColorValue, returnFormat);
        }
            
    protected FISTgraphic getOutputBrushImage()
        {
        return itsBrushImage;
        }
    
    /**
     * Unlike the pen image scale, this rescales from the set DPI rather than a per-brush DPI.
     */
    protected double getOutputBrushImageScale()
        {
        return retOutD(itsBrushImageScale, itsSetDPI);
        }
 
    /**
     * Returns the stored function unchanged when formats match; otherwise wraps it to convert, so
     * each call with a different format builds a new wrapper.
     */
    protected FISTpixelFunc getOutputBrushPixelFunc(int returnFormat)
        {
        if (itsBrushPixelFunc != null)
            {
            if (returnFormat == itsBrushPixelFuncFormat)
                return itsBrushPixelFunc;
            else
                return new ConvertFISTpixelFunc(returnFormat, itsBrushPixelFunc, itsBrushPixelFuncFormat);
            }
        return null;
        }
    
    protected int[] getOutputBrushPatMask()
        {
        return itsBrushPatMask;
        }
        
    protected double getOutputBrushOpacity()
        {
        return itsBrushOpacity;
        }

    protected double getOutputTextCharSpace()
        {
        return retOutD(itsTextCharSpace);
        }
        
    protected double getOutputTextWordSpace()
        {
        return retOutD(itsTextWordSpace);
        }
        
    protected double getOutputTextHorizScale()
        {
        return itsTextHorizScale;
        }
        
    protected double getOutputTextRise()
        {
        return retOutD(itsTextRise);
        }
        
    protected double getOutputRasterOpacity()
        {
        return itsRasterOpacity;
        }
        
    protected boolean getOutputBrushRaster()
        {
        return itsBrushRaster;
        }

    /**
     * Units code 40 marks a size given in user units; -1 means unset.
     */
    protected boolean textFontSizeIsUser()
        {
        return itsImplFontSizeUnits == 40;
        }
        
    protected boolean textCharSpaceIsUser()
        {
        return itsImplTextCharSpaceUnits == 40;
        }
    
    protected boolean textWordSpaceIsUser()
        {
        return itsImplTextWordSpaceUnits == 40;
        }
    
    /**
     * Re-encodes s from curEnc to newEnc. A null encoding means characters pass through unmapped
     * on that side. For a double-byte target, chars are read in pairs as (hi << 8) | lo; a
     * trailing odd char stays single. Results of zero or below are dropped.
     */
    protected String adjust(String s, FISTcharEncoding curEnc, FISTcharEncoding newEnc)
        {
        if (s == null)
            return s;
            
        boolean dbl = false;
        if (newEnc != null)
            dbl = newEnc.doubleByte();
        // Same encoding and single-byte: nothing to convert.
        if (curEnc == newEnc && !dbl)
            return s;
            
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length())
            {
            int c = s.charAt(i++);
            if (dbl)
                {
                if (i < s.length())
                    c = (c << 8) | s.charAt(i++);
                }
            if (curEnc != newEnc)
                {
                if (curEnc != null)
                    c = curEnc.getUnicode(c);
                if (newEnc != null)
                    c = newEnc.getCharacter(c);
                }
            if (c > 0)
                sb.append((char)c);
            }
        return new String(sb);
        }
        
    /**
     * Compares against a plain space after mapping to Unicode, so encoded spaces are recognised.
     */
    protected boolean isSpace(int c, FISTcharEncoding charEnc)
        {
        if (charEnc != null)
            c = charEnc.getUnicode(c);
        if (c == ' ')
            return true;
        else
            return false;
        }
    
    /**
     * Returns null when a clip is set but empty, so callers can skip output entirely; otherwise
     * the new region starts from the clip, or unbounded when there is none.
     */
    protected PolyFISTregion newOutputPolyRegion()
        {
        if (itsOutputClip != null)
            {
            if (!itsOutputClip.isEmpty())
                return new PolyFISTregion(itsOutputClip);
            else
                return null;
            }
        else
            return new PolyFISTregion();
        }

    /**
     * Creates a child destination at this output DPI, sharing the clip. Type 1 paints with the
     * current pen color, pattern and opacity as its brush, type 2 with the brush settings; any
     * other type keeps the sub's defaults.
     */
    protected SubFISTgraphicDest newSub(int type)
        {
        SubFISTgraphicDest sub = new SubFISTgraphicDest(this, itsOutputDPI);
        if (itsOutputClip != null)
            sub.doSetOutputClip(itsOutputClip);
        switch (type)
            {
        case 1 :
            {
            sub.brushColor(itsPenColorFormat, itsPenColorValue);
            if (itsPenPatMask != null)
                sub.brushPattern(itsPenPatMask);
            else
                sub.brushSolid();
            sub.brushOpacity(itsPenOpacity);
            break;
            }
        case 2 :
            {
            sub.brushColor(itsBrushColorFormat, itsBrushColorValue);
            if (itsBrushPatMask != null)
                sub.brushPattern(itsBrushPatMask);
            else
                sub.brushSolid();
            sub.brushOpacity(itsBrushOpacity);
            break;
            }
        default :
            break;
            }
        return sub;
        }

    //
    // Pen functions.
    //

    private double dash_phase()
        {
        return retOutD(itsLineDashPhase, itsPenDPI);
        }
        
    private double dash_array(int index)
        {
        return retOutD(itsLineDashArray[index], itsPenDPI);
        }
            
            /**
             * Dashing state: index -1 means solid stroke; otherwise the index into
             * itsLineDashArray of the current segment, with itsLineDasherDelta the distance
             * already consumed within it. A single-entry array is treated as solid.
             */
            private void startDasher()
                {
                if (itsLineDashArray == null || itsLineDashArray.length == 1)
                    itsLineDasherIndex = -1;
                else
                    {
                    // Walk the phase through the pattern, wrapping at the end, so drawing starts
                    // partway into the right segment. Example: array {3,2}, phase 4 gives index 1
                    // with delta 1. The loop only ends if some entry is positive; all-zero entries
                    // never terminate it.
                    int index = 0;
                    double x = dash_phase();
                    while (x >= dash_array(index))
                        {
                        x -= dash_array(index);
                        if (++index >= itsLineDashArray.length)
                            index = 0;
                        }
                    itsLineDasherIndex = index;
                    itsLineDasherDelta = x;
                    }
                }
                
                private boolean inDasher()
                    {
                    return itsLineDasherIndex >= 0;
                    }
                    
                /**
                 * Even indices are "on" (drawn) segments, odd indices are gaps, so the array
                 * alternates dash, gap, dash, gap.
                 */
                private boolean dasherOn()
                    {
                    return (itsLineDasherIndex & 1) == 0;
                    }
                    
                /**
                 * Remaining length of the current segment, rescaled to the global DPI through
                 * dash_array.
                 */
                private double dasherLength()
                    {
                    return dash_array(itsLineDasherIndex) - itsLineDasherDelta;
                    }
                    
                /**
                 * Advances by x, carrying any overshoot into following segments and wrapping the
                 * index, so a segment that ends exactly at x moves on rather than staying at zero
                 * remaining length.
                 */
                private void incDasher(double x)
                    {
                    itsLineDasherDelta += x;
                    while (itsLineDasherDelta >= dash_array(itsLineDasherIndex))
                        {
                        itsLineDasherDelta -= dash_array(itsLineDasherIndex);
                        if (++itsLineDasherIndex >= itsLineDashArray.length)
                            itsLineDasherIndex = 0;
                        }
                    }
                    
                /**
                 * Used after a segment was consumed exactly to its end, so the next segment starts
                 * fresh with no carried delta.
                 */
                private void nextDasher()
                    {
                    if (++itsLineDasherIndex >= itsLineDashArray.length)
                        itsLineDasherIndex = 0;
                    itsLineDasherDelta = 0.0;
                    }
                    
                /**
                 * Strokes a solid line by filling a path in a sub-destination that uses the pen as
                 * its brush; ref/deref bracket its use.
                 */
                private void drawLine(int bx, int by, int ex, int ey)
                    {
                    SubFISTgraphicDest mys = newSub(1);
            ref(mys);
                    mys.pathUp();
                    mys.newPath();
                    mys.moveTo(bx, by);
                    mys.pathDownAdd();
                    mys.moveTo(ex, ey);
                    mys.pathUp();
                    mys.fillPath();
                    mys.newPath();
            deref(mys);
                    }
                    
                /**
                 * Splits the line into pieces at each segment boundary along its length, drawing
                 * only the "on" pieces. Dasher state carries over between calls so a pattern
                 * continues across joined lines. Requires startDasher to have set a non-negative
                 * index.
                 */
                private void drawDashedLine(double bx, double by, double ex, double ey)
                    {
                    double dist = Math.sqrt((ex - bx) * (ex - bx) + (ey - by) * (ey - by));
                
                    double len = dasherLength();
                    // Whole line fits in the current segment: draw it if on, then just advance the
                    // state.
                    if (dist <= len)
                        {
                        if (dasherOn())
            drawLine(d2i(bx), d2i(by), d2i(ex), d2i(ey));
                        incDasher(dist);
                        }
                    else
                        {
                        SubFISTgraphicDest mys = newSub(1);
        ref(mys);
                        for (;;)
                            {
                            // Boundary point lies len along the line from the current start; dist
                            // is positive here because dist > len >= 0.
                            double inx = bx + (ex - bx) * (len / dist);
                            double iny = by + (ey - by) * (len / dist);
                            if (dasherOn())
                                {
                                mys.pathUp();
                                mys.newPath();
                                mys.moveTo(bx, by);
                                mys.pathDownAdd();
                                mys.moveTo(inx, iny);
                                mys.pathUp();
                                mys.fillPath();
                                mys.newPath();
                                }
                            nextDasher();
                            bx = inx;
                            by = iny;
                            // Recompute the remaining distance from the new start, since bx/by
                            // have moved to the boundary.
                            dist = Math.sqrt((ex - bx) * (ex - bx) + (ey - by) * (ey - by));
                            len = dasherLength();
                            if (dist <= len)
                                break;
                            }
                        // Final partial piece that ends inside the current segment; incDasher then
                        // records how much of it was used.
                        if (dasherOn())
                            {
                            mys.pathUp();
                            mys.newPath();
                            mys.moveTo(bx, by);
                            mys.pathDownAdd();
                            mys.moveTo(ex, ey);
                            mys.pathUp();
                            mys.fillPath();
                            mys.newPath();
                            }
                        incDasher(dist);
            deref(mys);
                        }
                    }
        }
