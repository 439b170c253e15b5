package pririVex.imaging;
import pririVex.FISTcharEncoding;
import pririVex.FISTmatrixUtils;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds the drawing state of a graphic destination: position, compositing, pen, line, brush, font,
 * text, raster and path. Each group can be saved and restored. A save with n == -1 pushes onto
 * that group's stack, and n >= 0 stores into numbered slot n. A load with n == -2 pops the stack,
 * and n >= 0 reads slot n. Any other n is ignored.
 */
public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest {

    //  Current X position in pixels
    private int itsX = 0;
    //  Fractional part of X position, units of 1/2^30 of a pixel
    private int itsXfract = 0;
    //  Current Y position in pixels
    private int itsY = 0;
    //  Fractional part of Y position, units of 1/2^30 of a pixel
    private int itsYfract = 0;
    //  Current compositing mode
    private int itsCompositeMode = 0;
    //  Current compositing opacity scalar
    private double itsCompositeOpacity = 1.0;
    //  Pen color format
    private int itsPenColorFormat = 100;
    //  Pen color (may be color index or a value to be interpreted according to color format)
    private int itsPenColorValue = 0;
    //  Current pen pattern image
    private FISTgraphic itsPenImage = null;
    //  Currently used pen pattern image scaling
    private double itsPenImageScale;
    //  Current pen width
    private double itsPenWidth = 1.0;
    //  Current pen stipple pattern mask
    private int[] itsPenPatMask = null;
    //  Current pen opacity scalar
    private double itsPenOpacity = 1.0;
    //  Line cap geometry
    private int itsLineCap = 0;
    //  Line join geometry
    private int itsLineJoin = 0;
    //  Miter limit ratio
    private double itsMiterLimit = 10.0;
    //  Array of line segment lengths to be used for dashed line effect
    private double[] itsLineDashArray = null;
    //  Offset into line dash pattern
    private double itsLineDashPhase = 0.0;
    //  Current index into line dash pattern array
    private int itsLineDasherIndex = -1;
    //  Current amount remaining in line dash segment
    private double itsLineDasherDelta = 0.0;
    //  Current brush color format
    private int itsBrushColorFormat = 100;
    //  Current brush color (may be color index or a value to be interpreted according to color format)
    private int itsBrushColorValue = 0;
    //  Current brush pattern image
    private FISTgraphic itsBrushImage = null;
    //  Current brush pattern image scaling
    private double itsBrushImageScale;
    //  Current brush pixel value computation procedure
    private FISTpixelFunc itsBrushPixelFunc = null;
    //  Format of brush pixel value computation procedure
    private int itsBrushPixelFuncFormat;
    //  Current brush stipple pattern mask
    private int[] itsBrushPatMask = null;
    //  Current brush opacity scalar
    private double itsBrushOpacity = 1.0;
    //  Character spacing to add to every character
    private double itsTextCharSpace = 0.0;
    //  Word spacing to add to space characters
    private double itsTextWordSpace = 0.0;
    //  Horizontal text scaling
    private double itsTextHorizScale = 1.0;
    //  Vertical distance to raise text up above baseline
    private double itsTextRise = 0.0;
    //  Text character encoding
    private FISTcharEncoding itsTextEncoding = null;
    //  Raster layer opacity scalar
    private double itsRasterOpacity = 1.0;
    //  Whether to composite to brush layer
    private boolean itsBrushRaster = false;
    //  Whether pen is currently down
    protected boolean itsPenDown = false;
    //  Whether path drawing is currently active
    protected boolean itsPathDown = false;
    //  The path
    private Vector itsPath = null;
    //  Subpath overlap detection list
    private int[] itsSubPath = null;
    //  Subpath 1/2^30 of pixel lines overlap detection list
    private int[] itsSubPathFracts = null;
    //  Number of pairs of coordinates in subpath
    private int itsSubPathSize;
    //  Compositing mode saved state stack
    private Stack itsCompositeStack = new Stack();
    //  Compositing mode saved states by number
    private Vector itsCompositeStorage = new Vector();
    //  Pen saved state stack
    private Stack itsPenStack = new Stack();
    //  Pen saved states by number
    private Vector itsPenStorage = new Vector();
    //  Line saved state stack
    private Stack itsLineStack = new Stack();
    //  Line saved states by number
    private Vector itsLineStorage = new Vector();
    //  Brush saved state stack
    private Stack itsBrushStack = new Stack();
    //  Brush saved states by number
    private Vector itsBrushStorage = new Vector();
    //  Font saved state stack
    private Stack itsFontStack = new Stack();
    //  Font saved states by number
    private Vector itsFontStorage = new Vector();
    //  Text saved state stack
    private Stack itsTextStack = new Stack();
    //  Text attribute saved states by number
    private Vector itsTextStorage = new Vector();
    //  Raster saved state stack
    private Stack itsRasterStack = new Stack();
    //  Raster saved states by number
    private Vector itsRasterStorage = new Vector();
    //  Path saved state stack
    private Stack itsPathStack = new Stack();
    //  Path saved states by number
    private Vector itsPathStorage = new Vector();
    //  -1 == font size not set
    private int itsImplFontSizeUnits = (-1);
    private double itsImplFontSizeSize;
    private FISTfont itsImplFont = null;
    //  -1 == not in use
    private int itsImplTextCharSpaceUnits = (-1);
    private double itsImplTextCharSpaceValue;
    //  -1 == not in use
    private int itsImplTextWordSpaceUnits = (-1);
    private double itsImplTextWordSpaceValue;
    //  -1 == not in use
    private int itsImplTextRiseUnits = (-1);
    private double itsImplTextRiseValue;
    //  If not <code>null</code>, then font has been specified as a family/style match
    private FISTfontFamily itsFontFamily = null;
    //  Current font family context
    private FISTfontFamilyContext itsFontFamilyContext;


    private double[] itsGlobalTransform;

    private double[] itsTransform;


    /**
     * The saved block is laid out as {x, y, xfract, yfract}, while implMoveTo takes (x, xfract, y,
     * yfract), hence the index order. An unknown slot leaves the position unchanged.
     */
    public void loadPos(int n) {
        int[] blkPtr = getSavedPos(n);
        if(blkPtr != null) {
            implMoveTo(blkPtr[0],blkPtr[2],blkPtr[1],blkPtr[3]);
        }
    }

    /**
     * Records mode and opacity only. The slot vector grows to n + 1, so any skipped slots hold
     * null, and loading them later does nothing.
     */
    public void saveComposite(int n) {
        BaseFISTgraphicDestCompositeData statePtr = new BaseFISTgraphicDestCompositeData();
        statePtr.mode = itsCompositeMode;
        statePtr.opacity = itsCompositeOpacity;
        if(n == -1) {
            itsCompositeStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsCompositeStorage.size()) {
                itsCompositeStorage.setSize(n + 1);
            }
            itsCompositeStorage.setElementAt(statePtr, n);
        }
        
    }

    /**
     * A pop on an empty stack throws EmptyStackException, so every -2 load must match an earlier
     * -1 save. A slot past the end, or one never filled, is a no-op.
     */
    public void loadComposite(int n) {
        BaseFISTgraphicDestCompositeData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestCompositeData)itsCompositeStack.pop();
        }
        else if((n >= 0) && (n < itsCompositeStorage.size())) {
            statePtr = (BaseFISTgraphicDestCompositeData)itsCompositeStorage.elementAt(n);
        }
        if(statePtr != null) {
            compositeMode(statePtr.mode);
            doCompositeOpacity(statePtr.opacity);
        }
    }

    /**
     * The image and the pattern mask are stored as references, not copies. A later change to the
     * same array or image also changes the saved state.
     */
    public void savePen(int n) {
        BaseFISTgraphicDestPenData statePtr = new BaseFISTgraphicDestPenData();
        statePtr.color_format = itsPenColorFormat;
        statePtr.color_value = itsPenColorValue;
        statePtr.image = itsPenImage;
        statePtr.image_scale = itsPenImageScale;
        statePtr.width = itsPenWidth;
        statePtr.pat_mask = itsPenPatMask;
        statePtr.opacity = itsPenOpacity;
        statePtr.down = itsPenDown;
        if(n == -1) {
            itsPenStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsPenStorage.size()) {
                itsPenStorage.setSize(n + 1);
            }
            itsPenStorage.setElementAt(statePtr, n);
        }
        
    }

    /**
     * The pen up/down state is applied last, after color, image, width, pattern and opacity, so
     * the pen goes down with the restored attributes already in place. Width is passed with units
     * 0, as it was stored in the current units.
     */
    public void loadPen(int n) {
        BaseFISTgraphicDestPenData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestPenData)itsPenStack.pop();
        }
        else if((n >= 0) && (n < itsPenStorage.size())) {
            statePtr = (BaseFISTgraphicDestPenData)itsPenStorage.elementAt(n);
        }
        if(statePtr != null) {
            penColor(statePtr.color_format,statePtr.color_value);
            penImage(statePtr.image,0,statePtr.image_scale);
            penWidth(0,statePtr.width);
            penPattern(statePtr.pat_mask);
            penOpacity(statePtr.opacity);
            if(statePtr.down) {
                penDown();
            }
            else {
                penUp();
            }
        }
    }

    /**
     * The dasher index and remaining delta are saved too, so a restore resumes mid-dash instead of
     * restarting the pattern.
     */
    public void saveLine(int n) {
        BaseFISTgraphicDestLineData statePtr = new BaseFISTgraphicDestLineData();
        statePtr.line_cap = itsLineCap;
        statePtr.line_join = itsLineJoin;
        statePtr.miter_limit = itsMiterLimit;
        statePtr.line_dash_array = itsLineDashArray;
        statePtr.line_dash_phase = itsLineDashPhase;
        statePtr.line_dasher_index = itsLineDasherIndex;
        statePtr.line_dasher_delta = itsLineDasherDelta;
        if(n == -1) {
            itsLineStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsLineStorage.size()) {
                itsLineStorage.setSize(n + 1);
            }
            itsLineStorage.setElementAt(statePtr, n);
        }
        
    }

    /**
     * Restores cap, join, miter limit and the dash pattern through their setters, so any side
     * effects of those setters are triggered.
     */
    public void loadLine(int n) {
        BaseFISTgraphicDestLineData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestLineData)itsLineStack.pop();
        }
        else if((n >= 0) && (n < itsLineStorage.size())) {
            statePtr = (BaseFISTgraphicDestLineData)itsLineStorage.elementAt(n);
        }
        if(statePtr != null) {
            lineCap(statePtr.line_cap);
            lineJoin(statePtr.line_join);
            miterLimit(statePtr.miter_limit);
            // The dasher position is assigned after lineDash, so the saved index and delta are
            // what remain in force whatever lineDash set.
            lineDash(0,statePtr.line_dash_array,statePtr.line_dash_phase);

            itsLineDasherIndex = statePtr.line_dasher_index;
            itsLineDasherDelta = statePtr.line_dasher_delta;
        }
    }

    public void saveBrush(int n) {
        BaseFISTgraphicDestBrushData statePtr = new BaseFISTgraphicDestBrushData();
        statePtr.color_format = itsBrushColorFormat;
        statePtr.color_value = itsBrushColorValue;
        statePtr.image = itsBrushImage;
        statePtr.image_scale = itsBrushImageScale;
        statePtr.pixel_func = itsBrushPixelFunc;
        statePtr.pixel_func_format = itsBrushPixelFuncFormat;
        statePtr.pat_mask = itsBrushPatMask;
        statePtr.opacity = itsBrushOpacity;
        if(n == -1) {
            itsBrushStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsBrushStorage.size()) {
                itsBrushStorage.setSize(n + 1);
            }
            itsBrushStorage.setElementAt(statePtr, n);
        }
        
    }

    public void loadBrush(int n) {
        BaseFISTgraphicDestBrushData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestBrushData)itsBrushStack.pop();
        }
        else if((n >= 0) && (n < itsBrushStorage.size())) {
            statePtr = (BaseFISTgraphicDestBrushData)itsBrushStorage.elementAt(n);
        }
        if(statePtr != null) {
            brushColor(statePtr.color_format,statePtr.color_value);
            brushImage(statePtr.image,0,statePtr.image_scale);
            // A saved null pixel function leaves the current one in place rather than clearing it.
            if(statePtr.pixel_func != null) {
                itsBrushPixelFunc = statePtr.pixel_func;
                itsBrushPixelFuncFormat = statePtr.pixel_func_format;
                outputPropChanged(33);
            }
            brushPattern(statePtr.pat_mask);
            brushOpacity(statePtr.opacity);
        }
    }

    /**
     * In the family case, the family gains a reference that the matching loadFont releases. The
     * context is copied, so later context changes do not alter the saved state. In the plain-font
     * case, units is -1 when no size was ever set.
     */
    public void saveFont(int n) {
        BaseFISTgraphicDestFontData statePtr = new BaseFISTgraphicDestFontData();
        if(itsFontFamily != null) {
			//  font family case
            ref(itsFontFamily);
            statePtr.family = itsFontFamily;
            statePtr.context = itsFontFamilyContext.makeCopy();
        }
        else {
			//  font case
            if(itsImplFont != null) {
                statePtr.font = itsImplFont;
            }
            statePtr.units = itsImplFontSizeUnits;
            statePtr.size = itsImplFontSizeSize;
        }
        if(n == -1) {
            itsFontStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsFontStorage.size()) {
                itsFontStorage.setSize(n + 1);
            }
            itsFontStorage.setElementAt(statePtr, n);
        }
        
    }

    public void loadFont(int n) {
        BaseFISTgraphicDestFontData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestFontData)itsFontStack.pop();
        }
        else if((n >= 0) && (n < itsFontStorage.size())) {
            statePtr = (BaseFISTgraphicDestFontData)itsFontStorage.elementAt(n);
        }
        // A family load drops the reference held on the current family and installs the saved one.
        // It then resolves the concrete font from the saved context.
        if(statePtr != null) {
            if(statePtr.family != null) {
				//  font family case
                deref(itsFontFamily);
                itsFontFamily = statePtr.family;
                itsFontFamilyContext = statePtr.context;
                implFont(itsFontFamily.getFont(itsFontFamilyContext));
            }
            else {
				//  font case
                if(statePtr.font != null) {
                    implFont(statePtr.font);
                }
                // A negative unit means no size was recorded, so the current size is kept.
                if(statePtr.units >= 0) {
                    implFontSize(statePtr.units,statePtr.size);
                }
            }
        }
    }

    /**
     * Units of -1 mean the spacing or rise was never set. The encoding gains a reference here, and
     * loadText either takes it over or releases it.
     */
    public void saveText(int n) {
        BaseFISTgraphicDestTextData statePtr = new BaseFISTgraphicDestTextData();
        statePtr.char_space_units = itsImplTextCharSpaceUnits;
        statePtr.char_space_value = itsImplTextCharSpaceValue;
        statePtr.word_space_units = itsImplTextWordSpaceUnits;
        statePtr.word_space_value = itsImplTextWordSpaceValue;
        statePtr.horiz_scale = itsTextHorizScale;
        statePtr.rise_units = itsImplTextRiseUnits;
        statePtr.rise_value = itsImplTextRiseValue;
        statePtr.encoding = itsTextEncoding;
        ref(statePtr.encoding);
        if(n == -1) {
            itsTextStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsTextStorage.size()) {
                itsTextStorage.setSize(n + 1);
            }
            itsTextStorage.setElementAt(statePtr, n);
        }
        
    }

    public void loadText(int n) {
        BaseFISTgraphicDestTextData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestTextData)itsTextStack.pop();
        }
        else if((n >= 0) && (n < itsTextStorage.size())) {
            statePtr = (BaseFISTgraphicDestTextData)itsTextStorage.elementAt(n);
        }
        if(statePtr != null) {
            // A saved unset value resets the spacing to zero, and listeners are notified only if
            // the value actually changed. The units go back to -1, so a later save records it as
            // unset again.
            if(statePtr.char_space_units >= 0) {
                implTextCharSpace(statePtr.char_space_units,statePtr.char_space_value);
            }
            else {
                if(itsTextCharSpace != 0.0) {
                    itsTextCharSpace = 0.0;
                    outputPropChanged(41);
                }

                itsImplTextCharSpaceUnits = (-1);
            }
            if(statePtr.word_space_units >= 0) {
                implTextWordSpace(statePtr.word_space_units,statePtr.word_space_value);
            }
            else {
                if(itsTextWordSpace != 0.0) {
                    itsTextWordSpace = 0.0;
                    outputPropChanged(42);
                }

                itsImplTextWordSpaceUnits = (-1);
            }
            textHorizScale(statePtr.horiz_scale);
            if(statePtr.rise_units >= 0) {
                implTextRise(statePtr.rise_units,statePtr.rise_value);
            }
            else {
                if(itsTextRise != 0.0) {
                    itsTextRise = 0.0;
                    outputPropChanged(44);
                }

                itsImplTextRiseUnits = (-1);
            }
			//  the saved state holds a reference to its encoding: it is
			//  taken over when the encoding changes, dropped otherwise
            if(itsTextEncoding != statePtr.encoding) {
                deref(itsTextEncoding);
                itsTextEncoding = statePtr.encoding;
            }
            else {
                deref(statePtr.encoding);
            }
        }
    }

    public void saveRaster(int n) {
        BaseFISTgraphicDestRasterData statePtr = new BaseFISTgraphicDestRasterData();
        statePtr.opacity = itsRasterOpacity;
        statePtr.brush = itsBrushRaster;
        if(n == -1) {
            itsRasterStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsRasterStorage.size()) {
                itsRasterStorage.setSize(n + 1);
            }
            itsRasterStorage.setElementAt(statePtr, n);
        }
        
    }

    public void loadRaster(int n) {
        BaseFISTgraphicDestRasterData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestRasterData)itsRasterStack.pop();
        }
        else if((n >= 0) && (n < itsRasterStorage.size())) {
            statePtr = (BaseFISTgraphicDestRasterData)itsRasterStorage.elementAt(n);
        }
        if(statePtr != null) {
            rasterOpacity(statePtr.opacity);
            brushRaster(statePtr.brush);
        }
    }

    /**
     * The path vector is cloned shallowly, so the element objects are shared. The subpath arrays
     * are copied for the 2 * itsSubPathSize ints in use, one x/y pair per point. An empty subpath
     * is stored as null.
     */
    public void savePath(int n) {
        BaseFISTgraphicDestPathData statePtr = new BaseFISTgraphicDestPathData();
        if(itsPath != null) {
            statePtr.path = (Vector)(itsPath.clone());
        }
        if(itsSubPathSize > 0) {
            statePtr.sub_path = new int[2 * itsSubPathSize];
            statePtr.sub_path_fracts = new int[2 * itsSubPathSize];

            System.arraycopy(itsSubPath,0,statePtr.sub_path,0,2 * itsSubPathSize);
            System.arraycopy(itsSubPathFracts,0,statePtr.sub_path_fracts,0,2 * itsSubPathSize);
        }
        statePtr.down = itsPathDown;
        if(n == -1) {
            itsPathStack.push(statePtr);
        }
        else if(n >= 0) {
            if(n >= itsPathStorage.size()) {
                itsPathStorage.setSize(n + 1);
            }
            itsPathStorage.setElementAt(statePtr, n);
        }
        
    }

    /**
     * The saved path vector itself becomes the current path, so with numbered slots a later edit
     * changes the stored state as well.
     */
    public void loadPath(int n) {
        BaseFISTgraphicDestPathData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestPathData)itsPathStack.pop();
        }
        else if((n >= 0) && (n < itsPathStorage.size())) {
            statePtr = (BaseFISTgraphicDestPathData)itsPathStorage.elementAt(n);
        }
        if(statePtr != null) {
			//  clear the current path before replacing it
            if(itsPath != null) {
                itsPath.removeAllElements();
            }
            itsPath = statePtr.path;
            if(statePtr.sub_path != null) {
                // The length is halved because the arrays hold x/y pairs. For example, a length of
                // 8 gives 4 points.
                itsSubPathSize = statePtr.sub_path.length/2;
                System.arraycopy(statePtr.sub_path,0,itsSubPath,0,2 * itsSubPathSize);
                System.arraycopy(statePtr.sub_path_fracts,0,itsSubPathFracts,0,2 * itsSubPathSize);
            }
            else {
                itsSubPathSize = 0;
            }
            itsPathDown = statePtr.down;
        }
    }

    /**
     * Each group uses its own stack, so a saveAll(-1) is undone by exactly one loadAll(-2).
     */
    public void saveAll(int n) {
        saveTransform(n);
        saveClip(n);
        savePos(n);
        saveComposite(n);
        savePen(n);
        saveLine(n);
        saveBrush(n);
        saveFont(n);
        saveText(n);
        saveRaster(n);
       savePath(n);
    }

    /**
     * The transform and clip are restored before position and path, in the same order as saveAll.
     */
    public void loadAll(int n) {
        loadTransform(n);
        loadClip(n);
        loadPos(n);
        loadComposite(n);
        loadPen(n);
        loadLine(n);
        loadBrush(n);
        loadFont(n);
        loadText(n);
        loadRaster(n);

       loadPath(n);
    }

    /**
     * The given transform is composed with the global transform, so callers work relative to it.
     * overrideTransform bypasses the global transform.
     */
    public void setTransform(double[] xform) {
        doSetTransform(FISTmatrixUtils.applyXform(itsGlobalTransform,xform));
    }

    /**
     * A null transform leaves the current transform unchanged.
     */
    public void applyTransform(double[] xform) {
        if(xform  == null) {
            return;
        }
        doSetTransform(FISTmatrixUtils.applyXform(itsTransform,xform));
    }

    /**
     * The saved position is in device space. It is mapped back through the current transform, so
     * the translation lands on that same device point. The fraction is in units of 2^30, so xfract
     * 536870912 adds 0.5.
     */
    public void applyTranslateFromSavedPos(int n) {
        double[] xform;
        int[] blkPtr = getSavedPos(n);
        if(blkPtr == null) {
            return;
        }
        double x = (double)blkPtr[0] + (double)blkPtr[2]/(1024.0*1024.0*1024.0);
        double y = (double)blkPtr[1] + (double)blkPtr[3]/(1024.0*1024.0*1024.0);
        xform = FISTmatrixUtils.makeTranslateXform(FISTmatrixUtils.getUntransformedX(itsTransform,x,y),FISTmatrixUtils.getUntransformedY(itsTransform,x,y));
        applyTransform(xform);
    }

    /**
     * Only the translation entries (6 and 7) are replaced. Scale, rotation and shear are kept, so
     * the current device position becomes the origin of the user space.
     */
    public void makePosTransformOrigin() {
        double x = (double)itsX + (double)itsXfract/(1024.0*1024.0*1024.0);
        double y = (double)itsY + (double)itsYfract/(1024.0*1024.0*1024.0);
        double[] xform;
        if(itsTransform != null) {
            xform = FISTmatrixUtils.duplicateXform(itsTransform);
        }
        else {
            xform = FISTmatrixUtils.makeIdentityXform();
        }
        xform[6] = x;
        xform[7] = y;
        doSetTransform(xform);
    }

    public void overrideTransform(double[] xform) {
        doSetTransform(xform);
    }

    /**
     * The pen is lifted while the clip outline is traced, so the frame is not drawn, and is put
     * back down afterwards. The path is reset before and after, so the clip outline does not leak
     * into the caller's path.
     */
    public void clip(int _left, int _top, int _width, int _height) {
        double x_dup;

        boolean pd;
		//  remember current pen up/down state and turn pen off
        pd = itsPenDown;
        if(pd) {
            penUp();
        }

        pathUp();

		//  move to frame coordinates, down, 4 line segments, up
        newPath();
        moveTo(_left,_top);
        pathDownAdd();
        // The far edges are inset by one device pixel, so the outline covers exactly width by
        // height pixels. For example, left 0 and width 10 give edges at 0 and 9. Under scale 4 the
        // inset is 0.25 user units, which is one device pixel.
        if((x_dup = getTransformScale()) > 1.0) {
            double inc = 1.0 / x_dup;
            move((_width)-(inc),0.0);
            move(0.0,(_height)-(inc));
            move(-((_width)-(inc)),0.0);
            move(0.0,-((_height)-(inc)));
        }
        else {
            move((_width)-(1),0);
            move(0,(_height)-(1));
            move(-((_width)-(1)),0);
            move(0,-((_height)-(1)));
        }
        pathUp();
        clipPath();
        newPath();

		//  restore pen state
        if(pd) {
            penDown();
        }
    }

    /**
     * Without a transform, integers map to whole pixels with a zero fraction. With a transform,
     * the double version handles the mapping.
     */
    public void moveTo(int x, int y) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            moveTo((double)x,(double)y);
            return;
        }
        implMoveTo(x,0,y,0);
    }

    /**
     * The coordinate is rounded half away from zero, and the remainder, between -0.5 and 0.5, is
     * kept in units of 2^30. For example, 3.25 gives 3 and 268435456, -2.75 gives -3 and
     * 268435456, and 2.5 gives 3 and -536870912.
     */
    public void moveTo(double x, double y) {

        if(itsTransform != null) {
			//  Transform it first!
            double _temp_x = itsTransform[0] * x + itsTransform[3] * y + itsTransform[6];
            y = itsTransform[1] * x + itsTransform[4] * y + itsTransform[7];
            x = _temp_x;
        }
        double f_part;
        int l_part;
        if(x < 0.0) {
            l_part = (int)(x - 0.5);
        }
        else {
            l_part = (int)(x + 0.5);
        }
        f_part = x - l_part;
        int _x = l_part;
        int _xfract = (int)(f_part*(1024.0*1024.0*1024.0));
        if(y < 0.0) {
            l_part = (int)(y - 0.5);
        }
        else {
            l_part = (int)(y + 0.5);
        }
        f_part = y - l_part;
        int _y = l_part;
        int _yfract = (int)(f_part*(1024.0*1024.0*1024.0));
        implMoveTo(_x,_xfract,_y,_yfract);
    }

    public void moveToX(int x) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            moveToX((double)x);
            return;
        }
        implMoveTo(x,0,itsY,itsYfract);
    }

    /**
     * Under a transform, the untransformed Y is passed with the new X, so both are transformed
     * once together. Moving along X can then also shift Y in device space.
     */
    public void moveToX(double x) {
        if(itsTransform != null) {
			//  if transform xform, keep the untransformed Y
            moveTo(x,getUntransformedY());
            return;
        }
        double f_part;
        int l_part;
        if(x < 0.0) {
            l_part = (int)(x - 0.5);
        }
        else {
            l_part = (int)(x + 0.5);
        }
        f_part = x - l_part;
        int _x = l_part;
        int _xfract = (int)(f_part*(1024.0*1024.0*1024.0));
        implMoveTo(_x,_xfract,itsY,itsYfract);
    }

    public void moveToY(int y) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            moveToY((double)y);
            return;
        }
        // The int form sets Y to a whole pixel and clears its fraction, while X keeps its
        // fraction.
        implMoveTo(itsX,itsXfract,y,0);
    }

    /**
     * This mirrors moveToX: under a transform, the untransformed X is kept and the pair is
     * transformed together.
     */
    public void moveToY(double y) {
        if(itsTransform != null) {
			//  if transform xform, keep the untransformed X
            moveTo(getUntransformedX(),y);
            return;
        }
        int l_part;
        if(y < 0.0) {
            l_part = (int)(y - 0.5);
        }
        else {
            l_part = (int)(y + 0.5);
        }
        int _y = l_part;
        int _yfract = (int)((y - l_part)*(1024.0*1024.0*1024.0));
        implMoveTo(itsX,itsXfract,_y,_yfract);
    }

    /**
     * The offsets are whole pixels, so both fractional parts carry over unchanged.
     */
    public void move(int dx, int dy) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            move((double)dx,(double)dy);
            return;
        }
        implMoveTo(itsX + dx,itsXfract,itsY + dy,itsYfract);
    }
}
