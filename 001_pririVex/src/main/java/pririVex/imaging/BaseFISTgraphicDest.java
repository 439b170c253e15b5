package pririVex.imaging;

import pririVex.FISTbounds;
import pririVex.FISTcharEncoding;
import pririVex.FISTmatrixUtils;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Base implementation of the QueryFISTgraphicDest interface.
 * Provides management of graphics-state for subclasses.
 */
public class BaseFISTgraphicDest extends BaseFISTimaging implements QueryFISTgraphicDest {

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

	private double itsOutputDPI = 0.0;					// actual device DPI (may be 0)
	private double itsOutputPixelAspectRatio = 1.0;		// actual device pixel aspect ratio (may be 1)
	private FISTregion itsOutputClip = null;			// actual clipping region of device surface - may be null

	private boolean itsManagePens = false;
	private boolean itsManagePaths = false;
	private boolean itsOutputMoveTos = false;
	private boolean itsDrawThickLines = false;

	private boolean itsGlobalDoOutput = true;
	private boolean itsDoOutput = true;
	private boolean itsDoFontsTextOutput = true;
	private double itsSetDPI = 0.0;

	private boolean itsVerticalFlip = false;

	private boolean itsMonitorDPIs = false;
	private double itsInitialDPI;
	private double itsMaxDPI;
	private double itsActualDPI;

	// current Graphic properties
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
	private int itsPenColorValue = 0;
	private FISTgraphic itsPenImage = null;
	private double itsPenImageScale;
	private double itsPenWidth = 1.0;
	private int[] itsPenPatMask = null;
	private double itsPenOpacity = 1.0;

	private int itsLineCap = 0;
	private int itsLineJoin = 0;
	private double itsMiterLimit = 10.0;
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
	private int itsSubPathSize;

	private Hashtable itsActiveLayers = null;
	private Vector itsActiveLayersV = null;

	private FISTgraphicFilter itsGlobalFilter = null;
	private FISTgraphicFilter itsFilter = null;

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


	private double itsLineJoinX;				// absolute position of anchor
	private double itsLineJoinY;

    private double itsLineJoinDX;				// relative change from anchor
    private double itsLineJoinDY;

	private double itsLineJoinAngle = -1.0;

	private int itsImplFontSizeUnits = -1;
	private double itsImplFontSizeSize;
	private FISTfont itsImplFont = null;

	private int itsImplTextCharSpaceUnits = -1;
	private double itsImplTextCharSpaceValue;
	private int itsImplTextWordSpaceUnits = -1;
	private double itsImplTextWordSpaceValue;
	private int itsImplTextRiseUnits = -1;
	private double itsImplTextRiseValue;

	private boolean itsDidFontFace = false;
	private boolean itsDidFontStyle = false;
	private boolean itsDidFontSize = false;

	private FISTfontFamily itsFontFamily = null;
	private FISTfontFamilyContext itsFontFamilyContext;


	// Bezier approximation of quarter-circle arcs
	private static final double angle = Math.PI / 4.0;
	/**
	 * Control-point distance for a cubic Bezier approximating a quarter circle. With angle = pi/4,
	 * a = 1 - cos = 0.2929, b = tan = 1.0 and c = sqrt(2) - 1 + a = 0.7071, so cv = (4/3) * 0.2929
	 * / 0.7071 = 0.5523, the usual kappa value.
	 */
	private static final double a = 1.0 - Math.cos(angle);
	private static final double b = Math.tan(angle);
	private static final double c = Math.sqrt(1.0 + (b * b)) - 1.0 + a;
	private static final double cv = (4.0/3.0) * a * b / c;
	/**
	 * One row per quadrant, counter-clockwise from (1,0) on the unit circle. Each row holds the
	 * two control points and the end point; the start point is the previous row's end point. The
	 * static block rescales the values in place, so they are only valid after class
	 * initialisation.
	 */
	private static double[][] ctrlpts =			//		  { cpx1, cpy1, cpx2, cpy2, endx, endy },
								{
									{  1.0,     cv,  cv,  1.0,       0.0,   1.0 },
									{  -cv,      1.0, -1.0,       cv, -1.0,   0.0 },
									{ -1.0,     -cv, -cv, -1.0,       0.0,  -1.0 },
									{  cv,       -1.0,  1.0,     -cv,  1.0,   0.0 }
								};

	static		// translate to [0,1]
	{
		for (int s = 0; s < 4; s++)
		{
			for (int d = 0; d < 6; d++)
			{
				// Maps the unit circle from [-1,1] onto the unit square [0,1]. For example, cv =
				// 0.5523 becomes 0.7761 and -1.0 becomes 0.0. This runs once per class load, so a
				// second scaling pass would corrupt the table.
				ctrlpts[s][d] = (ctrlpts[s][d] * 0.5) + 0.5;
			}
		}
	}


	protected BaseFISTgraphicDest()
	{
	}

	private void doDPI()
	{
		// Effective DPI is the set DPI scaled by the global transform. It is 0 whenever itsSetDPI
		// is still 0.
		itsGlobalDPI = itsSetDPI * FISTmatrixUtils.getXformScale(itsGlobalTransform);

		// An output DPI of 0 means the device DPI is unknown. The division is skipped in that case
		// to avoid producing Infinity or NaN.
		if (itsOutputDPI > 0)
		{
			itsGlobalOutputDPI = itsGlobalDPI * itsSetDPI / itsOutputDPI;
		}
		else
		{
			itsGlobalOutputDPI = itsGlobalDPI;
		}
	}

	protected void doRotD(double x, double y, boolean flipy,
			double degrees, int result[], int offset)
	{
		if (flipy)
		{
			y = -y;
		}
		if (degrees == 0.0)
		{
			// The quarter turns map exactly onto integer coordinates with no trig. Other angles
			// truncate toward zero instead of rounding up, so results can differ by one pixel
			// between the two paths.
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

	protected void doSetOutputClip(FISTregion aRegion)
	{
		// A reference-equal region means nothing happens at all, not even a PROP_CLIP
		// notification.
		if (aRegion != itsOutputClip)
		{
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
			// The old region is dereferenced before the new one is stored and referenced. The new
			// one is referenced even when its bounds match, so reference counts stay balanced.
			deref(itsOutputClip);
			itsOutputClip = aRegion;
			ref(itsOutputClip);
			if (changed)
			{
				outputPropChanged(PROP_CLIPRECT);
			}
			// PROP_CLIP is always sent when the object changes. PROP_CLIPRECT is sent only when
			// the x/y/width/height differ, or when the clip changes between null and non-null.
			outputPropChanged(PROP_CLIP);
		}
	}

	protected void doSetEmptyOutputClip()
	{
		doSetOutputClip(new StdFISTregion(true));
	}

	protected FISTregion getOutputClip()
	{
		return itsOutputClip;
	}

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

	protected void setDoOutput(boolean setit)
	{
		// The output flags are rebuilt from the global setting on every call. The local filter is
		// applied first, then the global filter, so the global filter has the last word. Font/text
		// output always restarts at true before the filters run.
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

	protected void setMonitorDPIs(boolean setit)
	{
		if (setit != itsMonitorDPIs)
		{
			itsMonitorDPIs = setit;
			if (itsMonitorDPIs)
			{
				// A negative initial DPI marks "nothing recorded yet". getDPIs returns false until
				// a value of 0 or more is stored.
				itsInitialDPI = -1.0;		// nothing recorded yet
				itsMaxDPI = 0.0;
				itsActualDPI = 0.0;
			}
		}
	}

	/**
	 * The result array must hold at least 3 entries: initial, max and actual DPI. It is left
	 * untouched when false is returned.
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

	protected void doSetTransform(double[] aTransform)
	{
		// The array is stored by reference, not copied. Unit code 40 marks values that depend on
		// the transform, and those are recomputed here so the device values follow the new
		// transform.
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

	protected boolean getBounds(int[] result)
	{
		if (itsBounds != null)
		{
			return itsBounds.getBounds(result);
		}
		return false;
	}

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
		int[] results = null;
		int rx, ry;
		int rwidth, rheight;
		// The width or height are swapped for 90 and 270 degrees. The offsets place the rotated
		// area relative to the pivot (x0, y0). For example, with rotation 180, x = 10 and x0 = 5,
		// rx = -10 + 10 = 0, so a centred pivot gives no shift.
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
			double angle = (rotation * Math.PI) / 180.0;
		    double mcos = Math.abs(Math.cos(angle));
		    double msin = Math.abs(Math.sin(angle));
			// For arbitrary angles this is the bounding box of the rotated rectangle. For example,
			// at 45 degrees a 10x10 area gives ceil(14.142) = 15 by 15.
			rwidth = (int) Math.ceil((x * mcos) + (y * msin));
			rheight = (int) Math.ceil((x * msin) + (y * mcos));
	        double mmcos = Math.cos(-angle);
	       	double mmsin = Math.sin(-angle);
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
			rx = d2i(((x - rwidth) / 2.0) + xx0 - xx);
			ry = d2i(((y - rheight) / 2.0) + yy0 - yy);
		}
		// If either dimension is zero or negative, the method returns null rather than an empty
		// array.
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
		// Points are stored interleaved as x, y pairs. itsSubPathSize counts points, not ints, so
		// the arrays hold 2 * size entries.
		if (itsSubPath == null)
		{
			itsSubPath = new int[2 * itsSubPathBase];
			itsSubPathFracts = new int[2 * itsSubPathBase];
			itsSubPathSize = 0;
		}
		else if ((2 * itsSubPathSize) >= itsSubPath.length)
		{
			// The arrays grow by itsSubPathIncr points per step. For example, with a base of 10,
			// the 11th point grows the arrays from 20 ints to 40 ints.
			int[] newpath = new int[2 * (itsSubPathSize + itsSubPathIncr)];
			int[] newfracts = new int[2 * (itsSubPathSize + itsSubPathIncr)];
			System.arraycopy(itsSubPath, 0, newpath, 0, itsSubPath.length);
			System.arraycopy(itsSubPathFracts, 0, newfracts, 0, itsSubPathFracts.length);
			itsSubPath = newpath;
			itsSubPathFracts = newfracts;
		}
		itsSubPath[2 * itsSubPathSize] = x;
		itsSubPathFracts[2 * itsSubPathSize] = xfract;
		itsSubPath[2 * itsSubPathSize + 1] = y;
		itsSubPathFracts[2 * itsSubPathSize + 1] = yfract;
		itsSubPathSize++;
	}

	protected void pathCloseSub()
    {
		if (itsSubPath != null)
		{
			if (itsSubPathSize > 0)
			{
				// Closing appends a copy of the first point, fraction included. An empty or
				// never-started subpath is left unchanged.
				pathAddXY(itsSubPath[0], itsSubPathFracts[0], itsSubPath[1], itsSubPathFracts[1]);
			}
		}
	}

	protected void pathDumpSub()
    {
		// Only the count is reset. The arrays are kept for reuse by the next subpath.
		itsSubPathSize = 0;
	}

	protected void pathFinishSub()
    // adds the current subpath to the path (points, then fractions) and dumps it
    {
		if (itsSubPath != null)
		{
			if (itsSubPathSize > 0)
			{
				// The subpath is trimmed copies so the stored entries stop sharing the reusable
				// buffer. Later pathAddXY calls overwrite that buffer.
				int[] newpath = new int[2 * itsSubPathSize];
				int[] newfracts = new int[2 * itsSubPathSize];
				System.arraycopy(itsSubPath, 0, newpath, 0, (2 * itsSubPathSize));
				System.arraycopy(itsSubPathFracts, 0, newfracts, 0, (2 * itsSubPathSize));
				if (itsPath == null)
				{
					itsPath = new Vector();
				}
				// itsPath alternates points and fractions, so subpath i sits at 2i and its
				// fractions at 2i+1. Both entries must always be added together.
				itsPath.addElement(newpath);
				itsPath.addElement(newfracts);
				pathDumpSub();
			}
		}
	}

	protected int pathGetNumSubs()
	{
		if (itsPath != null)
		{
			return itsPath.size() / 2;
		}
		return 0;
	}

	protected int[] pathGetSub(int index)
	{
		if (itsPath != null)
		{
			// There is no bounds check here. An index at or beyond pathGetNumSubs() makes
			// elementAt throw.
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
		boolean ret = false;
		int[] layerRef = null;
		if (itsActiveLayers == null)
		{
			itsActiveLayers = new Hashtable();
			itsActiveLayersV = new Vector();
		}
		else
		{
			// Layers are reference-counted, keyed by Object equality. The Vector keeps activation
			// order for getActiveLayers.
			layerRef = (int[]) itsActiveLayers.get(aLayer);
		}
		if (layerRef == null)
		{
			layerRef = new int[1];
			layerRef[0] = 1;
			itsActiveLayers.put(aLayer, layerRef);
			itsActiveLayersV.addElement(aLayer);
			// This returns true only on the first activation of a layer. Repeat activations just
			// increment the count.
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
		boolean ret = false;
		int[] layerRef = null;
		if (itsActiveLayers != null)
		{
			layerRef = (int[]) itsActiveLayers.get(aLayer);
		}
		if (layerRef != null)
		{
			layerRef[0] -= 1;
			// The layer is removed only when its count reaches zero. This returns true only then,
			// and false for a layer that is not active.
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
		// When no layers are active the method returns null, never an empty array.
		return null;
	}
	
}
