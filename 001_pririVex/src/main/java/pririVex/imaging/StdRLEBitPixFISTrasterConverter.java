/*
 * Sits between a run-encoded pixel source and another run-aware pixel destination. It converts the
 * zero and one pixel values from itsFormat to itsDestFormat with FISTimagingUtils.convertColor and
 * forwards the run tables unchanged.
 */
package pririVex.imaging;

public class StdRLEBitPixFISTrasterConverter extends BaseFISTrasterOpDest implements RLEBitPixFISTrasterDest {
	private int itsFormat, itsDestFormat;
	   public StdRLEBitPixFISTrasterConverter(
		        int theFormat,
		        int theDestFormat,
		        RLEBitPixFISTrasterDest theDest) {
			   	super(512);
		        itsFormat = theFormat;
		        itsDestFormat = theDestFormat;
		        setDest(theDest);
		    }
	   /**
	    * Accepts only run-aware pixel destinations.
	    */
	   protected boolean validDest(FISTrasterDest theDest) {
	        return theDest instanceof RLEBitPixFISTrasterDest;
	    }
	   public void setPixels(int theX, int theY,
               int theWidth, int theHeight,
               int theZeroPixVal, int theOnePixVal,
               byte[] theLineTypes, int[] theLineOffsets,
               int theBufferSize, short[][] theBuffers,
               int theBufferX, int theBufferY) {
	        // Does nothing while no destination is set.
	        RLEBitPixFISTrasterDest aDest = (RLEBitPixFISTrasterDest)getDest();
	        if (aDest == null) return;
	        aDest.setPixels(theX, theY, theWidth, theHeight,
	                FISTimagingUtils.convertColor(itsFormat, theZeroPixVal, itsDestFormat),
	                FISTimagingUtils.convertColor(itsFormat, theOnePixVal, itsDestFormat),
	                theLineTypes, theLineOffsets, theBufferSize, theBuffers,
	                theBufferX, theBufferY);
	    }

}
