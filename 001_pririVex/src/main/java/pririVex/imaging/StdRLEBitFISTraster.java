/*
 * Holds a one-bit image as one entry per line: a line kind in itsLineTypes (1 all zero, 2 all one,
 * 4 run-encoded) and, for kind 4, an offset into run storage. That storage is a list of fixed-size
 * short arrays that are appended to in order. Writes through setBits, setLineRuns or setRegion
 * encode a line into runs with the raster library, append them at the current write position and
 * point the line at them. Reads either decode a line back into packed bits or hand the whole run
 * tables to a run-aware destination. getPixels picks the path from the destination's interfaces,
 * and reported pixels map bit 0 and bit 1 to the stored zero and one values.
 */
package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

import java.util.Vector;

/**
 * The run storage and per-line tables are this object's own state; the scratch line buffers below
 * are created on first use at the current width and reused by later reads and writes.
 */
public class StdRLEBitFISTraster extends BaseFISTraster implements RLEBitFISTraster, BitFISTrasterDest, FISTregionDest {
	/**
	 * Pixel values reported for a clear bit and a set bit; the two-size constructors use 255 and
	 * 0.
	 */
	protected int itsZeroPixVal, itsOnePixVal;
	/**
	 * Capacity in shorts of each run buffer, fixed at 4096 by createData; readers need it to split
	 * a global run offset into a buffer and a position.
	 */
	private int itsBufferSize;
	/**
	 * Run buffers in fill order; null until createData succeeds and again after deleteData.
	 */
	private Vector itsBuffers = null;
	private short[] itsCurrentBuffer = null;
	/**
	 * Write position: the index of itsCurrentBuffer in itsBuffers and the next free slot in it;
	 * curRunOffset folds them into one global offset.
	 */
	private int itsCurrentBufIndex, itsCurrentBufOffset;
	
	/**
	 * Per-line kind: 1 all zero, 2 all one, 4 runs at itsLineOffsets; a fresh or newly added line
	 * is 1.
	 */
	protected byte[] itsLineTypes = null;
	/**
	 * Global run offset of each kind-4 line, as returned by curRunOffset just before its runs were
	 * written.
	 */
	protected int[] itsLineOffsets = null;
	
	protected Vector itsPatterns=null;
	protected int itsPattern=0;
	/**
	 * Scratch for one encoded line, sized at twice the width in shorts.
	 */
	private short[] itsWidthRunBuf = null;
	/**
	 * Scratch for one line of packed bits, (width + 31) / 32 ints; shared by the bit reader, the
	 * pixel reader and setRegion.
	 */
	private int[] itsWidthBitBuf = null;
	/**
	 * Scratch for setLineRuns output, regrown when too small.
	 */
	private short[] itsLineRunBuf = null;
	/**
	 * Passed as the last bitRunBlt argument for rows written through the public setBits; set by
	 * setBitDestInvert.
	 */
	private boolean itsBitDestInvert = false;
	
	public StdRLEBitFISTraster(int theWidth,
			    int theHeight) {
		this(theWidth, theHeight, null);
	    }
	public StdRLEBitFISTraster(int theWidth,
			    int theHeight,
			    FISTmemoryPolicy thePolicy) {
		// Defaults: 100 DPI, bit 0 reported as 255 and bit 1 as 0.
		this(100, theWidth, theHeight, 255, 0, thePolicy);
	    }
	public StdRLEBitFISTraster(int theDPI,
		                int theWidth,
		                int theHeight,
		                int thePixelZeroVal,
		                int thePixelOneVal,
		                FISTmemoryPolicy thePolicy) {
	        super(theDPI, theWidth, theHeight);
	        setMemPolicy(thePolicy);
	        itsZeroPixVal = thePixelZeroVal;
	        itsOnePixVal = thePixelOneVal;
	        // Allocates the first run buffer and marks every line all zero.
	        createData(theWidth, theHeight);
	    }
	 
	public StdRLEBitFISTraster setDPI(double dpi) {
	        baseSetDPI(dpi);
	        return this;
	    }
	public StdRLEBitFISTraster setPixelAspectRatio(double par) {
	        baseSetPixelAspectRatio(par);
	        return this;
	    }
	 
	/**
	 * Returns false and leaves the raster unchanged when either new table cannot be allocated.
	 * Lines up to the smaller height keep their kind and offset; lines beyond the old height start
	 * as all zero, and run storage is left as it is.
	 */
	public boolean resizeHeight(int theHeight) {
	        byte[] aNewLineTypes = newByteArray(theHeight);
	        int[] aNewLineOffsets = newIntArray(theHeight);
	        if (aNewLineTypes == null || aNewLineOffsets == null)
	            return false;
	        int i;
	        for (i = 0; (i < itsHeight) && (i < theHeight); i++) {
	            aNewLineTypes[i] = itsLineTypes[i];
	            aNewLineOffsets[i] = itsLineOffsets[i];
	        }
	        for (; i < theHeight; i++)
	            aNewLineTypes[i] = 1	;
	        deleteArray(itsLineTypes);
	        deleteArray(itsLineOffsets);
	        itsHeight = theHeight;
	        itsLineTypes = aNewLineTypes;
	        itsLineOffsets = aNewLineOffsets;
	        return true;
	    }    
		
	   /**
	    * Returns false when run storage already exists, so deleteData must come first to rebuild.
	    * Starts with one 4096-short buffer at write position 0 and every line marked all zero;
	    * failure to allocate any of the arrays also returns false.
	    */
	   protected boolean createData(int theWidth, int theHeight) {
	        if (itsBuffers != null)
	            return false;
	        itsWidth = theWidth;
	        itsHeight = theHeight;
	        itsBufferSize = 4096;
	        itsCurrentBuffer = newShortArray(itsBufferSize);
	        if (itsCurrentBuffer == null)
	            return false;
	        itsBuffers = new Vector();
	        itsBuffers.addElement(itsCurrentBuffer);
	        itsCurrentBufIndex = 0;
	        itsCurrentBufOffset = 0;
	        byte[] aLineTypes = newByteArray(itsHeight);
	        int[] aLineOffsets = newIntArray(itsHeight);
	        if (aLineTypes == null || aLineOffsets == null)
	            return false;
	        int i;
	        for (i = 0; i < itsHeight; i++) {
	            aLineTypes[i] =  1;
	        }
	        itsLineTypes = aLineTypes;
	        itsLineOffsets = aLineOffsets;
	        return true;
	    }
	   /**
	    * Releases every run buffer and both line tables; a width and height of -1 afterwards mark
	    * the raster as empty.
	    */
	   protected void deleteData() {
	        short[] aBuf;
	        int i;
	        if (itsBuffers != null) {
	            for (i = 0; i < itsBuffers.size(); i++) {
	                aBuf = (short[]) itsBuffers.elementAt(i);
	                if (aBuf != null)
	                    deleteArray(aBuf);
	            }
	            itsBuffers.removeAllElements();
	            itsBuffers = null;
	        }
	        itsCurrentBuffer = null;
	        if (itsLineTypes != null) {
	            deleteArray(itsLineTypes);
	            itsLineTypes = null;
	        }
	        if (itsLineOffsets != null) {
	            deleteArray(itsLineOffsets);
	            itsLineOffsets = null;
	        }
	        itsWidth = -1;
	        itsHeight = -1;
	    }
	   /**
	    * Example: buffer index 2 and offset 100 give 2 * 4096 + 100 = 8292.
	    */
	   protected int curRunOffset() {
	        return itsCurrentBufIndex * itsBufferSize + itsCurrentBufOffset;
	    }
	   /**
	    * Appends theLen shorts, starting a new buffer whenever the current one is full, so one
	    * line's runs may span two buffers. Returns false when a new buffer cannot be allocated;
	    * the part already copied stays where it was written.
	    */
	   protected boolean writeRuns(short[] theBuf, int theOffset, int theLen) {
	        int aLen;
	        while (theLen > 0) {
	            if (itsCurrentBufOffset >= itsBufferSize) {
	                itsCurrentBuffer = newShortArray(itsBufferSize);
	                if (itsCurrentBuffer == null)
	                    return false;
	                itsBuffers.addElement(itsCurrentBuffer);
	                itsCurrentBufIndex++;
	                itsCurrentBufOffset = 0;
	            }
	            aLen = theLen;
	            // Example: at offset 4090 with 10 shorts, 6 go into this buffer, then the loop
	            // opens a new buffer and the last 4 land at its start, leaving the offset at 4.
	            if (aLen > (itsBufferSize - itsCurrentBufOffset))
	                aLen = itsBufferSize - itsCurrentBufOffset;
	            System.arraycopy(theBuf, theOffset, itsCurrentBuffer, itsCurrentBufOffset, aLen);
	            theOffset += aLen;
	            itsCurrentBufOffset += aLen;
	            theLen -= aLen;
	        }
	        return true;
	    }
	   /**
	    * Encodes one line of source bits into runs and stores them as that line's new content. A
	    * row outside the raster, or a missing source, table or library, makes it a no-op.
	    */
	   protected void setBits(int theX, int theY, int theWidth,
            int[] theBits, int theBitOffset,
            int theBitLineStride, boolean theSrcZeroBits) {
			byte[] aLineTypes = itsLineTypes;
			FISTrasterLib aLib = getRasterLib();
			if (theY < 0 || theY >= itsHeight
			||  theBits == null
			||  aLineTypes == null
			||  aLib == null)
				return;
			// only an all-zero line or a full-width write may be replaced by runs
			if (aLineTypes[theY] != 1
			&&  (theX > 0 || (theX + theWidth) < itsWidth))
				return;
			// Allocated once, on first use, at 2 * width shorts.
			if (itsWidthRunBuf == null)
				itsWidthRunBuf = newShortArray(itsWidth * 2);
			int aLen =
				aLib.bitRunBlt(theBits, theBitOffset, theBitLineStride,
					theWidth, itsWidthRunBuf, 0,
					itsWidth, theX, theSrcZeroBits);
			// The offset is taken before writing so that it points at the first run. The line
			// switches to kind 4 only when the whole write succeeds, and a zero-length result
			// leaves the line as it was.
			if (aLen > 0) {
				int anOffset = curRunOffset();			
				if (writeRuns(itsWidthRunBuf, 0, aLen)) {
					aLineTypes[theY] = 4;
					itsLineOffsets[theY] = anOffset;
				}
			}
		}
		   /**
		    * Decodes one line into theBits starting at theBitOffset. Kinds other than 1, 2 and 4
		    * leave theBits untouched, and so do an out-of-range row and missing tables.
		    */
		   protected void getBits(int theX, int theY, int theWidth,
               int[] theBits, int theBitOffset,
               int theBitLineStride) {
			byte[] aLineTypes = itsLineTypes;
			FISTrasterLib aLib = getRasterLib();
			if (theY < 0 || theY >= itsHeight
			||  theBits == null
			||  aLineTypes == null
			||  aLib == null)
				return;
			switch (aLineTypes[theY]) {
				case 1:
					// all-zero line
					aLib.bitFill(false,
						theWidth, theBits, theBitOffset, theBitLineStride,
						theWidth, 0, 0,
						null, 0, 0);
					break;
				case 2:
					// all-one line
					aLib.bitFill(true,
						theWidth, theBits, theBitOffset, theBitLineStride,
						theWidth, 0, 0,
						null, 0, 0);
					break;
				// The stored offset and the buffer size let the library locate the runs even when
				// they cross a buffer boundary.
				case 4:
					// run-length encoded line
					aLib.runBitBlt(itsBufferSize, getRLEBuffers(),
						itsLineOffsets[theY], theX,
						theWidth, theBits, theBitOffset, theBitLineStride,
						theWidth, 0, 0,
						null, 0, 0);
					break;
			}
		}
	   /**
	    * Returns -1 for any point outside the raster, otherwise the zero or one value for the
	    * stored bit.
	    */
	   @Override
		public int getPixel(int theX,int theY)
		{
			if (theX < 0 || theY < 0 || theX >= itsWidth || theY >= itsHeight)
				return -1;
			return getBit(theX, theY) ? itsOnePixVal : itsZeroPixVal;
		}
	   public int getDestTypes()
		{
			return 897;
		}
	   
	   /**
	    * Run-aware interfaces are tested first, so a destination that also implements a plain bit
	    * or pixel interface gets the whole run tables in one call instead of bits line by line.
	    * Returns 0 when no interface matches; the helpers return 2 in every case.
	    */
	   @Override
		public int getPixels(int theX, int theY,
			int theWidth, int theHeight,
			FISTrasterDest theDest,
			int theDestX, int theDestY)
		{
			if (theDest instanceof RLEBitBitFISTrasterDest)
				return getBits(theX, theY,
					theWidth, theHeight,
					(RLEBitBitFISTrasterDest)theDest,
					theDestX, theDestY);
			if (theDest instanceof RLEBitPixFISTrasterDest)
				return getPixels(theX, theY,
					theWidth, theHeight,
					(RLEBitPixFISTrasterDest)theDest,
					theDestX, theDestY);
			if (theDest instanceof BitFISTrasterDest)
				return getBits(theX, theY,
					theWidth, theHeight,
					(BitFISTrasterDest)theDest,
					theDestX, theDestY);
			if (theDest instanceof BitPixFISTrasterDest)
				return getPixels(theX, theY,
					theWidth, theHeight,
					(BitPixFISTrasterDest)theDest,
					theDestX, theDestY);
			return 0;
		}
	   public int getZeroPixVal() {
	        return itsZeroPixVal;
	    }
	    public int getOnePixVal() {
	        return itsOnePixVal;
	    }
	    /**
	     * The bit is decoded at offset 0 of a single int, and the code tests it as the most
	     * significant bit through Integer.MIN_VALUE. A row outside the raster leaves the int at 0
	     * and gives false.
	     */
	    public  boolean getBit(int theX, int theY) {
	        if (theX < 0 || theX >= itsWidth) return false;
	        int[] aBit = new int[1];
	        getBits(theX, theY, 1, aBit, 0, 0);
	        return (aBit[0] & Integer.MIN_VALUE) != 0;
	    }
	    /**
	     * Clips the rectangle to the raster and shifts the destination origin by whatever was cut
	     * on the left or top; e.g. x = -5 with width 20 becomes x = 0, width 15, and the
	     * destination x moves 5 to the right. Each row is then decoded into itsWidthBitBuf and
	     * passed on as a one-line bit block.
	     */
	    public int getBits(int theX, int theY, int theWidth, int theHeight,
                BitFISTrasterDest theDest, int theDestX, int theDestY) {
	        if (theX < 0) {
	            theWidth += theX;
	            theDestX -= theX;
	            theX = 0;
	        }
	        if (theY < 0) {
	            theHeight += theY;
	            theDestY -= theY;
	            theY = 0;
	        }	    
	        if ((theX + theWidth) > itsWidth)
	            theWidth = itsWidth - theX;
	        if ((theY + theHeight) > itsHeight)
	            theHeight = itsHeight - theY;
	        // An empty clip or a null destination still returns 2.
	        if (theWidth <= 0 || theHeight <= 0 || theDest == null)
	            return 2;
	        int aLine;
	        // Example: a width of 100 needs (100 + 31) / 32 = 4 ints.
	        if (itsWidthBitBuf == null)
	            itsWidthBitBuf = newIntArray((itsWidth + 31) / 32);
	        for (aLine = 0; aLine < theHeight; aLine++) {
	            getBits(theX, theY + aLine, theWidth, itsWidthBitBuf, 0, 0);
	            theDest.setBits(theDestX, theDestY + aLine,
	                theWidth, 1, itsWidthBitBuf, 0, 0, 0);
	        }
	        return 2;
	    }
	    /**
	     * Uses the same clipping and row loop as the bit version, but sends each row with the zero
	     * and one pixel values so the destination can turn bits into pixels.
	     */
	    public int getPixels(int theX, int theY, int theWidth, int theHeight,
                BitPixFISTrasterDest theDest, int theDestX, int theDestY) {
	        if (theX < 0) {
	            theWidth += theX;
	            theDestX -= theX;
	            theX = 0;
	        }
	        if (theY < 0) {
	            theHeight += theY;
	            theDestY -= theY;
	            theY = 0;
	        }	    
	        if ((theX + theWidth) > itsWidth)
	            theWidth = itsWidth - theX;
	        if ((theY + theHeight) > itsHeight)
	            theHeight = itsHeight - theY;
	        if (theWidth <= 0 || theHeight <= 0 || theDest == null)
	            return 2;
	        int aLine;
	        if (itsWidthBitBuf == null)
	            itsWidthBitBuf = newIntArray((itsWidth + 31) / 32);
	        for (aLine = 0; aLine < theHeight; aLine++) {
	            getBits(theX, theY + aLine, theWidth, itsWidthBitBuf, 0, 0);
	            theDest.setPixels(theDestX, theDestY + aLine,
	                theWidth, 1,
	                itsZeroPixVal, itsOnePixVal,
	                itsWidthBitBuf, 0, 0, 0);
	        }		
	        
	        return 2;
	    }
	    /**
	     * Storage is runs only, so no packed bit buffer is exposed: the buffer is null, and its
	     * offsets and line width are -1.
	     */
	    public int[] getBitBuffer() {
	        return null;
	    }
	    public int getBitBufferOffset() {
	        return -1;
	    }
		public int getBitBufferOffsetBits() {
	    	return -1;
	    }
	    public int getBitBufferLineInts() {
	        return -1;
	    }
	    /**
	     * Clips like the other readers, then passes the full line-type and offset tables and a
	     * snapshot of the buffer list in a single call, followed by the clipped source row and
	     * then the column. Nothing is passed for an empty clip, missing tables or a null
	     * destination, and 2 is returned either way.
	     */
	    public int getBits(int theX, int theY, int theWidth, int theHeight,
                RLEBitBitFISTrasterDest theDest,
                int theDestX, int theDestY) {
	        if (theX < 0) {
	            theWidth += theX;
	            theDestX -= theX;
	            theX = 0;
	        }
	        if (theY < 0) {
	            theHeight += theY;
	            theDestY -= theY;
	            theY = 0;
	        }
	        if ((theX + theWidth) > itsWidth)
	            theWidth = itsWidth - theX;
	        if ((theY + theHeight) > itsHeight)
	            theHeight = itsHeight - theY;
	        byte[] aLineTypes = itsLineTypes;
	        if (theWidth > 0 && theHeight > 0
	        &&  aLineTypes != null
	        &&  theDest != null)
	            theDest.setBits(theDestX, theDestY,
	                theWidth, theHeight,
	                aLineTypes, itsLineOffsets, itsBufferSize, getRLEBuffers(),
	                theY, theX);
	        return 2;
	    }
	    /**
	     * Run-table counterpart for pixel destinations, which also passes the zero and one values.
	     */
	    public int getPixels(int theX, int theY, int theWidth, int theHeight,
                RLEBitPixFISTrasterDest theDest,
                int theDestX, int theDestY) {
	        if (theX < 0) {
	            theWidth += theX;
	            theDestX -= theX;
	            theX = 0;
	        }
	        if (theY < 0) {
	            theHeight += theY;
	            theDestY -= theY;
	            theY = 0;
	        }
	        if ((theX + theWidth) > itsWidth)
	            theWidth = itsWidth - theX;
	        if ((theY + theHeight) > itsHeight)
	            theHeight = itsHeight - theY;
	        byte[] aLineTypes = itsLineTypes;
	        if (theWidth > 0 && theHeight > 0
	        &&  aLineTypes != null
	        &&  theDest != null)
	            theDest.setPixels(theDestX, theDestY,
	                theWidth, theHeight,
	                itsZeroPixVal, itsOnePixVal,
	                aLineTypes, itsLineOffsets, itsBufferSize, getRLEBuffers(),
	                theY, theX);
	        return 2;
	    }

	    public byte[] getRLELineTypes() {
	        return itsLineTypes;
	    }
	    public int[] getRLELineOffsets() {
	        return itsLineOffsets;
	    }
	    public int getRLEBufferSize() {
	        return itsBufferSize;
	    }
	    /**
	     * Builds a new outer array on each call from the current buffer list. The inner arrays are
	     * the live run buffers, but buffers added by later writes do not appear in an earlier
	     * result.
	     */
	    public short[][] getRLEBuffers() {
	        short[][] aRef = new short[itsBuffers.size()][];
	        itsBuffers.copyInto(aRef);
	        return aRef;
	    }
	    /**
	     * Writes theHeight rows, advancing the source offset by theBitLineOffset per row while
	     * theBitLineStride is passed through unchanged. Each row follows the rules of the
	     * protected setBits, so a partial-width write to a line that is not all zero is dropped.
	     */
	    public void setBits(int theX, int theY, int theWidth, int theHeight,
                int[] theBits, int theBitOffset, int theBitLineStride,
                int theBitLineOffset) { 
	        int aLine;
	        for (aLine = 0; aLine < theHeight; aLine++) {
	            setBits(theX, theY + aLine, theWidth,
	                theBits, theBitOffset, theBitLineStride, itsBitDestInvert);
	            theBitOffset += theBitLineOffset;
	        }
	    }
	    public BitFISTraster getDestBitRaster() {
	        return null;
	    }
		
		/**
		 * Paints a run-encoded source region into this raster one row at a time. Each target row
		 * is decoded at full width, the source runs are combined into it with raster op 11 when
		 * thePixelValue equals the zero value and 2 otherwise, and the row is re-encoded. Rows
		 * above the top are skipped, and the loop stops at the bottom edge.
		 */
		public void setRegion(int theX, int theY,
                int theWidth, int theHeight,
                int thePixelValue,
                byte[] theLineTypes, int[] theLineOffsets,
                int theBufferSize, short[][] theBuffers,
                int theBufferX, int theBufferY) {
                FISTrasterLib aLib = getRasterLib();
                if (theLineTypes == null || aLib == null) return;			
	           
	            if (itsWidthBitBuf == null)
	            itsWidthBitBuf = newIntArray((itsWidth + 31) / 32);
	            int[] theResult = itsWidthBitBuf;
	            int aSrcROP = (thePixelValue == itsZeroPixVal) ? 11 : 2;
		        int aLine = 0;
		        while (aLine < theHeight) {
			        if ((theY + aLine) >=0) {
				        if ((theY + aLine) >=itsHeight) break;
				        getBits(0,theY+aLine,itsWidth,theResult,0,0);
				        aLib.runBitBlt(theLineTypes, theLineOffsets,
					        theBufferSize, theBuffers,
					        theBufferX, theBufferY,
					        theWidth, theHeight,
					        theResult, 0, 0, 0,
					        itsWidth, 1,
						    theX, -aLine,
						    aSrcROP, null);
				       
				        
				        // Re-encoding at x 0 and full width meets the full-width rule of setBits,
				        // so the row is replaced whatever its previous kind.
				        setBits(0, theY + aLine, itsWidth,
					        theResult, 0, 0, false);
			        }
			        aLine++;
		        }
	           
	    }
		
		/**
		 * This rotated variant, and the variants below that take a source raster or a fill value,
		 * return at once without changing the raster.
		 */
		public void setRotRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            int thePixelValue, boolean theInvert,
	            int theAngle,
	            byte[] theLineTypes, int[] theLineOffsets,
	            int theBufferSize, short[][] theBuffers,
	            int theBufferX, int theBufferY) { 
	        return;
			}
		
		@Override
	    public void setScaledRotRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            int theScaledWidth, int theScaledHeight,
	            int theScaleOffsetX, int theScaleOffsetY,
	            int theAngle, boolean theInvert,
	            int thePixelValue,
	            byte[] theLineTypes, int[] theLineOffsets,
	            int theBufferSize, short[][] theBuffers,
	            int theBufferX, int theBufferY) { return; }

		@Override
	    public void setRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            FISTraster theFISTraster,
	            byte[] theLineTypes, int[] theLineOffsets,
	            int theBufferSize, short[][] theBuffers,
	            int theBufferX, int theBufferY) { return; }

		@Override
	    public void setRotRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            FISTraster theFISTraster, boolean theInvert,
	            int theAngle,
	            byte[] theLineTypes, int[] theLineOffsets,
	            int theBufferSize, short[][] theBuffers,
	            int theBufferX, int theBufferY) { return; }

		@Override
	    public void setScaledRotRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            int theScaledWidth, int theScaledHeight,
	            int theScaleOffsetX, int theScaleOffsetY,
	            FISTraster theFISTraster, boolean theInvert,
	            int theAngle,
	            byte[] theLineTypes, int[] theLineOffsets,
	            int theBufferSize, short[][] theBuffers,
	            int theBufferX, int theBufferY) { return; }

		@Override
	    public void fillScaledRotRegion(int theX, int theY,
	            int theWidth, int theHeight,
	            int theScaledWidth, int theScaledHeight,
	            int theScaleOffsetX, int theScaleOffsetY,
	            int theFillPixelVal, int theAngle, boolean theInvert,
	            int thePixelValue, byte[] theLineTypes,
	            int[] theLineOffsets, int theBufferSize,
	            short[][] theBuffers, int theBufferX,
	            int theBufferY) { return; }

		/**
		 * Replaces row theY with the given runs. When the raster library is present, runRunBlt
		 * first rewrites the runs into itsLineRunBuf; that output replaces the input unless
		 * inversion was requested and the output is not shorter.
		 */
		public void setLineRuns(int theY, short[] theRuns,
                   int theOffset, int theLen,
                   boolean theInvert) {
	        byte[] aLineTypes = itsLineTypes;
	        if (theY < 0 || theY >= itsHeight
	        ||  theRuns == null
	        ||  aLineTypes == null)
	            return;
	        FISTrasterLib aLib = getRasterLib();
	        if (aLib != null) {
	            // Reallocated when it has fewer than theLen + 32 slots, at a size of theLen + 512.
	            // E.g. a first call with 100 runs allocates 612; a later call with 600 finds 612 <
	            // 632 and allocates 1112.
	            if (itsLineRunBuf != null && itsLineRunBuf.length < (theLen + 32))
	                { deleteArray(itsLineRunBuf); itsLineRunBuf = null; }
	            if (itsLineRunBuf == null)
	                itsLineRunBuf = newShortArray(theLen + 512);
	            if (itsLineRunBuf == null) return;
	            int aNewLen = aLib.runRunBlt(theRuns, theOffset, theLen,
	                theInvert, itsLineRunBuf, 0);
	            if (!theInvert || aNewLen < theLen) {
	                theRuns = itsLineRunBuf;
	                theOffset = 0;
	                theLen = aNewLen;
	            }
	        }
	        // empty lines, single runs and a lone non-negative run ended by -1 are not stored
	        if (theLen <= 0
	        ||  theLen == 1
	        ||  (theLen == 2
	        &&  theRuns[theOffset] >= 0
	        &&  theRuns[theOffset + 1] == -1)
	        )
	            return;
	        // Rows filtered out above keep their previous kind and offset. Otherwise the runs are
	        // appended, and the row becomes kind 4 only if the write succeeds.
	        int anOffset = curRunOffset();
	        if (writeRuns(theRuns, theOffset, theLen)) {
	            aLineTypes[theY] = 4;
	            itsLineOffsets[theY] = anOffset;
	        }
			
		}		
		public void setBitDestInvert(boolean set) {
			itsBitDestInvert = set;
		}
		
		/**
		 * Releases the storage before the base cleanup, and also drops the scratch buffers along
		 * with the data.
		 */
		protected void localDestroy() {
	        deleteData();
	        itsWidthRunBuf = null;
	        itsWidthBitBuf = null;
	        itsLineRunBuf = null;
	        super.localDestroy();
	    }
}
