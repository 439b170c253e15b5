package pririVex.imaging;

/**
 * StdShortFISTrasterWriter class : standard short raster writer
 */

public class StdShortFISTrasterWriter extends BaseFISTrasterWriter
											implements ShortFISTrasterWriter
	{
	
	private ShortFISTrasterDest itsShortRasterDest; // destination for pixels
	private short[] its1Buf=null; // temporary buffer for 1 pixel
	private short[] itsClearBuf=null; // temporary buffer for getSetBuf call
	private short[] itsSetBuf=null; // temporary buffer for getSetBuf call
	
	
	/**
	 * Constructor
	 * 
	 * @param raster -- unshared ShortFISTraster for writer to work on
	 * @param rasterDest -- shortFISTrasterDest for raster pixels
	 */
	
	public StdShortFISTrasterWriter (ShortFISTraster raster, ShortFISTrasterDest rasterDest) {
		super (raster);
		itsShortRasterDest=rasterDest;
		}
	
	
	/**
	 * getSetBuf method : get a buffer for setting pixels, filled with specified value
	 * 
	 * @param setVal -- value to fill buffer with
	 * @return array of pixels
	 */
	
	protected short[] getSetBuf (short setVal) {
		boolean doFill=false;
		boolean isCached=false;
		short[] theBuf;
		// Two buffers are cached, one for the clear value and one for any other value. This way
		// alternating clears and sets does not refill one buffer every time.
		if (setVal==itsClearPixVal) {
			if (itsClearBuf==null) {
				itsClearBuf=newShortArray (itsWidth);
				doFill=true;
				}
			else isCached=true;
			theBuf=itsClearBuf;
			}
		else {
			if (itsSetBuf==null) {
				itsSetBuf=newShortArray (itsWidth);
				doFill=true;
				}
			else isCached=true;
			theBuf=itsSetBuf;
			}
		// A cached buffer filled with another value is refilled; checking element 0 is enough
		// because the whole buffer is always filled with one value.
		if (isCached && (theBuf[0]!=setVal)) doFill=true;
		if (doFill) {
			int bufSize=theBuf.length;
			for (int i=0; i<bufSize; i++) theBuf[i]=setVal;
			}
		return theBuf;
		}
		
	
	/**
	 * setPixel method : set a single pixel on the raster
	 * 
	 * @param x -- x position
	 * @param y - y position
	 * @param pix -- pixel to set
	 */

	public void setPixel (int x, int y, int pix) {
		// Pixels outside the raster are ignored.
		if ((x<0) || (y<0) || (x>=itsWidth) || (y>=itsHeight)) return;
		if (itsShortRasterDest!=null) {
			// The one-pixel buffer is allocated once and then reused for every call.
			if (its1Buf==null) its1Buf=new short[1];
			its1Buf[0]=(short) pix;
			itsShortRasterDest.setPixels (x, y, 1, 1, its1Buf, 0, 0);
			}
		}
	
	
	/**
	 * setPixels method : set a rectangle of pixels on the raster
	 * 
	 * @param x -- x position
	 * @param y - y position
	 * @param w -- width
	 * @param h -- height
	 * @param setPix -- pixel to set
	 */

	public void setPixels (int x, int y, int w, int h, int setPix) {
		// Clips the rectangle to the raster; a negative x or y also shrinks the width or height by
		// the same amount.
		if (x<0) {
			w+=x;
			x=0;
			}
		if (y<0) {
			h+=y;
			y=0;
			}
		if (x+w>itsWidth) w=itsWidth-x;
		if (y+h>itsHeight) h=itsHeight-y;
		if ((w<=0) || (h<=0)) return;
		if (itsShortRasterDest!=null) {
			// A line increment of -w makes every row read the same w values from the start of the
			// buffer, so one row-width buffer fills the whole rectangle.
			itsShortRasterDest.setPixels (x, y, w, h, getSetBuf ((short) setPix), 0, -w);
			}
		}
	
	
	/**
	 * setPixelsAround method : set pixels not in a rectangle
	 * 
	 * @param x -- x position
	 * @param y - y position
	 * @param w -- width
	 * @param h -- height
	 * @param clearVal -- pixel to set
	 */
		
	public void setPixelsAround (int x, int y, int w, int h, int clearVal) {
		int endX=x+w;
		int endY=y+h;
		// Nothing lies outside a rectangle that covers the whole raster.
		if ((x<=0) && (y<=0) && (endX>=itsWidth) && (endY>=itsHeight)) return;
		if (itsShortRasterDest!=null) {
			short[] theSetBuf=getSetBuf ((short) clearVal);
			if ((x>=itsWidth) || (endX<=0) || (y>=itsHeight) || (endY<=0))
				// Rect doesn't intersect
				itsShortRasterDest.setPixels (0, 0, itsWidth, itsHeight, theSetBuf, 0, -itsWidth);
			else {
				// Full-width bands above and below are filled first; the side strips then only
				// cover the rectangle's rows, clipped to the raster.
				if (y>0) itsShortRasterDest.setPixels (0, 0, itsWidth, y, theSetBuf, 0, -itsWidth);
				if (endY<itsHeight)
					itsShortRasterDest.setPixels (0, endY, itsWidth, itsHeight-endY, theSetBuf, 0, -itsWidth);
				if (y<0) y=0;
				if (endY>itsHeight) endY=itsHeight;
				if (y<endY) {
					// The line increment equals minus the strip width, so each row rereads the
					// start of the buffer.
					if (x>0) itsShortRasterDest.setPixels (0, y, x, endY-y, theSetBuf, 0, -x);
					if (endX<itsWidth) 
						itsShortRasterDest.setPixels (endX, y, itsWidth-endX, endY-y, 
																theSetBuf, 0, -(itsWidth-endX));
					}
				}
			}
		}
	
	
	
	/**
	 * getShortRasterDest method : get underlying short raster destination
	 * 
	 * @return short raster destination
	 */
	
	public ShortFISTrasterDest getShortRasterDest () { return itsShortRasterDest; }
	

	/**
	 * localDestroy method : local destruction
	 */
	
	protected void localDestroy () {
		itsShortRasterDest=null;
		its1Buf=null;
		itsClearBuf=null;
		itsSetBuf=null;
		// Local references are released before the superclass destroys its own state.
		super.localDestroy ();
		}


	}
