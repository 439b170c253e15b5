package pririVex.imaging;

//
// StdFISTgraphic class
//
/**
	* StdFISTgraphic class
	*
	*/
public class StdFISTgraphic
	extends StdFISTgraphicSource
	implements FISTgraphic
{

// Public constructor

/**
	* Create a new StdFISTgraphic.
	*
	*/
public StdFISTgraphic()
{
	// Initialize
	super();
	itsClipOrigin = false;
	itsMeasureOutputDPI = 0.0;
	itsMeasuredX = 0;
	itsMeasuredY = 0;
	itsMeasuredWidth = -1;
	itsMeasuredHeight = -1;
	itsMeasuredDPI = 0.0;
	itsMeasuredHasVisibleFontsText = false;
	itsMeasuredActualDPI = 0.0;
	itsMeasured = false;
}



// Properties

/**
	* Indicate that the origin should be clipped by pulling all negative dimensions. This is false by default.
	*
	*/
private boolean itsClipOrigin;



// Measurement (derived from FISTgraphicMeasurer)

/**
	* The measure output DPI. This is only used if positive.
	*
	*/
private double itsMeasureOutputDPI;

/**
	* The measured X.
	*
	*/
private int itsMeasuredX;

/**
	* The measured Y.
	*
	*/
private int itsMeasuredY;

/**
	* The measured width.
	*
	*/
private int itsMeasuredWidth;

/**
	* The measured height.
	*
	*/
private int itsMeasuredHeight;

/**
	* The measured DPI.
	*
	*/
private double itsMeasuredDPI;

/**
	* True if the measurer found visible fonts text.
	*
	*/
private boolean itsMeasuredHasVisibleFontsText;

/**
	* The measured actual DPI.
	*
	*/
private double itsMeasuredActualDPI;

/**
	* True if measured has been called.
	*
	*/
private boolean itsMeasured;



// Properties

public synchronized void clipOrigin()
{
	itsClipOrigin = true;
}



// Measurement

public synchronized void setMeasureOutputDPI(double theDPI)
{
	// If different
	if (theDPI != itsMeasureOutputDPI)
	{
		// Change DPI and reset measure
		itsMeasureOutputDPI = theDPI;
		// A changed DPI clears the cached measurement so the next getter measures again.
		itsMeasured = false;
	}
}

public synchronized void measure()
{
	// Create measurer
	StdFISTgraphicMeasurer gM = new StdFISTgraphicMeasurer(itsHasClips);
	// The measurer is held by reference count only for the span of this call.
	ref(gM);

	// Set measure output DPI if positive DPI
	if (itsMeasureOutputDPI > 0.0)
	{
		gM.setMeasureOutputDPI(itsMeasureOutputDPI);
	}

	// Measure
	gM.measure(this);
	itsMeasuredX = gM.getX();
	itsMeasuredY = gM.getY();
	itsMeasuredWidth = gM.getWidth();
	itsMeasuredHeight = gM.getHeight();
	itsMeasuredDPI = gM.getDPI();
	itsMeasuredHasVisibleFontsText = gM.getHasVisibleFontsText();
	itsMeasuredActualDPI = gM.getActualDPI();
	deref(gM);

	// Now measured
	itsMeasured = true;
}

public synchronized int getX()
{
	// Each getter measures lazily on first use and reuses the cached values until the DPI changes.
	if (itsMeasured == false)
	{
		measure();
	}
	// With origin clipping a negative X is reported as zero.
	if ((itsClipOrigin) && (itsMeasuredX < 0))
	{
		return 0;
	}
	else
	{
		return itsMeasuredX;
	}
}

public synchronized int getY()
{
	if (itsMeasured == false)
	{
		measure();
	}
	if ((itsClipOrigin) && (itsMeasuredY < 0))
	{
		return 0;
	}
	else
	{
		return itsMeasuredY;
	}
}

public synchronized int getWidth()
{
	if (itsMeasured == false)
	{
		measure();
	}
	// With origin clipping the part left of zero is dropped. Example: X of -10 and width 50 gives
	// width 40.
	if ((itsClipOrigin) && (itsMeasuredX < 0))
	{
		return itsMeasuredWidth + itsMeasuredX;
	}
	else
	{
		return itsMeasuredWidth;
	}
}

public synchronized int getHeight()
{
	if (itsMeasured == false)
	{
		measure();
	}
	// Same rule as width: a negative Y is taken off the height.
	if ((itsClipOrigin) && (itsMeasuredY < 0))
	{
		return itsMeasuredHeight + itsMeasuredY;
	}
	else
	{
		return itsMeasuredHeight;
	}
}

public synchronized double getDPI()
{
	if (itsMeasured == false)
	{
		measure();
	}
	return itsMeasuredDPI;
}

public synchronized boolean hasVisibleFontsText()
{
	if (itsMeasured == false)
	{
		measure();
	}
	return itsMeasuredHasVisibleFontsText;
}

public synchronized double getActualDPI()
{
	if (itsMeasured == false)
	{
		measure();
	}
	return itsMeasuredActualDPI;
}



// Destroy

protected void localDestroy()
{
	super.localDestroy();
}


}
//
// End StdFISTgraphic class
//
