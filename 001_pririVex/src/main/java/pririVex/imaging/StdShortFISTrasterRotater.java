package pririVex.imaging;

/**
 * StdShortFISTrasterRotater class : short raster rotater
 */

public class StdShortFISTrasterRotater extends BaseFISTrasterRotater
										implements ShortFISTrasterDest
	{
	
	/**
	 * Constructor
	 * 
	 * @param dest -- ShortFISTrasterDest for rotated pixels
	 * @param rotation -- rotation to perform
	 */
	
	public StdShortFISTrasterRotater (ShortFISTrasterDest dest, int rotation) {
		super (4);
		setDest (dest);
		setRotation (rotation);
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
		if ((theDest==null) || (theRasterLib==null)) return;
		int rotation=getRotation ();
		int outX=getOutX (x, y, w, h);
		int outY=getOutY (x, y, w, h);
		ShortFISTraster theDestRaster=theDest.getDestShortRaster ();
		if (theDestRaster!=null) {
			short[] theDestBuf=theDestRaster.getShortBuffer ();
			if (theDestBuf!=null) {
				int destW=theDestRaster.getWidth ();
				int destH=theDestRaster.getHeight ();
				theRasterLib.shortRotate (pixels, offset, lineIncr, w, h,
											theDestBuf, theDestRaster.getShortBufferOffset (),
												theDestRaster.getShortBufferLineIncr (),
											destW, destH,
											outX, outY,
											rotation);
				return;
				}
			}
		// need to break down into chunks, rotate each into the work buffer and pass it on
		int maxWorkShorts=suggestMaxWorkShorts ();
		// The tile size is chosen so one tile fits within the suggested work buffer size.
		int tileW=suggestTileW (maxWorkShorts, w, h);
		int blockH=getSuggestedTileH (maxWorkShorts, w, h, tileW);
		short[] theWorkBuf=getShortWorkBuffer (tileW*blockH);
		if (theWorkBuf==null) return;
		int startSrcX;
		int blockW;
		int outBlockW;
		int outBlockH;
		int curOutX;
		int setOutX,setOutY;
		int curOutY=outY;
		for (int srcY=0; srcY<h; srcY+=blockH) {
			// The last band of rows is cut to the remaining height; blockH keeps this value
			// because it is the final band.
			if (srcY+blockH>h) blockH=h-srcY;
			startSrcX=offset;
			blockW=tileW;
			curOutX=outX;
			for (int srcX=0; srcX<w; srcX+=tileW) {
				if (srcX+blockW>w) blockW=w-srcX;
				// Output size comes from calcOutW and calcOutH, since rotation can swap width and
				// height.
				outBlockW=calcOutW (blockW, blockH);
				outBlockH=calcOutH (blockW, blockH);
				theRasterLib.shortRotate (pixels, startSrcX, (w-blockW)+lineIncr, blockW, blockH,
											theWorkBuf, 0, 0,
											outBlockW, outBlockH,
											0, 0,
											rotation);
				// The tile's placement is worked out from its unrotated position in the whole area
				// and the whole area's output origin.
				setOutX=calcOutX (curOutX, curOutY, blockW, blockH, outX, outY, w, h);
				setOutY=calcOutY (curOutX, curOutY, blockW, blockH, outX, outY, w, h);
				theDest.setPixels (setOutX, setOutY, outBlockW, outBlockH, theWorkBuf, 0, 0);
				startSrcX+=blockW;
				// curOutX and curOutY stay in source coordinates; calcOutX and calcOutY map them
				// to output positions.
				curOutX+=blockW;
				}
			// Advances to the first line of the next band: blockH lines of w pixels plus the
			// lineIncr gap.
			offset+=(blockH*(w+lineIncr));
			curOutY+=blockH;
			}
		}


	/**
	 * getDestShortRaster method : get a destination raster for optimal use of this interface layer
	 * 
	 * @return null
	 */
	
	public ShortFISTraster getDestShortRaster () { return null; }


	}
