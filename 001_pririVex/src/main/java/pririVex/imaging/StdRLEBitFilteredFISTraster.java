/*
 * Wraps a run-encoded bit raster behind a pixel filter while keeping its run tables reachable.
 * Run-aware bit destinations and all run-table getters go straight to the wrapped raster. For
 * run-aware pixel destinations it places itself between raster and destination: the caller's
 * destination is held in a field for the duration of the call, and the wrapped raster writes to
 * this object. setPixels then filters only the zero and one values before forwarding the unchanged
 * runs. Other destinations go to the base class.
 */
package pririVex.imaging;

public class StdRLEBitFilteredFISTraster extends StdBitFilteredFISTraster implements RLEBitFISTraster, RLEBitPixFISTrasterDest {
		private RLEBitPixFISTrasterDest itsRLEBitPixDest = null;
		
		public StdRLEBitFilteredFISTraster(RLEBitFISTraster theRaster, FISTrasterFilter theFilter) {
	        super(theRaster, theFilter);
	    }
		protected RLEBitFISTraster getRLEBitRaster() {
	        return (RLEBitFISTraster)getRaster();
	    }
		/**
		 * Adds the 0x300 bits to the destination types of the base class.
		 */
		public int getDestTypes() {
	        return 0x300 | super.getDestTypes();
	    }
	    /**
	     * Run-aware destinations are checked first; every other destination uses the base filtered
	     * path.
	     */
	    public int getPixels(int theX, int theY, int theWidth, int theHeight,
                FISTrasterDest theDest,
                int theDestX, int theDestY) {
	        if (theDest instanceof RLEBitBitFISTrasterDest)
	            return getBits(theX, theY, theWidth, theHeight,
	                (RLEBitBitFISTrasterDest)theDest,
	                theDestX, theDestY);
	        if (theDest instanceof RLEBitPixFISTrasterDest)
	            return getPixels(theX, theY, theWidth, theHeight,
	                (RLEBitPixFISTrasterDest)theDest,
	                theDestX, theDestY);
	        return super.getPixels(theX, theY, theWidth, theHeight,
	            theDest, theDestX, theDestY);
	    }
	    public int getBits(int theX, int theY, int theWidth, int theHeight,
                RLEBitBitFISTrasterDest theDest,
                int theDestX, int theDestY) {
	        return getRLEBitRaster().getBits(theX, theY, theWidth, theHeight,
	            theDest, theDestX, theDestY);
	    }
	    /**
	     * The field is set before the delegated call and cleared after it, so setPixels has the
	     * right destination to forward to only while this method runs.
	     */
	    public int getPixels(int theX, int theY, int theWidth, int theHeight,
                RLEBitPixFISTrasterDest theDest,
                int theDestX, int theDestY) {
	        itsRLEBitPixDest = theDest;
	        int aRet = getRLEBitRaster().getPixels(theX, theY, theWidth, theHeight, (RLEBitPixFISTrasterDest)this, theDestX, theDestY);
	        itsRLEBitPixDest = null;
	        return aRet;
	    }
	    public byte[] getRLELineTypes() {
	        return getRLEBitRaster().getRLELineTypes();
	    }
	    public int[] getRLELineOffsets() {
	        return getRLEBitRaster().getRLELineOffsets();
	    }
	    public int getRLEBufferSize() {
	        return getRLEBitRaster().getRLEBufferSize();
	    }
	    public short[][] getRLEBuffers() {
	        return getRLEBitRaster().getRLEBuffers();
	    }
	    /**
	     * Filtering the two colour values covers every pixel, since each run-encoded pixel takes
	     * one of them; the line tables and buffers pass through unchanged.
	     */
	    public void setPixels(int theX, int theY, int theWidth, int theHeight,
                int theZeroPixVal, int theOnePixVal,
                byte[] theLineTypes, int[] theLineOffsets,
                int theBufferSize, short[][] theBuffers,
                int theBufferX, int theBufferY) {
	        int aZeroPix = filterPixel(theZeroPixVal);
	        int anOnePix = filterPixel(theOnePixVal);
	        itsRLEBitPixDest.setPixels(theX, theY, theWidth, theHeight,
	            aZeroPix, anOnePix,
	            theLineTypes, theLineOffsets,
	            theBufferSize, theBuffers,
	            theBufferX, theBufferY);
	    }
	    protected void localDestroy() {
	        super.localDestroy();
	    }
}
