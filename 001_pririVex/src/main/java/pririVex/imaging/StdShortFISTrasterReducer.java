package pririVex.imaging;

/**
 * StdShortFISTrasterReducer class : short raster reducer
 */

public class StdShortFISTrasterReducer extends BaseFISTrasterReducer
											implements ShortFISTrasterDest
	{
	
	private int itsDestFormat; // colour format (FIST_COLOURFORMAT etc.)
	
	/**
	 * Constructor
	 * 
	 * @param destFormat -- colour format (FIST_COLOURFORMAT etc.)
	 * @param dest -- ShortFISTrasterDest for reduced pixels
	 * @param reduction -- reduction to perform
	 */
	
	public StdShortFISTrasterReducer (int destFormat, ShortFISTrasterDest dest, int reduction) {
		super (4);
		itsDestFormat= destFormat;
		setDest (dest);
		setReduction (reduction);
		}
	
	
	/**
	 * validDest method : check dest is of the correct type
	 * 
	 * @param dest -- FISTrasterDest to check
	 * @return true if valid
	 */

	protected boolean validDest (FISTrasterDest dest) {
		return dest instanceof ShortFISTrasterDest;
		}
		
	
	/**
	 * setPixels method : set pixels
	 * 
	 * @param x -- X position to set
	 * @param y -- y position to set
	 * @param w -- width to set
	 * @param h -- height to set
	 * @param pixels -- source pixel array
	 * @param offset -- offset within pixel array
	 * @param lineIncr -- pixels from end of one line to start of next
	 */
	
	public void setPixels (int x, int y, int w, int h, short[] pixels, int offset, int lineIncr) {
		ShortFISTrasterDest theDest=(ShortFISTrasterDest) getDest ();
		FISTrasterLib theRasterLib=getRasterLib ();
		// Without a destination or raster library there is nothing to write to, so the call does
		// nothing.
		if ((theDest==null) || (theRasterLib==null)) return;
		int[] compSizes=FISTimagingUtils.getComponentBits (itsDestFormat);
		int[] compShifts=FISTimagingUtils.getComponentShifts (itsDestFormat);
		int reduction=getReduction ();
		int outX=getOutX (x);
		int outY=getOutY (y);
		ShortFISTraster theDestRaster=theDest.getDestShortRaster ();
		// A destination exposing its own buffer is reduced into in one pass, with no tiling or
		// work buffer.
		if (theDestRaster!=null) {
			short[] theDestBuf=theDestRaster.getShortBuffer ();
			if (theDestBuf!=null) {
				int destW=theDestRaster.getWidth ();
				int destH=theDestRaster.getHeight ();
				theRasterLib.shortReduce (pixels, offset, lineIncr, w, h,
											compSizes, compShifts,
											theDestBuf, theDestRaster.getShortBufferOffset (),
												theDestRaster.getShortBufferLineIncr (),
											destW, destH,
											outX, outY,
											reduction);
				return;
				}
			}
		// need to break down into chunks, reduce each into the work buffer and pass it on
		int maxWorkShorts=suggestMaxWorkShorts ();
		int reducedTileW=suggestReducedTileW (maxWorkShorts, w, h);
		int reducedTileH=getSuggestedReducedTileH (maxWorkShorts, w, h, reducedTileW);
		short[] theWorkBuf=getShortWorkBuffer (reducedTileW*reducedTileH);
		if (theWorkBuf==null) return;
		// Source tiles are whole multiples of the reduction, so each full tile reduces to exactly
		// reducedTileW by reducedTileH pixels in the work buffer.
		int tileW=reducedTileW*reduction; // source tile width
		int blockH=reducedTileH*reduction; // source tile height
		int startSrcX;
		int startDestX;
		int blockW;
		int blockDestW;
		int blockDestH;
		int destY=outY;
		for (int srcY=0; srcY<h; srcY+=blockH) {
			if (srcY+blockH>h) blockH=h-srcY;
			startSrcX=offset;
			blockW=tileW;
			// Rounds up so a partial trailing block still yields an output row, e.g. blockH 5 with
			// reduction 2 gives 3.
			blockDestH=(blockH+(reduction-1))/reduction;
			startDestX=outX;
			for (int srcX=0; srcX<w; srcX+=tileW) {
				// Only the last tile in a row is narrowed; blockW is reset to tileW at the start
				// of each row.
				if (srcX+blockW>w) blockW=w-srcX;
				blockDestW=(blockW+(reduction-1))/reduction;
				// The line increment skips the rest of the source row not covered by this tile,
				// e.g. w 100, blockW 40, lineIncr 0 gives 60.
				theRasterLib.shortReduce (pixels, startSrcX, (w-blockW)+lineIncr, blockW, blockH,
											compSizes, compShifts,
											theWorkBuf, 0, 0,
											blockDestW, blockDestH,
											0, 0,
											reduction);
				// The work buffer is reused for every tile, so the destination must take the
				// pixels before the next tile overwrites it.
				theDest.setPixels (startDestX, destY, blockDestW, blockDestH, theWorkBuf, 0, 0);
				startSrcX+=blockW;
				startDestX+=blockDestW;
				}
			// Advances past blockH full source lines, each w pixels plus the lineIncr gap.
			offset+=(blockH*(w+lineIncr));
			destY+=blockDestH;
			}
		}


	/**
	 * getDestShortRaster method : get a destination raster for optimal use of this interface layer
	 * 
	 * @return null
	 */
	
	public ShortFISTraster getDestShortRaster () { return null; }


	}
