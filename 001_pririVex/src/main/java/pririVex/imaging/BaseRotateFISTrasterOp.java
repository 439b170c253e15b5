package pririVex.imaging;

import pririVex.FISTgeomUtils;
import pririVex.FISTobj;

/**
 * Provides a FISTrasterOp that rotates its output using a rotater
 * object as provided by the "FISTrasterUtils.newRasterRotater()"
 * method.
 * <p>
 * The constructor for this base class must be passed the rotation
 * value which will be passed on to the FISTrasterUtils rotater creator.
 */
public class BaseRotateFISTrasterOp
    extends BaseFISTrasterOp
    {
	// What the rotater should do
	private int itsRotation;
	
	/**
	 * Creates the op with the rotation passed on to the rotater.
	 * 
	 * @param rotation rotation value for the rotater
	 */
	protected BaseRotateFISTrasterOp(int rotation){
		itsRotation = rotation;
	}
	
	/**
	 * Determines the destination types supported for the given flags.
	 * 
	 * @param opFlags flags of the operation
	 * 
	 * @return types of destination accepted by this op
	 */
	public int getOpDestTypes(int opFlags) {
	    // Maps groups of op flag bits to destination type bits; a bit appears in several masks, so
	    // one flag can enable more than one type.
	    int types = 0;
	    if ((opFlags & 0x100) != 0) {
		types |= 1;
	    }
	    if ((opFlags & 0x282) != 0) {
		types |= 2;
	    }
	    if ((opFlags & 0x284) != 0) {
		types |= 4;
	    }
	    if ((opFlags & 0x2c8) != 0) {
		types |= 8;
	    }
	    return types;
	}

	/**
	 * Stores the dimensions of the rotated output.
	 * 
	 * @param width of the raster or region being worked on
	 * @param height of the raster or region being worked on
	 * @param dstDims array receiving the rotated width and height
	 */
	public void getOpDims(int width, int height, int[] dstDims) {
	// It's stored as [w, h]
	dstDims[0] = width;
	dstDims[1] = height;
	// The dimensions are swapped in place for quarter turns, so dstDims must hold at least two
	// entries.
	FISTgeomUtils.rotateDims(itsRotation, dstDims);
    }

	/**
	 * Creates the rotater object which will do the actual work.
	 * 
	 * @param width of the source
	 * @param height of the source
	 * @param dest destination receiving the rotated pixels
	 * @param numPasses passed on to the rotater
	 * @param postProcessArgs passed on to the rotater
	 * 
	 * @return the rotater
	 */
    public FISTrasterOpDest makeOpDest(int width, int height, 
				       FISTrasterDest dest, int numPasses, 
				       int[] postProcessArgs) {
	FISTrasterOpDest rasterdst =
	    FISTrasterUtils.newRasterRotater(width, height, dest, numPasses,
				postProcessArgs, itsRotation);
	if (rasterdst instanceof FISTobj) {
	    FISTobj rastertobj = (FISTobj) rasterdst;
	    // The op takes a reference on the rotater so it stays alive while the op holds it.
	    ref(rastertobj);
	}
	return rasterdst;
    }

    protected void localDestroy() {
	super.localDestroy();
    }
}
