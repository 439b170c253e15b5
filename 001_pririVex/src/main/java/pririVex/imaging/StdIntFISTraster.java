/*
 * Holds an image as int pixels in an array addressed as offset + y*(width+lineIncr) + x, so the
 * raster can own its array or view a rectangle of another raster's array. Writes arrive through
 * the destination interfaces: plain blocks, bit masks, run data, regions, rotated regions and
 * wavelet channels. Each write checks for a buffer and a raster library, then picks a composite or
 * plain library call and passes the pattern mask. Reads hand a clipped slice of the buffer to an
 * int destination. The Y-work buffer is created on first use by the scaled-rotation calls and kept
 * until localDestroy.
 */
package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

/** Class for <var>int</var>-buffer memory-based implementation of FISTrasterServ.*/
public class StdIntFISTraster extends BaseExtFISTraster implements IntFISTraster,
			IntFISTrasterDest, LUTIntFISTrasterDest,
			BitPixFISTrasterDest, RLEBitPixFISTrasterDest, FISTregionDest,
			FISTchannelDest
	{
	/**
	 * Pixel array, which may be shared with another raster. It is null when the size was zero or
	 * less, and then every pixel method returns early.
	 */
	protected int[]				itsBuffer;
	protected int				itsBufferOffset;
	/**
	 * Extra array elements after each row, so the row stride is itsWidth + itsBufferLineIncr.
	 */
	protected int				itsBufferLineIncr;
	/**
	 * Scratch array of three times the larger raster dimension. It is created on first use by the
	 * runIntY and runIntFillY calls and reused afterwards.
	 */
	protected int[]				itsYworkBuf;
	
	
	/**
	 * True when the raster has an array at least width*height long; only the length is checked,
	 * not the offset or line increment.
	 */
	public static boolean canShare(IntFISTraster testRaster,
									int width, int height)
		{
		int[] buffer;
		
		return ((buffer = testRaster.getIntBuffer()) != null
					&& (width*height) <= buffer.length);
		}
	
	public StdIntFISTraster(int format, int width, int height)
		{
		this(format, width, height, null);
		}
	
	public StdIntFISTraster(int format, int width, int height, FISTmemoryPolicy p)
		{
		super(format, width, height);
		setMemPolicy(p);
		makeBuffer();
		
		// Runs last in each constructor so that it receives the buffer chosen above, which may be
		// null.
		constructSetPixelsLock(itsBuffer);
		}
		
	public StdIntFISTraster(IntFISTraster src, int x, int y, int w, int h)
		{
		super(src.getFormat(), w, h);
		
		int			srcW = src.getWidth();
		int			srcH = src.getHeight();
		int[]		buffer = src.getIntBuffer();

		// Shares the source array only when the rectangle lies wholly inside the source and the
		// source has an array. Otherwise it allocates a new array and copies the rectangle through
		// src.getPixels.
		if (!(x >= 0 && y >= 0 && (x+w) <= srcW && (y+h) <= srcH)
				|| buffer == null)
			{
			makeBuffer();
			src.getPixels(x, y, w, h, this, 0, 0);
			}
		else
			{
			int	offset = src.getIntBufferOffset(),
				incr = src.getIntBufferLineIncr();
			
			itsBuffer = buffer;
			// Keeps the source's row stride. For example, source width 100, increment 0 and a
			// sub-rectangle at 10,5 of width 20 give offset 510 and line increment 80, so 20+80 =
			// 100.
			itsBufferOffset = offset + y * (srcW+incr) + x;
			itsBufferLineIncr = incr + (srcW-itsWidth);

			ref(src);
			setLive(src);
			}
		
		baseSetDPI(src.getDPI());
		baseSetPixelAspectRatio(src.getPixelAspectRatio());
		baseSetClearPixVal(src.getClearPixVal());
		
		constructSetPixelsLock(itsBuffer);
		}
		
	//  make one image into another that 'shares' most of the same pixels
	public StdIntFISTraster(IntFISTraster src, int w, int h)
		{
		super(src.getFormat(), w, h);
		
		int[]		buffer;

		// Reuses the source array when it holds at least w*h ints, laying out w-wide rows packed
		// from index 0.
		if ((buffer = src.getIntBuffer()) == null
				|| (w*h) > buffer.length)
			{
			makeBuffer();
			}
		else
			{
			itsBuffer = buffer;
			itsBufferOffset = 0;
			itsBufferLineIncr = 0;

			ref(src);
			}
		
		baseSetDPI(src.getDPI());
		baseSetPixelAspectRatio(src.getPixelAspectRatio());
		baseSetClearPixVal(src.getClearPixVal());
		
		constructSetPixelsLock(itsBuffer);
		}
		
	public StdIntFISTraster(int format, int width, int height,
						int[] buffer, int bufferOffset, int bufferLineIncr)
		{
		super(format, width, height);
		
		// Wraps the caller's array as given; nothing is allocated or checked here.
		itsBuffer = buffer;
		itsBufferOffset = bufferOffset;
		itsBufferLineIncr = bufferLineIncr;
		
		constructSetPixelsLock(itsBuffer);
		}
	
	
	/** Pre-filling optimization*/
	public StdIntFISTraster clearPix(int pixVal)
		{
		// The clear value is recorded even when there is no buffer or library to fill with.
		baseSetClearPixVal(pixVal);
		
		int[]			buf = itsBuffer;
		FISTrasterLib	lib = getRasterLib();
		if (buf == null || lib == null)
			return this;
		lib.intFill(pixVal,
			buf, itsBufferOffset, itsBufferLineIncr, itsWidth, itsHeight);
		
		return this;
		}
		
	public StdIntFISTraster setDPI(double dpi)
		{
		// Returns this so that calls can be chained.
		baseSetDPI(dpi);
		return this;
		}

	public StdIntFISTraster setPixelAspectRatio(double ratio)
		{
		baseSetPixelAspectRatio(ratio);
		return this;
		}

	public StdIntFISTraster setClearPixVal(int pixVal)
		{ baseSetClearPixVal(pixVal); return this; }


	protected void makeBuffer()
		{
		// A size of zero or less, including a product that wraps negative, leaves itsBuffer unset.
		int bufSize = itsWidth*itsHeight;
		if (bufSize > 0)
			{
			itsBuffer = newIntArray(bufSize);
			itsBufferOffset = 0;
			itsBufferLineIncr = 0;
			}
		}
		
	protected FISTrasterWriter newWriter()
		{
		return new StdIntFISTrasterWriter(this, this);
		}

	public void setPixel(int x, int y, int pixVal)
		{
		int[] buf = itsBuffer;
		// Coordinates outside the raster are ignored.
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight && buf != null)
			buf[itsBufferOffset + y * (itsWidth + itsBufferLineIncr) + x]
					= pixVal;
		}
		
	public int getPixel(int x, int y)
		{
		int[] buf = itsBuffer;
		// Returns -1 outside the raster or when there is no buffer, which cannot be told apart
		// from a stored pixel of -1.
		if (x >= 0 && y >= 0 && x < itsWidth && y < itsHeight && buf != null)
			return
				(buf[itsBufferOffset + y * (itsWidth + itsBufferLineIncr) + x]);
		else
			return -1;
		}
	
	/** For FISTrasterDest*/
	public int getDestTypes(){ return 8; }
	
	public int getPixels(int x, int y, int width, int height,
						FISTrasterDest dest, int destX, int destY)
		{
		// Only int destinations are served; any other destination gets 0 and nothing is copied.
		if (dest instanceof IntFISTrasterDest)
			return getPixels(x,y, width,height,
								(IntFISTrasterDest)dest, destX,destY);
		else
			return 0;
		}
	
	/** Hands the clipped part of the buffer straight to the destination.*/
	public int getPixels(int x, int y, int width, int height,
					IntFISTrasterDest dest, int destX, int destY)
		{
		// Clips to the raster and moves the destination origin with it. For example, x = -3 with
		// width 10 becomes x 0, width 7 and destX + 3.
		if (x < 0) { width += x; destX -= x; x = 0; }
		if (y < 0) { height += y; destY -= y; y = 0; }
		if ((x+width) > itsWidth) width = itsWidth - x;
		if ((y+height) > itsHeight) height = itsHeight - y;
		
		int[] buf = itsBuffer;
		if (width > 0 && height > 0 && buf != null && dest != null)
			{ 
			// The destination receives a view into this array, not a copy. The skip after each row
			// is the stride minus the clipped width.
			dest.setPixels(destX, destY, width, height,
				buf, itsBufferOffset + y * (itsWidth + itsBufferLineIncr) + x,
					(itsWidth + itsBufferLineIncr) - width);
			}
		
		// Returns 2 whether or not anything was copied.
		return 2;
		}
	
	/** Get buffer itself.*/
	public int[] getIntBuffer()
		{ return itsBuffer; }
		
	/** Get buffer describers.*/
	public int	getIntBufferOffset(){ return itsBufferOffset; }
	public int	getIntBufferLineIncr(){ return itsBufferLineIncr; }
	
	public void setPixels(int x, int y, int width, int height,
						int[] pixels, int offset, int lineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (pixels == null || buf == null || lib == null)
			return;
		
		// Composite blending uses the component layout, mode and opacity; otherwise the call is a
		// plain copy under the pattern mask.
		if (shouldComposite())
			lib.intBltC(
				pixels, offset, lineIncr,
				width,height,
					getComponentBits(), getComponentShifts(),
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y,
					getPatternMask(), getCompositeMode(),
						getCompositeOpacityQ16());
		else
			lib.intBlt(
				pixels, offset, lineIncr,
				width,height,
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y, getPatternMask());
		}
	
		
	public IntFISTraster getDestIntRaster()
		{
		// Exposes this raster for direct writing only when no pattern mask or compositing is
		// active. Otherwise it returns null, so writes must go through setPixels, which applies
		// both.
		return ((hasPattern() || shouldComposite())? null:this);
		}

	//
	//	BitPix interface
	//
	public void setPixels(int x, int y, int width, int height,
		int[] fgPixels, byte[] bitPix, int offset, int scanLineBytes)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (fgPixels == null || bitPix == null || buf == null || lib == null)
			return;
				
		// Bit-mask blits have no composite branch here and always use the plain call.
		lib.byteIntBlt(bitPix, offset, scanLineBytes,
				width, height,
					fgPixels,
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y, getPatternMask());
		}
	
	public void setPixels(int x, int y, int width, int height,
			int scaleX, int scaleY,
			int[] fgPixels, int offset, int lineIncr,
			int bitPixOffset)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (fgPixels == null || buf == null || lib == null)
			return;
		
		if (shouldComposite())
			lib.bitIntBltC(
				fgPixels, offset, lineIncr,
				bitPixOffset,
				width, height,
					scaleX, scaleY,
					getComponentBits(), getComponentShifts(),
				buf, itsBufferOffset, itsBufferLineIncr,
					itsWidth, itsHeight,
				x,y, getPatternMask(), getCompositeMode(),
					getCompositeOpacityQ16());
		else
			lib.bitIntBlt(
				fgPixels, offset, lineIncr,
				bitPixOffset,
				width,height,
				scaleX, scaleY,		//	scale
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y, getPatternMask());
		}
		

	public void setPixels(int x, int y, int scaleX, int scaleY,
			int width, int height,
			byte[] bitPixRuns, int[] fgPixels, int bitPixOffset,
			short[][] lut, int lutOffset, int lutLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (bitPixRuns == null || buf == null || lib == null)
			return;
		
		// Run data is drawn with the flag set to false here, whereas the byte-data setRegion
		// passes true.
		if (shouldComposite())
			lib.runIntBltC(
				bitPixRuns, fgPixels, bitPixOffset, lut, lutOffset, lutLineIncr,
					scaleX, scaleY, width, height,
					getComponentBits(), getComponentShifts(),
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth, itsHeight,
				x,y, false, getPatternMask(), getCompositeMode(),
					getCompositeOpacityQ16());
		else
			lib.runIntBlt(
				bitPixRuns, fgPixels, bitPixOffset, lut, lutOffset, lutLineIncr,
					scaleX, scaleY, width, height,
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y, false, getPatternMask());
		}
	
	//===================================================================
	//	FISTregionDest interface
	//===================================================================

	public void setRegion(int x, int y, int scaleX, int scaleY, int repLineBytes,
			byte[] byteDat, int[] intDat, int byteOffset,
			short[][] lut, int lutOffs, int lutLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (byteDat == null || buf == null || lib == null)
			return;
		
		// The drawing source is chosen in this order: a pixel function, then an int pixel image,
		// then compositing, then a plain blit.
		FISTpixelFunc pixFunc = getPixFunc();
		if (pixFunc != null)
			{
			int[] patt = getPatternMask();
			// The pattern mask is folded into the pixel function by wrapping it, because this
			// library call takes no mask argument.
			if (patt != null)
				pixFunc = new MaskFISTpixelFunc(patt, pixFunc);
				
			lib.runIntBlt(byteDat,intDat,byteOffset, lut,lutOffs,lutLineIncr,
						scaleX,scaleY,
					pixFunc, 0, 0,
						buf, itsBufferOffset, itsBufferLineIncr,
						itsWidth,itsHeight, x,y);
			}
		else
			{
			FISTraster pRaster = getPixImage();
			// Pixel-image path: it offsets by the pixel-image dx and dy and does not composite. A
			// pixel image that is not int-based falls through to the colour paths.
			if (pRaster instanceof IntFISTraster)
				{
				IntFISTraster ptRaster = (IntFISTraster)pRaster;
				lib.runIntBlt(
					byteDat, intDat, byteOffset,
					lut, lutOffs, lutLineIncr,
					scaleX, scaleY,
					ptRaster.getIntBuffer(), ptRaster.getIntBufferOffset(),
						ptRaster.getIntBufferLineIncr(),
                        pRaster.getWidth(), pRaster.getHeight(),
					getPixImageDx(),getPixImageDy(),
					buf, itsBufferOffset, itsBufferLineIncr,
						itsWidth,itsHeight, x,y, getPatternMask());
				}
			else if (shouldComposite())
				lib.runIntBltC(
					byteDat, intDat, byteOffset,
					lut, lutOffs, lutLineIncr,
					scaleX, scaleY, 0, repLineBytes,
						getComponentBits(), getComponentShifts(),
					buf, itsBufferOffset, itsBufferLineIncr,
						itsWidth,itsHeight, x,y, true,
					getPatternMask(), getCompositeMode(),
						getCompositeOpacityQ16());
			else
				lib.runIntBlt(byteDat, intDat, byteOffset, lut,lutOffs,lutLineIncr,
						scaleX,scaleY, 0, repLineBytes,
					buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
					x,y, true, getPatternMask());
			}
		}
		
	public void setRotRegion(int x, int y, int scaleX, int scaleY, int repLineBytes,
			boolean tops, int scanRotDegrees,
			byte[] byteDat, int[] intDat, int byteOffset,
			short[][] lut, int lutOffs, int lutLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (byteDat == null || buf == null || lib == null)
			return;
			
		// Rotated run data follows the same composite-or-plain choice as setRegion, with the flag
		// set to true.
		if (shouldComposite())
			lib.runIntRotateC(
				byteDat, intDat, byteOffset,
				lut, lutOffs, lutLineIncr,
				scaleX, scaleY,
				0, repLineBytes,
				getComponentBits(), getComponentShifts(),
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y,
				tops,scanRotDegrees,
				true,
				getPatternMask(), getCompositeMode(),
					getCompositeOpacityQ16());
		else
			lib.runIntRotate(
				byteDat, intDat, byteOffset,
				lut, lutOffs, lutLineIncr,
				scaleX, scaleY,
				0, repLineBytes,
				buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
				x,y,
				tops,scanRotDegrees,
				true,
				getPatternMask());
		}
		
	//	called by destination whenever a scaled and rotated region has
	//	just been scanned to the point given by destX,destY
	
	public void setScaledRotRegion(int destX, int destY, int srcX, int srcY,
									int scaleX, int scaleY, int srcW, int srcH,
									int pixVal,
									boolean tops, int scanRotDegrees,
									byte[] byteDat, int[] intDat, int byteOffset,
									short[][] lut, int lutOffs, int lutLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (byteDat == null || buf == null || lib == null)
			return;
		
		// For example, a 640×480 raster gets 1920 ints, allocated once and reused by later calls.
		if (itsYworkBuf == null)
		    {
		    // work buffer sized by the larger dimension
		    int biggerDim = (itsWidth < itsHeight)? itsHeight : itsWidth;
		    itsYworkBuf = newIntArray(biggerDim * 3);
		    }
		
		// Always passes the composite mode and opacity; there is no separate plain branch.
		lib.runIntY(byteDat, intDat, byteOffset, lut, lutOffs, lutLineIncr,
					srcW,srcH, pixVal,
						getComponentBits(), getComponentShifts(),
						scaleX,scaleY,
					buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight, itsYworkBuf,
					destX, destY,
					srcX,srcY, tops,scanRotDegrees,
					getPatternMask(), getCompositeMode(),
						getCompositeOpacityQ16());
		}
		

	public void setRegion(int destX, int destY, int scaleX, int scaleY,
									FISTraster src, byte[] blendDat,
									int[] maxSampDat, int blendOffset,
									short[][] lut, int lutOffs, int lutLineIncr)
		{
		// Forwards with rotation off: tops false and 0 degrees.
		setRotRegion(destX, destY, scaleX, scaleY, src, false, 0,
					blendDat, maxSampDat, blendOffset,
					lut, lutOffs, lutLineIncr);
		}
	
	public void setRotRegion(int destX, int destY, int scaleX, int scaleY,
									FISTraster src,	boolean tops, int scanRotDegrees,
									byte[] blendDat, int[] maxSampDat, int blendOffset,
									short[][] lut, int lutOffs, int lutLineIncr)
		{
		// Forwards with source origin 0,0.
		setScaledRotRegion(
			destX,destY, 0,0,
			0x10000, 0x10000, // 1:1 pixel scaling with the src image
			scaleX, scaleY,
			src, tops, scanRotDegrees,
			blendDat, maxSampDat, blendOffset, lut,lutOffs,lutLineIncr);
		}

	public void setScaledRotRegion(int destX, int destY, int srcX, int srcY,
									int scaleX, int scaleY, int srcW, int srcH,
									FISTraster src,	boolean tops, int scanRotDegrees,
									byte[] blendDat, int[] maxSampDat, int blendOffset,
									short[][] lut, int lutOffs, int lutLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (blendDat == null || buf == null || lib == null)
			return;
			
		// Only int rasters that have an array are drawn; other sources, or one without an array,
		// draw nothing.
		if (src instanceof IntFISTraster) {
		    
		   IntFISTraster srcImg = (IntFISTraster)src;
		   int[] srcPixs = srcImg.getIntBuffer();
           if (srcPixs == null)
               return;
        
           if (itsYworkBuf == null)
            {
            // work buffer sized by the larger dimension
            int biggerDim = (itsWidth < itsHeight)? itsHeight : itsWidth;
            itsYworkBuf = newIntArray(biggerDim * 3);
            }
		   
		   lib.runIntY(blendDat, maxSampDat, blendOffset,
					lut, lutOffs, lutLineIncr,
					srcW, srcH,
						srcPixs, srcImg.getIntBufferOffset(),
						srcImg.getIntBufferLineIncr(),
						srcImg.getWidth(), srcImg.getHeight(),
						getComponentBits(), getComponentShifts(),
					scaleX,scaleY, buf, itsBufferOffset, itsBufferLineIncr,
						itsWidth, itsHeight, itsYworkBuf, destX,destY, srcX, srcY,
						tops, scanRotDegrees,
						getPatternMask(), getCompositeMode(),
							getCompositeOpacityQ16());
            return;
		}
		}
		
	public void fillScaledRotRegion(int destX, int destY, int srcX, int srcY,
                                int scaleX, int scaleY, int width, int height,
                                int pixVal, int opacity,
                                boolean tops, int scanRotDegrees,
	                            byte[] blendDat, int[] maxSampDat, int blendOffset,
	                            short[][] lut, int lutOffs, int lutLineIncr)
        {
        int[] buf = itsBuffer;
        FISTrasterLib lib = getRasterLib();
        if (blendDat == null || buf == null || lib == null)
            return;
        
        if (itsYworkBuf == null)
         {
         // work buffer sized by the larger dimension
         int biggerDim = (itsWidth < itsHeight)? itsHeight : itsWidth;
         itsYworkBuf = newIntArray(biggerDim * 3);
         }
        
        // Fills with pixVal at the given opacity instead of reading source pixels.
        lib.runIntFillY(blendDat, maxSampDat, blendOffset, lut, lutOffs, lutLineIncr,
                    width, height, pixVal, opacity,
                        getComponentBits(), getComponentShifts(),
                        scaleX,scaleY,
                    buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight, itsYworkBuf,
                    destX,destY, srcX, srcY,
                    tops, scanRotDegrees,
                    getPatternMask(), getCompositeMode(),
                        getCompositeOpacityQ16());
        }
		
	//
	//	FISTchannelDest interface
	//

	public void setChannel(int x, int y, int width, int height,
												int chanBufferX, int chanBufferY,
												short[] chanBuf, int chanOffset, int chanLineIncr)
		{
		int[] buf = itsBuffer;
		FISTrasterLib lib = getRasterLib();
		if (chanBuf == null || buf == null || lib == null)
			return;
		
		lib.channelIntBlt(
			chanBuf, chanOffset, chanLineIncr,
			width, height, chanBufferX, chanBufferY,
			buf, itsBufferOffset, itsBufferLineIncr, itsWidth,itsHeight,
			x,y);
		}

	public boolean wantsDWTchannels(int format)
		{
		// Accepts wavelet channels only in this raster's own format.
		return (format == itsFormat);
		}

	public void startDWTchannels(int x, int y, int w, int h)
		{
		int[] buf = itsBuffer;

		// Clips the rectangle to the raster before zeroing it.
		if (x < 0) { w += x; x = 0; }
		if (y < 0) { h += y; y = 0; }
		if ((x+w) > itsWidth) w = itsWidth - x;
		if ((y+h) > itsHeight) h = itsHeight - y;

		FISTrasterLib lib = getRasterLib();
		if (buf == null || w <= 0 || h <= 0 || lib == null)
			return;

		// Zeroes the clipped area before the setDWTchannel calls write into it. finishDWTchannels
		// does nothing, so this is the only step that prepares the buffer.
		lib.intFill(0, buf, itsBufferOffset + y * (itsWidth + itsBufferLineIncr) + x,
							itsWidth + itsBufferLineIncr - w, w, h);
		}

	public void setDWTchannel(int x, int y,
												float[] channel, int chW, int chH, int scaleX, int scaleY,
												int chanIndex, int chanBits, int chanShift, int chanRound)
		{
		int chStart = 0;
		int chLineIncr = 0;

		int[] buf = itsBuffer;

		// Clipping is done in destination pixels (the dp values), with each channel sample
		// covering scaleX by scaleY pixels.
		int dpW = chW*scaleX;
		int dpH = chH*scaleY;
		int dpX = x;
		int dpY = y;

		// skip channel samples that fall left of / above the raster
		if (dpX < 0)
			{
			dpW += dpX;
			// Converts the clipped pixels into whole samples, and Java division truncates toward
			// zero. For example, x -5, scaleX 2 and chW 10 give dpW 15, lose -2, chStart 2, chW 8
			// and chLineIncr 2, which keeps the channel stride at 10.
			int lose = dpX / scaleX;
			chStart -= lose;
			chW += lose;
			chLineIncr -= lose;
			dpX = 0;
			}

		if (dpY < 0)
			{
			dpH += dpY;
			int lose = dpY / scaleY;
			// Uses the stride after the horizontal clip, which still equals the original channel
			// row length.
			chStart -= lose * (chW + chLineIncr);
			chH += lose;
			dpY = 0;
			}

		if ((dpX + dpW) > itsWidth) dpW = itsWidth - dpX;
		if ((dpY + dpH) > itsHeight) dpH = itsHeight - dpY;

		FISTrasterLib lib = getRasterLib();
		if (channel == null || buf == null || dpW <= 0 || dpH <= 0 || lib == null)
			return;

		// The destination start and skip describe the clipped rectangle within this raster's
		// buffer.
		lib.bltDWT(
			channel, chStart, chLineIncr,
			chW, chH, scaleX, scaleY,
			chanIndex, chanBits, chanShift, chanRound,
			buf, itsBufferOffset + dpY * (itsWidth + itsBufferLineIncr) + dpX,
			itsWidth + itsBufferLineIncr - dpW, dpW, dpH
			);
		}

	/**
	 * Nothing to complete here, because setDWTchannel writes straight into the buffer.
	 */
	public void finishDWTchannels()
		{
		}

	protected void localDestroy()
		{
		// With the arrays dropped, later pixel calls find a null buffer and return early.
		itsBuffer = null;
		itsYworkBuf = null;
		super.localDestroy();
		}
	
	}
