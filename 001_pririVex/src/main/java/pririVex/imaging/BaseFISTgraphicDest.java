/*
 * Keeps the full drawing state of a graphic destination (transforms, clip, current position, pen,
 * dash, brush, font, text, raster settings, path and active layers) and turns public drawing calls
 * into a small set of protected output hooks that subclasses override. Public calls such as
 * moveTo, bezierTo, fillRect or strokeText transform coordinates, convert them to an integer plus
 * a 2^-30 fraction or to Q24 fixed point, and pass them to impl methods. The impl methods update
 * bounds monitoring, test against the clip, and then call outputLine, outputFillPoly, outputText
 * and the like, or draw thick and dashed lines by filling paths on a SubFISTgraphicDest. Each
 * state group has a save/load pair that pushes with slot -1, pops with -2, or uses numbered
 * storage slots, and changes are reported through outputPropChanged. Paths are built by the
 * sequence newPath, pathDownAdd, moves, pathUp, then fillPath, strokePath or clipPath, and points
 * are recorded only while path management is on.
 */
package pririVex.imaging;

import pririVex.FISTbounds;
import pririVex.FISTcharEncoding;
import pririVex.FISTmatrixUtils;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import pririVex.FISTgeomUtils;
import pririVex.FISTfunc;

/**
 * Base implementation of the QueryFISTgraphicDest interface.
 * Provides management of graphics-state for subclasses.
 */
public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest {

    /**
     * Property identifiers handed to outputPropChanged. Many setters further down pass the same
     * values as bare literals (6, 11, 31, 41 and so on), so a renumbered constant must be changed
     * at those call sites too.
     */
    protected static final int PROP_CLIP = 1,
			PROP_CLIPRECT = 2,
			PROP_COMPOSITEMODE = 6,
			PROP_COMPOSITEOPACITY = 7,
			
			PROP_PENCOLOR = 11,
			PROP_PENIMAGE = 12,
			PROP_PENWIDTH = 13,
			PROP_PENPATTERN = 14,
			PROP_PENOPACITY = 15,

			PROP_LINECAP = 21,
			PROP_LINEJOIN = 22,
			PROP_MITERLIMIT = 23,
			PROP_LINEDASH = 24,
			
			PROP_BRUSHCOLOR = 31,
			PROP_BRUSHIMAGE = 32,
			PROP_BRUSHPIXELFUNC = 33,
			PROP_BRUSHPATTERN = 34,
			PROP_BRUSHOPACITY = 35,

			PROP_TEXTCHARSPACE = 41,
			PROP_TEXTWORDSPACE = 42,
			PROP_TEXTHORIZSCALE = 43,
			PROP_TEXTRISE = 44,
			
			PROP_RASTEROPACITY = 54,
			PROP_BRUSHRASTER = 55,

			PROP_ACTIVELAYERS = 99;

	/**
	 * Set by subclasses through setOutputDPI. The value 0 means unknown; doDPI then leaves the
	 * global output DPI equal to the global DPI, and implFont and fontFamily fall back to the set
	 * DPI and then to 96.
	 */
	private double itsOutputDPI = 0.0;					// actual device DPI (may be 0)
	/**
	 * Stored and returned for subclasses; nothing in this class reads it for its own calculations.
	 */
	private double itsOutputPixelAspectRatio = 1.0;		// actual device pixel aspect ratio (may be 1)
	/**
	 * Reference counted through ref/deref in doSetOutputClip. A null clip means no clipping at
	 * all, whereas an empty region made by doSetEmptyOutputClip suppresses drawing and bounds, so
	 * the two must not be confused.
	 */
	private FISTregion itsOutputClip = null;			// actual clipping region of device surface - may be null

	/**
	 * When on, implMoveTo draws a segment for every position change made while the pen is down;
	 * when off, pen moves only change position and the subclass is left to draw.
	 */
	private boolean itsManagePens = false;
	/**
	 * When on, moves made with the path down are recorded in itsSubPath and itsPath, and fillPath,
	 * strokePath and clipPath act on them; when off those three methods return at once.
	 */
	private boolean itsManagePaths = false;
	/**
	 * When on, every change of integer position is reported through outputMoveTo while output is
	 * enabled.
	 */
	private boolean itsOutputMoveTos = false;
	/**
	 * When on, lines are built as filled outlines by drawThickLine whenever the rescaled pen width
	 * exceeds 1.0, instead of going to outputLine.
	 */
	private boolean itsDrawThickLines = false;

	/**
	 * The caller's output switch; setDoOutput copies it into itsDoOutput and lets the filters
	 * change that copy, so drawing code tests itsDoOutput and not this field.
	 */
	private boolean itsGlobalDoOutput = true;
	/**
	 * Effective output switch after both filters; every impl drawing method tests it before
	 * calling an output hook, while bounds monitoring still runs when it is false.
	 */
	private boolean itsDoOutput = true;
	/**
	 * Reset to true by setDoOutput and changed only by the filters; when false, text is suppressed
	 * whenever an actual font (itsImplFont) is current.
	 */
	private boolean itsDoFontsTextOutput = true;
	/**
	 * DPI declared by setDPI; it converts inch and centimetre units into device units and is the
	 * source DPI when retOutD rescales to itsGlobalDPI. The value 0 disables both.
	 */
	private double itsSetDPI = 0.0;

	/**
	 * Combined by exclusive-or with the transform's own flip in getTransformFlipV.
	 */
	private boolean itsVerticalFlip = false;

	/**
	 * While monitoring, itsInitialDPI stays -1 until the first setDPI records a value, itsMaxDPI
	 * keeps the largest set DPI and itsActualDPI the largest effective raster DPI found by
	 * doActualDPI.
	 */
	private boolean itsMonitorDPIs = false;
	private double itsInitialDPI;
	private double itsMaxDPI;
	private double itsActualDPI;

	// current Graphic properties
	private double[] itsGlobalTransform;
	/**
	 * Multiplies every compositeOpacity request; globalOpacity multiplies it further and
	 * loadGlobal restores it.
	 */
	private double itsGlobalOpacity = 1.0;
	/**
	 * itsGlobalDPI is itsSetDPI times the global transform's scale, and itsGlobalOutputDPI adjusts
	 * that for the device DPI; both are recomputed by doDPI.
	 */
	private double itsGlobalDPI = 0.0;
	private double itsGlobalOutputDPI = 0.0;

	/**
	 * Full current transform. Indexes 0, 1, 3, 4 hold the linear part and 6, 7 the translation, so
	 * x' = [0]x + [3]y + [6] and y' = [1]x + [4]y + [7]. Null lets the integer fast paths skip
	 * transformation.
	 */
	private double[] itsTransform;
	/**
	 * The position is an integer device coordinate plus a fraction in units of 2^-30 (1073741824);
	 * moveTo rounds to the nearest integer, so its fraction lies within about half a unit either
	 * way.
	 */
	private int itsX = 0;
	private int itsXfract = 0;
	private int itsY = 0;
	private int itsYfract = 0;
	/**
	 * Non-null only while setMonitorBounds(true) is in effect; doAdd adds points to it after
	 * clamping them into the clip.
	 */
	private FISTbounds itsBounds = null;
	/**
	 * Bounds of text drawn with an actual font; implRaster clears it when an opaque raster covers
	 * it, and getVisibleFontsText reports whether anything is left.
	 */
	private FISTbounds itsVisibleFontsTextBounds = null;

	/**
	 * implRaster treats only mode 0 together with a combined opacity of at least 1.0 as hiding
	 * earlier text.
	 */
	private int itsCompositeMode = 0;
	private double itsCompositeOpacity = 1.0;

	/**
	 * When positive, this DPI takes the place of itsSetDPI in penWidth and lineDash conversions
	 * and is the source DPI when retOutD rescales pen values.
	 */
	private double itsPenDPI = 0.0;
	/**
	 * Pen colour as a format code and a value; getOutputPenColor converts it to the format the
	 * caller asks for after applying the filters.
	 */
	private int itsPenColorFormat = 100;
	private int itsPenColorValue = 0;
	private FISTgraphic itsPenImage = null;
	/**
	 * Stored scale of the pen image; getOutputPenImageScale rescales it from the pen DPI to the
	 * global DPI.
	 */
	private double itsPenImageScale;
	/**
	 * Width in the pen's device units; getOutputPenWidth rescales it to the global DPI, and that
	 * rescaled value decides whether drawThickLine is used.
	 */
	private double itsPenWidth = 1.0;
	/**
	 * Pattern mask; null means solid, which is what penSolid restores.
	 */
	private int[] itsPenPatMask = null;
	private double itsPenOpacity = 1.0;

	/**
	 * Cap style 2 gives square-ended outlines in drawThickLine; every other value makes round ends
	 * with half-circle arcs.
	 */
	private int itsLineCap = 0;
	/**
	 * Join style and miter limit are stored and reported for subclasses; the thick-line code here
	 * does not read them.
	 */
	private int itsLineJoin = 0;
	private double itsMiterLimit = 10.0;
	/**
	 * The dash lengths and phase set by lineDash, already scaled. The dasher index is -1 when
	 * dashing is off; an even index means a drawn dash and an odd one a gap; the delta is the
	 * distance already used in the current entry.
	 */
	private double[] itsLineDashArray = null;
	private double itsLineDashPhase = 0.0;
	private int itsLineDasherIndex = -1;
	private double itsLineDasherDelta = 0.0;

	/**
	 * Brush colour, image, shading function and pattern. brushColor clears the image and the
	 * shading function, and brushImage clears the shading function, so a fresh setting wins over
	 * older ones.
	 */
	private int itsBrushColorFormat = 100;
	private int itsBrushColorValue = 0;
	private FISTgraphic itsBrushImage = null;
	private double itsBrushImageScale;
	/**
	 * Set by brushAxialShade and brushRadialShade; its colour format is kept beside it so
	 * getOutputBrushPixelFunc can wrap it in a converter.
	 */
	private FISTpixelFunc itsBrushPixelFunc = null;
	private int itsBrushPixelFuncFormat;
	private int[] itsBrushPatMask = null;
	private double itsBrushOpacity = 1.0;

	/**
	 * Text spacing and rise in device units after conversion by implTextCharSpace,
	 * implTextWordSpace and implTextRise; the getOutput methods rescale them with retOutD.
	 */
	private double itsTextCharSpace = 0.0;
	private double itsTextWordSpace = 0.0;
	private double itsTextHorizScale = 1.0;
	private double itsTextRise = 0.0;
	/**
	 * Reference counted through textEncoding, saveText and loadText.
	 */
	private FISTcharEncoding itsTextEncoding = null;

	/**
	 * Raster opacity and the brush-raster flag, both reported for subclasses; implRaster uses the
	 * opacity to decide whether a raster hides earlier text.
	 */
	private double itsRasterOpacity = 1.0;
	private boolean itsBrushRaster = false;

	/**
	 * itsPenDown decides whether moves draw; itsPathDown decides whether moves add path points.
	 * Subclasses can read both.
	 */
	protected boolean itsPenDown = false;
	protected boolean itsPathDown = false;

	/**
	 * Finished sub-paths stored as pairs of entries: the even entry is the int[] of interleaved
	 * x,y points and the odd entry the matching 2^-30 fractions, so sub-path i lives at 2i and
	 * 2i+1.
	 */
	private Vector itsPath = null;

	/**
	 * The sub-path under construction, interleaved x,y with fractions in a parallel array.
	 * Capacity starts at itsSubPathBase points and grows by itsSubPathIncr points; itsSubPathSize
	 * counts points, not ints.
	 */
	private int itsSubPathBase = 10;
	private int itsSubPathIncr = 10;
	private int[] itsSubPath = null;
	private int[] itsSubPathFracts = null;
	private int itsSubPathSize;

	/**
	 * Maps each active layer object to a one-element int counter changed in place; the Vector
	 * keeps activation order for getActiveLayers.
	 */
	private Hashtable itsActiveLayers = null;
	private Vector itsActiveLayersV = null;

	/**
	 * itsFilter is set by filterSet and itsGlobalFilter by globalFilter; where both exist the
	 * local filter runs first and the global one gives the final result.
	 */
	private FISTgraphicFilter itsGlobalFilter = null;
	private FISTgraphicFilter itsFilter = null;

	/**
	 * Each state group below has a Stack, where slot -1 pushes and slot -2 pops, and a Vector of
	 * numbered slots that grows on demand for slots of 0 and above.
	 */
	private Stack itsGlobalStack = new Stack();
	private Vector itsGlobalStorage = new Vector();

	private Stack itsTransformStack = new Stack();
	private Vector itsTransformStorage = new Vector();

	private Stack itsClipStack = new Stack();
	private Vector itsClipStorage = new Vector();

	private Stack itsPosStack = new Stack();
	private Vector itsPosStorage = new Vector();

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

	private Stack itsRasterStack = new Stack();
	private Vector itsRasterStorage = new Vector();

	private Stack itsPathStack = new Stack();
	private Vector itsPathStorage = new Vector();


	/**
	 * End point of the previous thick segment, used by drawThickLine to decide whether the next
	 * segment joins it.
	 */
	private double itsLineJoinX;				// absolute position of anchor
	private double itsLineJoinY;

    /**
     * Perpendicular half-width offset of the previous thick segment, reused to add the outer
     * corner of a square join.
     */
    private double itsLineJoinDX;				// relative change from anchor
    private double itsLineJoinDY;

	/**
	 * Direction of the previous thick segment in degrees within [0,360); -1 means there is none,
	 * which implPenUp sets to break the chain of joins.
	 */
	private double itsLineJoinAngle = -1.0;

	/**
	 * Units and size last given to implFontSize, kept so reImplFontSize can issue them again when
	 * the transform or DPI changes; -1 means none is recorded, including after a whole font was
	 * set. Units 40 means user, transform-dependent units throughout this class.
	 */
	private int itsImplFontSizeUnits = -1;
	private double itsImplFontSizeSize;
	private FISTfont itsImplFont = null;

	/**
	 * The same records for character spacing, word spacing and rise, so reImpl methods can
	 * recompute values given in units 40 after a transform change.
	 */
	private int itsImplTextCharSpaceUnits = -1;
	private double itsImplTextCharSpaceValue;
	private int itsImplTextWordSpaceUnits = -1;
	private double itsImplTextWordSpaceValue;
	private int itsImplTextRiseUnits = -1;
	private double itsImplTextRiseValue;

	/**
	 * Whether face, style and size have been set; checkFont supplies Helvetica, style 0 and size
	 * 12 in units 1 for any that are missing.
	 */
	private boolean itsDidFontFace = false;
	private boolean itsDidFontStyle = false;
	private boolean itsDidFontSize = false;

	/**
	 * Non-null while fonts are chosen through a family; fontStyle and fontSize then change the
	 * context and ask the family for a new font instead of setting face, style and size one by
	 * one.
	 */
	private FISTfontFamily itsFontFamily = null;
	private FISTfontFamilyContext itsFontFamilyContext;


	// Bezier approximation of quarter-circle arcs
	private static final double angle = Math.PI / 4.0;
	/**
	 * For a quarter circle these work out to a = 0.2929, b = 1 and c = 0.7071, so cv = 4/3 *
	 * 0.2929 / 0.7071, about 0.5523, the distance of the control points from the axes of a unit
	 * circle.
	 */
	private static final double a = 1.0 - Math.cos(angle);
	private static final double b = Math.tan(angle);
	private static final double c = Math.sqrt(1.0 + (b * b)) - 1.0 + a;
	private static final double cv = (4.0/3.0) * a * b / c;
	/**
	 * Each row is one quarter of the unit circle as two control points and an end point, starting
	 * at (1,0) and running through (0,1), (-1,0) and (0,-1); a row starts where the previous one
	 * ends, and row 0 starts at the end of row 3.
	 */
	private static double[][] ctrlpts =			//		  { cpx1, cpy1, cpx2, cpy2, endx, endy },
								{
									{  1.0,     cv,  cv,  1.0,       0.0,   1.0 },
									{  -cv,      1.0, -1.0,       cv, -1.0,   0.0 },
									{ -1.0,     -cv, -cv, -1.0,       0.0,  -1.0 },
									{  cv,       -1.0,  1.0,     -cv,  1.0,   0.0 }
								};

	/**
	 * Maps every coordinate from [-1,1] into [0,1] so the circle fits a unit box at the origin: 1
	 * stays 1, -1 becomes 0, 0 becomes 0.5 and cv becomes about 0.776. makeQ24OvalPoints then
	 * scales the rows by width and height.
	 */
	static		// translate to [0,1]
	{
		// Runs once per class load, before any instance can read the table.
		for (int s = 0; s < 4; s++)
		{
			for (int d = 0; d < 6; d++)
			{
				ctrlpts[s][d] = (ctrlpts[s][d] * 0.5) + 0.5;
			}
		}
	}


	/**
	 * Protected so only subclasses create destinations; all state starts from the field
	 * initialisers.
	 */
	protected BaseFISTgraphicDest()
	{
	}

	/**
	 * Recomputes both derived DPIs from the set DPI and the global transform; setDPI,
	 * globalTransform and loadGlobal call it.
	 */
	private void doDPI()
	{
		// Example: a set DPI of 72 under a global scale of 2 gives a global DPI of 144.
		itsGlobalDPI = itsSetDPI * FISTmatrixUtils.getXformScale(itsGlobalTransform);

		if (itsOutputDPI > 0)
		{
			// With a known device DPI the value is further scaled by set/device; continuing the
			// example with a device DPI of 300 gives 144 * 72 / 300 = 34.56.
			itsGlobalOutputDPI = itsGlobalDPI * itsSetDPI / itsOutputDPI;
		}
		else
		{
			itsGlobalOutputDPI = itsGlobalDPI;
		}
	}

	/**
	 * Rotates the offset (x,y) by degrees, negating y first when flipy is set, and writes the
	 * integer result at result[offset] and result[offset+1]; callers add the current position
	 * afterwards.
	 */
	protected void doRotD(double x, double y, boolean flipy,
			double degrees, int result[], int offset)
	{
		if (flipy)
		{
			y = -y;
		}
		// The four right angles are matched exactly and handled by swapping and negating, so
		// common cases avoid trigonometric rounding; for example 90 maps (x,y) to (-y,x).
		if (degrees == 0.0)
		{
			result[offset] = d2i_ceil(x);
			result[offset+1] = d2i_ceil(y);
		}
		else if (degrees == 90.0)
		{
			result[offset] = -d2i_ceil(y);
			result[offset+1] = d2i_ceil(x);
		}
		else if (degrees == 180.0)
		{
			result[offset] = -d2i_ceil(x);
			result[offset+1] = -d2i_ceil(y);
		}
		else if (degrees == 270.0)
		{
			result[offset] = d2i_ceil(y);
			result[offset+1] = -d2i_ceil(x);
		}
		else
		{
	        // Other angles use the standard rotation and truncate with a cast; for example (10,0)
	        // at 45 degrees gives 7.07 and becomes (7,7).
	        double angle = (degrees * Math.PI) / 180.0;
	        double mymcos = Math.cos(angle);
	        double mymsin = Math.sin(angle);
			result[offset] = (int) ((mymcos * x) - (mymsin * y));
			result[offset+1] = (int) ((mymsin * x) + (mymcos * y));
	    }
	}


	protected void setOutputDPI(double val)
	{
		itsOutputDPI = val;
	}

	protected double getOutputDPI()
	{
		return itsOutputDPI;
	}

	protected double getOutputPixelAspectRatio()
	{
		return itsOutputPixelAspectRatio;
	}
	protected void setOutputPixelAspectRatio(double val)
	{
		itsOutputPixelAspectRatio = val;
	}

	/**
	 * Replaces the clip and reports the change; passing the object already held does nothing at
	 * all.
	 */
	protected void doSetOutputClip(FISTregion aRegion)
	{
		if (aRegion != itsOutputClip)
		{
			// PROP_CLIPRECT is reported only when the bounding x, y, width or height differ or one
			// side is null, so swapping a rectangle for a polygon region with the same bounds
			// reports PROP_CLIP alone.
			boolean changed = true;
			if (itsOutputClip != null)
			{
				if (aRegion != null)
				{
					if (aRegion.getX() == itsOutputClip.getX()
							&& aRegion.getY() == itsOutputClip.getY()
							&& aRegion.getWidth() == itsOutputClip.getWidth()
							&& aRegion.getHeight() == itsOutputClip.getHeight())
					{
						changed = false;
					}
				}
			}
			else
			{
				if (aRegion == null)
				{
					changed = false;
				}
			}
			// The old region loses the reference this object held and the new one gains one, so
			// callers such as loadClip can release their own reference afterwards.
			deref(itsOutputClip);
			itsOutputClip = aRegion;
			ref(itsOutputClip);
			if (changed)
			{
				outputPropChanged(PROP_CLIPRECT);
			}
			// Reported for every actual replacement, whether or not the bounding rectangle
			// changed.
			outputPropChanged(PROP_CLIP);
		}
	}

	/**
	 * An empty but non-null region makes doAdd, implClipPoly and implClipMultiPoly return early,
	 * unlike a null clip which means unclipped.
	 */
	protected void doSetEmptyOutputClip()
	{
		doSetOutputClip(new StdFISTregion(true));
	}

	protected FISTregion getOutputClip()
	{
		return itsOutputClip;
	}

	/**
	 * Builds a rectangular region with the given origin and size and installs it through
	 * doSetOutputClip.
	 */
	protected void setOutputClip(int x, int y, int width, int height)
	{
		doSetOutputClip(new StdFISTregion(x, y, width, height));
	}

	protected void setManagePens(boolean setit)
	{
		itsManagePens = setit;
	}

	protected void setManagePaths(boolean setit)
	{
		itsManagePaths = setit;
	}

	protected void setOutputMoveTos(boolean setit)
	{
		itsOutputMoveTos = setit;
	}

	protected void setDrawThickLines(boolean setit)
	{
		itsDrawThickLines = setit;
	}

	/**
	 * Recomputes the effective switches: the caller's value passes first through the local filter
	 * and then the global one, and the text switch restarts at true so a removed filter no longer
	 * suppresses text.
	 */
	protected void setDoOutput(boolean setit)
	{
		itsGlobalDoOutput = setit;
		itsDoOutput = itsGlobalDoOutput;
		itsDoFontsTextOutput = true;
		if (itsFilter != null)
		{
			itsDoOutput = itsFilter.filterDoOutput(itsDoOutput);
			itsDoFontsTextOutput = itsFilter.filterDoFontsTextOutput(itsDoFontsTextOutput);
		}
		if (itsGlobalFilter != null)
		{
			itsDoOutput = itsGlobalFilter.filterDoOutput(itsDoOutput);
			itsDoFontsTextOutput = itsGlobalFilter.filterDoFontsTextOutput(itsDoFontsTextOutput);
		}
	}

	/**
	 * Turning monitoring on clears the records; turning it off keeps them, but getDPIs then
	 * returns false.
	 */
	protected void setMonitorDPIs(boolean setit)
	{
		if (setit != itsMonitorDPIs)
		{
			itsMonitorDPIs = setit;
			if (itsMonitorDPIs)
			{
				itsInitialDPI = -1.0;		// nothing recorded yet
				itsMaxDPI = 0.0;
				itsActualDPI = 0.0;
			}
		}
	}

	/**
	 * Fills result[0..2] with the initial, largest and actual DPIs, so result needs room for three
	 * values; returns false while monitoring is off or before setDPI has recorded anything.
	 */
	protected boolean getDPIs(double result[])
	{
		boolean ret = false;
		if (itsMonitorDPIs)
		{
			if (itsInitialDPI >= 0.0)
			{
				result[0] = itsInitialDPI;
				result[1] = itsMaxDPI;
				result[2] = itsActualDPI;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Every transform change passes through here. The array is stored as given, not copied, and
	 * values given in units 40 are recomputed because getUserScale depends on it.
	 */
	protected void doSetTransform(double[] aTransform)
	{
		itsTransform = aTransform;
		// values in transform-dependent units must be recalculated
		if (itsImplFontSizeUnits == 40)
		{
			reImplFontSize();				// re-calc the device font
		}
		if (itsImplTextCharSpaceUnits == 40)
		{
			reImplTextCharSpace();			// re-calc the device value
		}
		if (itsImplTextWordSpaceUnits == 40)
		{
			reImplTextWordSpace();			// re-calc the device value
		}
		if (itsImplTextRiseUnits == 40)
		{
			reImplTextRise();				// re-calc the device value
		}
	}

	/**
	 * Turning monitoring on keeps an existing bounds object, so points keep accumulating; turning
	 * it off discards them.
	 */
	protected void setMonitorBounds(boolean setit)
	{
		if (setit)
		{
			if (itsBounds == null)
			{
				itsBounds = new FISTbounds();
			}
		}
		else
		{
			if (itsBounds != null)
			{
				itsBounds = null;
			}
		}
	}

	/**
	 * Returns false when bounds are not monitored; otherwise whatever FISTbounds.getBounds reports
	 * into result.
	 */
	protected boolean getBounds(int[] result)
	{
		if (itsBounds != null)
		{
			return itsBounds.getBounds(result);
		}
		return false;
	}

	/**
	 * Turning tracking on keeps an existing object; turning it off discards the bounds collected
	 * so far.
	 */
	protected void setMonitorVisibleFontsText(boolean setit)
	{
		if (setit)
		{
			if (itsVisibleFontsTextBounds == null)
			{
				itsVisibleFontsTextBounds = new FISTbounds();
			}
		}
		else
		{
			if (itsVisibleFontsTextBounds != null)
			{
				itsVisibleFontsTextBounds = null;
			}
		}
	}

	/**
	 * True only while tracking is on and some text drawn with an actual font is still recorded.
	 */
	protected boolean getVisibleFontsText()
	{
		if (itsVisibleFontsTextBounds != null)
		{
			return itsVisibleFontsTextBounds.hasBounds();
		}
		return false;
	}

	// returns { width, height, x offset, y offset } of the rotated area, or null if empty
	protected int[] calcRotVars(int x, int y, int x0, int y0, boolean vflip, double rotation)
    {
		// results stays null unless the computed width and height are both positive.
		int[] results = null;
		int rx, ry;
		int rwidth, rheight;
		// The right-angle cases swap width and height for 90 and 270 and place the result with
		// integer offsets built from x0 and y0, without trigonometry.
		if (rotation == 0.0)
		{
			rwidth = x;
			rheight = y;
			rx = 0;
			if (vflip)
			{
				ry = -rheight + (2 * y0);
			}
			else
			{
				ry = 0;
			}
		}
		else if (rotation == 90)
		{
			rwidth = y;
			rheight = x;
			if (vflip)
			{
				rx = x0 - y0;
			}
			else
			{
				rx = -rwidth + x0 + y0;
			}
			ry = -x0 + y0;
		}
		else if (rotation == 180)
		{
			rwidth = x;
			rheight = y;
			rx = -rwidth + (2 * x0);
			if (vflip)
			{
				ry = 0;
			}
			else
			{
				ry = -rheight + (2 * y0);
			}
		}
		else if (rotation == 270)
		{
			rwidth = y;
			rheight = x;
			if (vflip)
			{
				rx = -rwidth + x0 + y0;
			}
			else
			{
				rx = x0 - y0;
			}
			ry = -rheight + x0 + y0;
		}
		else
		{
			// The general case takes the bounding box of the rotated rectangle; a 100 x 50 area at
			// 45 degrees gives 100*0.707 + 50*0.707 = 106.07, ceiled to 107 for both sides.
			double angle = (rotation * Math.PI) / 180.0;
		    double mcos = Math.abs(Math.cos(angle));
		    double msin = Math.abs(Math.sin(angle));
			rwidth = (int) Math.ceil((x * mcos) + (y * msin));
			rheight = (int) Math.ceil((x * msin) + (y * mcos));
	        double mmcos = Math.cos(-angle);
	       	double mmsin = Math.sin(-angle);
	        // xx0 and yy0 are x0,y0 relative to the source centre; rotating them by the negative
	        // angle gives where that point lands relative to the centre.
	        double xx0 = x0 - (x / 2.0);
	       	double yy0 = y0 - (y / 2.0);
			double xx, yy;			// destination image x & y for src x0,y0 @ (0,0)
			if (vflip)
			{
				yy = -yy0;
			}
			else
			{
				yy = yy0;
			}
			xx = (xx0 * mmcos) + (yy * mmsin);
			yy = (-xx0 * mmsin) + (yy * mmcos);
			// The offset combines the centring shift between the source and the larger box with
			// the movement of the point during rotation, rounded with d2i.
			rx = d2i(((x - rwidth) / 2.0) + xx0 - xx);
			ry = d2i(((y - rheight) / 2.0) + yy0 - yy);
		}
		// A zero or negative size, such as an empty source, returns null so callers can skip the
		// work.
		if (rwidth > 0 && rheight > 0)
		{
			results = new int[4];
			results[0] = rwidth;
			results[1] = rheight;
			results[2] = rx;
			results[3] = ry;
		}
		return results;
	}


//-----------------------------------------------------------------
//	PATHS (SUBPATHS)
//-----------------------------------------------------------------

	protected void pathAddXY(int x, int xfract, int y, int yfract)
    {
		// The first point allocates room for itsSubPathBase points, 20 ints with the default of
		// 10.
		if (itsSubPath == null)
		{
			itsSubPath = new int[2 * itsSubPathBase];
			itsSubPathFracts = new int[2 * itsSubPathBase];
			itsSubPathSize = 0;
		}
		else if ((2 * itsSubPathSize) >= itsSubPath.length)
		{
			// When full the arrays grow by itsSubPathIncr points; with the defaults the eleventh
			// point grows them from 20 to 40 ints, copying the old content.
			int[] newpath = new int[2 * (itsSubPathSize + itsSubPathIncr)];
			int[] newfracts = new int[2 * (itsSubPathSize + itsSubPathIncr)];
			System.arraycopy(itsSubPath, 0, newpath, 0, itsSubPath.length);
			System.arraycopy(itsSubPathFracts, 0, newfracts, 0, itsSubPathFracts.length);
			itsSubPath = newpath;
			itsSubPathFracts = newfracts;
		}
		// Point n uses ints 2n and 2n+1 in both arrays, so the fraction array stays aligned with
		// the coordinates.
		itsSubPath[2 * itsSubPathSize] = x;
		itsSubPathFracts[2 * itsSubPathSize] = xfract;
		itsSubPath[2 * itsSubPathSize + 1] = y;
		itsSubPathFracts[2 * itsSubPathSize + 1] = yfract;
		itsSubPathSize++;
	}

	protected void pathCloseSub()
    {
		// Appends a copy of the first point so the sub-path ends where it started; an empty or
		// never-allocated sub-path is left alone.
		if (itsSubPath != null)
		{
			if (itsSubPathSize > 0)
			{
				pathAddXY(itsSubPath[0], itsSubPathFracts[0], itsSubPath[1], itsSubPathFracts[1]);
			}
		}
	}

	protected void pathDumpSub()
    {
		// Only the count is reset; the arrays are kept and reused by the next sub-path.
		itsSubPathSize = 0;
	}

	protected void pathFinishSub()
    // adds the current subpath to the path (points, then fractions) and dumps it
    {
		if (itsSubPath != null)
		{
			if (itsSubPathSize > 0)
			{
				// Trimmed copies are stored so that reusing the working buffer cannot change
				// finished sub-paths. A sub-path of a single point is stored too.
				int[] newpath = new int[2 * itsSubPathSize];
				int[] newfracts = new int[2 * itsSubPathSize];
				System.arraycopy(itsSubPath, 0, newpath, 0, (2 * itsSubPathSize));
				System.arraycopy(itsSubPathFracts, 0, newfracts, 0, (2 * itsSubPathSize));
				if (itsPath == null)
				{
					itsPath = new Vector();
				}
				itsPath.addElement(newpath);
				itsPath.addElement(newfracts);
				// Empties the working buffer so the next pathDownAdd starts a new sub-path.
				pathDumpSub();
			}
		}
	}

	protected int pathGetNumSubs()
	{
		if (itsPath != null)
		{
			// Two Vector entries per sub-path, so the count is half the size.
			return itsPath.size() / 2;
		}
		return 0;
	}

	protected int[] pathGetSub(int index)
	{
		if (itsPath != null)
		{
			// index must be below pathGetNumSubs, otherwise Vector.elementAt throws.
			return (int[]) itsPath.elementAt(2 * index);
		}
		return null;
	}

	protected int[] pathGetSubFracts(int index)
	{
		if (itsPath != null)
		{
			return (int[]) itsPath.elementAt((2 * index) + 1);
		}
		return null;
	}

	protected void pathDumpCurrent()
	{
		// Drops both the sub-path under construction and every finished sub-path, leaving
		// pathGetNumSubs at 0.
		pathDumpSub();
		if (itsPath == null)
		{
			return;
		}
		itsPath.removeAllElements();
		itsPath = null;
	}


//-----------------------------------------------------------------
//  LAYER / REGION STUFF
//-----------------------------------------------------------------

	protected boolean layerActivate(Object aLayer)
	{
		// Layers are reference counted: the first activation of an object adds it and returns
		// true, later ones only raise its count and return false. Activating A twice gives a count
		// of 2 and returns true, then false.
		boolean ret = false;
		int[] layerRef = null;
		if (itsActiveLayers == null)
		{
			itsActiveLayers = new Hashtable();
			itsActiveLayersV = new Vector();
		}
		else
		{
			// Hashtable rejects null keys, so callers must pass a non-null layer; incLayer checks
			// this.
			layerRef = (int[]) itsActiveLayers.get(aLayer);
		}
		if (layerRef == null)
		{
			layerRef = new int[1];
			layerRef[0] = 1;
			itsActiveLayers.put(aLayer, layerRef);
			itsActiveLayersV.addElement(aLayer);
			ret = true;
		}
		else
		{
			layerRef[0] += 1;
		}
		return ret;
	}

	protected boolean layerDeactivate(Object aLayer)
	{
		// Lowers the count and removes the layer when it reaches zero, returning true only then;
		// unknown layers return false. Deactivating A from a count of 2 returns false, then true.
		boolean ret = false;
		int[] layerRef = null;
		if (itsActiveLayers != null)
		{
			layerRef = (int[]) itsActiveLayers.get(aLayer);
		}
		if (layerRef != null)
		{
			layerRef[0] -= 1;
			if (layerRef[0] <= 0)
			{
				itsActiveLayers.remove(aLayer);
				itsActiveLayersV.removeElement(aLayer);
				ret = true;
			}
		}
		return ret;
	}

	protected Object[] getActiveLayers()
	{
		// Returns a snapshot array in activation order, or null when no layer is active, so
		// callers can change layers while holding it.
		int alsize;
		if (itsActiveLayersV != null)
		{
			alsize = itsActiveLayersV.size();
			if (alsize > 0)
			{
				Object[] results = new Object[alsize];
				itsActiveLayersV.copyInto(results);
				return results;
			}
		}
		return null;
	}



    //
    // Filters
    //
  
    private void filtersChanged()
        {
        // The effective output switches are recomputed, and pen and brush colour changes are
        // reported because getOutputPenColor and getOutputBrushColor run through the filters.
        setDoOutput(itsGlobalDoOutput);
        outputPropChanged(11);
        outputPropChanged(31);
        }

    protected void filterSet(FISTgraphicFilter itsFilter)
        {
        // The parameter has the field's name, so this. is what reaches the field; only a different
        // filter object triggers a refresh.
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
        // Reached only when setOutputMoveTos(true) is in effect, so subclasses that enable it must
        // override this.
        errorMsg("SERIOUS ERROR: BFG-OMT");
        }
  
    protected void outputLine(int fromX, int fromY, int toX, int toY)
        {
        // Called by implMoveTo and implLine only for thin lines that are not dashed and either
        // unclipped or inside a rectangular clip.
        errorMsg("SERIOUS ERROR: BFG-OL");
        }

    protected void outputFillPoly(int[] polyData)
        {
        // Receives interleaved integer x,y vertices from implFillPoly.
        errorMsg("SERIOUS ERROR: BFG-OFP");
        }

    protected void outputFillMultiPoly(int[][] polyData)
        {
        // Receives one vertex array per sub-path from implFillMultiPoly.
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
        // False here makes implFont take its substitution route, ending in outputFontFace,
        // outputFontStyle and outputFontSize.
        return false;
        }
        
    protected void outputFont(FISTfont font)
        {
        }

    protected boolean outputGetTextDimensions(String text, FISTcharEncoding encoding, double[] tDim)
        {
        // Overrides must fill tDim with width, height and ascent; implText treats a negative
        // height as flipped text and a positive ascent as an upward shift of the text box.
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
        // Integer part of the device position; getOutputXfract gives the 2^-30 fraction.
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
        
    protected int getOutputPenColor(int returnFormat)
        {
        // With a global filter the local filter, if any, converts within the pen's own format
        // first and the global filter converts to the requested format, so the global filter sees
        // the result of the local one.
        if (itsGlobalFilter != null)
            {
            int c = itsPenColorValue;
            if (itsFilter != null)
                c = itsFilter.filterPenColor(itsPenColorFormat, c, itsPenColorFormat);
            return itsGlobalFilter.filterPenColor(itsPenColorFormat, c, returnFormat);
            }
        if (itsFilter != null)
            return itsFilter.filterPenColor(itsPenColorFormat, itsPenColorValue, returnFormat);
        // Without filters the colour is converted directly to the requested format.
        return FISTimagingUtils.convertColor(itsPenColorFormat, itsPenColorValue, returnFormat);
        }
    
    protected FISTgraphic getOutputPenImage()
        {
        return itsPenImage;
        }
        
    // Rescales a value given at dpi (or at the set DPI) to the global DPI, if one is set.
    private double retOutD(double doub, double dpi)
      {
      // Rescales a device value to the global DPI; example: a pen width of 2 at a pen DPI of 72
      // with a global DPI of 144 gives 4. With no global DPI the value is returned unchanged.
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
      // -1 makes the set DPI the source, as for the text spacing values.
      return retOutD(doub, -1.0);
      }
        
    protected double getOutputPenImageScale()
        {
        // The pen image scale and width scale from the pen DPI, so the set DPI is used only when
        // no pen DPI is set.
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
    
    protected double getOutputBrushImageScale()
        {
        // Unlike the pen image, the brush image scale always takes the set DPI as its source.
        return retOutD(itsBrushImageScale, itsSetDPI);
        }
 
    protected FISTpixelFunc getOutputBrushPixelFunc(int returnFormat)
        {
        // A new converter is made on every call whose format differs from the stored one; with
        // matching formats the stored function is returned itself.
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

    protected boolean textFontSizeIsUser()
        {
        // Units 40 marks a value given in user units, which the transform scales.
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
    
    protected String adjust(String s, FISTcharEncoding curEnc, FISTcharEncoding newEnc)
        {
        // Re-encodes text from one encoding to another; a null string is returned as it is.
        if (s == null)
            return s;
            
        boolean dbl = false;
        if (newEnc != null)
            dbl = newEnc.doubleByte();
        // Same encoding with single-byte text needs no work and returns the original string.
        if (curEnc == newEnc && !dbl)
            return s;
            
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length())
            {
            // For a double-byte target, pairs of chars combine into one code with the first char
            // as the high byte, so 0x12 then 0x34 gives 0x1234; an odd trailing char is taken
            // alone.
            int c = s.charAt(i++);
            if (dbl)
                {
                if (i < s.length())
                    c = (c << 8) | s.charAt(i++);
                }
            // Different encodings go through Unicode: the current encoding maps to Unicode and the
            // new one maps back, with a null side skipping its step.
            if (curEnc != newEnc)
                {
                if (curEnc != null)
                    c = curEnc.getUnicode(c);
                if (newEnc != null)
                    c = newEnc.getCharacter(c);
                }
            // Codes mapped to zero or below are dropped, so the result can be shorter than the
            // input.
            if (c > 0)
                sb.append((char)c);
            }
        return new String(sb);
        }
        
    protected boolean isSpace(int c, FISTcharEncoding charEnc)
        {
        // Maps the code to Unicode first when an encoding is given; only U+0020 counts as a space.
        if (charEnc != null)
            c = charEnc.getUnicode(c);
        if (c == ' ')
            return true;
        else
            return false;
        }
    
    protected PolyFISTregion newOutputPolyRegion()
        {
        // A new polygon region is built from the current clip; an empty clip yields null so
        // callers keep the empty clip instead of replacing it.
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

    protected SubFISTgraphicDest newSub(int type)
        {
        // The sub-destination gets this object, the device DPI and the current clip, so what it
        // fills is clipped like direct output.
        SubFISTgraphicDest sub = new SubFISTgraphicDest(this, itsOutputDPI);
        if (itsOutputClip != null)
            sub.doSetOutputClip(itsOutputClip);
        switch (type)
            {
        // Type 1 copies the pen colour, pattern and opacity into the sub's brush, which is how
        // thick and dashed lines drawn as fills take the pen's look; type 2 copies the brush, and
        // other values keep the sub's defaults.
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
        // Dash lengths and phase scale from the pen DPI to the global DPI like the pen width, so
        // dashes keep their size relative to the line.
        return retOutD(itsLineDashPhase, itsPenDPI);
        }
        
    private double dash_array(int index)
        {
        return retOutD(itsLineDashArray[index], itsPenDPI);
        }
            
            private void startDasher()
                {
                // A null or single-entry array turns dashing off.
                if (itsLineDashArray == null || itsLineDashArray.length == 1)
                    itsLineDasherIndex = -1;
                else
                    {
                    // Walks the phase through the array to find the starting entry; with {6,3} and
                    // phase 7, 7 >= 6 leaves 1 at index 1, and 1 < 3 stops, so drawing starts in
                    // the gap with 2 units left.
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
                    // True while a dash pattern is active, which routes lines to the dashed
                    // drawing code.
                    return itsLineDasherIndex >= 0;
                    }
                    
                private boolean dasherOn()
                    {
                    // Even entries are drawn dashes and odd ones gaps.
                    return (itsLineDasherIndex & 1) == 0;
                    }
                    
                private double dasherLength()
                    {
                    // Distance left in the current entry.
                    return dash_array(itsLineDasherIndex) - itsLineDasherDelta;
                    }
                    
                /**
                 * Consumes a distance, moving through as many entries as it covers and wrapping at
                 * the end; with {6,3}, index 0 and delta 4, consuming 7 gives delta 11, then 5 at
                 * index 1, then 2 at index 0.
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
                 * Used when a piece ends exactly at an entry boundary: moves to the next entry,
                 * wrapping, with nothing consumed.
                 */
                private void nextDasher()
                    {
                    if (++itsLineDasherIndex >= itsLineDashArray.length)
                        itsLineDasherIndex = 0;
                    itsLineDasherDelta = 0.0;
                    }
                    
                /**
                 * Draws one segment as a filled two-point path on a pen-coloured sub-destination;
                 * the ref/deref pair brackets this method's use of it.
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
                    
                private void drawDashedLine(double bx, double by, double ex, double ey)
                    {
                    // If the whole segment fits in what is left of the current entry it is drawn
                    // or skipped in one piece and the distance consumed.
                    double dist = Math.sqrt((ex - bx) * (ex - bx) + (ey - by) * (ey - by));
                
                    double len = dasherLength();
                    if (dist <= len)
                        {
                        if (dasherOn())
            drawLine(d2i(bx), d2i(by), d2i(ex), d2i(ey));
                        incDasher(dist);
                        }
                    else
                        {
                        // Otherwise the segment is cut at each entry boundary; with {6,3} from
                        // index 0, a segment of length 10 gives 0-6 drawn, 6-9 gap and 9-10 drawn,
                        // leaving index 0 with delta 1.
                        SubFISTgraphicDest mys = newSub(1);
        ref(mys);
                        for (;;)
                            {
                            // The cut point lies len/dist of the way along what remains of the
                            // segment.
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
                            // The piece ended on a boundary, so the next entry starts fresh before
                            // the remainder is measured.
                            nextDasher();
                            bx = inx;
                            by = iny;
                            dist = Math.sqrt((ex - bx) * (ex - bx) + (ey - by) * (ey - by));
                            len = dasherLength();
                            if (dist <= len)
                                break;
                            }
                        // The last piece is shorter than the entry and is drawn only in a dash;
                        // incDasher then carries its length into the next line.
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



    /**
     * Draws a segment of the given width as a filled outline, offsetting both ends by half the
     * width at right angles to the segment, adding caps, a square join with the previous segment,
     * and dash cuts.
     */
    private void drawThickLine(double x, double y, double tx, double ty, double penWidth)
    {
        if (itsOutputClip != null)
        {

            // Box of the segment widened by the pen width on each side, tested against the clip;
            // when rectContainsRect reports false nothing is drawn and the join state is left as
            // it was.
            int x0;
            int x1;
            if (x < tx)
            {
                x0 = d2i(x - penWidth);
                x1 = d2i(tx + penWidth);
            }
            else
            {
                x0 = d2i(tx - penWidth);
                x1 = d2i(x + penWidth);
            }
            int width = x1 - x0 + 1;
            int y0;
            int y1;
            if (y < ty)
            {
                y0 = d2i(y - penWidth);
                y1 = d2i(ty + penWidth);
            }
            else
            {
                y0 = d2i(ty - penWidth);
                y1 = d2i(y + penWidth);
            }
            if (!itsOutputClip.rectContainsRect(x0, y0, width, y1 - y0 + 1))
            {
                return;
            }
        }
        SubFISTgraphicDest dest = newSub(1);
        ref(dest);
        double tmpDouble1;
        double tmpDouble2;
        // tmpDouble1 and tmpDouble2 become the x and y parts of the half-width offset; the angle
        // is measured with y inverted, as atan2(-dy, dx), in degrees.
        double tDx = tx - x;
        double tDy = ty - y;
        double angle;
        if (tDx == 0.0D)
        {
            if (tDy == 0.0D)
            {
                // A zero-length segment has no direction, so the angle is -1 and the offset zero,
                // which also disables the join step.
                angle = -1.0D;
                tmpDouble1 = 0.0D;
            }
            else if (tDy > 0.0D)
            {
                // A vertical segment going down (positive dy) gets angle 270 and an x offset of
                // minus half the width.
                angle = 270.0D;
                tmpDouble1 = -(penWidth / 2.0D);
            }
            else
            {
                angle = 90.0D;
                tmpDouble1 = penWidth / 2.0D;
            }
            tmpDouble2 = 0.0D;
        }
        else if (tDy == 0.0D)
        {
            // A horizontal segment going right gets angle 0 and a y offset of minus half the
            // width; going left, 180 and plus.
            if (tDx > 0.0D)
            {
                angle = 0.0D;
                tmpDouble2 = -(penWidth / 2.0D);
            }
            else
            {
                angle = 180.0D;
                tmpDouble2 = penWidth / 2.0D;
            }
            tmpDouble1 = 0.0D;
        }
        else
        {
            // Brought into [0,360) so it can be compared with itsLineJoinAngle.
            angle = Math.atan2(-tDy, tDx) * 180.0D / 3.141592653589793D;
            if (angle < 0.0D)
            {
                angle += 360.0D;
            }
            int xSign;
            if (tDx >= 0.0D)
            {
                xSign = 1;
            }
            else
            {
                xSign = -1;
            }
            int ySign;
            if (tDy >= 0.0D)
            {
                ySign = 1;
            }
            else
            {
                ySign = -1;
            }
            double slope = tDy / tDx;
            if (slope < 0.0D)
            {
                slope = -slope;
            }
            // The offset has length half the width and lies at right angles to the segment: xDiff
            // = (w/2) / sqrt(1 + slope^2) and yDiff = slope * xDiff.
            double xDiff = penWidth / 2.0D;
            xDiff *= xDiff;
            xDiff /= 1.0D + slope * slope;
            xDiff = Math.sqrt(xDiff);
            double yDiff = slope * xDiff;
            // Example: dx 3, dy 4 and width 10 give slope 4/3, xDiff 3 and yDiff 4; equal signs
            // give an offset of (-4, 3), at right angles to (3,4) with length 5.
            if (xSign == ySign)
            {
                tmpDouble1 = yDiff * -xSign;
                tmpDouble2 = xDiff * ySign;
            }
            else
            {
                tmpDouble1 = yDiff * xSign;
                tmpDouble2 = xDiff * -ySign;
            }
        }
        // Starts a fresh path on the sub at one side of the start point; the outline is then
        // traced round the segment.
        dest.pathUp();

        dest.newPath();
        dest.moveTo(x - tmpDouble1, y - tmpDouble2);
        dest.pathDownAdd();


        if (itsLineCap == 2)
        {
            // A square-capped segment starting where the previous one ended, in a different
            // direction, first gets the previous segment's offset corner so the join leaves no
            // notch.
            if ((x == this.itsLineJoinX) && (y == this.itsLineJoinY) && (angle >= 0.0D) && (itsLineJoinAngle >= 0.0D))
            {
                double angleDiff = angle - itsLineJoinAngle;
                if (angleDiff < 0.0D)
                {
                    angleDiff += 360.0D;
                }
                // Equal or opposite directions need no corner.
                if ((angleDiff != 0.0D) && (angleDiff != 180.0D))
                {
                    int sign;
                    if (angleDiff < 180.0D)
                    {
                        sign = 1;
                    }
                    else
                    {
                        sign = -1;
                    }
                    // For a previous segment at 0 or 180 degrees the side is reversed, matching
                    // the sign convention of the horizontal offsets above.
                    if ((itsLineJoinAngle == 0.0D) || (itsLineJoinAngle == 180.0D))
                    {
                        sign = -sign;
                    }
                    dest.moveTo(x + sign * this.itsLineJoinDX, y + sign * this.itsLineJoinDY);
                }
            }
            dest.moveTo(x + tmpDouble1, y + tmpDouble2);
        }
        else
        {
            // Round ends trace a half circle around the start point from the current outline
            // point.
            dest.arc(x, y, 180.0D);
        }
        boolean fill = true;
        // With dashing the outline is cut into pieces at entry boundaries; each piece is closed
        // and filled only inside a dash, and fill records whether the final piece is drawn.
        if (inDasher())
        {
            double dist = Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
            double len = dasherLength();
            if (dist > len)
                for (;;)
                {
                    // Cut point along the segment; the piece is closed across the line's full
                    // width there.
                    double tx3 = x + (tx - x) * (len / dist);
                    double ty3 = y + (ty - y) * (len / dist);
                    dest.moveTo(tx3 + tmpDouble1, ty3 + tmpDouble2);
                    dest.moveTo(tx3 - tmpDouble1, ty3 - tmpDouble2);
                    dest.moveTo(x - tmpDouble1, y - tmpDouble2);
                    dest.pathUp();
                    if (dasherOn())
                    {
                        dest.fillPath();
                    }
                    dest.newPath();
                    nextDasher();
                    x = tx3;
                    y = ty3;
                    dist = Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
                    len = dasherLength();

                    // A new outline starts on both sides of the cut point for the next piece.
                    dest.pathUp();
                    dest.newPath();
                    dest.moveTo(x - tmpDouble1, y - tmpDouble2);
                    dest.pathDownAdd();

                    dest.moveTo(x + tmpDouble1, y + tmpDouble2);
                    if (dist <= len)
                    {
                        fill = dasherOn();
                        incDasher(dist);
                        break;
                    }
                }
        }

        // Traces to the far end, adds the end cap and returns to the start corner to close the
        // outline.
        dest.moveTo(tx + tmpDouble1, ty + tmpDouble2);
        if (itsLineCap == 2)
        {
            dest.moveTo(tx - tmpDouble1, ty - tmpDouble2);
        }
        else
        {
            dest.arc(tx, ty, 180.0D);
        }
        dest.moveTo(x - tmpDouble1, y - tmpDouble2);

        dest.pathUp();
        if (fill)
        {
            dest.fillPath();
        }
        dest.newPath();

        deref(dest);
        // Remembers the end point, offset and angle so the next segment can add a join.
        this.itsLineJoinX = tx;
        this.itsLineJoinY = ty;
        this.itsLineJoinDX = tmpDouble1;
        this.itsLineJoinDY = tmpDouble2;
        this.itsLineJoinAngle = angle;
    }

    private void doAdd(int x, int y, FISTbounds bounds)
    {
        // An empty clip records nothing; otherwise the point is clamped into the clip rectangle
        // with rectConstrainX/Y, so monitored bounds stay inside the clip.
        if (itsOutputClip != null)
        {
            if (itsOutputClip.isEmpty())
            {
                return;
            }
            x = itsOutputClip.rectConstrainX(x);
            y = itsOutputClip.rectConstrainY(y);
        }
        bounds.add(x, y);
    }

    private void doAdd(FISTbounds bounds)
    {
        // Adds the current integer position.
        doAdd(this.itsX, this.itsY, bounds);
    }

    protected void implMoveTo(int x, int xFract, int y, int yFract)
    {
        // A change of integer position may draw; a move within the same integer position only
        // updates the fractions below.
        if ((x != this.itsX) || (y != this.itsY))
        {
            // Drawing happens only when pens are managed here, the pen is down and output is
            // enabled.
            if ((this.itsManagePens) && (this.itsPenDown) && (this.itsDoOutput))
            {
                boolean doExpensiveOutput = true;
                if (this.itsDrawThickLines)
                {
                    // Thick lines take precedence over every clip and dash test and use the
                    // fractional positions.
                    double penWidth = getOutputPenWidth();
                    if (penWidth > 1.0D)
                    {
                        drawThickLine(this.itsX + this.itsXfract / 1073741824.0D,
                                this.itsY + this.itsYfract / 1073741824.0D,
                                x + xFract / 1073741824.0D,
                                y + yFract / 1073741824.0D, penWidth);
                        doExpensiveOutput = false;
                    }
                }
                if ((doExpensiveOutput) && (this.itsOutputClip != null))
                {
                    // With a clip, a line that rectContainsLine rejects is skipped; one that is
                    // only partly inside the rectangle, or any line under a non-rectangular clip,
                    // goes through the fill-based drawLine or drawDashedLine on a clipped
                    // sub-destination.
                    if (!this.itsOutputClip.rectContainsLine(this.itsX, this.itsY, x, y))
                    {
                        doExpensiveOutput = false;
                    }
                    else if ((!this.itsOutputClip.isRect()) ||
                            (!this.itsOutputClip.rectContainsPoint(this.itsX, this.itsY)) ||
                            (!this.itsOutputClip.rectContainsPoint(x, y)))
                    {
                        if (inDasher())
                        {
                            drawDashedLine(this.itsX + this.itsXfract / 1073741824.0D,
                                    this.itsY + this.itsYfract / 1073741824.0D,
                                    x + xFract / 1073741824.0D,
                                    y + yFract / 1073741824.0D);
                        }
                        else
                        {
                            drawLine(this.itsX, this.itsY, x, y);
                        }
                        doExpensiveOutput = false;
                    }
                }
                // What is left goes to the dasher when dashing, and otherwise straight to
                // outputLine.
                if ((doExpensiveOutput) && (inDasher()))
                {
                    drawDashedLine(this.itsX + this.itsXfract / 1073741824.0D,
                            this.itsY + this.itsYfract / 1073741824.0D,
                            x + xFract / 1073741824.0D,
                            y + yFract / 1073741824.0D);

                    doExpensiveOutput = false;
                }
                if (doExpensiveOutput)
                {
                    outputLine(this.itsX, this.itsY, x, y);
                }
            }
            // The new position is set after drawing, because the drawing code reads the old one.
            this.itsX = x;
            this.itsXfract = xFract;
            this.itsY = y;
            this.itsYfract = yFract;
            if ((this.itsManagePaths) && (this.itsPathDown))
            {
                // Path points use the new position including fractions.
                pathAddXY(this.itsX, this.itsXfract, this.itsY, this.itsYfract);
            }
            if ((this.itsOutputMoveTos) && (this.itsDoOutput))
            {
                outputMoveTo(this.itsX, this.itsY);
            }
            // The point joins the bounds when the pen is down, or when the path is down and paths
            // are not managed here; managed paths are added later by monitorPoints when filled.
            if ((this.itsBounds == null) || ((!this.itsPenDown) && ((!this.itsPathDown) || (this.itsManagePaths))))
            {
                return;
            }
            doAdd(this.itsBounds);
            return;
        }
        // Same integer position: only the fractions change and nothing is drawn, but an active
        // managed path still gets the point.
        this.itsXfract = xFract;
        this.itsYfract = yFract;
        if ((this.itsManagePaths) && (this.itsPathDown))
        {
            pathAddXY(this.itsX, this.itsXfract, this.itsY, this.itsYfract);
        }
    }

    protected void implIncludePos()
    {
        if (this.itsBounds != null)
        {
            doAdd(this.itsBounds);
        }
    }

    protected void implPenDown()
    {
        // Putting the pen down counts the current point in the bounds even if no line follows.
        if (this.itsBounds != null)
        {
            doAdd(this.itsBounds);
        }
    }

    protected void implPenUp()
    {
        // Lifting the pen ends the chain of thick-line joins.
        this.itsLineJoinAngle = -1.0D;
    }

    protected void implLine(int x1, int xFract1, int y1, int yFract1, int x2, int xFract2, int y2, int yFract2)
    {
        // Both end points join the bounds whether or not anything is drawn.
        if (this.itsBounds != null)
        {
            doAdd(x1, y1, this.itsBounds);
            doAdd(x2, y2, this.itsBounds);
        }
        if (this.itsDoOutput)
        {
            // Same decision order as implMoveTo: thick outline, clip rejection, fill-based drawing
            // for partial or non-rectangular clips, dashing, then outputLine.
            boolean doExpensiveOutput = true;
            if (this.itsDrawThickLines)
            {
                double penWidth = getOutputPenWidth();
                if (penWidth > 1.0D)
                {
                    drawThickLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                            x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D, penWidth);


                    doExpensiveOutput = false;
                }
            }
            if ((doExpensiveOutput) && (this.itsOutputClip != null))
            {
                if (!this.itsOutputClip.rectContainsLine(x1, y1, x2, y2))
                {
                    doExpensiveOutput = false;
                }
                else if ((!this.itsOutputClip.isRect()) ||
                        (!this.itsOutputClip.rectContainsPoint(x1, y1)) ||
                        (!this.itsOutputClip.rectContainsPoint(x2, y2)))
                {
                    if (inDasher())
                    {
                        drawDashedLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                                x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D);

                    }
                    else
                    {
                        drawLine(x1, y1, x2, y2);
                    }
                    doExpensiveOutput = false;
                }
            }
            if ((doExpensiveOutput) && (inDasher()))
            {
                drawDashedLine(x1 + xFract1 / 1073741824.0D, y1 + yFract1 / 1073741824.0D,
                        x2 + xFract2 / 1073741824.0D, y2 + yFract2 / 1073741824.0D);

                doExpensiveOutput = false;
            }
            if (doExpensiveOutput)
            {
                outputLine(x1, y1, x2, y2);
            }
        }
    }


    /**
     * Converts Q24 fixed point (value * 2^24) to an integer plus a 2^-30 fraction and moves there.
     * Rounding is to the nearest integer with halves away from zero: 1.5 becomes 2 and -1.5
     * becomes -2.
     */
    private void implMoveToQ24(long x, long y)
    {
        int ix;
        if (x < 0L)
        {
            ix = (int) (x + 8388607L >> 24);
        }
        else
        {
            ix = (int) (x + 8388608L >> 24);
        }
        // The remainder in 2^-24 units is shifted left by 6 into 2^-30 units; for 1.5 it is -0.5 *
        // 2^24, giving -2^29.
        int xf = (int) (x - ((long) ix << 24)) << 6;
        int iy;
        if (y < 0L)
        {
            iy = (int) (y + 8388607L >> 24);
        }
        else
        {
            iy = (int) (y + 8388608L >> 24);
        }
        int yf = (int) (y - ((long) iy << 24)) << 6;
        implMoveTo(ix, xf, iy, yf);
    }

    /**
     * Draws a cubic Bezier by recursive halving, moving to each midpoint once a half's end points
     * lie within half a device unit, so the pen or path sees a chain of short moves.
     */
    private void implPBSplitCurveQ24(long tx0, long ty0, long tx1, long ty1, long tx2, long ty2, long tx3, long ty3)
    {
        if (this.itsOutputClip != null)
        {
            // If rectContainsPoint rejects each of the four control points and rectContainsRect
            // rejects their bounding box, the curve is replaced by moves to the control points,
            // which ends at the correct point with far less work.
            boolean doCheaperOutput = false;
            int tmpX = q24i(tx0);
            int xMin = tmpX;
            int xMax = tmpX;
            int tmpY = q24i(ty0);
            int yMin = tmpY;
            int yMax = tmpY;
            if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
            {
                tmpX = q24i(tx1);
                tmpY = q24i(ty1);
                if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                {
                    if (tmpX < xMin)
                    {
                        xMin = tmpX;
                    }
                    else if (tmpX > xMax)
                    {
                        xMax = tmpX;
                    }
                    if (tmpY < yMin)
                    {
                        yMin = tmpY;
                    }
                    else if (tmpY > yMax)
                    {
                        yMax = tmpY;
                    }
                    tmpX = q24i(tx2);
                    tmpY = q24i(ty2);
                    if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                    {
                        if (tmpX < xMin)
                        {
                            xMin = tmpX;
                        }
                        else if (tmpX > xMax)
                        {
                            xMax = tmpX;
                        }
                        if (tmpY < yMin)
                        {
                            yMin = tmpY;
                        }
                        else if (tmpY > yMax)
                        {
                            yMax = tmpY;
                        }
                        tmpX = q24i(tx3);
                        tmpY = q24i(ty3);
                        if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                        {
                            if (tmpX < xMin)
                            {
                                xMin = tmpX;
                            }
                            else if (tmpX > xMax)
                            {
                                xMax = tmpX;
                            }
                            if (tmpY < yMin)
                            {
                                yMin = tmpY;
                            }
                            else if (tmpY > yMax)
                            {
                                yMax = tmpY;
                            }
                            doCheaperOutput = !this.itsOutputClip.rectContainsRect(xMin,
                                    yMin, xMax - xMin + 1, yMax - yMin + 1);
                        }
                    }
                }
            }
            if (doCheaperOutput)
            {
                implMoveToQ24(tx1, ty1);

                implMoveToQ24(tx2, ty2);

                implMoveToQ24(tx3, ty3);
                return;
            }
        }
        // Point at t = 1/2: (P0 + 3P1 + 3P2 + P3) / 8, with +4 rounding; x values 0, 0, 8, 8 give
        // (0 + 0 + 24 + 8) / 8 = 4.
        long xm = (tx0 + (tx1 + tx2) * 3L + tx3 + 4L) >> 3;
        long ym = (ty0 + (ty1 + ty2) * 3L + ty3 + 4L) >> 3;
        long dx;
        if (xm > tx0)
        {
            dx = xm - tx0;
        }
        else
        {
            dx = tx0 - xm;
        }
        long dy;
        if (ym > ty0)
        {
            dy = ym - ty0;
        }
        else
        {
            dy = ty0 - ym;
        }
        // 8388608 is 2^23, half a device unit in Q24, so halves shorter than that in both axes are
        // drawn as a single move.
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(xm, ym);
        }
        else
        {
            // Left half of the curve: P0, (P0+P1)/2, (P0+2P1+P2)/4 and the midpoint.
            implPBSplitCurveQ24(tx0, ty0, tx0 + tx1 + 1L >> 1, ty0 + ty1 + 1L >> 1,
                    tx0 + (tx1 << 1) + tx2 + 2L >> 2, ty0 + (ty1 << 1) + ty2 + 2L >> 2, xm, ym);
        }
        // The right half is tested the same way, against the end point.
        if (tx3 > xm)
        {
            dx = tx3 - xm;
        }
        else
        {
            dx = xm - tx3;
        }
        if (ty3 > ym)
        {
            dy = ty3 - ym;
        }
        else
        {
            dy = ym - ty3;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(tx3, ty3);
        }
        else
        {
            // Right half: the midpoint, (P1+2P2+P3)/4, (P2+P3)/2 and P3.
            implPBSplitCurveQ24(xm, ym, tx1 + (tx2 << 1) + tx3 + 2L >> 2,
                    ty1 + (ty2 << 1) + ty3 + 2L >> 2, tx2 + tx3 + 1L >> 1,
                    ty2 + ty3 + 1L >> 1, tx3, ty3);
        }
    }

    protected void implPolyBezierQ24(long[] xy)
    {
        // The array holds the start point followed by three points per segment; each segment takes
        // eight values from i and shares its end with the next, so 8 values give one segment, 14
        // give two, and a trailing partial group is ignored. The start point is not moved to here,
        // so callers position there first.
        for (int i = 0; i + 8 <= xy.length; i += 6)
        {
            implPBSplitCurveQ24(xy[i], xy[(i + 1)], xy[(i + 2)], xy[(i + 3)], xy[(i + 4)], xy[(i + 5)], xy[(i + 6)], xy[(i + 7)]);
        }
    }

    /**
     * Quadratic counterpart of implPBSplitCurveQ24 with the same clip shortcut and half-unit
     * stopping rule.
     */
    private void implBsSplitCurveQ24(long tx0, long ty0, long tx1, long ty1, long tx2, long ty2)
    {
        if (this.itsOutputClip != null)
        {
            boolean doMoveTo = false;
            int tmpX = q24i(tx0);
            int xMin = tmpX;
            int xMax = tmpX;
            int tmpY = q24i(ty0);
            int yMin = tmpY;
            int yMax = tmpY;
            if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
            {
                tmpX = q24i(tx1);
                tmpY = q24i(ty1);
                if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                {
                    if (tmpX < xMin)
                    {
                        xMin = tmpX;
                    }
                    else if (tmpX > xMax)
                    {
                        xMax = tmpX;
                    }
                    if (tmpY < yMin)
                    {
                        yMin = tmpY;
                    }
                    else if (tmpY > yMax)
                    {
                        yMax = tmpY;
                    }
                    tmpX = q24i(tx2);
                    tmpY = q24i(ty2);
                    if (!this.itsOutputClip.rectContainsPoint(tmpX, tmpY))
                    {
                        if (tmpX < xMin)
                        {
                            xMin = tmpX;
                        }
                        else if (tmpX > xMax)
                        {
                            xMax = tmpX;
                        }
                        if (tmpY < yMin)
                        {
                            yMin = tmpY;
                        }
                        else if (tmpY > yMax)
                        {
                            yMax = tmpY;
                        }
                        doMoveTo = !this.itsOutputClip.rectContainsRect(xMin,
                                yMin, xMax - xMin + 1, yMax - yMin + 1);
                    }
                }
            }
            if (doMoveTo)
            {
                implMoveToQ24(tx1, ty1);

                implMoveToQ24(tx2, ty2);
                return;
            }
        }
        // Point at t = 1/2 of a quadratic: (P0 + 2P1 + P2) / 4, rounded.
        long xm = (tx0 + (tx1 << 1) + tx2 + 2L) >> 2;
        long ym = (ty0 + (ty1 << 1) + ty2 + 2L) >> 2;
        long dx;
        if (xm > tx0)
        {
            dx = xm - tx0;
        }
        else
        {
            dx = tx0 - xm;
        }
        long dy;
        if (ym > ty0)
        {
            dy = ym - ty0;
        }
        else
        {
            dy = ty0 - ym;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(xm, ym);
        }
        else
        {
            // Left half: P0, (P0+P1)/2 and the midpoint; the right half below mirrors it.
            implBsSplitCurveQ24(tx0, ty0, tx0 + tx1 + 1L >> 1, ty0 + ty1 + 1L >> 1, xm, ym);
        }
        if (tx2 > xm)
        {
            dx = tx2 - xm;
        }
        else
        {
            dx = xm - tx2;
        }
        if (ty2 > ym)
        {
            dy = ty2 - ym;
        }
        else
        {
            dy = ym - ty2;
        }
        if ((dx < 8388608L) && (dy < 8388608L))
        {
            implMoveToQ24(tx2, ty2);
        }
        else
        {
            implBsSplitCurveQ24(xm, ym, tx1 + tx2 + 1L >> 1,
                    ty1 + ty2 + 1L >> 1, tx2, ty2);
        }
    }

    protected void implBsplineQ24(long[] xy)
    {
        // Draws a quadratic B-spline: the array holds the start point and then the control points.
        long px = xy[0];
        long py = xy[1];
        for (int i = 2; i < xy.length - 2; i += 2)
        {
            long x1 = xy[i];
            long y1 = xy[(i + 1)];
            long x2 = xy[(i + 2)];
            long y2 = xy[(i + 3)];
            // Every segment but the last ends at the midpoint of two neighbouring controls; with
            // start P0 and controls C1, C2, C3 the segments are (P0, C1, mid(C1,C2)) and
            // (mid(C1,C2), C2, C3).
            if (i < xy.length - 4)
            {
                x2 = (x1 + x2) / 2L;
                y2 = (y1 + y2) / 2L;
            }
            implBsSplitCurveQ24(px, py, x1, y1, x2, y2);
            px = x2;
            py = y2;
        }
    }

    /**
     * Adds each x,y pair to the monitored bounds; a trailing odd value is ignored.
     */
    private void monitorPoints(int[] pts)
    {
        for (int i = 0; i < pts.length - 1; i += 2)
        {
            doAdd(pts[i], pts[(i + 1)], this.itsBounds);
        }
    }

    protected void implFillPoly(int[] pts)
    {
        // An empty array is ignored entirely, including bounds.
        if (pts.length <= 0)
        {
            return;
        }
        if (this.itsDoOutput)
        {
            boolean doOutput = true;
            // A polygon that rectContainsPoly rejects is not output, but its vertices still join
            // the bounds.
            if ((this.itsOutputClip != null) && (!this.itsOutputClip.rectContainsPoly(pts)))
            {
                doOutput = false;
            }
            if (doOutput)
            {
                outputFillPoly(pts);
            }
        }
        if (this.itsBounds != null)
        {
            monitorPoints(pts);
        }
    }

    protected void implFillMultiPoly(int[][] pts)
    {
        // The whole set is output when at least one polygon passes the clip test.
        if (this.itsDoOutput)
        {
            boolean doOutput = true;
            if (this.itsOutputClip != null)
            {
                doOutput = false;
                for (int i = 0; i < pts.length; i++)
                {
                    if (this.itsOutputClip.rectContainsPoly(pts[i]))
                    {
                        doOutput = true;
                        break;
                    }
                }
            }
            if (doOutput)
            {
                outputFillMultiPoly(pts);
            }
        }
        if (this.itsBounds != null)
        {
            for (int i = 0; i < pts.length; i++)
            {
                monitorPoints(pts[i]);
            }
        }
    }



  protected void implFillRegion(FISTregion region,
                                double xloc, double yloc, double width,
                                boolean fillNotClip, double opacity) {
    int tx, ty, trad;
    // floor rather than a cast keeps negative positions consistent: xloc -0.25 gives -1, and the
    // masked fraction (int)(65536 * -0.25) & 0xffff is 49152, which is 0.75 above -1.
    tx = (int)Math.floor(xloc);
    ty = (int)Math.floor(yloc);
    // Width becomes 16.16 fixed point, so 1.5 gives 98304; the fractional parts of xloc and yloc
    // are masked to their low 16 bits and passed beside the floored integer coordinates.
    trad = (int)(width * 65536.);
    // fractional parts passed as 16-bit fixed point
    outputFillRegion(region, tx, (int)(65536. * xloc) & 0xffff, ty, (int)(65536. * yloc) & 0xffff,
                             trad, fillNotClip, opacity);
  }


  protected void implFontFace(String s) {
    // Setting a face by name drops the current actual font, so line metrics come from the output
    // hooks again and text is no longer treated as font text.
    outputFontFace(s);
    itsDidFontFace = true;
    itsImplFont = null;
  }

    protected void implFontStyle(int style) {
        outputFontStyle(style);
        itsDidFontStyle = true;
    }

  /**
   * Factor passed to output with a font size. Units 40 get no DPI scaling; 51 and 53 first
   * multiply by 72 and 96 over the set DPI; then every unit but 40 multiplies by global output DPI
   * over set DPI. Example: set 72, global output 144, units 1 gives 2.0; units 53 gives 96/72 * 2,
   * about 2.667.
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
    // The request is recorded so reImplFontSize can repeat it after a DPI or transform change.
    itsImplFontSizeUnits = units;
    itsImplFontSizeSize = size;
    outputFontSize(units,size, getFontSizeScale(units));
    itsDidFontSize = true;
  }

  protected void reImplFontSize() {
    // Does nothing when no size is recorded, for instance after a whole font was set.
    if (itsImplFontSizeUnits >= 0)
      implFontSize(itsImplFontSizeUnits,itsImplFontSizeSize);
  }

  protected void implFontSpec(FISTfontSpec fontSpec) {
    outputFontSpec(fontSpec);
  }


    protected void implFont(FISTfont font) {
        // A font whose resources are there and which the subclass accepts is output as is; its
        // size comes with it, so the size record is cleared.
        if (font.resourcesAreAvailable() && canOutputFont(font)) {
            itsImplFontSizeUnits = -1;
            outputFont(font);
            itsDidFontFace = true;
            itsDidFontStyle = true;
            itsDidFontSize = true;
        } else {
            // Otherwise a substitute is used: style defaults to 0, and size to 12 in units 1 when
            // the font gives none.
            boolean usedSubstFont = false;
            int substFontStyle = font.getSubstFontStyle();
            if (substFontStyle < 0)
                substFontStyle = 0;
            int substFontSizeUnits = font.getSubstFontSizeUnits();
            double substFontSizeValue;
            if (substFontSizeUnits >= 0)
                substFontSizeValue = font.getSubstFontSizeValue();
            else {
                substFontSizeUnits = 1;
                substFontSizeValue = 12.;
            }
            FISTfontFamily substFontFamily = font.getSubstFontFamily();
            if (substFontFamily != null) {
                // The family context gets the device DPI, else the set DPI, else 96.
                double dpi = itsOutputDPI;
                if (dpi <= 0.0)
                    dpi = itsSetDPI;
                    // Both DPI tests run one after the other, so 96 is used only when both DPIs
                    // are zero or below.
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

            // Without a family font, face, style and size are set one by one, with Helvetica as
            // the face when none is given.
            if (!usedSubstFont) {
                String substFontFace = font.getSubstFontFace();
                if (substFontFace == null)
                    substFontFace = "Helvetica";
                implFontFace(substFontFace);
                implFontStyle(substFontStyle);
                implFontSize(substFontSizeUnits, substFontSizeValue);
            }

            // The font's internal spec is passed on even when a substitute was used.
            FISTfontSpec fontSpec = font.getInternalSpec();
            if (fontSpec != null)
                implFontSpec(fontSpec);
        }

        // The requested font becomes current in every case, so ascent and line height come from
        // its spec and character sets.
        itsImplFont = font;
    }


  protected void implTextCharSpace(int units,double value) {
    // Converts a spacing to device units: units 0 as given, 10 per inch times the set DPI, 20 per
    // centimetre (an inch is 2.54 cm), 40 times the user scale. 0.1 in units 10 at 300 DPI gives
    // 30. Unknown units keep the present value.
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
    // A change is reported only when the device value actually differs.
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
    // Same conversion as implTextCharSpace, stored as word spacing and reported as 42.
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
    // Same conversion again, for the rise of glyphs above the baseline, reported as 44.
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
    // The current text encoding is passed along, and the hook's result is returned.
    if (!outputGetTextDimensions(text, itsTextEncoding, dimensions))
      return false;
    else
      return true;
  }


  protected double implGetTextLineAscent() {
    // Line ascent comes from the actual font where possible: the spec's ascent if not negative,
    // then the region set scaled from its DPI to the device DPI, then the glyph set times its
    // scale, else the output hook.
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
        // Example: an ascent of 50 in a region set at 300 DPI on a 600 DPI device gives 100.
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

  protected double implGetTextLineHeight() {
    // Same order as implGetTextLineAscent but with ascent plus descent; the spec is used only when
    // both are not negative.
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


    /**
     * Adds a point offset from the current integer position.
     */
    private void doAddD(int dx, int dy, FISTbounds bounds) {
        int dxf = itsX + dx;
        int dyf = itsY + dy;
        doAdd(dxf,dyf,bounds);
    }

    /**
     * Rotates and flips the offset with doRotD and adds it relative to the current position.
     */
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
        // Text drawn with an actual font is suppressed when the filters turned font text off.
        boolean doOutput = itsDoOutput;
        boolean haveActualFont = itsImplFont != null;
        if (!itsDoFontsTextOutput && haveActualFont)
            doOutput = false;
        double[] dimensions = null;
        double minus1density = 0.0;
        boolean doFlip = flipped;
        // Visible font text is tracked only for calls with a positive xloc or yloc.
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

        // Text is measured only when bounds, visible text tracking, clip testing or a caller that
        // still wants the width need the dimensions.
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
            // The box is moved up by the ascent so it spans from the top of the glyphs to below
            // the baseline: width 40, height 12, ascent 9 gives corners (0,-9), (40,-9), (40,3)
            // and (0,3) relative to the position.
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
            // The same four corners, rotated and placed at the current position, are tested
            // against the clip before output.
            if ((itsOutputClip != null) && (dimensions != null)) {
                double vertadj = 0.0;
                if (dimensions[2] > 0.0) vertadj = -dimensions[2];
                int[] point = new int[8];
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
                if (!itsOutputClip.rectContainsPoly(point))
                    doOutput = false;
            }

            if (doOutput) {
                // The output hook's return value becomes the result.
                return outputText(text, itsTextEncoding, xloc, yloc, flipped, rotD);
            }
        }

        // Without output, the width is returned when the caller asked for it and the text could be
        // measured; otherwise 0.
        if (calcWidDensity) {
            if (dimensions != null)
                return dimensions[0];
        }

        return minus1density;
    }

  protected void implFittedText(String text,
                                int x1, int y1,
                                int x2, int y2,
                                int x3, int y3,
                                int x4, int y4) {
    // Same font-text filtering as implText.
    boolean doOutput = itsDoOutput;
    boolean haveActualFont = itsImplFont != null;
    if (!itsDoFontsTextOutput && haveActualFont)
      doOutput = false;

    // The four corners are offsets from the current position, added to bounds and visible-text
    // tracking as well as to the clip test.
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
        // Output happens only if rectContainsPoly accepts the four corners placed at the current
        // position.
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


    private void doActualDPI(int width, int height,
                             int destWidth, int destHeight) {
        // keep the highest raster DPI seen so far
        if (destWidth > 0 && destHeight > 0) {
            // Effective DPI of a raster: source pixels per destination pixel times the device DPI,
            // or the global DPI when the device DPI is unknown; 600 pixels drawn into 200 at 100
            // DPI gives 300. The larger of width and height wins and only the highest value is
            // kept.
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
        // Monitoring uses the raster's own size against the drawn size.
        if (itsMonitorDPIs)
            doActualDPI(raster.getWidth(), raster.getHeight(), width, height);
        if (itsBounds != null) {
            // Bounds take the four rotated corners of the drawn area, with mirrored as the flip.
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
            // The opaque raster's rotated corners form a box; visible font text fully inside it
            // counts as hidden and is cleared.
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
                // Corners use width-1 and height-1, the last pixel positions, for the clip test.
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
                // A raster filter from the local filter produces a temporary raster, destroyed
                // after output so only the temporary is released.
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

                if (filtered)
                    raster.destroy();
            }
        }
    }



    protected void implRegion(FISTregion region, int width, int height,
      boolean v, boolean h, double theta, FISTraster raster) {

      // DPI monitoring looks at the region and at the optional raster separately.
      if (itsMonitorDPIs) {
        doActualDPI (region.getWidth(),region.getHeight(),width,height);
        if (raster != null) {
            doActualDPI (raster.getWidth(),raster.getHeight(),width,height);
        }
      }

      // Add pseudo paths to the bounds.
      if (itsBounds != null) {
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
            okToOutput = itsOutputClip.rectContainsPoly(corners);
        }
        // A raster fills the region with its pixels through outputRegion; without one the region
        // is filled through outputFillRegion.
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
        boolean isClipRect = true;
        // An empty clip stays empty; a clip that is not a rectangle forces the polygon route
        // below.
        if (itsOutputClip != null) {
            if (itsOutputClip.isEmpty()) {
                return;
            }
            boolean isClipRect2 = itsOutputClip.isRect();
            if (!isClipRect2) {
                isClipRect = false;
            }
        }
        // Counts whole pairs; an array with fewer than two values empties the clip.
        int coordCount = ((cliPoly.length) / 2) * 2;
        if (coordCount <= 0) {
            doSetEmptyOutputClip();
            return;
        }
        if (itsOutputClip != null) {
            // A polygon that rectContainsPoly rejects empties the clip.
            if (!itsOutputClip.rectContainsPoly(cliPoly)) {
                doSetEmptyOutputClip();
                return;
            }
        }
        // A rectangular polygon under a rectangular clip becomes a plain rectangle region: its
        // bounding box clamped into the current clip, inclusive of both edges.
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
            if (itsOutputClip != null) {
                left = itsOutputClip.rectConstrainX (left);
                bottom = itsOutputClip.rectConstrainY (bottom);
                right = itsOutputClip.rectConstrainX (right);
                top = itsOutputClip.rectConstrainY (top);
            }
            // Example: corners (10,20), (19,20), (19,29) and (10,29) give left 10, bottom 20 and
            // size 10 by 10, because both edges are included.
            doSetOutputClip (new StdFISTregion (left,bottom,
              right - left + 1,top - bottom + 1));
        } else {
            // Other shapes become a polygon region built from the current clip; null means the
            // clip was empty and is kept.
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
            // If rectContainsPoly rejects every polygon the clip becomes empty.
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
            // right starts at -1 to mark that no rectangle is recorded yet; afterwards right and
            // top hold width and height.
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
                        // A rectangle that differs from the first, or a polygon that is not a
                        // rectangle, sends the set to the polygon route.
                        isClipRect = false;
                        break;
                    }
                } else {
                    isClipRect = false;
                    break;
                }
            }
            if (isClipRect) {
                // All polygons were the same rectangle, so that single rectangle becomes the clip.
                doSetOutputClip (new StdFISTregion(left,bottom,right,top));
                return;
            }
        }
        // Every polygon is drawn into one polygon region built from the current clip.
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
        // Maps the device position, including its fraction, back into user coordinates through the
        // inverse of the current transform.
        return FISTmatrixUtils.getUntransformedX (itsTransform,
          itsX + itsXfract/1.073741824E09,itsY + itsYfract/1.073741824E09);
    }
    protected double getUntransformedY() {
        return FISTmatrixUtils.getUntransformedY (itsTransform,
          itsX + itsXfract/1.073741824E09,itsY + itsYfract/1.073741824E09);
    }

    protected double getTransformScale() {
        // Scale, rotation and flip of the current transform, read by the text, raster and region
        // calls.
        return FISTmatrixUtils.getXformScale (itsTransform);
    }
    protected double getTransformRotation() {
        return FISTmatrixUtils.getXformRotation (itsTransform);
    }
    protected boolean getTransformFlipV() {
        // The explicit vertical flip setting is combined with the transform's own flip by
        // exclusive-or.
        return itsVerticalFlip ^ FISTmatrixUtils.getXformFlipV (itsTransform);
    }

    /**
     * Scale of the current transform relative to the global one, which is how units 40 become
     * device units; a global scale of 2 and a current scale of 6 give 3. A global scale of 0 or
     * less gives 1.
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
     * Horizontal share of the current scale; a scale of 0 or less gives 1.
     */
    protected double getUserXRatio() {
        double currScale = FISTmatrixUtils.getXformScale (itsTransform);
        if (currScale <= 0.0) {
            return 1.0;
        }
        return FISTmatrixUtils.getXformXScale (itsTransform)/currScale;
    }

    protected void checkFont() {
        // Fills in whichever of face, style and size were never set, so text calls always have a
        // usable font.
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
     * Returns most state to its initial values; owned references to the clip, text encoding and
     * font family are released before the fields are cleared.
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
        // Both the finished sub-paths and the working buffers go, so the next point allocates a
        // fresh buffer.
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

    public void setDPI (double DPI) {
        // Repeating the current DPI does nothing.
        if (DPI != itsSetDPI) {
            itsSetDPI = DPI;
            // Monitoring records the first DPI set and the largest.
            if (itsMonitorDPIs) {
                if (itsInitialDPI < 0.0) {
                    itsInitialDPI = itsSetDPI;
                }
                if (itsSetDPI > itsMaxDPI) {
                    itsMaxDPI = itsSetDPI;
                }
            }
            doDPI();
            // Font size is issued again only when the global output DPI is positive, since
            // getFontSizeScale leaves sizes unscaled otherwise.
            if (itsGlobalOutputDPI > 0.0) {
                reImplFontSize();
            }
        }
    }

    public void setVerticalFlip (boolean verticalFlip) {
        itsVerticalFlip = verticalFlip;
    }

    public void globalTransform (double[] xform) {
        // A null transform is ignored.
        if (xform == null) {
            return;
        }
        // The new transform is composed onto the global one; the current transform is then reset
        // to the global one alone, dropping any local transform, and the DPIs are recomputed.
        itsGlobalTransform = FISTmatrixUtils.applyXform(itsGlobalTransform,xform);
        setTransform (null);
        doDPI();
    }

    public void globalOpacity (double op) {
        // Zero or negative opacities are ignored; others multiply, so 0.5 twice gives 0.25.
        if (op <= 0) {
            return;
        }
        itsGlobalOpacity *= op;
        // Resets the composite opacity to the global opacity.
        compositeOpacity (1.0);
    }

    public void globalFilter (FISTgraphicFilter filter) {
        itsGlobalFilter = filter;
        // Always refreshes the output switches and reports colour changes, even for the same
        // filter.
        filtersChanged();
    }

    public void saveGlobal (int slot) {
        // Saves transform, opacity and filter together; slot -1 pushes, 0 and above use storage,
        // other values save nothing.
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

    public void loadGlobal (int slot) {
        BaseFISTgraphicDestGlobalData data = null;
        // Slot -2 pops, and Stack.pop throws on an empty stack; an unused storage slot or another
        // value restores nothing.
        if (slot == -2) { // stack
            data = (BaseFISTgraphicDestGlobalData) itsGlobalStack.pop();
        } else if (slot >= 0) { // storage
            if (slot < itsGlobalStorage.size()) {
                data = (BaseFISTgraphicDestGlobalData) itsGlobalStorage.elementAt(slot);
            }
        }
        if (data != null) {
            // Restoring the global state resets the current transform to the global one and the
            // composite opacity to the global opacity.
            itsGlobalTransform = data.xform;
            setTransform (null);
            doDPI();
            itsGlobalOpacity = data.opacity;
            compositeOpacity (1.0);
            itsGlobalFilter = data.filter;
            filtersChanged();
        }
    }

    /**
     * Stores the array reference itself, not a copy.
     */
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

    public void loadTransform (int slot) {
        if (slot == -2) { // stack
            // Goes through doSetTransform so values given in units 40 follow the restored
            // transform.
            doSetTransform ((double[]) itsTransformStack.pop());
        } else if (slot >= 0) { // storage
            if (slot < itsTransformStorage.size()) {
                doSetTransform ((double[]) itsTransformStorage.elementAt(slot));
            }
        }
    }

    public void saveClip (int slot) {
        // An extra reference is taken for the saved copy; loadClip releases it after
        // doSetOutputClip has taken its own.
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

    public void loadClip (int slot) {
        // An unused storage slot leaves clip null, and doSetOutputClip(null) then removes clipping
        // altogether.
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
        // Saved as {x, y, xfract, yfract}.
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
     * Slot -2 pops the position, so a popped position cannot be read again.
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




    public void loadPos(int n) {
        // Restoring goes through implMoveTo, so with the pen down it draws a line to the saved
        // position.
        int[] blkPtr = getSavedPos(n);
        if(blkPtr != null) {
            implMoveTo(blkPtr[0],blkPtr[2],blkPtr[1],blkPtr[3]);
        }
    }

    /**
     * Saves composite mode and opacity.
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
            // The saved opacity already includes the global factor, so it is restored directly
            // rather than through compositeOpacity.
            doCompositeOpacity(statePtr.opacity);
        }
    }

    public void savePen(int n) {
        // The pen DPI is not part of the saved pen.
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

    public void loadPen(int n) {
        BaseFISTgraphicDestPenData statePtr = null;
        if(n == -2) {
            statePtr = (BaseFISTgraphicDestPenData)itsPenStack.pop();
        }
        else if((n >= 0) && (n < itsPenStorage.size())) {
            statePtr = (BaseFISTgraphicDestPenData)itsPenStorage.elementAt(n);
        }
        if(statePtr != null) {
            // Colour comes first because penColor clears the pen image, which penImage then
            // restores.
            penColor(statePtr.color_format,statePtr.color_value);
            penImage(statePtr.image,0,statePtr.image_scale);
            // Units 0 restores the saved device width without conversion.
            penWidth(0,statePtr.width);
            penPattern(statePtr.pat_mask);
            penOpacity(statePtr.opacity);
            // penDown also restarts the dasher at its phase.
            if(statePtr.down) {
                penDown();
            }
            else {
                penUp();
            }
        }
    }

    public void saveLine(int n) {
        // The dasher position is saved as well, so a restored state resumes dashing mid-pattern.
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
            // Units 0 keeps the saved array unscaled; the dasher position is set afterwards so it
            // is not lost.
            lineDash(0,statePtr.line_dash_array,statePtr.line_dash_phase);

            itsLineDasherIndex = statePtr.line_dasher_index;
            itsLineDasherDelta = statePtr.line_dasher_delta;
        }
    }

    public void saveBrush(int n) {
        // Saves colour, image, shading function and pattern together.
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
            // Colour first, because brushColor clears the image and shading function, which are
            // restored after it.
            brushColor(statePtr.color_format,statePtr.color_value);
            brushImage(statePtr.image,0,statePtr.image_scale);
            // The shading function is set directly, with no coordinate transformation, since it
            // was stored in device coordinates.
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
     * A family is saved with a copy of its context and an extra reference; a plain font is saved
     * with its size record.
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
        if(statePtr != null) {
            // A saved family replaces the current one; the extra reference taken by saveFont
            // passes to the field, and a new font is chosen from the saved context.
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
                    // The font is applied before the size so a recorded size overrides it.
                    implFont(statePtr.font);
                }
                if(statePtr.units >= 0) {
                    implFontSize(statePtr.units,statePtr.size);
                }
            }
        }
    }

    /**
     * Units and original values are saved rather than device values, so loading converts them
     * again against the transform and DPI in effect then.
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
        // The saved state holds its own reference to the encoding.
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
            // Negative units mean the value was never set, and it goes back to 0.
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

    /**
     * Saves raster opacity and the brush-raster flag.
     */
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

    public void savePath(int n) {
        // Vector.clone is shallow, so the saved path shares its int[] arrays with the current one;
        // the code here replaces those arrays rather than writing into them.
        BaseFISTgraphicDestPathData statePtr = new BaseFISTgraphicDestPathData();
        if(itsPath != null) {
            statePtr.path = (Vector)(itsPath.clone());
        }
        // The sub-path under construction is copied at its exact length.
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
     * A copy of the saved path vector becomes the current path, so a later edit or newPath leaves
     * the stored state as it was.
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
            // A saved null path leaves no finished sub-paths.
            itsPath = (statePtr.path != null) ? (Vector)(statePtr.path.clone()) : null;
            if(statePtr.sub_path != null) {
                // The saved sub-path length gives the point count.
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

    public void saveAll(int n) {
        // Saves every group except the global state, in a fixed order that loadAll repeats.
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

    public void loadAll(int n) {
        // With slot -2 each group pops its own stack, so the stacks stay in step only if every
        // save used slot -1 for all of them.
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

    public void setTransform(double[] xform) {
        // The given transform is composed onto the global transform; globalTransform and
        // loadGlobal call this with null after changing the global transform.
        doSetTransform(FISTmatrixUtils.applyXform(itsGlobalTransform,xform));
    }

    public void applyTransform(double[] xform) {
        // Composes onto the current transform; null is ignored.
        if(xform  == null) {
            return;
        }
        doSetTransform(FISTmatrixUtils.applyXform(itsTransform,xform));
    }

    public void applyTranslateFromSavedPos(int n) {
        double[] xform;
        // The saved position is a device coordinate, so it is mapped back through the current
        // transform to get a user-space translation; slot -2 pops it.
        int[] blkPtr = getSavedPos(n);
        if(blkPtr == null) {
            return;
        }
        // The 2^-30 fraction, written here as 1024^3, is added to the integer part.
        double x = (double)blkPtr[0] + (double)blkPtr[2]/(1024.0*1024.0*1024.0);
        double y = (double)blkPtr[1] + (double)blkPtr[3]/(1024.0*1024.0*1024.0);
        xform = FISTmatrixUtils.makeTranslateXform(FISTmatrixUtils.getUntransformedX(itsTransform,x,y),FISTmatrixUtils.getUntransformedY(itsTransform,x,y));
        applyTransform(xform);
    }

    public void makePosTransformOrigin() {
        double x = (double)itsX + (double)itsXfract/(1024.0*1024.0*1024.0);
        double y = (double)itsY + (double)itsYfract/(1024.0*1024.0*1024.0);
        double[] xform;
        // Copies the current transform, or an identity, and replaces its translation with the
        // device position, so user (0,0) maps to where the position is now.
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
        // Installs the transform as given, without composing the global transform.
        doSetTransform(xform);
    }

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
        // The corners are inclusive, so sides are one unit shorter than width and height; under a
        // scale above 1 the inset is one device unit, 1/scale in user units, so width 10 at scale
        // 4 moves 9.75.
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
        // The path is used for clipping and then discarded.
        clipPath();
        newPath();

		//  restore pen state
        if(pd) {
            penDown();
        }
    }

    public void moveTo(int x, int y) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            moveTo((double)x,(double)y);
            return;
        }
        // Integer input with no transform needs no rounding and has no fraction.
        implMoveTo(x,0,y,0);
    }

    public void moveTo(double x, double y) {

        if(itsTransform != null) {
			//  Transform it first!
            double _temp_x = itsTransform[0] * x + itsTransform[3] * y + itsTransform[6];
            y = itsTransform[1] * x + itsTransform[4] * y + itsTransform[7];
            x = _temp_x;
        }
        double f_part;
        int l_part;
        // Rounds to the nearest integer with halves away from zero and keeps the difference as a
        // 2^-30 fraction: 2.5 becomes 3 with fraction -0.5, -2.5 becomes -3 with +0.5.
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
        // Without a transform the current Y and its fraction are kept.
        implMoveTo(_x,_xfract,itsY,itsYfract);
    }

    public void moveToY(int y) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            moveToY((double)y);
            return;
        }
        implMoveTo(itsX,itsXfract,y,0);
    }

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

    public void move(int dx, int dy) {
        if(itsTransform != null) {
			//  if transform xform, promote to double
            move((double)dx,(double)dy);
            return;
        }
        // Integer moves without a transform keep the fractions.
        implMoveTo(itsX + dx,itsXfract,itsY + dy,itsYfract);
    }

   // If non-null, context
                                                          //   for using above to
                                                          //   change current font


    public  void move(double dx, double dy)
    {
      if (itsTransform != null) {
        // The displacement is transformed as a vector, without the translation.
        double newdx = itsTransform[0] * dx + itsTransform[3] * dy;
        dy = itsTransform[1] * dx + itsTransform[4] * dy;
        dx = newdx;
      }

      // Fractions are kept in units of 2^-30, normalised to [-2^29, 2^29):
      int X = itsX;
      int Xfract = itsXfract;
      if (dx < 0) {
        double ndx = -dx;
        int intdx = (int)ndx;
        Xfract -= (int)((ndx - intdx) * (1 << 30));
        if (Xfract < -(1 << 29)) {
          X -= 1;
          Xfract += (1 << 30);
        }
        X -= intdx;
      } else {
        int intdx = (int)dx;
        // Example: fraction 0 and dx 0.75 give 805306368, which is not below 2^29, so X gains 1
        // and the fraction becomes -268435456 (-0.25), a net move of 0.75.
        Xfract += (int)((dx - intdx) * (1 << 30));
        if (Xfract >= (1 << 29)) {
          X += 1;
          Xfract -= (1 << 30);
        }
        X += intdx;
      }

      int Y = itsY;
      int Yfract = itsYfract;
      if (dy < 0) {
        double ndy = -dy;
        int intdy = (int)ndy;
        Yfract -= (int)((ndy - intdy) * (1 << 30));
        if (Yfract < -(1 << 29)) {
          Y -= 1;
          Yfract += (1 << 30);
        }
        Y -= intdy;
      } else {
        int intdy = (int)dy;
        Yfract += (int)((dy - intdy) * (1 << 30));
        if (Yfract >= (1 << 29)) {
          Y += 1;
          Yfract -= (1 << 30);
        }
        Y += intdy;
      }

      implMoveTo(X, Xfract, Y, Yfract);
    }  // BaseFISTgraphicDest#move(double, double)

    public  void includePos( )
    {
        implIncludePos( );
    }  // BaseFISTgraphicDest#includePos( )

    public  void arc(double X, double Y, double r)
    {
      double x = getUntransformedX();
      double y = getUntransformedY();
      // The radius is the distance from the current position to (X,Y), so the arc passes through
      // the current position and r is passed on as the arc size in degrees.
      double r2 = Math.sqrt((x - X) * (x - X) + (y - Y) * (y - Y));

      implPolyBezierQ24(makeQ24ArcPoints(true,
                                         X - r2, Y - r2,
                                         2 * r2, 2 * r2, -1,
                                         x, y, r));
    }  // BaseFISTgraphicDest#arc(double, ...)

    public  void bezierTo(int X1, int Y1, int X2, int Y2, int X3, int Y3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          // Transformed coordinates go through the double version so the matrix can be applied.
          bezierTo((double)X1, (double)Y1, (double)X2, (double)Y2,
                   (double)X3, (double)Y3);
          return;
        }

        long[] points = new long[8];
        // The current position becomes Q24: the integer shifted left 24 plus the fraction shifted
        // right 6, from 2^-30 into 2^-24 units.
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        points[2] = (long)X1 << 24;
        points[3] = (long)Y1 << 24;
        points[4] = (long)X2 << 24;
        points[5] = (long)Y2 << 24;
        points[6] = (long)X3 << 24;
        points[7] = (long)Y3 << 24;


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(int, int, int, int, int, int)

    public  void bezierTo(double X1, double Y1, double X2, double Y2,
                          double X3, double Y3)
    {
        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);

        // The control and end points are transformed with the full matrix and converted to Q24 by
        // q24.
        if (itsTransform != null) {
          points[2] = q24(itsTransform[0] * X1 + itsTransform[3] * Y1
                          + itsTransform[6]);
          points[3] = q24(itsTransform[1] * X1 + itsTransform[4] * Y1
                          + itsTransform[7]);

          points[4] = q24(itsTransform[0] * X2 + itsTransform[3] * Y2
                          + itsTransform[6]);
          points[5] = q24(itsTransform[1] * X2 + itsTransform[4] * Y2
                          + itsTransform[7]);

          points[6] = q24(itsTransform[0] * X3 + itsTransform[3] * Y3
                           + itsTransform[6]);
          points[7] = q24(itsTransform[1] * X3 + itsTransform[4] * Y3
                          + itsTransform[7]);
        } else {
          points[2] = q24(X1);
          points[3] = q24(Y1);

          points[4] = q24(X2);
          points[5] = q24(Y2);

          points[6] = q24(X3);
          points[7] = q24(Y3);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(double, ...)

    public  void bezierTo(int X2, int Y2, int X3, int Y3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          bezierTo((double)X2, (double)Y2, (double)X3, (double)Y3);
          return;
        }

        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        // The first control point equals the start, giving a cubic with one control point
        // supplied.
        points[2] = points [0];
        points[3] = points [1];
        points[4] = (long)X2 << 24;
        points[5] = (long)Y2 << 24;
        points[6] = (long)X3 << 24;
        points[7] = (long)Y3 << 24;

        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(int, int, int, int)

    public  void bezierTo(double X2, double Y2, double X3, double Y3)
    {
        long[] points = new long[8];
        points[0] = ((long)itsX << 24) + (itsXfract >> 6);
        points[1] = ((long)itsY << 24) + (itsYfract >> 6);
        points[2] = points [0];
        points[3] = points [1];

        if (itsTransform != null) {
          points[4] = q24(itsTransform[0] * X2 + itsTransform[3] * Y2
                          + itsTransform[6]);
          points[5] = q24(itsTransform[1] * X2 + itsTransform[4] * Y2
                          + itsTransform[7]);

          points[6] = q24(itsTransform[0] * X3 + itsTransform[3] * Y3
                           + itsTransform[6]);
          points[7] = q24(itsTransform[1] * X3 + itsTransform[4] * Y3
                          + itsTransform[7]);
        } else {
          points[4] = q24(X2);
          points[5] = q24(Y2);

          points[6] = q24(X3);
          points[7] = q24(Y3);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezierTo(double, ...)

    public  void bezier(int dX1, int dY1, int dX2, int dY2,
                        int dX3, int dY3)
    {
        // Transformed coordinates go through the double version:
        if (itsTransform != null) {
          bezier((double)dX1, (double)dY1, (double)dX2, (double)dY2,
                 (double)dX3, (double)dY3);
          return;
        }

        // Each relative point builds on the previous one, so deltas of 10, 10 and 10 in x put the
        // controls at +10 and +20 and the end at +30.
        int dX2plus1 = dX2 + dX1;
        int dY2plus1 = dY2 + dY1;
        int dX3plus2plus1 = dX3 + dX2plus1;
        int dY3plus2plus1 = dY3 + dY2plus1;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);
        long[] points = new long[8];
        points[0] = firstX;
        points[1] = firstY;
        points[2] = firstX + ((long)dX1 << 24);
        points[3] = firstY + ((long)dY1 << 24);
        points[4] = firstX + ((long)dX2plus1 << 24);
        points[5] = firstY + ((long)dY2plus1 << 24);
        points[6] = firstX + ((long)dX3plus2plus1 << 24);
        points[7] = firstY + ((long)dY3plus2plus1 << 24);

        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezier(int, ...)

    public  void bezier(double dX1, double dY1, double dX2, double dY2,
                        double dX3, double dY3)
    {
        double dX2plus1 = dX2 + dX1;
        double dY2plus1 = dY2 + dY1;
        double dX3plus2plus1 = dX3 + dX2plus1;
        double dY3plus2plus1 = dY3 + dY2plus1;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);
        long[] points = new long[8];
        points[0] = firstX;
        points[1] = firstY;

        if (itsTransform != null) {
          // Relative offsets are transformed as vectors, without the translation, and added to the
          // Q24 start.
          points[2] = firstX +
            q24(itsTransform[0] * dX1 + itsTransform[3] * dY1);
          points[3] = firstY +
            q24(itsTransform[1] * dX1 + itsTransform[4] * dY1);

          points[4] = firstX +
            q24(itsTransform[0] * dX2plus1 + itsTransform[3] * dY2plus1);
          points[5] = firstY +
            q24(itsTransform[1] * dX2plus1 + itsTransform[4] * dY2plus1);

          points[6] = firstX +
            q24(itsTransform[0] * dX3plus2plus1 + itsTransform[3]*dY3plus2plus1);
          points[7] = firstY +
            q24(itsTransform[1] * dX3plus2plus1 + itsTransform[4]*dY3plus2plus1);
        } else {
          points[2] = firstX + q24(dX1);
          points[3] = firstY + q24(dY1);

          points[4] = firstX + q24(dX2plus1);
          points[5] = firstY + q24(dY2plus1);

          points[6] = firstX + q24(dX3plus2plus1);
          points[7] = firstY + q24(dY3plus2plus1);
        }


        implPolyBezierQ24(points);
    }  // BaseFISTgraphicDest#bezier(double, ...)

    public  void bspline(double[] controls)
    {
        // Controls are relative and cumulative from the current position; an odd trailing value is
        // ignored and an empty array does nothing.
        int Ncontrols = controls.length / 2;
        if (Ncontrols <= 0)
          return;

        long firstX = ((long)itsX << 24) + (itsXfract >> 6);
        long firstY = ((long)itsY << 24) + (itsYfract >> 6);

        long[] points = new long[2 + 2 * Ncontrols];
        points[0] = firstX;
        points[1] = firstY;

        if (itsTransform != null) {
          double X1 = 0.0;
          double Y1 = 0.0;

          for (int j = 0; j < Ncontrols; j++) {
            X1 += controls[2 * j];
            Y1 += controls[2 * j + 1];

            points[2+2*j] = firstX +
              q24(itsTransform[0] * X1 + itsTransform[3] * Y1);
            points[3+2*j] = firstY +
              q24(itsTransform[1] * X1 + itsTransform[4] * Y1);
          }
        } else {
          double X1 = 0.0;
          double Y1 = 0.0;

          for (int j = 0; j < Ncontrols; j++) {
            X1 += controls[2 * j];
            Y1 += controls[2 * j + 1];

            points[2+2*j] = firstX + q24(X1);
            points[3+2*j] = firstY + q24(Y1);
          }
        } // if transform?


        implBsplineQ24(points);
    }  // BaseFISTgraphicDest#bspline(...)

    public  void compositeMode(int mode)
    {
        // Mode changes are reported only when the value differs.
        if (mode != itsCompositeMode) {
            itsCompositeMode = mode;
            outputPropChanged( 6 );
        }
    }  // BaseFISTgraphicDest#compositeMode(int)

    private void doCompositeOpacity(double opacity)
    {
        if (opacity != itsCompositeOpacity) {
            itsCompositeOpacity = opacity;
            outputPropChanged( 7 );
        }
    }  // BaseFISTgraphicDest#doCompositeOpacity

    public  void compositeOpacity(double opacity)
    {
        // The request is multiplied by the global opacity; 0.8 under a global 0.5 gives 0.4.
        doCompositeOpacity(opacity * itsGlobalOpacity);
    }  // BaseFISTgraphicDest#compositeOpacity(double)


    public  void penDPI(double dpi)
    {
      // Stored without any report; it affects later penWidth and lineDash conversions and the
      // rescaling of the pen width on output.
      itsPenDPI = dpi;
    }  // BaseFISTgraphicDest#penDPI(double)

    public  void penColor(int format, int value)
    {
        // A colour replaces any pen image.
        if (itsPenImage != null) {
            itsPenImage = null;
            outputPropChanged( 12 );
        }
        if (format != itsPenColorFormat  ||  value != itsPenColorValue) {
            itsPenColorFormat = format;
            itsPenColorValue = value;
            outputPropChanged( 11 );
        }
    }  // BaseFISTgraphicDest#penColor(int, int)

    public  void penImage(FISTgraphic grfx, int units, double scale)
    {
        // Units 40 scales the image by the user scale; the change is reported even when nothing
        // changed.
        itsPenImage = grfx;
        switch (units)  {
          case 40:
            scale *= this.getUserScale();
        }
        itsPenImageScale = scale;
        outputPropChanged( 12 );
    }  // BaseFISTgraphicDest#penImage(FISTgraphic, int, double)

    public  void penWidth(int units, double width)
    {
        // Starts from the current width so unknown units leave it unchanged.
        double scaledWidth = itsPenWidth;

        switch (units)  {
            case 0:
                scaledWidth = width;
                break;
            // Units 10 is per inch and 20 per centimetre, using the pen DPI when set and otherwise
            // the set DPI; 0.1 in units 10 at 300 DPI gives 30.
            case 10:
                if (itsPenDPI > 0)
                    scaledWidth = width * itsPenDPI ;
                else
                    scaledWidth = width * itsSetDPI ;
                break;
            case 20:
                if (itsPenDPI > 0)
                    scaledWidth = width * itsPenDPI / 2.54;
                else
                    scaledWidth = width * itsSetDPI / 2.54;
                break;
            case 40:
                scaledWidth = width * this.getUserScale();
                break;
        }

        // Reported only when the device width actually changes.
        if (scaledWidth != itsPenWidth) {
            itsPenWidth = scaledWidth;
            outputPropChanged( 13 );
        }
    }  // BaseFISTgraphicDest#penWidth(int, double)

    public  void penSolid( )
    {
        if (itsPenPatMask != null) {
            itsPenPatMask = null;
            outputPropChanged( 14 );
        }
    }  // BaseFISTgraphicDest#penSolid( )

    public  void penPattern(int[] mask)
    {
        // Always reported, even for the same mask.
        itsPenPatMask = mask;
        outputPropChanged( 14 );
    }  // BaseFISTgraphicDest#penPattern(int[])

    public  void penOpacity(double opacity)
    {
        itsPenOpacity = opacity;
        outputPropChanged( 15 );
    }  // BaseFISTgraphicDest#penOpacity(double)

    public  void lineCap(int style)
    {
        itsLineCap = style;
        outputPropChanged( 21 );
    }  // BaseFISTgraphicDest#lineCap(int)

    public  void lineJoin(int style)
    {
        itsLineJoin = style;
        outputPropChanged( 22 );
    }  // BaseFISTgraphicDest#lineJoin(int)

    public  void miterLimit(double limit)
    {
        itsMiterLimit = limit;
        outputPropChanged( 23 );
    }  // BaseFISTgraphicDest#miterLimit(double)

    public  void lineDash(int units, double[] array, double phase)
    {
        // Units follow penWidth: 0 as given, 10 per inch, 20 per centimetre, 40 in user units.
        double multiplier = 1.0;
        switch (units)  {
            case 0:
                // no change
                break;
            case 10:
                if (itsPenDPI > 0)
                    multiplier = itsPenDPI;
                else
                    multiplier = itsSetDPI;
                break;
            case 20:
                if (itsPenDPI > 0)
                    multiplier = itsPenDPI / 2.54;
                else
                    multiplier = itsSetDPI / 2.54;
                break;
            case 40:
                multiplier = this.getUserScale();
                break;
        }
        if (multiplier != 1.0) {
            // The caller's array is scaled in place and then stored, so the caller sees the scaled
            // values and shares the array with this object.
            if (array != null) {
                for (int j = 0; j < array.length; j++)
                  array[j] *= multiplier;
            }
            phase *= multiplier;
        }
        itsLineDashArray = array;
        itsLineDashPhase = phase;
        outputPropChanged( 24 );
    }  // BaseFISTgraphicDest#lineDash(int, ...)

    public  void fontFace(String name)
    {
        // Naming a face leaves family mode and releases the family.
        if (itsFontFamily != null) {
          deref(itsFontFamily);
          itsFontFamily = null;
          itsFontFamilyContext = null;
        }

        implFontFace(name);
    }  // BaseFISTgraphicDest#fontFace(String)

    public  void fontFamily(FISTfontFamily family)
    {
      if (family == null)
        return;

      // The same family does nothing, and null is ignored.
      if (family != itsFontFamily) {
        deref(itsFontFamily);
        itsFontFamily = family;
        ref(itsFontFamily);

        // The context gets the device DPI, else the set DPI, else 96, as in implFont.
        double dpi = itsOutputDPI;
        if (dpi <= 0)
          dpi = itsSetDPI;
        if (dpi <= 0)
          dpi = 96;

        itsFontFamilyContext = itsFontFamily.newContext(dpi);

        implFont(itsFontFamily.getFont(itsFontFamilyContext));
      }
    }  // BaseFISTgraphicDest#fontFamily(FISTfontFamily)

    public  void fontStyle(int style)
    {
        if (itsFontFamily != null) {
          // In family mode the style goes into the context and a new font is chosen from it.
          itsFontFamilyContext.setFontStyle(style);

          implFont(itsFontFamily.getFont(itsFontFamilyContext));
        } else {
          implFontStyle(style);
        }
    }  // BaseFISTgraphicDest#fontStyle(int)

    public  void fontSize(int units, double size)
    {
        if (itsFontFamily != null) {
          // In family mode the size and its scale go into the context before a new font is chosen.
          itsFontFamilyContext.setFontSize(units, size);
          itsFontFamilyContext.setScale(getFontSizeScale(units));

          implFont(itsFontFamily.getFont(itsFontFamilyContext));
        } else {
          implFontSize(units, size);
        }

    }  // BaseFISTgraphicDest#fontSize(int, double)

    public  void setFont(FISTfont font)
    {
      // Setting a font directly leaves family mode.
      if (itsFontFamily != null) {
        deref(itsFontFamily);
        itsFontFamily = null;
        itsFontFamilyContext = null;
      }
      implFont(font);
    }  // BaseFISTgraphicDest#setFont(FISTfont)

    public  void penDown( )
    {
        itsPenDown = true;
        // Dashing restarts at the phase each time the pen goes down, before the current point
        // joins the bounds.
        startDasher( );
        implPenDown( );
    }  // BaseFISTgraphicDest#penDown( )

    public  void penUp( )
    {
        itsPenDown = false;
        implPenUp( );
    }  // BaseFISTgraphicDest#penUp( )

    public  void brushColor(int format, int value)
    {
        // A colour replaces both a brush image and a shading function.
        if (itsBrushImage != null) {
            itsBrushImage = null;
            outputPropChanged( 32 );
        }
        if (itsBrushPixelFunc != null) {
            itsBrushPixelFunc = null;
            outputPropChanged( 33 );
        }
        if (format != itsBrushColorFormat  ||  value != itsBrushColorValue) {
            itsBrushColorFormat = format;
            itsBrushColorValue = value;
            outputPropChanged( 31 );
        }
    }  // BaseFISTgraphicDest#brushColor(int, int)

    public  void brushImage(FISTgraphic grfx, int units, double scale)
    {
        // An image replaces a shading function; units 40 scales it by the user scale.
        if (itsBrushPixelFunc != null) {
            itsBrushPixelFunc = null;
            outputPropChanged( 33 );
        }

        itsBrushImage = grfx;
        switch (units)  {
          case 40:
            scale *= this.getUserScale();
        }
        itsBrushImageScale = scale;
        outputPropChanged( 32 );
    }  // BaseFISTgraphicDest#brushImage(FISTgraphic, int, double)

    public  void brushAxialShade(boolean extendStart,
                                 double x0, double y0,
                                 double x1, double y1,
                                 boolean extendEnd,
                                 int format, FISTfunc rampFunc)
    {
      // Clear image if needed:
      if (itsBrushImage != null) {
        itsBrushImage = null;
        outputPropChanged( 32 );
      }

      // Transform parameters:
      if (itsTransform != null) {
        double newx0 = itsTransform[0] * x0 + itsTransform[3] * y0
                       + itsTransform[6];
        y0 = itsTransform[1] * x0 + itsTransform[4] * y0
             + itsTransform[7];
        x0 = newx0;

        double newx1 = itsTransform[0] * x1 + itsTransform[3] * y1
                       + itsTransform[6];
        y1 = itsTransform[1] * x1 + itsTransform[4] * y1
             + itsTransform[7];
        x1 = newx1;
      }

      // Set up:
      itsBrushPixelFunc =
        new AxialShadeFISTpixelFunc(extendStart,
                                    d2i(x0), d2i(y0), d2i(x1), d2i(y1),
                                    extendEnd,
                                    format, rampFunc);
      itsBrushPixelFuncFormat = format;
      outputPropChanged( 33 );
    }  // BaseFISTgraphicDest#brushAxialShade(boolean, ...)

    public  void brushRadialShade(boolean extendStart,
                                  double x0, double y0, double r0,
                                  double x1, double y1, double r1,
                                  boolean extendEnd,
                                  int format, FISTfunc rampFunc)
    {
      // Clear image if needed:
      if (itsBrushImage != null) {
        itsBrushImage = null;
        outputPropChanged( 32 );
      }

      // Transform parameters:
      if (itsTransform != null) {
        double newx0 = itsTransform[0] * x0 + itsTransform[3] * y0
                       + itsTransform[6];
        y0 = itsTransform[1] * x0 + itsTransform[4] * y0
             + itsTransform[7];
        x0 = newx0;

        // Each radius is transformed as the vector (r, 0) and its length taken, so only the first
        // column of the matrix affects it; a uniform scale of 2 doubles it.
        double rt = itsTransform[0] * r0 + itsTransform[3] * 0;
        double ru = itsTransform[1] * r0 + itsTransform[4] * 0;
        r0 = Math.sqrt(rt * rt + ru * ru);

        double newx1 = itsTransform[0] * x1 + itsTransform[3] * y1
                       + itsTransform[6];
        y1 = itsTransform[1] * x1 + itsTransform[4] * y1
             + itsTransform[7];
        x1 = newx1;

        rt = itsTransform[0] * r1 + itsTransform[3] * 0;
        ru = itsTransform[1] * r1 + itsTransform[4] * 0;
        r1 = Math.sqrt(rt * rt + ru * ru);
      }

      // Set up:
      itsBrushPixelFunc =
        new RadialShadeFISTpixelFunc(extendStart,
                                     d2i(x0), d2i(y0), d2i(r0),
                                     d2i(x1), d2i(y1), d2i(r1),
                                     extendEnd,
                                     format, rampFunc);
      itsBrushPixelFuncFormat = format;
      outputPropChanged( 33 );
    }  // BaseFISTgraphicDest#brushRadialShade(boolean, ...)

    public  void brushSolid( )
    {
        // Reported only when a pattern was set.
        if (itsBrushPatMask != null) {
            itsBrushPatMask = null;
            outputPropChanged( 34 );
        }
    }


   
   // Graphics casting
   
   /** Set the brush pattern.
    *
    * @param pattern the new pattern mask
    */
   public void brushPattern(int[] pattern)
   {
      // Always reported, even for the same mask.
      itsBrushPatMask = pattern;
      outputPropChanged(34);
   }
   
   /** Set the brush opacity.
    *
    * @param alpha the new alpha compositing to apply with nearly-transparent
    * being smaller values of alpha
    */
   public void brushOpacity(double alpha)
   {
      itsBrushOpacity = alpha;
      // Always reported, even for the same value.
      outputPropChanged(35);
   }
   
   /** Set the additional spacing between each pair of characters.
    *
    * @param units defines how the character spacing should be interpreted
    *
    * @param spacing the additional spacing between each pair of characters
    */
   public void textCharSpace(int units, double spacing)
   {  implTextCharSpace(units, spacing); }
   
   /** Set the additional spacing applied to each space character.
    *
    * @param units defines how the word spacing should be interpreted
    *
    * @param spacing the new spacing applied to each space character
    */
   public void textWordSpace(int units, double spacing)
   {  implTextWordSpace(units, spacing); }
   
   /** Set the horizontal scaling factor.  Nothing is reported when the
    *  value does not change.
    *
    * @param scale the horizontal scale factor
    */
   public void textHorizScale(double scale)
   {
      if (scale != itsTextHorizScale)
      {
         itsTextHorizScale = scale;
         outputPropChanged(43);
      }
   }
   
   /** Specify the amount by which successive text glyphs rise above or fall below the
    *  baseline of the text line.
    *
    * @param units defines how the text rise value should be interpreted
    *
    * @param rise the total rise above (positive values) or below (negative values) the
    * text baseline
    */
   public void textRise(int units, double rise)
   {  implTextRise(units, rise); }
   
   /**
    * Set the encoding to be used when drawing text.  The new encoding is
    * referenced before the previous one is released.
    *
    * @param encoding the new encoding object
    */
   public void textEncoding(FISTcharEncoding encoding)
   {
      // Passing the current encoding again adds and then removes one reference, leaving its count
      // where it was.
      ref(encoding);
      FISTcharEncoding discard = itsTextEncoding;
      itsTextEncoding = encoding;
      deref(discard);
   }
   
   /** Set the opacity applied to image data.
    *
    * @param alpha the opacity, 1.0 by default
    */
   public void rasterOpacity(double alpha)
   {
      // Always reported, even for the same value.
      itsRasterOpacity = alpha;
      outputPropChanged(54);
   }
   
   /** Attribute indicates whether coordinates for the brush pattern are specified using the
    *  raster coordinate system (true) or the world coordinate system (false).
    *
    * @param enable true to make raster space current, and false to reset to world space
    */
   public void brushRaster(boolean enable)
   {
      if (enable != itsBrushRaster)
      {
         itsBrushRaster = enable;
         outputPropChanged(55);
      }
   }
   
   /** Stroke a line from (x1,y1) to (x2,y2).  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x1 the horizontal position of the first vertex
    * @param y1 the vertical position of the first vertex
    * @param x2 the horizontal position of the second vertex
    * @param y2 the vertical position of the second vertex
    */
   public void strokeLine(int x1, int y1, int x2, int y2)
   {
      // The position is left at (x2,y2); going up and then down again restarts the dasher for
      // later lines.
      boolean wasDown = itsPenDown;
      moveTo(x1, y1);
      penDown();
      moveTo(x2, y2);
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Stroke the perimeter of a rectangle through the corners (x,y),
    *  (x+w-1,y), (x+w-1,y+h-1) and (x,y+h-1).  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    */
   public void strokeRect(int x, int y, int w, int h)
   {
      boolean wasDown = itsPenDown;
      
      // Corners are inclusive, hence w-1 and h-1, and the outline returns to (x,y).
      moveTo(x, y);
      penDown();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Stroke the perimeter of a rectangle whose position is given by the
    *  current cursor location and the anchor.  The cursor is returned to its
    *  location and the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void strokeRect(int w, int h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      // Shift to the left edge according to the anchor's horizontal position
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      // Shift to the top edge according to the anchor's vertical position
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      // Drawing starts at the top-left corner reached by the shifts.
      penDown();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      penUp();
      
      // The reverse shifts return the position to where it was before the call.
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle through the corners (x,y), (x+w-1,y), (x+w-1,y+h-1)
    *  and (x,y+h-1) by building a new path and filling it.  The pen is put
    *  back into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    */
   public void fillRect(int x, int y, int w, int h)
   {
      boolean wasDown = itsPenDown;
      
      // The pen is lifted so the moves only build the path.
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      // Corners are inclusive, as in strokeRect, and the four moves close the outline back at
      // (x,y).
      moveTo(x, y);
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      fillPath();
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle whose position is given by the current cursor
    *  location and the anchor.  The cursor is returned to its location and
    *  the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void fillRect(int w, int h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      
      // The path is ended before the anchor shifts so those moves are not recorded.
      pathUp();
                           
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      // The new path starts at the shifted corner.
      newPath();
      
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      
      // The reverse shifts after the fill return the position to where it started.
      fillPath();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Fill a rectangle whose position is given by the current cursor
    *  location and the anchor.  The cursor is returned to its location and
    *  the pen to its previous state afterwards.
    *
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param anchor the location anchor
    */
   public void fillRect(double w, double h, int anchor)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      
      // Same as the integer version, with w-1 and h-1 taken in user units.
      pathUp();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(-w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(-w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, -h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, -h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      pathDownAdd();
      move(w - 1, 0);
      move(0, h - 1);
      move(-w + 1, 0);
      move(0, -h + 1);
      pathUp();
      
      fillPath();
      
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         move(w/2., 0);
         break;
            
      case 3:
      case 6:
      case 9:
         move(w, 0);
         break;
            
      default:
         break;
      }
      
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         move(0, h/2.);
         break;
            
      case 7:
      case 8:
      case 9:
         move(0, h);
         break;
            
      default:
         break;
      }
      
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   /** Stroke a rounded rectangle.  The outline starts on the left edge, and
    *  each corner is drawn as a quarter elliptical arc with straight edges in
    *  between.  The pen is put back into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param rx the x-radius of the rounded corners
    * @param ry the y-radius of the rounded corners
    */
   public void strokeRRect(int x, int y, int w, int h, double rx, double ry)
   {
      boolean wasDown = itsPenDown;
      
      // The outline starts on the left edge, ry below the top, and each corner is a -90 degree arc
      // whose start angle is taken from the given start point.
      moveTo(x, y+ry);
      penDown();
      
      // The arc's first point is not moved to; the position is already at that point.
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y, 2*rx, 2*ry, -1,
                                        x, y + ry, -90));
      // Straight edge between the corners, the width less both corner diameters and the inclusive
      // edge.
      move(w - 1 - 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y, 2*rx, 2*ry, -1,
                                        x + w - 1 - rx, y, -90));
      move(0, h - 1 - 2*ry);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + w - 1, y + h - 1 - ry, -90));
      move(-w + 1 + 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + rx, y + h - 1, -90));
      move(0, -h + 1 + 2*ry);
      
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Fill a rounded rectangle.  The outline is built as in strokeRRect into
    *  a new path, which is then filled.  The pen is put back into its
    *  previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner
    * @param y the vertical position of the top-left corner
    * @param w the width of the rectangle
    * @param h the height of the rectangle
    * @param rx the x-radius of the rounded corners
    * @param ry the y-radius of the rounded corners
    */
   public void fillRRect(int x, int y, int w, int h, double rx, double ry)
   {
      boolean wasDown = itsPenDown;
      
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      // The outline is built exactly as in strokeRRect, into a new path that is then filled.
      moveTo(x, y+ry);
      pathDownAdd();
      
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y, 2*rx, 2*ry, -1,
                                        x, y + ry, -90));
      move(w - 1 - 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y, 2*rx, 2*ry, -1,
                                        x + w - 1 - rx, y, -90));
      move(0, h - 1 - 2*ry);
      implPolyBezierQ24(makeQ24ArcPoints(true, x + w - 1 - 2*rx, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + w - 1, y + h - 1 - ry, -90));
      move(-w + 1 + 2*rx, 0);
      implPolyBezierQ24(makeQ24ArcPoints(true, x, y + h - 1 - 2*ry, 2*rx, 2*ry, -1,
                                        x + rx, y + h - 1, -90));
      move(0, -h + 1 + 2*ry);
      
      pathUp();
      fillPath();
      newPath();
      
      if (wasDown)
         penDown();
   }
   
   //
   // Stroke a set of Q24 Bezier points, optionally moving to the first point
   // before drawing.
   //
   private void strokePolyBezierQ24(long[] points, boolean moveFirst)
   {
      // A null array does nothing; the pen is put down for the curve and restored afterwards.
      if (points == null)
         return;
      
      boolean wasDown = itsPenDown;
      // When asked, the position first moves to the curve's start point with the pen still in its
      // earlier state.
      if (moveFirst)
         implMoveToQ24(points[0], points[1]);
      penDown();
      implPolyBezierQ24(points);
      penUp();
      if (wasDown)
         penDown();
   }
   
   //
   // Fill the area enclosed by a set of Q24 Bezier points.
   //
   private void fillPolyBezierQ24(long[] points)
   {
      // The pen is lifted and a new path built from the start point, filled and discarded.
      if (points == null)
         return;
      
      boolean wasDown = itsPenDown;
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      implMoveToQ24(points[0], points[1]);
      pathDownAdd();
      implPolyBezierQ24(points);
      pathUp();
      fillPath();
      newPath();
      if (wasDown)
         penDown();
   }
   
   //
   // Generate the Q24 points of an oval made of four Bezier segments, scaling
   // the unit control points in ctrlpts to the bounding box.
   //
   private long[] makeQ24OvalPoints(int x, int y, int w, int h)
   {
      // Width and height are reduced by one so the oval reaches the last pixel of the box
      // inclusively.
      w--;
      h--;
      // 26 values: a start point plus three points for each of four segments.
      long[] points = new long[26];
      
      // The start is the end of row 3, (1, 0.5) after the table's translation; for x 0, y 0 and w
      // 11 it is (10, 5).
      double startx = x + ctrlpts[3][4]*w;
      double starty = y + ctrlpts[3][5]*h;
      if (itsTransform != null)
      {
         points[0] = q24(itsTransform[0]*startx+itsTransform[3]*starty+itsTransform[6]);
         points[1] = q24(itsTransform[1]*startx+itsTransform[4]*starty+itsTransform[7]);
      }
      else
      {
         points[0] = q24(startx);
         points[1] = q24(starty);
      }
      
      int ptn = 2;
      // Each segment adds two control points and an end point scaled into the box, transformed
      // when a transform is set.
      for (int seg = 0; seg < 4; seg++)
      {
         double[] ctrl = ctrlpts[seg];
         for (int j = 0; j < 6; j += 2)
         {
            double px = x + ctrl[j]*w;
            double py = y + ctrl[j+1]*h;
            if (itsTransform != null)
            {
               points[ptn++] = q24(itsTransform[0]*px+itsTransform[3]*py+itsTransform[6]);
               points[ptn++] = q24(itsTransform[1]*px+itsTransform[4]*py+itsTransform[7]);
            }
            else
            {
               points[ptn++] = q24(px);
               points[ptn++] = q24(py);
            }
         }
      }
      return points;
   }
   
   // Shape casting
   
   /** Stroke an oval inside the given bounding box.  The pen is put back
    *  into its previous state afterwards.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    */
   public void strokeOval(int x, int y, int w, int h)
   {
      strokePolyBezierQ24(makeQ24OvalPoints(x, y, w, h), true);
   }
   
   /** Stroke an oval whose bounding box is positioned by the current cursor
    *  location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    */
   public void strokeOval(int w, int h, int anchor)
   {
      // The box is placed relative to the untransformed position by the anchor, as in strokeRect,
      // and truncated to ints.
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
             
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
             
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
             
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
             
      default:
         break;
      }
      strokePolyBezierQ24(makeQ24OvalPoints((int)x, (int)y, w, h), true);
   }

   /** Fill an oval inside the given bounding box.  The oval is built from
    *  four Bezier segments into a new path, which is then filled.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    */
   public void fillOval(int x, int y, int w, int h)
   {
      fillPolyBezierQ24(makeQ24OvalPoints(x, y, w, h));
   }
   
   /** Fill an oval whose bounding box is positioned by the current cursor
    *  location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    */
   public void fillOval(int w, int h, int anchor)
   {
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
            
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
            
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
            
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
            
      default:
         break;
      }
      fillPolyBezierQ24(makeQ24OvalPoints((int)x, (int)y, w, h));
   }
   
   //
   // Control point distance factor for a cubic Bezier segment approximating
   // a unit circular arc spanning the given angle (in radians).
   //
   private static double btan(double angle)
   {
      // Control point factor for a cubic arc spanning the given angle, the same formula as cv; π/2
      // gives about 0.5523.
      return 4./3.*(1-Math.cos(angle/2)) * Math.tan(angle/2) / (Math.sqrt(1+Math.tan(angle/2)*Math.tan(angle/2)) - 1+(1-Math.cos(angle/2)));
   }
   
   //
   // Generate Q24 Bezier points for an elliptical arc of the box
   // (left,top,arcWidth,arcHeight), split into at most four segments.
   private long[] makeQ24ArcPoints(boolean eocw, double left, double top,
                                  double arcWidth, double arcHeight,
                                  double angle_, double startx, double starty,
                                  double arcSize)
   {
      // A negative angle takes the start angle from the centre towards startx,starty instead.
      double angle = angle_; // Negative ==> take the angle from startx,starty.
      double cx = left + arcWidth/2.;
      double cy = top + arcHeight/2.;
      
      // Either compute the start angle from the centre to startx,starty, or
      // convert the given angle (degrees) to radians with y pointing down.
      if (angle < 0.)
         angle = Math.atan2((starty-cy), (startx-cx));
      else
      {
         // Degrees become radians and are negated because y points down on the device.
         angle = -(angle*Math.PI/180.);
         // If eocw==true, the start point follows from the centre;
         // otherwise the centre follows from the start point.
         if (eocw == true)
         {
            startx = cx + Math.cos(angle)*arcWidth/2.;
            starty = cy + Math.sin(angle)*arcHeight/2.;
         }
         else
         {
            cx = startx - Math.cos(angle)*arcWidth/2.;
            cy = starty - Math.sin(angle)*arcHeight/2.;
         }
      }
      
      // Evaluate number of segments (up to 4) needed.  The number is ceil(|arcSize|/90).
      int nsegs;
      // Segments are ceil(|arcSize|/90) with a maximum of 4, so 100 degrees gives 2 segments of
      // 50; an arcSize of 0 gives no segments, only the start point, and nothing is drawn.
      double uarcSize = Math.abs(arcSize);
      if (uarcSize >= 360.)
         nsegs = 4;
      else
         nsegs = (int)Math.ceil(uarcSize/90.);
      
      long[] points = new long[2*(1+3*nsegs)];

      if (itsTransform != null)
      {
         points[0] = q24(itsTransform[0]*startx+itsTransform[3]*starty+itsTransform[6]);
         points[1] = q24(itsTransform[1]*startx+itsTransform[4]*starty+itsTransform[7]);
      }
      else
      {
         points[0] = q24(startx);
         points[1] = q24(starty);
      }
      int ptn = 2;
      
      if (arcSize > 360)
         arcSize = 360;
      else
      if (arcSize < -360)
         arcSize = -360;
      // A positive arcSize gives a negative step, which runs counter-clockwise on screen because y
      // points down.
      double deltaAngle = (-arcSize)/nsegs*Math.PI/180.;
      
      // Each segment adds two control points and an end point.
      for (int i = 0; i < nsegs; i++)
      {
         double cosOfft1 = Math.cos(angle);
         double sinOfft1 = Math.sin(angle);
          
         double k = btan(deltaAngle);
               
         // The first control point lies along the tangent at the segment start, k times the radius
         // from it.
         double p1_x = cx + (cosOfft1 - k*sinOfft1)*arcWidth/2.;
         double p1_y = cy + (sinOfft1 + k*cosOfft1)*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p1_x+itsTransform[3]*p1_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p1_x+itsTransform[4]*p1_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p1_x);
            points[ptn++] = q24(p1_y);
         }

         angle += deltaAngle;
         double cosOfft2 = Math.cos(angle);
         double sinOfft2 = Math.sin(angle);
               
         // The second control point lies along the tangent at the segment end, back towards the
         // start.
         double p2_x = cx + (cosOfft2 + k*sinOfft2)*arcWidth/2.;
         double p2_y = cy + (sinOfft2 - k*cosOfft2)*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p2_x+itsTransform[3]*p2_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p2_x+itsTransform[4]*p2_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p2_x);
            points[ptn++] = q24(p2_y);
         }

         double p3_x = cx + cosOfft2*arcWidth/2.;
         double p3_y = cy + sinOfft2*arcHeight/2.;
         if (itsTransform != null)
         {
            points[ptn++] = q24(itsTransform[0]*p3_x+itsTransform[3]*p3_y+itsTransform[6]);
            points[ptn++] = q24(itsTransform[1]*p3_x+itsTransform[4]*p3_y+itsTransform[7]);
         }
         else
         {
            points[ptn++] = q24(p3_x);
            points[ptn++] = q24(p3_y);
         }
      }      
      return points;
   }
   
   /** Stroke an arc of the ellipse inside the given bounding box, starting
    *  at the angle from the ellipse centre towards (startX,startY).
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param startX x position of first arc point
    * @param startY y position of first arc point
    * @param arcSize degrees of arc, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int x, int y, int w, int h, int startX, int startY,
                         double arcSize)
   {
      // Starts from the angle towards (startX,startY) and moves there first.
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h, -1, startX, startY,
                           arcSize), true);
   }
   
   /** Stroke an arc of the ellipse inside the given bounding box, starting
    *  at the given angle.
    *
    * @param x the horizontal position of the top-left corner of the bounding box
    * @param y the vertical position of the top-left corner of the bounding box
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param angle0 the start angle in degrees
    * @param arcSize degrees of arc, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int x, int y, int w, int h, double angle0, double arcSize)
   {
      // stdDegrees normalises the start angle; the zero start point is unused because the angle is
      // given.
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h,
                                          FISTgeomUtils.stdDegrees(angle0), 0., 0., arcSize),
                         true);
   }
   
   /** Stroke a circular arc around (xo,yo) starting at the current cursor
    *  location.
    *
    * @param xo the horizontal position of the center of the arc
    * @param yo the vertical position of the center of the arc
    * @param arcSize degrees of arc from last position, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(double xo, double yo, double arcSize)
   {
      double lastX = getUntransformedX();
      double lastY = getUntransformedY();
      
      // A circle through the current position, so no initial move is needed.
      double r = Math.sqrt((lastX-xo)*(lastX-xo)+(lastY-yo)*(lastY-yo));
      strokePolyBezierQ24(makeQ24ArcPoints(true, xo - r, yo - r, 2*r, 2*r,
                                          -1, lastX, lastY, arcSize),
                         false);
   }
   
   /** Stroke an arc of the ellipse whose bounding box is positioned by the
    *  current cursor location and the anchor.
    *
    * @param w the width of the bounding box
    * @param h the height of the bounding box
    * @param anchor the location anchor
    * @param angle0 the start angle in degrees; negative values are brought into [0..360)
    * @param arcSize degrees of arc from start angle position, where positive degrees is counter-clockwise arc
    */
   public void strokeArc(int w, int h, int anchor, double angle0, double arcSize)
   {
      double x = getUntransformedX();
      switch (anchor)
      {
      case 2:
      case 5:
      case 8:
         x -= w/2.;
         break;
            
      case 3:
      case 6:
      case 9:
         x -= w;
         break;
            
      default:
         break;
      }
      
      double y = getUntransformedY();
      switch (anchor)
      {
      case 4:
      case 5:
      case 6:
         y -= h/2.;
         break;
            
      case 7:
      case 8:
      case 9:
         y -= h;
         break;
            
      default:
         break;
      }
      
      // Negative angles are raised into [0,360), because makeQ24ArcPoints reads a negative angle
      // as "take it from the start point"; -90 becomes 270.
      while (angle0 < 0.)
         angle0 += 360.;
      strokePolyBezierQ24(makeQ24ArcPoints(true, x, y, w, h,
                                          angle0, 0., 0., arcSize),
                         true);
   }
   
   /** Stroke a polyline through the given x,y point pairs.  The pen is put
    *  back into its previous state afterwards.
    *
    * @param points the set of x,y coordinate pairs
    */
   public void strokePoly(int[] points)
   {
      if (points == null)
         return;

      boolean wasDown = itsPenDown;
      // The array needs at least two values; an odd trailing value is ignored, and the position
      // ends at the last point.
      moveTo(points[0], points[1]);
      penDown();
      for (int i = 2; i < points.length-1; i+=2)
         moveTo(points[i], points[i+1]);
      penUp();
      if (wasDown)
         penDown();
   }
   
   /** Fill a polygon through the given x,y point pairs by building a new
    *  path and filling it.  The pen is put back into its previous state
    *  afterwards.
    *
    * @param points the set of x,y polygon coordinate pairs
    */
   public void fillPoly(int[] points)
   {
      if (points == null)
         return;

      // The polygon is filled as a single sub-path, without strokes.
      boolean wasDown = itsPenDown;
      if (wasDown)
         penUp();
      pathUp();
      newPath();
      moveTo(points[0], points[1]);
      pathDownAdd();
      for (int i = 2; i < points.length-1; i+=2)
         moveTo(points[i], points[i+1]);
      pathUp();
      fillPath();
      newPath();
      if (wasDown)
         penDown();
   }
   
   /**
    * Stroke a polyline given as relative x,y moves.  The first pair moves
    * the cursor before the pen goes down.  The pen is put back into its
    * previous state afterwards.
    *
    * @param points the set of relative x,y coordinate pairs
    */
   public void strokeRelPoly(int[] points)
   {
      if (points == null)
         return;

      boolean wasDown = itsPenDown;
      // The first pair moves from the current position before the pen goes down; later pairs draw
      // relative moves.
      move(points[0], points[1]);
      penDown();
      for (int i = 2; i < points.length-1; i+=2)
         move(points[i], points[i+1]);
      penUp();
      if (wasDown)
         penDown();
   }




//
// Public methods
//

  /**
   * Fills a relative polygon path at the current pen position.
   *  The polygon is treated as a relative path (in essence
   *  using move() for the vertices).
   * <BR>
   * @param points              array of vertices (first move is from the current
   *                            position, the others are relative moves). points
   *                            has length 2N.
   */
  public void fillRelPoly(int[] points) {
    if (points == null) return;
    boolean penDown = itsPenDown;
    if (penDown) penUp();      // Shut off pen.
    pathUp();                   // Make sure no other path in progress.
    newPath();
    // The first pair is relative to the current position, like every later pair.
    move(points[0], points[1]); // Initial point
    pathDownAdd();
    for (int i = 2 ; i < points.length - 1 ; i += 2)
      move(points[i], points[i + 1]); // Relative point
    pathUp();
    fillPath();
    newPath();
    if (penDown) penDown();    // Perhaps restore pen-down state.
  } // fillRelPoly()


  /**
   *  Fills one or more polygon paths.
   * <BR>
   * @param polys  An array of polygon vertex arrays. Each vertex
   *               is an absolute path position. Null entries
   *               are skipped.
   */
  public void fillPolys(int polys[][]) {
    if (polys == null) return;
    boolean penDown = itsPenDown;
    if (penDown) penUp();      // Shut off pen.
    pathUp();                   // Make sure no other path in progress.
    newPath();
    // Each non-null polygon becomes its own sub-path; a single fillPath then fills them together,
    // as a multi-polygon when there are two or more.
    for (int j = 0 ; j < polys.length ; j++) {
      int[] points = polys[j];
      if (points == null) continue;
      moveTo(points[0], points[1]); // Initial absolute point
      pathDownAdd();
      for (int i = 2 ; i < points.length - 1 ; i += 2)
        moveTo(points[i], points[i + 1]); // Absolute point
      pathUp();
    } // for each poly
    fillPath();
    newPath();
    if (penDown) penDown();    // Restore pen-down state.
  } // fillPolys()



  /**
   * Fills a region using the translation, scale, flip and
   * rotation of the current transform.
   * <P>
   *
   * @param region    The region to fill
   */
  public void fillRegion(FISTregion region) {
    // The transform's translation gives the origin, with 0,0 under no transform.
    double originX = 0.0;
    double originY = 0.0;
    if (itsTransform != null) {
      originX = itsTransform[6];
      originY = itsTransform[7];
    }
    implFillRegion(region, originX, originY,
                   FISTmatrixUtils.getXformScale(itsTransform),
                   getTransformFlipV(), getTransformRotation());
  } // fillRegion()


  /**
   * Strokes a character using the currently active font.
   * <p>
   * @param ch     character
   * <p>
   * @param updateCP     whether to update the "current point" after drawing
   *                     the text.
   * <p>
   * <i>NOTE: This method defaults to strokeText().</i>
   */
  public void strokeChar(int ch, boolean updateCP) {
    // Draws the character as a one-character string.
    strokeText(""  + (char) ch, updateCP);
  } // strokeChar()


  /**
   * Centralised handling for stroking, filling and hiding text.
   * @param text       the text to draw
   * @param fillM      text drawing mode (0 none, 1 stroke, 2 fill)
   * @param strokeM    outline mode (0 none, 1 outline)
   * @param updateCP   whether to update the current point
   */
  private void doText(String text, int fillM, int strokeM, boolean updateCP) {
    // Use active font information
    checkFont();
    // The font is ensured first; when the position is updated, the advance is converted into user
    // units along the text direction and applied as a move along x.
    double dx = implText(text, fillM, strokeM,
                         getTransformFlipV(), getTransformRotation(), updateCP);

    if (updateCP) {
      if (itsTransform != null)
        dx = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                    dx, getTransformRotation());
      move(dx, 0.0);
    }
  } // doText()


  /**
   * Stroke the text stream at the current pen position
   * using the active font.
   * @param text string of characters.
   * @param updateCP   whether to update the current point
   */
  public void strokeText(String text, boolean updateCP) {
    doText(text, 1, 0, updateCP);
  } // strokeText()


  /**
   * Fill and then outline the text stream at the current pen
   * position using the active font.
   * <p>
   * @param text string of characters.
   * <p>
   * @param updateCP  whether to advance the current point after
   * drawing the string
   */
  public void fillThenOutlineText(String text, boolean updateCP) {
    doText(text, 2, 1, updateCP);
  } // fillThenOutlineText()


  /**
   * Fill the text stream at the current pen position
   * using the active font.
   * <p>
   * @param text string of characters.
   * <p>
   * @param updateCP  whether to advance the current point after
   * drawing the string
   */
  public void fillText(String text, boolean updateCP) {
    doText(text, 2, 0, updateCP);
  } // fillText()


  /**
   * Outline the text without filling it.
   *
   * <p>
   *
   * @param text      the text to outline.
   * @param updateCP  whether to update the current point
   */
  public void outlineText(String text,  boolean updateCP) {
    doText(text, 0, 1, updateCP);
  } // outlineText()


  /**
   * Adds text to the path. Not supported here; does nothing.
   * <p>
   *
   * @param text string of characters.
   */
  public void pathText(String text, boolean updateCP) {
  } // pathText()


  /**
   * Mirrors strokeText(). Make text invisible, but update
   * position as per normal.
   * <p>
   *
   * @param text       the text to (invisibly) draw
   */
  public void invisibleText(String text, boolean updateCP) {
    doText(text, 0, 0, updateCP);
  } // invisibleText()


  /**
   * Moves the current position by the line ascent of the
   * current font.
   */
  public void textAF() {
    // The ascent is converted into user units at right angles to the text direction, hence the
    // rotation plus 90.
    checkFont();
    double dy = implGetTextLineAscent();
    if (itsTransform != null)
      dy = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                  dy, getTransformRotation() + 90.0);
    move(0.0, dy);
  } // textAF()


  /**
   * Moves the current position by the line height of the
   * current font.
   */
  public void textLF() {
    checkFont();
    double dy = implGetTextLineHeight();
    if (itsTransform != null)
      dy = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                  dy, getTransformRotation() + 90.0);
    move(0.0, dy);
  } // textLF()


  /**
   * Text output providing alignment of the text
   * within the bounds of a rectangular area.
   * <p>
   * @param text string of characters.
   * @param rectX   rectangle left edge to fill the text into
   * @param rectY   rectangle upper edge to fill the text into
   * @param rectW   rectangle width to fill the text into
   * @param rectH   rectangle height to fill the text into
   * <p>
   * @param alignment  alignment code (1-9, row by row from top left)
   */
  public void strokeText(String text, int rectX, int rectY, int rectW,
                         int rectH, int alignment) {
    // Use current font information.
    checkFont();

    // Dimensions are in untransformed units, so the rectangle is used as given; null means the
    // text could not be measured and nothing is drawn.
    double dimens[] = queryGetTextDimensions(text);
    if (dimens == null) return;
    double dx1 = 0.0;
    double dy1 = 0.0;
    // The rectangle as given, in the units of the text's dimensions (untransformed).
    double sRectW = rectW;
    double sRectH = rectH;
    switch(alignment) {
      case 2:
      case 5:
      case 8:
        // Example: rectangle width 100 and text width 40 give an offset of 30 when centred and 60
        // when right aligned.
        dx1 = (sRectW - dimens[0]) / 2;   // Centred horizontally
        break;
      case 3:
      case 6:
      case 9:
        dx1 = sRectW - dimens[0];         // Right aligned
        break;
    }

    switch(alignment) {
      case 4:
      case 5:
      case 6:
        dy1 = (sRectH - dimens[1]) / 2;   // Centred vertically
        break;
      case 7:
      case 8:
      case 9:
        dy1 = sRectH - dimens[1];         // Bottom aligned
        break;
    }

    // Shift down by the ascent when it is known.
    if (dimens[2] > 0.0)
      dy1 += dimens[2];

    // Positions the text and draws it without updating the current point.
    moveTo(rectX + dx1, rectY + dy1);
    implText(text, 1, 0,
             getTransformFlipV(), getTransformRotation(), false);

  } // strokeText()


  /**
   * <p>
   * strokeFittedText()
   * </p>
   *
   * <p>
   * Draws the text fitted within the four given corners, which
   * are transformed by the current transform when one is active.
   * </p>
   *
   * @param text         The content to be drawn
   * @param topLeftX     X element of the top left corner
   * @param topLeftY     Y element of the top left corner
   * @param topRightX    X element of the top right corner
   * @param topRightY    Y element of the top right corner
   * @param bottomLeftX  X element of the bottom left corner
   * @param bottomLeftY  Y element of the bottom left corner
   * @param bottomRightX X element of the bottom right corner
   * @param bottomRightY Y element of the bottom right corner
   */
  public void strokeFittedText(String text,
                               int topLeftX, int topLeftY,
                               int topRightX, int topRightY,
                               int bottomLeftX, int bottomLeftY,
                               int bottomRightX, int bottomRightY) {

    checkFont();
    // Under a transform the corners are transformed as vectors, without translation, because
    // implFittedText treats them as offsets from the current position.
    if (itsTransform != null) {
      double tmpX = itsTransform[0] * topLeftX + itsTransform[3] * topLeftY;
      double tmpY = itsTransform[1] * topLeftX + itsTransform[4] * topLeftY;
      topLeftX = d2i(tmpX);
      topLeftY = d2i(tmpY);

      tmpX = itsTransform[0] * topRightX + itsTransform[3] * topRightY;
      tmpY = itsTransform[1] * topRightX + itsTransform[4] * topRightY;
      topRightX = d2i(tmpX);
      topRightY = d2i(tmpY);

      tmpX = itsTransform[0] * bottomLeftX + itsTransform[3] * bottomLeftY;
      tmpY = itsTransform[1] * bottomLeftX + itsTransform[4] * bottomLeftY;
      bottomLeftX = d2i(tmpX);
      bottomLeftY = d2i(tmpY);

      tmpX = itsTransform[0] * bottomRightX + itsTransform[3] * bottomRightY;
      tmpY = itsTransform[1] * bottomRightX + itsTransform[4] * bottomRightY;
      bottomRightX = d2i(tmpX);
      bottomRightY = d2i(tmpY);
    }
    implFittedText(text, topLeftX, topLeftY, topRightX, topRightY,
                   bottomLeftX, bottomLeftY, bottomRightX, bottomRightY);

  } // strokeFittedText()


  /**
   * <p>
   * strokeRaster()
   * </p>
   *
   * <p>
   * Draws a raster, sized from its dimensions, DPI and pixel
   * aspect ratio and the current transform.
   * </p>
   *
   * @param raster   the raster to draw
   */
  public void strokeRaster(FISTraster raster) {
    double rasterWidth = raster.getWidth();
    double rasterHeight = raster.getHeight();
    double dpi = raster.getDPI();

      // If the DPI of this Raster isn't the same as the DPI set on the graphic
      // destination, then we need to scale it
      // (e.g. if the Raster is at 300DPI, but the graphic destination is set to
      // 600 DPI then we need to interpret the supplied Raster's dimensions as if
      // was at 600DPI. In this case we multiply by a factor of 2 ((600/300))
    if (dpi > 0.0 && itsSetDPI > 0.0) {
      // Example: a 300 DPI raster on a destination set to 600 DPI doubles its size.
      rasterWidth *= itsSetDPI / dpi;
      rasterHeight *= itsSetDPI / dpi;
    }

    double aspect = raster.getPixelAspectRatio();
    // An aspect ratio below 1 lengthens the height and above 1 widens the width; 0.5 doubles the
    // height, 2 doubles the width, and 0 or below is ignored.
    if (aspect <= 0.0) {
      // Do nothing
    } else if (aspect < 1.0) {
      rasterHeight /= aspect;
    } else if (aspect > 1.0) {
      rasterWidth *= aspect;
    }
    int w, h;
    // Under a transform the drawn size is the length of the transformed width and height vectors,
    // ceiled.
    if (itsTransform != null) {
      double tmpX, tmpY;
      tmpX = itsTransform[0] * rasterWidth + itsTransform[3] * 0.0;
      tmpY = itsTransform[1] * rasterWidth + itsTransform[4] * 0.0;
      w = d2i_ceil(Math.sqrt(tmpX * tmpX + tmpY * tmpY));
      tmpX = itsTransform[0] * 0.0 + itsTransform[3] * rasterHeight;
      tmpY = itsTransform[1] * 0.0 + itsTransform[4] * rasterHeight;
      h = d2i_ceil(Math.sqrt(tmpX * tmpX + tmpY * tmpY));
    } else {
      w = d2i_ceil(rasterWidth);
      h = d2i_ceil(rasterHeight);
    }

    // The flip of the transform is passed as mirrored; flipped is false.
    implRaster(raster, w, h, false,
               getTransformFlipV(), getTransformRotation());
  } // strokeRaster()


  /**
   * Supports independently controlled interpretation of specified
   * raster width and height within the scale interpretation
   * parameter.
   */
  public void strokeRaster(FISTraster raster,
                           int scaleInterpretation, double width,
                           double height) {

    boolean dpiScale = true;
    // Interpretation 0 takes width and height as device units; 40 multiplies by the user x and y
    // scales; every value except 0 is then converted from the set DPI to the global DPI, so 100 at
    // set 72 and global 144 becomes 200.
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    // flipped is true here, unlike the single-argument strokeRaster.
    implRaster(raster, w, h, true,
               getTransformFlipV(), getTransformRotation());
  } // strokeRaster()


  /**
   * Supports independently controlled interpretation of specified
   * region width and height within the scale interpretation
   * parameter.
   */
  public void fillRegion(FISTregion region, int scaleInterpretation,
                         double width, double height) {

    // Same scale interpretation as strokeRaster, with a plain fill since no raster is passed.
    boolean dpiScale = true;
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    implRegion(region, w, h, true,
               getTransformFlipV(), getTransformRotation(), null);
  } // fillRegion()


  /**
   * Scaled Region fill which uses the Raster for its fill pattern.
   */
  public void fillRegion(FISTregion region, int scaleInterpretation,
                         double width, double height, FISTraster raster) {

    // Same scale interpretation, filling the region with the raster.
    boolean dpiScale = true;
    switch (scaleInterpretation) {
      case 0:
        dpiScale = false;
        break;
      case 40:
        width *= getUserXScale();
        height *= getUserYScale();
        break;
    }

    // Convert from the set DPI to the output page DPI.
    if (dpiScale) {
      if (itsGlobalDPI > 0.0 && itsSetDPI > 0.0) {
        width = width * itsGlobalDPI / itsSetDPI;
        height = height * itsGlobalDPI / itsSetDPI;
      }
    }

    int w = d2i_ceil(width);
    int h = d2i_ceil(height);
    implRegion(region, w, h, true,
               getTransformFlipV(), getTransformRotation(), raster);
  } // fillRegion()


  /**
   * Start a new path. When paths are managed here, the current
   * path is discarded.
   */
  public void newPath() {
    // Without path management nothing is stored, so there is nothing to discard.
    if (itsManagePaths) pathDumpCurrent();
  } // newPath()


  /**
   * Mark that a path definition is in progress.
   */
  public void pathDown() {
    // Marks the path down without adding the current point; pathDownAdd also adds it.
    itsPathDown = true;
  } // pathDown()


  /**
   *  Start a path definition and include the current position in the
   *  path.
   */
  public void pathDownAdd() {
    // The current point starts the sub-path; without path management it only joins the monitored
    // bounds.
    pathDown();

    if (itsManagePaths) {
      pathAddXY(itsX, itsXfract, itsY, itsYfract);
    } else if (itsBounds != null) {
      // Don't use the path. Instead update bounds directly.
      doAdd(itsBounds);
    }
  } // pathDownAdd()


  /**
   * Closes the current sub-path when paths are managed here,
   * otherwise does nothing.
   */
  public void closePath() {
    // Override this method if needed.
    if (itsPathDown && itsManagePaths) pathCloseSub();
  } // closePath()


  /**
   * End the path definition in progress, finishing the current
   * sub-path.
   */
  public void pathUp() {
    // Finishing stores the sub-path, so a later pathDownAdd starts another one.
    if (itsPathDown) {
      if (itsManagePaths) pathFinishSub();
      itsPathDown = false;
    }
  } // pathUp()


  /**
   * Output the path outline, one line per segment of each
   * sub-path.
   */
  public void strokePath() {
    if (!itsManagePaths) return;
    // Each stroke restarts the dash pattern at its phase.
    startDasher();              // Start dashing for new path.

    // Iterate over all sub-paths.
    for (int iSub = 0 ; iSub < pathGetNumSubs() ; iSub++) {
      int cp[] = pathGetSub(iSub); // Array of current points.
      int fracts[] = pathGetSubFracts(iSub);

      // Consecutive points are joined by implLine, fractions included; sub-paths are not closed
      // unless closePath added the first point again.
      for (int iCP = 0 ; iCP < cp.length - 3 ; iCP += 2) {
        implLine(cp[iCP], fracts[iCP],
                 cp[iCP + 1], fracts[iCP + 1],
                 cp[iCP + 2], fracts[iCP + 2],
                 cp[iCP + 3], fracts[iCP + 3]);
      } // for each point in the subpath
    } // for each subpath
  } // strokePath()


  /**
   * Fill the path, as one polygon or as several when it has
   * more than one sub-path.
   */
  public void fillPath() {
    if (!itsManagePaths) return;
    int cp[];
    int numSubs = pathGetNumSubs();
    // A single sub-path fills as one polygon and several as a multi-polygon; fractions are not
    // used for filling.
    if (numSubs == 1) {
      cp = pathGetSub(0); // Array of current points.
      if (cp != null) implFillPoly(cp);
    } else if (numSubs > 1) {
      // Multi polygon
      int [][]multiCP = new int[numSubs][];
      for (int i = 0 ; i < numSubs ; i++) { 
        multiCP[i] = pathGetSub(i);
      }
      implFillMultiPoly(multiCP);
    }
  } // fillPath()


  /**
   * <p>
   * fillPathNZW()
   * </p>
   *
   * <p>
   * Variant of fillPath() for the NonZeroWinding fill rule.
   * </p>
   */
  public void fillPathNZW() {
    // Fills with fillPath, so both rules give the same result here.
    fillPath();  // Same as fillPath() here.
  } // fillPathNZW()


  /**
   * Equivalent to fillPath() followed by strokePath().
   */
  public void strokeAndFillPath() {
    // The fill comes first so the stroke is drawn over it.
    fillPath();
    strokePath();
  } // strokeAndFillPath()


  /**
   * Equivalent to fillPathNZW() followed by strokePath().
   */
  public void strokeAndFillPathNZW() {
    fillPathNZW();
    strokePath();
  } // strokeAndFillPathNZW()


  /**
   * Clip using the path, as one polygon or as several when it
   * has more than one sub-path.
   */
  public void clipPath() {
    // Like fillPath, but the polygons replace the clip through implClipPoly or implClipMultiPoly.
    if (!itsManagePaths) return;
    int cp[];
    int numSubs = pathGetNumSubs();
    if (numSubs == 1) {
      cp = pathGetSub(0); // Array of current points.
      if (cp != null) implClipPoly(cp);
    } else if (numSubs > 1) {
      // Multi polygon
      int [][]multiCP = new int[numSubs][];
      for (int i = 0 ; i < numSubs ; i++) { 
        multiCP[i] = pathGetSub(i);
      }
      implClipMultiPoly(multiCP);
    }

  } // clipPath()


  /**
   * <p>
   * clipPathNZW()
   * </p>
   *
   * <p>
   * Variant of clipPath() for the NonZeroWinding fill rule.
   * </p>
   */
  public void clipPathNZW() {
    clipPath();  // Same as clipPath() here.
  } // clipPathNZW()


  /**
   * Fill the rectangle covered by the output clip. If no
   * clip is defined, or it is empty, then no fill is made.
   */
  public void fillClip() {
    // Fills the clip's bounding rectangle with inclusive corners; under a non-rectangular clip
    // that is the bounding box, not the shape itself.
    if (itsOutputClip == null || itsOutputClip.isEmpty()) return;
    int x = itsOutputClip.getX();
    int y = itsOutputClip.getY();
    int poly[] = new int[8];
    poly[0] = x;
    poly[1] = y;
    poly[2] = poly[0] + itsOutputClip.getWidth() - 1;
    poly[3] = poly[1];
    poly[4] = poly[2];
    poly[5] = poly[3] + itsOutputClip.getHeight() - 1;
    poly[6] = poly[0];
    poly[7] = poly[5];
    implFillPoly(poly);
  } // fillClip()


  /**
   * Activate a layer, reporting a property change when the
   * activation changed anything.
   *
   * @param layerID an object reflecting the layer
   */
  public void incLayer(Object layerID) {

    // Null layers are ignored; a change is reported only when the layer set actually changed.
    if (layerID == null) return;
    if (layerActivate(layerID))  // Report the layer change
        outputPropChanged(99);
  } // incLayer()


  /**
   * Deactivate a layer, reporting a property change when the
   * deactivation changed anything.
   *
   * @param layerID an object reflecting the layer
   */
  public void decLayer(Object layerID) {

    if (layerID == null) return;
    if (layerDeactivate(layerID)) // Report the layer change
        outputPropChanged(99);
  } // decLayer()


  /**
   * Return the dots per inch resolution set for the output
   * graphic destination.
   *
   * @return the dots per inch setting of the device.
   */
  public double queryGetDPI() {
    // The declared DPI, not the device or global DPI.
    return itsSetDPI;
  } // queryGetDPI()


  /**
   *  Return the current position, with the transform taken
   *  into account.
   * <P>
   * @return current position (x, y)
   */
  public double[] queryGetCurrentPosition() {
    double result[] = new double[2];
    // Position in user coordinates, fraction included.
    result[0] = getUntransformedX();
    result[1] = getUntransformedY();
    return result;
  } // queryGetCurrentPosition()


  /**
   * Return the current pen width.
   *
   * @return current pen width
   */
  public double queryGetCurrentPenWidth() {
    // The stored device width, before the DPI rescaling applied on output.
    return itsPenWidth;
  } // queryGetCurrentPenWidth()


  /**
   * Return the width, height and ascent of the string in the
   * current font. The returned values take the transform into account.
   * <p>
   *
   * @param text     The text string to query the dimensions for
   * <p>
   * @return An array of double values for the width, height
   * and ascent of the text string, or null if they are not available
   * @see QueryFISTgraphicDest#queryGetTextDimensions
   */
  public double[] queryGetTextDimensions(String text) {
    checkFont();                // Font data must be valid
    double[] dimens = new double[3];
    // The font is ensured first; under a transform the lengths are converted into user units, the
    // width along the text direction and the height and ascent at right angles to it.
    if (!implGetTextDimensions(text, dimens))
      return null;

    if (itsTransform != null) {
      dimens[0] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                         dimens[0], getTransformRotation());
      dimens[1] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                         dimens[1], getTransformRotation() - 90.0);
      if (dimens[2] > 0.0)
          dimens[2] = FISTmatrixUtils.getUntransformedLength(itsTransform,
                                                             dimens[2], getTransformRotation() - 90.0);
    }
    return dimens;
  } // queryGetTextDimensions()


  /**
   * <p>
   * queryGetTextPositiveY()
   * </p>
   *
   * <p>
   * Tells whether the untransformed X and Y axes keep the same
   * orientation relative to each other.
   * </p>
   *
   * @return <code>true</code> if positiveY. <code>false</code>
   * if negative Y.
   */
  public boolean queryGetTextPositiveY() {
    // Untransform a unit step along X and along Y and compare their signs.
    double left_x = FISTmatrixUtils.getUntransformedX(itsTransform, 0.0, 0.0);

    double right_x = FISTmatrixUtils.getUntransformedX(itsTransform, 10.0, 0.0);

    double top_y = FISTmatrixUtils.getUntransformedY(itsTransform, 0.0, 0.0);
    double bottom_y =
      FISTmatrixUtils.getUntransformedY(itsTransform, 0.0, 10.0);

    // Product of the x change for a step along x and the y change for a step along y; a flip in Y
    // alone makes it negative, so the method returns false.
    double dotProd = (right_x - left_x) * (bottom_y - top_y);

    return (dotProd >= 0.0);
  } // queryGetTextPositiveY



// ----- PRIVATE METHODS

  /**
   * Transform the point (x, y) and store the rounded result in
   * array[index] and array[index + 1].
   */
  private void doXformPt(int x, int y, int []array, int index) {
    // x' = xT0 + yT3 + T6
    array[index] = (int) (itsTransform[0] * x + itsTransform[3] * y +
                          itsTransform[6] + 0.5);
    // y' = xT1 + yT4 + T7
    array[index + 1] = (int) (itsTransform[1] * x + itsTransform[4] * y +
                              itsTransform[7] + 0.5);
  } // doXformPt()


  /**
   * Returns true if the rectangle is completely within
   * the outputClip.  If no output clip exists, then this
   * method always returns true.
   *
   * @return true if the rectangle is fully within the outputClip.
   */
  public boolean queryRectInOutputClip(int x, int y, int width, int height) {
    if (itsOutputClip != null) {
      // Under a transform the four inclusive corners are transformed and tested as a polygon;
      // otherwise the rectangle is tested directly.
      if (itsTransform != null) {   // Transform is active
        int []polyPoints = new int[8];
        doXformPt(x, y, polyPoints, 0);
        doXformPt(x + width - 1, y, polyPoints, 2);
        doXformPt(x + width - 1, y + height - 1, polyPoints, 4);
        doXformPt(x, y + height - 1, polyPoints, 6);
        return itsOutputClip.rectContainsPoly(polyPoints);
      } else {
        return itsOutputClip.rectContainsRect(x, y, width, height);
      }
    } else {
      return true;
    }
  } // queryRectInOutputClip()


  /** Release resources in local objects */
  protected void localDestroy() {
    // Drops every state reference and empties the collections before the base class releases its
    // own resources.
    itsGlobalTransform = null;
    itsTransform = null;
    itsPenPatMask = null;
    itsBrushPatMask = null;
    itsTextEncoding = null;
    if (itsPath != null) {
      itsPath.removeAllElements();
      itsPath = null;
    }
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
    if (itsTransformStack != null) {
      itsTransformStack.removeAllElements();
      itsTransformStack = null;
    }
    if (itsTransformStorage != null) {
      itsTransformStorage.removeAllElements();
      itsTransformStorage = null;
    }
    if (itsClipStack != null) {
      itsClipStack.removeAllElements();
      itsClipStack = null;
    }
    if (itsClipStorage != null) {
      itsClipStorage.removeAllElements();
      itsClipStorage = null;
    }
    if (itsPosStack != null) {
      itsPosStack.removeAllElements();
      itsPosStack = null;
    }
    if (itsPosStorage != null) {
      itsPosStorage.removeAllElements();
      itsPosStorage = null;
    }
    if (itsCompositeStack != null) {
      itsCompositeStack.removeAllElements();
      itsCompositeStack = null;
    }
    if (itsCompositeStorage != null) {
      itsCompositeStorage.removeAllElements();
      itsCompositeStorage = null;
    }
    if (itsPenStack != null) {
      itsPenStack.removeAllElements();
      itsPenStack = null;
    }
    if (itsPenStorage != null) {
      itsPenStorage.removeAllElements();
      itsPenStorage = null;
    }
    if (itsBrushStack != null) {
      itsBrushStack.removeAllElements();
      itsBrushStack = null;
    }
    if (itsBrushStorage != null) {
      itsBrushStorage.removeAllElements();
      itsBrushStorage = null;
    }
    if (itsFontStack != null) {
      itsFontStack.removeAllElements();
      itsFontStack = null;
    }
    if (itsFontStorage != null) {
      itsFontStorage.removeAllElements();
      itsFontStorage = null;
    }
    if (itsTextStack != null) {
      itsTextStack.removeAllElements();
      itsTextStack = null;
    }
    if (itsTextStorage != null) {
      itsTextStorage.removeAllElements();
      itsTextStorage = null;
    }
    if (itsPathStack != null) {
      itsPathStack.removeAllElements();
      itsPathStack = null;
    }
    if (itsPathStorage != null) {
      itsPathStorage.removeAllElements();
      itsPathStorage = null;
    }
    itsImplFont = null;
    itsFontFamily = null;
    itsFontFamilyContext = null;
    super.localDestroy();
  }
}
