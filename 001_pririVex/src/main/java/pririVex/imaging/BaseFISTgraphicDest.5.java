package pririVex.imaging;

import pririVex.FISTbounds;
import pririVex.FISTcharEncoding;
import pririVex.FISTgeomUtils;
import pririVex.FISTmatrixUtils;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest {
    private double itsOutputDPI = 0.0;
    private FISTregion itsOutputClip = null;
    private boolean itsManagePens = false;
    private boolean itsManagePaths = false;
    private boolean itsOutputMoveTos = false;
    private boolean itsGlobalDoOutput = true;
    private boolean itsDoOutput = true;
    private boolean itsDoFontsTextOutput = true;
    private double itsSetDPI = 0.0;
    private boolean itsVerticalFlip = false;
    private boolean itsMonitorDPIs = false;
    private double itsInitialDPI;
    private double itsMaxDPI; // greatest DPI value seen while monitoring
    private double[] itsGlobalTransform;
    private double itsGlobalOpacity = 1.0;
    private double itsGlobalDPI = 0.0;
    private double itsGlobalOutputDPI = 0.0;
    private double[] itsTransform;
    private int itsX = 0;
    private int itsXfract = 0;
    private int itsY = 0;
    private int itsYfract = 0;
    private FISTbounds itsBounds = null;
    private FISTbounds itsVisibleFontsTextBounds = null;
    private int itsCompositeMode = 0;
    private double itsCompositeOpacity = 1.0;
    private double itsPenDPI = 0.0;
    private int itsPenColorFormat = 100;
    private int itsPenColorValue = 0x000000;
    private double itsPenWidth = 1.0;
    private int[] itsPenPatMask = null;
    private double itsPenOpacity = 1.0;
    private int itsLineCap = 0;
    private int itsLineJoin = 0;
    private double itsMiterLimit = 10.0;
    private double[] itsLineDashArray = null;
    private double itsLineDashPhase = 0.0;
    private int itsLineDasherIndex = -1;
    private double itsLineDasherDelta = 0;
    private int itsBrushColorFormat = 100;
    private int itsBrushColorValue = 0x000000;
    private int[] itsBrushPatMask = null;
    private double itsBrushOpacity = 1.0;
    private double itsTextCharSpace = 0.0;
    private double itsTextWordSpace = 0.0;
    private double itsTextHorizScale = 1.0;
    private double itsTextRise = 0.0;
    private FISTcharEncoding itsTextEncoding = null;
    private double itsRasterOpacity = 1.0;
    private boolean itsBrushRaster = false;

    protected boolean itsPenDown = false;
    protected boolean itsPathDown = false;
    private Vector itsPath = null;
    private int itsSubPathBase = 10;
    private int itsSubPathIncr = 10;
    private int[] itsSubPath = null;
    private int[] itsSubPathFracts = null;
    private Hashtable itsActiveLayers = null;
    private Vector itsActiveLayersV = null;
    private FISTgraphicFilter itsGlobalFilter = null;
    private FISTgraphicFilter itsFilter = null;

    private Stack/*[BaseFISTgraphicDestGlobalData]*/ itsGlobalStack = new Stack();
    private Vector/*[BaseFISTgraphicDestGlobalData]*/ itsGlobalStorage = new Vector();
    private Stack/*[double[]]*/ itsTransformStack = new Stack();
    private Vector/*[double[]]*/ itsTransformStorage = new Vector();
    private Stack/*[FISTregion]*/ itsClipStack = new Stack();
    private Vector/*[FISTregion]*/ itsClipStorage = new Vector();
    private Stack/*[int[4]]*/ itsPosStack = new Stack();
    private Vector/*[int[4]]*/ itsPosStorage = new Vector();
    private Stack itsCompositeStack = new Stack();
    private Vector itsCompositeStorage = new Vector();
    private Stack itsPenStack = new Stack();
    private Vector itsPenStorage = new Vector();
    private Stack itsLineStack = new Stack();
    private Vector itsLineStorage = new Vector();
    private Stack itsBrushStack = new Stack();
    private Vector itsBrushStorage = new Vector();
    private Stack itsFontStack = new Stack();
    private Vector itsFontStorage = new Vector();
    private Stack itsTextStack = new Stack();
    private Vector itsTextStorage = new Vector();
    private Stack itsPathStack = new Stack();
    private Vector itsPathStorage = new Vector();

    private double itsLineJoinAngle = -1.0;
    private int itsImplFontSizeUnits = -1;
    private FISTfont itsImplFont = null;
    private int itsImplTextCharSpaceUnits = -1;
    private int itsImplTextWordSpaceUnits = -1;
    private int itsImplTextRiseUnits = -1;
    private boolean itsDidFontFace = false;
    private boolean itsDidFontStyle = false;
    private boolean itsDidFontSize = false;
    private FISTfontFamily itsFontFamily = null;
    private FISTfontFamilyContext itsFontFamilyContext;

    protected void implRegion(FISTregion region, int width, int height,
      boolean v, boolean h, double theta, FISTraster raster) {

      // The region and the raster are both measured against the target size so that the largest
      // effective DPI is recorded.
      if (itsMonitorDPIs) {
        doActualDPI (region.getWidth(),region.getHeight(),width,height);
        if (raster != null) {
            doActualDPI (raster.getWidth(),raster.getHeight(),width,height);
        }
      }

      // Add pseudo paths to the bounds.
      if (itsBounds != null) {
        // The four corners of the rotated region are added so that the bounds cover the region
        // even when output is off or the region is clipped away.
        doAddRotD(0,0,h,theta,itsBounds);
        doAddRotD(width,0,h,theta,itsBounds);
        doAddRotD(width,height,h,theta,itsBounds);
        doAddRotD(0,height,h,theta,itsBounds);
      }

      // Output the region only if the clip contains the bounding quad
      // cooked from the rotated region's corners.
      if (itsDoOutput) {
        boolean okToOutput = true;
        if (itsOutputClip != null) {
            int[] corners = new int[8];
            int cn = 0;
            corners[cn++] = itsX; corners[cn++] = itsY;
            doRotD (width-1,0,h,theta,corners,cn);
            corners[cn++] += itsX; corners[cn++] += itsY;
            doRotD (width-1,height-1,h,theta,corners,cn);
            corners[cn++] += itsX; corners[cn++] += itsY;
            doRotD (0,height-1,h,theta,corners,cn);
            corners[cn++] += itsX; corners[cn++] += itsY;
            // The region is drawn only when the whole rotated quad lies inside the clip's
            // rectangle. A quad that falls partly outside suppresses the whole region.
            okToOutput = itsOutputClip.rectContainsPoly(corners);
        }
        if (okToOutput) {
          if (raster != null) {
              outputRegion (region,width,height,v,h,theta,raster);
          } else {
              outputFillRegion (region,width,height,v,h,theta);
          }
        }
      }
    }

    protected void implClipPoly (int[] cliPoly) {
        // An empty output clip is final: clipping can only shrink the area, so further clips are
        // ignored. A non-rectangular current clip forces the polygon path.
        boolean isClipRect = true;
        if (itsOutputClip != null) {
            if (itsOutputClip.isEmpty()) {
                return;
            }
            boolean isClipRect2 = itsOutputClip.isRect();
            if (!isClipRect2) {
                isClipRect = false;
            }
        }
        // An odd trailing value is dropped so that only whole x,y pairs are read. For example, a
        // length of 7 gives 6.
        int coordCount = ((cliPoly.length) / 2) * 2;
        if (coordCount <= 0) {
            doSetEmptyOutputClip();
            return;
        }
        if (itsOutputClip != null) {
            // A polygon that is not contained in the current clip's rectangle empties the clip
            // instead of intersecting it.
            if (!itsOutputClip.rectContainsPoly(cliPoly)) {
                doSetEmptyOutputClip();
                return;
            }
        }
        // The rectangle shortcut applies only when both the current clip and the new polygon are
        // rectangles. The min/max scan then turns the corner points into an inclusive box.
        if (isClipRect && FISTgeomUtils.polyIsRect(cliPoly,true)) {
            int left = cliPoly[0],
                bottom = cliPoly[1],
                right = left, top = bottom;
            int n = 2;
            while (n < coordCount) {
                int x = cliPoly[n++];
                if (x < left) {
                    left = x;
                } else if (x > right) {
                    right = x;
                }
                int y = cliPoly[n++];
                if (y < bottom) {
                    bottom = y;
                } else if (y > top) {
                    top = y;
                }
            }
            // The box is clamped into the current clip. The width and height are inclusive, so
            // left 10 and right 19 give a width of 10.
            if (itsOutputClip != null) {
                left = itsOutputClip.rectConstrainX (left);
                bottom = itsOutputClip.rectConstrainY (bottom);
                right = itsOutputClip.rectConstrainX (right);
                top = itsOutputClip.rectConstrainY (top);
            }
            doSetOutputClip (new StdFISTregion (left,bottom,
              right - left + 1,top - bottom + 1));
        } else {
            PolyFISTregion region = newOutputPolyRegion();
            if (region != null) {
                region.polyDrawPoly (cliPoly);
                doSetOutputClip (region);
            }
        }
    }

    protected void implClipMultiPoly (int[][] polys) {
        boolean isClipRect = true;
        if (itsOutputClip != null) {
            if (itsOutputClip.isEmpty()) {
                return;
            }
            boolean isClipRect2 = itsOutputClip.isRect();
            if (!isClipRect2) {
                isClipRect = false;
            }
            // If no polygon fits within the current clip's rectangle, the clip becomes empty. This
            // also covers an empty polys array when a clip exists.
            int y = 0;
            while (y < polys.length) {
                if (itsOutputClip.rectContainsPoly(polys[y])) {
                    break;
                }
                y++;
            }
            if (y >= polys.length) {
                doSetEmptyOutputClip();
                return;
            }
        }
        if (isClipRect) {
            // right starts at -1 as a marker meaning no rectangle has been seen yet. After the
            // first rectangle, right and top hold its width and height rather than edges.
            int left = 0, bottom = 0, right = -1, top = 0;
            for (int y = 0; y < polys.length; y++) {
                int[] poly = polys[y];
                if (FISTgeomUtils.polyIsRect(poly,true)) {
                    int left2 = poly[0],
                        bottom2 = poly[1],
                        right2 = left2, top2 = bottom2;
                    int coordCount = ((poly.length) / 2) * 2;
                    int n = 2;
                    while (n < coordCount) {
                        int x = poly[n++];
                        if (x < left2) {
                            left2 = x;
                        } else if (x > right2) {
                            right2 = x;
                        }
                        int y2 = poly[n++];
                        if (y2 < bottom2) {
                            bottom2 = y2;
                        } else if (y2 > top2) {
                            top2 = y2;
                        }
                    }
                    if (itsOutputClip != null) {
                        left2 = itsOutputClip.rectConstrainX (left2);
                        bottom2 = itsOutputClip.rectConstrainY (bottom2);
                        right2 = itsOutputClip.rectConstrainX (right2);
                        top2 = itsOutputClip.rectConstrainY (top2);
                    }
                    // right and top hold the width and height of the first rectangle
                    if (right < 0) {
                        left = left2;
                        bottom = bottom2;
                        right = right2 - left2 + 1;
                        top = top2 - bottom2 + 1;
                    } else if (
                      left2 != left
                      ||
                      bottom2 != bottom
                      ||
                      right2 - left2 + 1 != right
                      ||
                      top2 - bottom2 + 1 != top) {
                        isClipRect = false;
                        break;
                    }
                } else {
                    isClipRect = false;
                    break;
                }
            }
            if (isClipRect) {
                doSetOutputClip (new StdFISTregion(left,bottom,right,top));
                return;
            }
        }
        // Every polygon is drawn into one polygon region, which then becomes the output clip.
        PolyFISTregion region = newOutputPolyRegion();
        if (region != null) {
            for (int y = 0; y < polys.length; y++) {
                region.polyDrawPoly (polys[y]);
            }
            doSetOutputClip (region);
        }
    }

    // position fractions are in units of 2^-30
    protected double getUntransformedX() {
        // 1.073741824E09 is 2^30. For example, itsXfract = 536870912 adds 0.5 to itsX.
        return FISTmatrixUtils.getUntransformedX (itsTransform,
          itsX + itsXfract/1.073741824E09,itsY + itsYfract/1.073741824E09);
    }
    protected double getUntransformedY() {
        return FISTmatrixUtils.getUntransformedY (itsTransform,
          itsX + itsXfract/1.073741824E09,itsY + itsYfract/1.073741824E09);
    }

    protected double getTransformScale() {
        return FISTmatrixUtils.getXformScale (itsTransform);
    }
    protected double getTransformRotation() {
        return FISTmatrixUtils.getXformRotation (itsTransform);
    }
    protected boolean getTransformFlipV() {
        // The XOR makes a requested flip and a flip in the transform cancel each other.
        return itsVerticalFlip ^ FISTmatrixUtils.getXformFlipV (itsTransform);
    }

    /**
     * Divides out the global scale so the caller sees only the user's own scaling. For example, a
     * scale of 4 under a global scale of 2 gives 2. A non-positive global scale yields 1.
     */
    private double retUserScale (double scale) {
        double currGlobalScale = FISTmatrixUtils.getXformScale (itsGlobalTransform);
        if (currGlobalScale <= 0.0) {
            return 1.0;
        }
        return scale/currGlobalScale;
    }
    protected double getUserScale() {
        return retUserScale (FISTmatrixUtils.getXformScale (itsTransform));
    }
    
    protected double getUserXScale() {
        return retUserScale (FISTmatrixUtils.getXformXScale (itsTransform));
    }
    protected double getUserYScale() {
        return retUserScale (FISTmatrixUtils.getXformYScale (itsTransform));
    }

    /**
     * Ratio of the x scale to the overall scale. It falls back to 1 when the overall scale is not
     * positive.
     */
    protected double getUserXRatio() {
        double currScale = FISTmatrixUtils.getXformScale (itsTransform);
        if (currScale <= 0.0) {
            return 1.0;
        }
        return FISTmatrixUtils.getXformXScale (itsTransform)/currScale;
    }

    /**
     * Each default is applied only to the font aspect that has not yet been set. An explicit face,
     * style or size is kept.
     */
    protected void checkFont() {
        if (!itsDidFontFace) {
            fontFace ("Helvetica");
        }
        if (!itsDidFontStyle) {
            fontStyle (0);
        }
        if (!itsDidFontSize) {
            fontSize (1,12.0);
        }
    }

    /**
     * deref is called before nulling the members that saveClip and similar calls reference-count.
     * The local stacks and storages are emptied so that no saved state survives a reset.
     */
    protected void resetAll() {
        itsOutputDPI = 0.0;
        deref (itsOutputClip); itsOutputClip = null;
        itsManagePens = false;
        itsManagePaths = false;
        itsOutputMoveTos = false;
        itsGlobalDoOutput = true;
        itsDoOutput = true;
        itsDoFontsTextOutput = true;
        itsSetDPI = 0.0;
        itsVerticalFlip = false;
        itsMonitorDPIs = false;
        itsGlobalTransform = null;
        itsGlobalOpacity = 1.0;
        itsGlobalDPI = 0.0;
        itsGlobalOutputDPI = 0.0;
        itsTransform = null;
        itsX = 0; itsXfract = 0;
        itsY = 0; itsYfract = 0;
        itsBounds = null;
        itsVisibleFontsTextBounds = null;
        itsCompositeMode = 0;
        itsCompositeOpacity = 1.0;
        itsPenDPI = 0.0;
        itsPenColorFormat = 100;
        itsPenColorValue = 0x000000;
        itsPenWidth = 1.0;
        itsPenPatMask = null;
        itsPenOpacity = 1.0;
        itsLineCap = 0;
        itsLineJoin = 0;
        itsMiterLimit = 10.0;
        itsLineDashArray = null;
        itsLineDashPhase = 0.0;
        // -1 marks that no dash position is in progress.
        itsLineDasherIndex = -1;
        itsLineDasherDelta = 0;
        itsBrushColorFormat = 100;
        itsBrushColorValue = 0x000000;
        itsBrushPatMask = null;
        itsBrushOpacity = 1.0;
        itsTextCharSpace = 0.0;
        itsTextWordSpace = 0.0;
        itsTextHorizScale = 1.0;
        itsTextRise = 0.0;
        deref (itsTextEncoding); itsTextEncoding = null;
        itsRasterOpacity = 1.0;
        itsBrushRaster = false;

        itsPenDown = false;
        itsPathDown = false;
        if (itsPath != null) {
            itsPath.removeAllElements();
            itsPath = null;
        }
        itsSubPathBase = 10;
        itsSubPathIncr = 10;
        itsSubPath = null;
        itsSubPathFracts = null;
        if (itsActiveLayers != null) {
            itsActiveLayers.clear();
            itsActiveLayers = null;
        }
        if (itsActiveLayersV != null) {
            itsActiveLayersV.removeAllElements();
            itsActiveLayersV = null;
        }

        itsGlobalFilter = null;
        itsFilter = null;

        itsTransformStack.removeAllElements();
        itsTransformStorage.removeAllElements();
        itsClipStack.removeAllElements();
        itsClipStorage.removeAllElements();

        itsPosStack.removeAllElements();
        itsPosStorage.removeAllElements();
        itsCompositeStack.removeAllElements();
        itsCompositeStorage.removeAllElements();
        itsPenStack.removeAllElements();
        itsPenStorage.removeAllElements();
        itsLineStack.removeAllElements();
        itsLineStorage.removeAllElements();
        itsBrushStack.removeAllElements();
        itsBrushStorage.removeAllElements();
        itsFontStack.removeAllElements();
        itsFontStorage.removeAllElements();
        itsTextStack.removeAllElements();
        itsTextStorage.removeAllElements();
        itsPathStack.removeAllElements();
        itsPathStorage.removeAllElements();

        // A negative value or -1 in these fields marks the value as not yet computed.
        itsLineJoinAngle = -1.0;
        itsImplFontSizeUnits = -1;
        itsImplFont = null;
        itsImplTextCharSpaceUnits = -1;
        itsImplTextWordSpaceUnits = -1;
        itsImplTextRiseUnits = -1;
        itsDidFontFace = false;
        itsDidFontStyle = false;
        itsDidFontSize = false;
        deref (itsFontFamily); itsFontFamily = null;
        itsFontFamilyContext = null;
    }

    /**
     * Work is done only when the DPI actually changes. While monitoring, a negative itsInitialDPI
     * means the first DPI has not been recorded yet, and itsMaxDPI keeps the largest value seen.
     */
    public void setDPI (double DPI) {
        if (DPI != itsSetDPI) {
            itsSetDPI = DPI;
            if (itsMonitorDPIs) {
                if (itsInitialDPI < 0.0) {
                    itsInitialDPI = itsSetDPI;
                }
                if (itsSetDPI > itsMaxDPI) {
                    itsMaxDPI = itsSetDPI;
                }
            }
            doDPI();
            // The font size is re-derived only when an output DPI is in effect.
            if (itsGlobalOutputDPI > 0.0) {
                reImplFontSize();
            }
        }
    }

    public void setVerticalFlip (boolean verticalFlip) {
        itsVerticalFlip = verticalFlip;
    }

    /**
     * A null transform is ignored. Otherwise the new transform is composed onto the existing
     * global one, and the current transform and DPI are then recomputed against it.
     */
    public void globalTransform (double[] xform) {
        if (xform == null) {
            return;
        }
        itsGlobalTransform = FISTmatrixUtils.applyXform(itsGlobalTransform,xform);
        setTransform (null);
        doDPI();
    }

    /**
     * Opacities multiply, so 0.5 followed by 0.5 gives 0.25. A zero or negative value is ignored
     * rather than making everything invisible.
     */
    public void globalOpacity (double op) {
        if (op <= 0) {
            return;
        }
        itsGlobalOpacity *= op;
        // compositeOpacity(1.0) re-applies the composite opacity so that the new global factor
        // takes effect.
        compositeOpacity (1.0);
    }

    public void globalFilter (FISTgraphicFilter filter) {
        itsGlobalFilter = filter;
        filtersChanged();
    }

    /**
     * Slot -1 pushes onto the stack, slot 0 or above stores by index, and other negative slots do
     * nothing. Storage grows as needed, and the skipped entries stay null.
     */
    public void saveGlobal (int slot) {
        BaseFISTgraphicDestGlobalData data = new BaseFISTgraphicDestGlobalData();
        data.xform = itsGlobalTransform;
        data.opacity = itsGlobalOpacity;
        data.filter = itsGlobalFilter;

        if (slot == -1) { // stack
            itsGlobalStack.push (data);
        } else if (slot >= 0) { // storage
            if (slot >= itsGlobalStorage.size()) {
                itsGlobalStorage.setSize (slot + 1);
            }
            itsGlobalStorage.setElementAt (data,slot);
        }
    }

    /**
     * Slot -2 pops the stack, which throws if the stack is empty. A storage slot that is out of
     * range or was never saved leaves the state unchanged.
     */
    public void loadGlobal (int slot) {
        BaseFISTgraphicDestGlobalData data = null;
        if (slot == -2) { // stack
            data = (BaseFISTgraphicDestGlobalData) itsGlobalStack.pop();
        } else if (slot >= 0) { // storage
            if (slot < itsGlobalStorage.size()) {
                data = (BaseFISTgraphicDestGlobalData) itsGlobalStorage.elementAt(slot);
            }
        }
        // The transform is restored before the DPI is recomputed, because doDPI depends on it.
        if (data != null) {
            itsGlobalTransform = data.xform;
            setTransform (null);
            doDPI();
            itsGlobalOpacity = data.opacity;
            compositeOpacity (1.0);
            itsGlobalFilter = data.filter;
            filtersChanged();
        }
    }

    public void saveTransform (int slot) {
        if (slot == -1) { // stack
            itsTransformStack.push (itsTransform);
        } else if (slot >= 0) { // storage
            if (slot >= itsTransformStorage.size()) {
                itsTransformStorage.setSize (slot + 1);
            }
            itsTransformStorage.setElementAt (itsTransform,slot);
        }
    }

    /**
     * Uses the same slot rules as saveTransform. A missing storage slot leaves the transform
     * unchanged.
     */
    public void loadTransform (int slot) {
        if (slot == -2) { // stack
            doSetTransform ((double[]) itsTransformStack.pop());
        } else if (slot >= 0) { // storage
            if (slot < itsTransformStorage.size()) {
                doSetTransform ((double[]) itsTransformStorage.elementAt(slot));
            }
        }
    }

    /**
     * The clip is referenced once for every save. The matching deref happens in loadClip.
     */
    public void saveClip (int slot) {
        ref (itsOutputClip);
        if (slot == -1) { // stack
            itsClipStack.push (itsOutputClip);
        } else if (slot >= 0) { // storage
            if (slot >= itsClipStorage.size()) {
                itsClipStorage.setSize (slot + 1);
            }
            itsClipStorage.setElementAt (itsOutputClip,slot);
        }
    }

    /**
     * A missing slot passes a null clip to doSetOutputClip. The deref balances the reference taken
     * by saveClip.
     */
    public void loadClip (int slot) {
        FISTregion clip = null;
        if (slot == -2) { // stack
            clip = (FISTregion) itsClipStack.pop();
        } else if (slot >= 0) { // storage
            if (slot < itsClipStorage.size()) {
                clip = (FISTregion) itsClipStorage.elementAt(slot);
            }
        }
        doSetOutputClip (clip);
        deref (clip);
    }

    public void savePos (int slot) {
        // Layout: x, y, x fraction, y fraction. The fractions are in units of 2^-30.
        int[] pos = new int[4];
        pos[0] = itsX;
        pos[1] = itsY;
        pos[2] = itsXfract;
        pos[3] = itsYfract;

        if (slot == -1) { // stack
            itsPosStack.push (pos);
        } else if (slot >= 0) { // storage
            if (slot >= itsPosStorage.size()) {
                itsPosStorage.setSize (slot + 1);
            }
            itsPosStorage.setElementAt (pos,slot);
        }
    }

    /**
     * Returns null for a storage slot that is out of range or unused, or for any other slot value.
     * Slot -2 pops the stack.
     */
    protected int[] getSavedPos (int slot) {
        if (slot == -2) { // stack
            return (int[]) itsPosStack.pop();
        } else if (slot >= 0) { // storage
            if (slot < itsPosStorage.size()) {
                return (int[]) itsPosStorage.elementAt(slot);
            }
        }
        return null;
    }

}
