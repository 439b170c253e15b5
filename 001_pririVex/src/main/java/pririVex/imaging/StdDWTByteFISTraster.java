package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

/**
 * StdDWTByteFISTraster objects provide byte pixel data from a discrete
 * wavelet transform raster; the work is done by the shared getPixels
 * code of BaseDWTFISTraster.
 */
public class StdDWTByteFISTraster
    extends BaseDWTFISTraster
    implements ByteFISTraster
{

/**
 * constructor
 */
public StdDWTByteFISTraster(int parmWidth, int parmHeight, int parmPixRange)
{
	// Passing a null policy leaves the choice of memory policy to setMemPolicy.
	this(parmWidth, parmHeight, parmPixRange, null);
}

public StdDWTByteFISTraster(int parmWidth, int parmHeight, int parmPixRange,
	FISTmemoryPolicy parmMemPolicy)
{
	super(parmWidth, parmHeight, parmPixRange);
	setMemPolicy(parmMemPolicy);
}

/**
 * set our dpi info and return ourselves
 */
public StdDWTByteFISTraster setDPI(double parmDPI)
{
	super.baseSetDPI(parmDPI);
	return(this);
}

/**
 * set our pixel aspect ratio and return ourselves
 */
public StdDWTByteFISTraster setPixelAspectRatio(double parmAR)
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
	// Flag 2 marks byte destinations and matches the ByteFISTrasterDest handled in getPixels.
	int spec = 2;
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
	if (parmTarget instanceof ByteFISTrasterDest) {
		return(getPixels(parmX,parmY,parmW,parmH,
			(ByteFISTrasterDest)parmTarget,parmTargetX,parmTargetY));
	}
	else {
		// Any other destination type gets 0, meaning nothing was written.
		return(0);
	}
}
public int getPixels(int parmX, int parmY, int parmW, int parmH,
	ByteFISTrasterDest parmTarget, int parmTargetX, int parmTargetY)
{
	// The argument 1 tells the shared decode which output form to produce; the int class passes
	// the same value.
	int retValue = sharedGetPixels(parmX,parmY,parmW,parmH,1,
		parmTarget,parmTargetX,parmTargetY,getResources());
	return(retValue); 
}

/**
 * getByteBuffer() returns the byte[] buffer that is holding the pixels,
 * not supported here so null is returned
 */
public byte[] getByteBuffer()
{
	// Pixels exist only as wavelet data, so no backing byte array can be given out.
	return(null);
}

/**
 * getByteBufferOffset() returns the offset to byte [0][0], -1 here
 */
public int getByteBufferOffset()
{
	return(-1);
}

/**
 * getByteBufferLineIncr() returns the value to add to an index in getByteBuffer
 * to get to the next line beneath, -1 here
 */
public int getByteBufferLineIncr()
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
