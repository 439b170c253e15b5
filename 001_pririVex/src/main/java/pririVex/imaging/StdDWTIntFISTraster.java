package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

/**
 * StdDWTIntFISTraster objects provide integer pixel data from a discrete
 * wavelet transform raster; the work is done by the shared getPixels
 * code of BaseDWTFISTraster.
 */
public class StdDWTIntFISTraster
    extends BaseDWTFISTraster
    implements IntFISTraster
{

/**
 * constructor
 */
public StdDWTIntFISTraster(int parmWidth, int parmHeight, int parmPixRange)
{
	// Passing a null policy leaves the choice of memory policy to setMemPolicy.
	this(parmWidth, parmHeight, parmPixRange, null);
}

public StdDWTIntFISTraster(int parmWidth, int parmHeight, int parmPixRange,
	FISTmemoryPolicy parmMemPolicy)
{
	super(parmWidth, parmHeight, parmPixRange);
	setMemPolicy(parmMemPolicy);
}

/**
 * set our dpi info and return ourselves
 */
public StdDWTIntFISTraster setDPI(double parmDPI)
{
	super.baseSetDPI(parmDPI);
	return(this);
}

/**
 * set our pixel aspect ratio and return ourselves
 */
public StdDWTIntFISTraster setPixelAspectRatio(double parmAR)
{
	super.baseSetPixelAspectRatio(parmAR);
	return(this);
}

/**
 * getDestTypes() returns the flags for the destination types
 * supported by this raster
 */
public int getDestTypes()
{
	// Flag 8 marks int destinations and matches the IntFISTrasterDest handled in getPixels.
	int spec = 8;
	return(spec);
}

/**
 * getPixels() fills parmTarget with pixel data starting at parmX,parmY
 * extending across parmW,parmH pixels, placed at parmTargetX,parmTargetY
 * in the target.
 * @return flags indicating what was actually done with the target
 */
public int getPixels(int parmX, int parmY, int parmW, int parmH,
	FISTrasterDest parmTarget, int parmTargetX, int parmTargetY)
{
	if (parmTarget instanceof IntFISTrasterDest) {
		return(getPixels(parmX,parmY,parmW,parmH,
			(IntFISTrasterDest)parmTarget,parmTargetX,parmTargetY));
	}
	else {
		// Any other destination type gets 0, meaning nothing was written.
		return(0);
	}
}
public int getPixels(int parmX, int parmY, int parmW, int parmH,
	IntFISTrasterDest parmTarget, int parmTargetX, int parmTargetY)
{
	int retValue = sharedGetPixels(parmX,parmY,parmW,parmH,1,
		parmTarget,parmTargetX,parmTargetY,getResources());
	return(retValue); 
}

/**
 * getIntBuffer() returns the int[] buffer that is holding the pixels,
 * not supported here so null is returned
 */
public int[] getIntBuffer()
{
	// Pixels exist only as wavelet data, so no backing int array can be given out.
	return(null);
}

/**
 * getIntBufferOffset() returns the offset to pixel [0][0], -1 here
 */
public int getIntBufferOffset()
{
	return(-1);
}

/**
 * getIntBufferLineIncr() returns the value to add to an index in getIntBuffer
 * to get to the next line beneath, -1 here
 */
public int getIntBufferLineIncr()
{
	return(-1);
}

/**
 * localDestroy() cleans up via the superclass
 */
protected void localDestroy()
{
	super.localDestroy();
}

}
