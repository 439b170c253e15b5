package pririVex.imaging;

import pririVex.FISTmatrixUtils;

//
// StdFISTfontGlyphRegionizer class
//
/**
	* StdFISTfontGlyphRegionizer class
	*
	*/
public class StdFISTfontGlyphRegionizer extends BaseFISTgraphicDest
{

// Public constructor

/**
	* Create a new StdFISTfontGlyphRegionizer.
	*
	*/
public StdFISTfontGlyphRegionizer()
{
	// Initialize
	super();
	itsMaxWidth = 64;
	itsMaxHeight = 64;
	itsMinX = 0;
	itsMinY = 0;
	itsMaxX = 0;
	itsMaxY = 0;
	itsPolyRegion = null;
	itsPolyRegionScale = 0.0;

	itsStdRegion = null;

	setManagePaths(true);
}



// Region properties

/**
	* The maximum width.
	*
	*/
private int itsMaxWidth;

/**
	* The maximum height.
	*
	*/
private int itsMaxHeight;

/**
	* The minimum X.
	*
	*/
private int itsMinX;

/**
	* The minimum Y.
	*
	*/
private int itsMinY;

/**
	* The maximum X.
	*
	*/
private int itsMaxX;

/**
	* The maximum Y.
	*
	*/
private int itsMaxY;

/**
	* The polygon region.
	*
	*/
private PolyFISTregion itsPolyRegion;

/**
	* The polygon region scale (the divisor applied to the glyph).
	*
	*/
private double itsPolyRegionScale;

/**
	* The std region.
	*
	*/
private StdFISTregion itsStdRegion;



// Measure

/** 
	* Measure points.
	*
	* @param thePoints X and Y, parallel
	*/
private void measure(int[] thePoints)
{
	// Loop over points
	int i, pX, pY;
	// The bound stops at length minus one so an odd trailing value is skipped rather than read
	// past the end; points come as X,Y pairs.
	for (i = 0; i < (thePoints.length - 1); i += 2)
	{
	
		// Get X and Y
		pX = thePoints[i];
		// Min greater than max marks an empty box, so the first point seeds both bounds instead of
		// widening from zero.
		if (itsMinX > itsMaxX)
		{
			itsMinX = pX;
			itsMaxX = pX;
		}
		else
		{
			if (pX < itsMinX)
			{
				itsMinX = pX;
			}
			else
			{
				if (pX > itsMaxX)
				{
					itsMaxX = pX;
				}
			}
		}
		pY = thePoints[i + 1];
		if (itsMinY > itsMaxY)
		{
			itsMinY = pY;
			itsMaxY = pY;
		}
		else
		{
			if (pY < itsMinY)
			{
				itsMinY = pY;
			}
			else
			{
				if (pY > itsMaxY)
				{
					itsMaxY = pY;
				}
			}
		}
	}
}



// Transformation

/**
	* Output fill poly.
	*
	* @param thePoints The point coordinates, parallel
	*/
protected void outputFillPoly(int[] thePoints)
{
	// Poly Indicator
	PolyFISTregion polyInd = itsPolyRegion;
	if (polyInd == null)
	{
		// Measure
		measure(thePoints);
	}
	else
	{
		// Poly do
		polyInd.polyDrawPoly(thePoints);
	}
}

/**
	* Output fill poly.
	*
	* @param theParts Array of parts. Each part contains parallel points of X and Y pairs
	*/
protected void outputFillMultiPoly(int[][] theParts)
{
	// Poly Indicator
	PolyFISTregion polyInd = itsPolyRegion;
	int i;
	for (i = 0; i < theParts.length; i++)
	{
		// Get part points
		int[] pts = theParts[i];
		if (pts != null)
		{
			if (polyInd == null)
			{
				// Measure
				measure(pts);
			}
			else
			{
				// Poly do
				polyInd.polyDrawPoly(pts);
			}
		}
	}
}



// Path regionize

/**
	* Path regionize.
	*
	* @param theGlyph The glyph
	* @param theRotateDegrees The rotation
	*/
protected void pathRegionize(FISTfontGlyph theGlyph, double theRotateDegrees)
{
	// Rotate transform
	double[] rotXform = null;
	if (theRotateDegrees != 0.0)
	{
		rotXform = FISTmatrixUtils.makeRotateXform(theRotateDegrees);
	}

	// Measure
	itsMinX = 0;
	itsMinY = 0;
	// Max one below min marks the box empty; if the glyph draws nothing, width and height below
	// come out as 0 + 1 = 1.
	itsMaxX = (itsMinX - 1);
	itsMaxY = (itsMinY - 1);
	// First pass only measures: itsPolyRegion is still null here, so outputFillPoly feeds measure
	// instead of a region.
	setTransform((double[])null);
	moveTo(0, 0);
	if (rotXform != null)
	{
		applyTransform(rotXform);
	}
	newPath();
	theGlyph.getGlyph(this);
	fillPath();

	// Calculate size
	double rScale = 1.0;
	int gWidth = (itsMaxX - itsMinX) + 1;
	int gHeight = (itsMaxY - itsMinY) + 1;
	// The divisor is a whole number, rounded up, so the scaled glyph fits the 64 by 64 limit.
	// Example: 130 wide with the 64 limit gives (130 + 63) / 64 = 3.
	if ((gWidth > itsMaxWidth) || (gHeight > itsMaxHeight))
	{
		int divW = ((gWidth + (itsMaxWidth - 1)) / itsMaxWidth);
		int divH = ((gHeight + (itsMaxHeight - 1)) / itsMaxHeight);
		// The larger of the two divisors is used so both axes fit while keeping the aspect ratio.
		if (divW > divH)
		{
			rScale = (double)divW;
		}
		else
		{
			rScale = (double)divH;
		}
	}

	// Initialize region
	itsPolyRegion = new PolyFISTregion();
	itsPolyRegionScale = rScale;

	// Transform path
	setTransform((double[])null);
	moveTo(0, 0);
	// Scale is applied before rotation so the divisor measured on the rotated outline matches.
	if (rScale != 1.0)
	{
		applyTransform(FISTmatrixUtils.makeScaleXform((1.0 / rScale), (1.0 / rScale)));
	}
	if (rotXform != null)
	{
		applyTransform(rotXform);
	}
	newPath();
	theGlyph.getGlyph(this);
	fillPath();

	// Optimize
	itsPolyRegion.optimize();
}

// Raster regionize

/**
	* Raster regionize.
	*
	* @param theGlyph The glyph
	* @param theRotateDegrees The rotation
	*/
protected void rasRegionize(FISTfontGlyph theGlyph, double theRotateDegrees)
{
	// Degrees are currently ignored

	// Initialize
	FISTgraphic g = theGlyph.getGlyphGraphic();
	if (g == null)
	{
		return;
	}
	StdFISTgraphicMeasurer gM = new StdFISTgraphicMeasurer();
	gM.measure(g);
	int gX = gM.getX();
	int gY = gM.getY();
	int gWidth = gM.getWidth();
	int gHeight = gM.getHeight();
	gM.destroy();

	// An empty graphic leaves no region, so getRegion returns null.
	if ((gWidth <= 0) || (gHeight <= 0))
	{
		return;
	}
	BitFISTraster r = new StdBitFISTraster(gWidth, gHeight);
	ref(r);
	StdFISTgraphicRasterizer gR = new StdFISTgraphicRasterizer();
	if (g.hasRasters())
	{
		BaseFISTrasterZoom rZ = FISTrasterUtils.newRasterZoom();
		if (rZ != null)
		{
			gR.setRasterZoom(rZ);
		}
	}
	gR.setRaster(r);
	// Shift so the measured top left lands at raster origin and the raster holds exactly the
	// glyph.
	gR.globalTransform(FISTmatrixUtils.makeTranslateXform(
		-gX,
		-gY));
	gR.rasterize(g, 1.0, true);
	gR.destroy();
	
	// Set standard region
	int[] bA = r.getBitBuffer();
	if (bA != null)
	{
		itsStdRegion = new StdFISTregion(
			gX,
			-gY,
			r.getWidth(),
			r.getHeight(),
			bA,
			r.getBitBufferOffset(),
			0,
			r.getBitBufferLineInts(),
			false);
	}

	deref(r);
}

// Regionize

public void regionize(
	FISTfontGlyph theGlyph,
	double theRotateDegrees)
{
	// Both regions are cleared first so getRegion never returns one from an earlier glyph.
	itsPolyRegion = null;
	itsStdRegion = null;
	if (theGlyph.getGlyphIsPath())
	{
		pathRegionize(
			theGlyph,
			theRotateDegrees);
	}
	else
	{
		rasRegionize(
			theGlyph,
			theRotateDegrees);
	}
}

public FISTregion getRegion()
{
	// The path region takes priority; only one is set after regionize.
	FISTregion r = itsPolyRegion;
	if (r == null)
	{
		r = itsStdRegion;
	}
	return r;
}

public double getRegionScale()
{
	// A bitmap region is never scaled, so its scale is 1.
	if (itsPolyRegion != null)
	{
		return itsPolyRegionScale;
	}
	else
	{
		return 1.0;
	}
}


// Destroy

protected void localDestroy()
{
	itsPolyRegion = null;
	itsStdRegion = null;

	super.localDestroy();
}


}
//
// End StdFISTfontGlyphRegionizer class
//
