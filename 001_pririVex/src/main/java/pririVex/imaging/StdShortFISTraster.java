/*
 * Wraps a row-major short array as a raster that can either own its pixels or be a window onto
 * another short raster's buffer, and draws into it. Every pixel access uses the same addressing:
 * index = itsBufferOffset + y * (itsWidth + itsBufferLineIncr) + x. Writes from sources, regions
 * and rotated or scaled runs are passed on to the FISTrasterLib from getRasterLib(), along with
 * that addressing and the current pattern mask. When shouldComposite() is true, most of these
 * paths use the compositing variant instead. getPixels passes a clipped window of this buffer
 * straight to a ShortFISTrasterDest.
 */
package pririVex.imaging;

/**
 * A FISTraster implementation that stores its pixels as <code
 * >short</code> values in a 1 dimensional buffer.
 */
public class StdShortFISTraster
extends BaseExtFISTraster
implements ShortFISTraster,
	   ShortFISTrasterDest,
	   LUTShortFISTrasterDest,
	   BitPixFISTrasterDest,
	   RLEBitPixFISTrasterDest,
	   FISTregionDest
{
    /**
     * True only when the source has a short buffer holding at least width * height entries; a
     * 10x10 request against a 100-entry buffer qualifies, but 10x11 does not. This is the same
     * test the (source, width, height) constructor uses to decide whether to share.
     */
    public static boolean canShare(ShortFISTraster source, 
				   int width,
				   int height)
    {
	short[] sourceBuf = source.getShortBuffer();
	if (sourceBuf != null) {
	    if ((width * height) <= sourceBuf.length)
		return true;
	}
	return false;
    }

    /**
     * Can be the same array as another raster's buffer when a sharing constructor chose to reuse
     * it, so writes here are seen there too.
     */
    protected short[] itsBuffer;
    protected int itsBufferOffset;
    /**
     * Extra shorts skipped after each row of itsWidth pixels, so a row's stride is itsWidth +
     * itsBufferLineIncr. With offset 10, width 4 and increment 2, pixel (1,2) is at 10 + 2*6 + 1 =
     * 23.
     */
    protected int itsBufferLineIncr;

    /**
     * Scratch ints for the scaled-rotate run methods, created on first use and reused by later
     * calls.
     */
    protected int[] itsYworkBuf;

    public StdShortFISTraster(int format, int width, int height) {
	super(format, width, height);
	makeBuffer();
	// Runs after the buffer has been chosen, so it receives the final array.
	constructSetPixelsLock(itsBuffer);
    }

    public StdShortFISTraster(ShortFISTraster source,
			      int fromX, int fromY,
			      int width, int height)
    {
	super(source.getFormat(), width, height);

	int sWidth = source.getWidth();
	int sHeight = source.getHeight();
	short[] sourceBuffer = source.getShortBuffer();
	// Sharing needs the whole requested rectangle to lie inside the source; any part outside it
	// forces a private copy.
	boolean share = ((fromX >= 0) &&
			 (fromY >= 0) &&
			 ((fromX + width) <= sWidth) &&
			 ((fromY + height) <= sHeight));
	if (!share || sourceBuffer == null) {
	    makeBuffer();
	    // The private-copy path pulls the pixels by asking the source to write them into this
	    // raster at (0,0).
	    source.getPixels(fromX, fromY, width, height, this, 0, 0);
	} else {
	    int sBufferOffset = source.getShortBufferOffset();
	    int sLineIncr = source.getShortBufferLineIncr();
	    itsBuffer = sourceBuffer;
	    // Scales the row to a buffer index using the source's full stride, which includes its own
	    // line increment.
	    fromY *= (sWidth + sLineIncr);
	    itsBufferOffset = sBufferOffset + fromY + fromX;
	    // Extra skip per row is chosen so that itsWidth + itsBufferLineIncr equals the source
	    // stride. For a source of width 100 with increment 4 and a 30-wide view at (10,5): offset
	    // = sourceOffset + 5*104 + 10, increment = 4 + 70 = 74, and 30 + 74 = 104.
	    int lineRem = sWidth - itsWidth;
	    itsBufferLineIncr = sLineIncr + lineRem;
	    ref(source);
	    setLive(source);
	}
	super.baseSetDPI(source.getDPI());
	super.baseSetPixelAspectRatio(source.getPixelAspectRatio());
	super.baseSetClearPixVal(source.getClearPixVal());
	constructSetPixelsLock(itsBuffer);
    }

    /**
     * Reuses the start of the source buffer as a tightly packed width-by-height image, with offset
     * 0 and no row increment, whatever the source's own layout. When it can't share, it makes a
     * fresh buffer and copies no pixels from the source.
     */
    public StdShortFISTraster(ShortFISTraster source, int width, int height) {
	super(source.getFormat(), width, height);

	short[] sourceBuffer = source.getShortBuffer();
	if (sourceBuffer == null || ((width * height) > sourceBuffer.length)) {
	    makeBuffer();
	} else {
	    itsBuffer = sourceBuffer;
	    itsBufferOffset = 0;
	    itsBufferLineIncr = 0;
	    ref(source);
	}
	super.baseSetDPI(source.getDPI());
	super.baseSetPixelAspectRatio(source.getPixelAspectRatio());
	super.baseSetClearPixVal(source.getClearPixVal());
	constructSetPixelsLock(itsBuffer);
    }

    /**
     * Adopts the caller's array and layout as given; the caller keeps the array, and pixels
     * written here are written into it.
     */
    public StdShortFISTraster(int format, int width, int height,
			      short[] buf,
			      int bufOffset, int bufLineIncr)
    {
	super(format, width, height);

	itsBuffer = buf;
	itsBufferOffset = bufOffset;
	itsBufferLineIncr = bufLineIncr;

	constructSetPixelsLock(itsBuffer);
    }

    /**
     * Records the clear value and fills this raster's own width, height, offset and increment, so
     * a shared view hands the library only its own window. If there is no buffer or no library,
     * only the value is recorded. Returns this so calls can be chained.
     */
    public StdShortFISTraster clearPix(short clearPix) {
	super.baseSetClearPixVal(clearPix);

	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if ((buffer != null) && (rasterLib != null))
	    rasterLib.shortFill(clearPix, buffer, itsBufferOffset, itsBufferLineIncr,
			     itsWidth, itsHeight);

	return this;
    }

    public StdShortFISTraster setDPI(double dpi) {
	super.baseSetDPI(dpi);
	return this;
    }

    public StdShortFISTraster setPixelAspectRatio(double pixelAspectRatio) {
	super.baseSetPixelAspectRatio(pixelAspectRatio);
	return this;
    }

    public StdShortFISTraster setClearPixVal(short clearPix) {
	super.baseSetClearPixVal(clearPix);
	return this;
    }

    /**
     * With a zero or negative area, nothing is allocated and the buffer fields keep their previous
     * values. This is why the access methods all check for a null buffer.
     */
    protected void makeBuffer() {
	int area = (itsWidth * itsHeight);
	if (area > 0) {
	    itsBuffer = newShortArray(area);
	    itsBufferOffset = 0;
	    itsBufferLineIncr = 0;
	}
    }

    protected FISTrasterWriter newWriter() {
	return new StdShortFISTrasterWriter(this, this);
    }

    public void setPixel(int x, int y, short pix) {
	short[] buffer = itsBuffer;
	// Out-of-range coordinates or a missing buffer make the write a silent no-op.
	if ((x >= 0) && (y >= 0) && (x < itsWidth) && (y < itsHeight) &&
	    buffer != null)
	{
	    int line = (itsWidth + itsBufferLineIncr);
	    int offset = itsBufferOffset;
	    offset += (y * line) + x;
	    buffer[offset] = pix;
	}
    }

    public int getPixel(int x, int y) {
	short[] buffer = itsBuffer;
	if ((x >= 0) && (y >= 0) && (x < itsWidth) && (y < itsHeight) &&
	    buffer != null)
	{
	    int line = (itsWidth + itsBufferLineIncr);
	    int offset = itsBufferOffset;
	    offset += (y * line) + x;
	    // The short is sign-extended, so stored values above 32767 come back negative. A stored -1
	    // reads the same as the out-of-range result below.
	    return (int) buffer[offset];
	}
	return -1;
    }

    /**
     * Return the types of destinations that support getPixels().
     *
     * @return A set of values suitable for or'ing.
     */
    public int getDestTypes() {
	return 4;
    }

    public int getPixels(int srcX, int srcY, int width, int height,
			 FISTrasterDest dest, int destX, int destY)
    {
	// Only short destinations are served; any other destination gets nothing written and a return
	// of 0.
	if (dest instanceof ShortFISTrasterDest) {
	    return getPixels(srcX, srcY, width, height,
			     (ShortFISTrasterDest) dest,
			     destX, destY);
	}
	return 0;
    }

    public int getPixels(int srcX, int srcY, int width, int height,
			 ShortFISTrasterDest dest,
			 int destX, int destY)
    {
	// Clips the request to this raster and shifts the destination by the same amount. For example,
	// srcX = -3 and width = 10 become srcX = 0 and width = 7, with destX moved right by 3. If the
	// request is entirely outside, the width or height ends up zero or negative and nothing is
	// sent.
	if (srcX < 0) {
	    width += srcX;
	    destX -= srcX;
	    srcX = 0;
	}
	if (srcY < 0) {
	    height += srcY;
	    destY -= srcY;
	    srcY = 0;
	}
	if (srcX + width > itsWidth) {
	    width = itsWidth - srcX;
	}
	if (srcY + height > itsHeight) {
	    height = itsHeight - srcY;
	}
	short[] buffer = itsBuffer;
	if (width > 0 && height > 0 && buffer != null && dest != null) {
	    // The start index is the clipped origin under this raster's stride. The adjust value is
	    // the stride minus the copied width, so the destination can step from the end of one
	    // copied row to the start of the next.
	    dest.setPixels(destX, destY, width, height, buffer,
			   itsBufferOffset + (srcY * (itsWidth + itsBufferLineIncr) + srcX),
			   (itsWidth + itsBufferLineIncr) - width);
	}
	// Returns 2 whether or not any pixels were passed on.
	return 2;
    }

    public short[] getShortBuffer() {
	return itsBuffer;
    }

    public int getShortBufferOffset() {
	return itsBufferOffset;
    }

    public int getShortBufferLineIncr() {
	return itsBufferLineIncr;
    }

    public void setPixels(int destX, int destY,
			  int width, int height,
			  short[] srcBuf, int srcOffset, int srcAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (srcBuf == null || buffer == null || rasterLib == null)
	    return;
	// srcAdjust is the number of source shorts to skip after each width-long row. The compositing
	// variant also receives the component bit and shift layout, the composite mode and the Q16
	// opacity.
	if (shouldComposite()) {
	    rasterLib.shortBltC(srcBuf, srcOffset, srcAdjust,
			     width, height,
			     getComponentBits(), getComponentShifts(),
			     buffer, itsBufferOffset, itsBufferLineIncr,
			     itsWidth, itsHeight,
			     destX, destY,
			     getPatternMask(),
			     getCompositeMode(), getCompositeOpacityQ16());
	} else {
	    rasterLib.shortBlt(srcBuf, srcOffset, srcAdjust,
			    width, height,
			    buffer, itsBufferOffset, itsBufferLineIncr,
			    itsWidth, itsHeight,
			    destX, destY,
			    getPatternMask());
	}
    }

    public ShortFISTraster getDestShortRaster() {
	// Exposing the raw raster lets callers such as the converter and flipper write straight into
	// the buffer through calls that take no pattern mask or composite mode. It is therefore
	// withheld whenever either of those must be applied, which sends callers through setPixels
	// instead.
	if (hasPattern() || shouldComposite())
	    return null;
	return this;
    }

    public void setPixels(int destX, int destY,
			  int width, int height,
			  short[] lut,
			  byte[] srcBuf, int srcOffset, int srcAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (lut == null || srcBuf == null || buffer == null || rasterLib == null)
	    return;
	// Byte source pixels are mapped through the short lut. This path never takes the compositing
	// branch, whatever shouldComposite() returns.
	rasterLib.byteShortBlt(srcBuf, srcOffset, srcAdjust,
			    width, height,
			    lut,
			    buffer, itsBufferOffset, itsBufferLineIncr,
			    itsWidth, itsHeight,
			    destX, destY,
			    getPatternMask());
    }

    public void setPixels(int x, int y,
			  int w, int h,
			  int lutMax, int lutSign,
			  int[] bitBuf, int bitOffset, int bitAdjust,
			  int bbPitch)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (bitBuf == null || buffer == null || rasterLib == null)
	    return;
	if (shouldComposite()) {
	    // lutMax and lutSign are narrowed to short before they are handed to the library. bbPitch
	    // is passed along with the bit offset and adjust.
	    rasterLib.bitShortBltC(bitBuf, bitOffset, bitAdjust, bbPitch,
			    w, h,
			    (short) lutMax, (short) lutSign,
			    getComponentBits(), getComponentShifts(),
			    buffer, itsBufferOffset, itsBufferLineIncr,
			    itsWidth, itsHeight,
			    x, y,
			    getPatternMask(),
			    getCompositeMode(),
			    getCompositeOpacityQ16());
	} else {
	    rasterLib.bitShortBlt(bitBuf, bitOffset, bitAdjust, bbPitch,
			    w, h,
			    (short) lutMax, (short) lutSign,
			    buffer, itsBufferOffset, itsBufferLineIncr,
			    itsWidth, itsHeight,
			    x, y,
			    getPatternMask());
	}
    }

    public void setPixels(int destX, int destY,
			  int width, int height,
			  int lutMax, int lutSign,
			  byte[] bCoB, int[] coordsBuf, int coordsOffset,
			  short[][] runs, int runsOffset, int runsAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (bCoB == null || buffer == null || rasterLib == null)
	    return;
	// The boolean passed to the run blitters is false here. setRegion and setRotRegion pass true,
	// with 0 and clearVal in the slots that receive lutMax and lutSign here.
	if (shouldComposite()) {
	    rasterLib.runShortBltC(bCoB, coordsBuf, coordsOffset,
				runs, runsOffset, runsAdjust,
				width, height,
				(short) lutMax, (short) lutSign,
				getComponentBits(), getComponentShifts(),
				buffer, itsBufferOffset, itsBufferLineIncr,
				itsWidth, itsHeight,
				destX, destY,
				false,
				getPatternMask(),
				getCompositeMode(),
				getCompositeOpacityQ16());
	} else {
	    rasterLib.runShortBlt(bCoB, coordsBuf, coordsOffset,
			       runs, runsOffset, runsAdjust,
			       width, height,
			       (short) lutMax, (short) lutSign,
			       buffer, itsBufferOffset, itsBufferLineIncr,
			       itsWidth, itsHeight,
			       destX, destY,
			       false,
			       getPatternMask());
	}
    }

    /**
     * Called by the src to write RLEBitmap covered values into this
     * @param destX The x location in the destination where the result will start.
     */
    public void setRegion(int destX, int destY,
			  int width, int height,
			  int clearVal,
			  byte[] bCoB, int[] coordsBuf, int coordsOffset,
			  short[][] runs, int runsOffset, int runsAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (buffer == null || bCoB == null || rasterLib == null)
	    return;

	FISTraster pixSrc = getPixImage();
	// When a pix image with a short buffer is set, runs copy from that image's buffer, offset by
	// getPixImageDx/Dy. This branch applies the pattern mask but never composites.
	if (pixSrc instanceof ShortFISTraster) {
	    ShortFISTraster pixImage = (ShortFISTraster) pixSrc;
	    rasterLib.runShortBlt(bCoB, coordsBuf, coordsOffset,
			       runs, runsOffset, runsAdjust,
			       width, height,
			       pixImage.getShortBuffer(),
			       pixImage.getShortBufferOffset(),
			       pixImage.getShortBufferLineIncr(),
			       pixSrc.getWidth(), pixSrc.getHeight(),
			       getPixImageDx(), getPixImageDy(),
			       buffer,
			       itsBufferOffset, itsBufferLineIncr,
			       itsWidth, itsHeight,
			       destX, destY,
			       getPatternMask());
	} else {
	    // With no short pix image, the covered runs are drawn using clearVal, composited or plain
	    // according to shouldComposite().
	    if (shouldComposite()) {
		rasterLib.runShortBltC(bCoB, coordsBuf, coordsOffset,
				    runs, runsOffset, runsAdjust,
				    width, height,
				    (short)0, (short)clearVal,
				    getComponentBits(), getComponentShifts(),
				    buffer, itsBufferOffset, itsBufferLineIncr,
				    itsWidth, itsHeight,
				    destX, destY,
				    true,
				    getPatternMask(),
				    getCompositeMode(),
				    getCompositeOpacityQ16());
	    } else {
		rasterLib.runShortBlt(bCoB, coordsBuf, coordsOffset,
				   runs, runsOffset, runsAdjust,
				   width, height,
				   (short)0, (short)clearVal,
				   buffer, itsBufferOffset, itsBufferLineIncr,
				   itsWidth, itsHeight,
				   destX, destY,
				   true,
				   getPatternMask());
	    }
	}
    }

    public void setRotRegion(int destX, int destY,
			     int width, int height,
			     int clearVal,
			     boolean yFlip, int rotation,
			     byte[] bCoB, int[] coordsBuf, int coordsOffset,
			     short[][] runs, int runsOffset, int runsAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (buffer == null || bCoB == null || rasterLib == null)
	    return;
	// Same choice between compositing and plain as the fallback in setRegion, with yFlip and
	// rotation forwarded to the rotate blitters.
	if (shouldComposite()) {
	    rasterLib.runShortRotateC(bCoB, coordsBuf, coordsOffset,
				   runs, runsOffset, runsAdjust,
				   width, height,
				   (short)0, (short)clearVal,
				   getComponentBits(), getComponentShifts(),
				   buffer, itsBufferOffset, itsBufferLineIncr,
				   itsWidth, itsHeight,
				   destX, destY,
				   yFlip, rotation, true,
				   getPatternMask(),
				   getCompositeMode(),
				   getCompositeOpacityQ16());
	} else {
	    rasterLib.runShortRotate(bCoB, coordsBuf, coordsOffset,
				  runs, runsOffset, runsAdjust,
				  width, height,
				  (short)0, (short)clearVal,
				  buffer, itsBufferOffset, itsBufferLineIncr,
				  itsWidth, itsHeight,
				  destX, destY,
				  yFlip, rotation, true,
				  getPatternMask());
	}
    }

    // The work buffer is sized to three ints per step of the larger dimension.
    public void setScaledRotRegion(int xPos, int yPos,
				   int w, int h,
				   int pixX, int pixY,
				   int pixScaleX, int pixScaleY,
				   int clearVal,
				   boolean yFlip, int rotation,
				   byte[] bCoB, int[] coordsBuf, int coordsOffset,
				   short[][] runs, int runsOffset, int runsAdjust)
    {
	short[] buffer = itsBuffer;
	FISTrasterLib rasterLib = getRasterLib();
	if (bCoB == null || buffer == null || rasterLib == null)
	    return;
	// Sized once from the dimensions at first use, kept for later calls, and shared with
	// fillScaledRotRegion. A 640x480 raster gets 1920 ints.
	if (itsYworkBuf == null) {
	    int len = (itsWidth < itsHeight) ? itsHeight : itsWidth;
	    itsYworkBuf = newIntArray(len * 3);
	}
	// Always takes the compositing form, passing the composite mode and opacity without consulting
	// shouldComposite(). clearVal is narrowed to short.
	rasterLib.runShortY(bCoB, coordsBuf, coordsOffset,
			 runs, runsOffset, runsAdjust,
			 pixScaleX, pixScaleY,
			 (short) clearVal,
			 getComponentBits(), getComponentShifts(),
			 pixX, pixY,
			 buffer, itsBufferOffset, itsBufferLineIncr, itsWidth, itsHeight,
			 itsYworkBuf,
			 xPos, yPos, w, h, yFlip, rotation, getPatternMask(),
			 getCompositeMode(), getCompositeOpacityQ16());
    }

    // Intentionally empty.
    public void setRegion(int destX, int destY, int width, int height,
			  FISTraster image,
			  byte[] bCoB, int[] coordsBuf, int coordsOffset,
			  short[][] runs, int runsOffset, int runsAdjust)
    {
    }

    // Intentionally empty.
    public void setRotRegion(int destX, int destY, int width, int height,
			     FISTraster image,
			     boolean yFlip, int rotation,
			     byte[] bCoB, int[] coordsBuf, int coordsOffset,
			     short[][] runs, int runsOffset, int runsAdjust)
    {
    }

    // Intentionally empty.
    public void setScaledRotRegion(int destX, int destY, int width, int height, 
				   int pixX, int pixY, 
				   int pixScaleX, int pixScaleY,
				   FISTraster image,
				   boolean yFlip, int rotation,
				   byte[] bCoB, int[] coordsBuf, int coordsOffset,
				   short[][] runs, int runsOffset, int runsAdjust)
    {
    }

    public void fillScaledRotRegion(int destX, int destY, int width, int height, 
				    int pixX, int pixY, 
				    int pixScaleX, int pixScaleY,
				    int fillUpper, int fillLower,
				    boolean yFlip, int rotation,
				    byte[] bCoB, int[] coordsBuf, int coordsOffset,
				    short[][] runs, int runsOffset, int runsAdjust)
    {
	FISTrasterLib rasterLib = getRasterLib();
	short[] buffer = itsBuffer;
	if (bCoB == null || buffer == null || rasterLib == null)
	    return;
	// Reuses the same lazily created work buffer as setScaledRotRegion. fillUpper and fillLower
	// are narrowed to short below.
	if (itsYworkBuf == null) {
	    int len = (itsWidth < itsHeight) ? itsHeight : itsWidth;
	    itsYworkBuf = newIntArray(len * 3);
	}
	rasterLib.runShortFillY(bCoB, coordsBuf, coordsOffset,
			     runs, runsOffset, runsAdjust,
			     pixScaleX, pixScaleY,
			     (short)fillUpper, (short)fillLower,
			     getComponentBits(), getComponentShifts(),
			     pixX, pixY,
			     buffer, itsBufferOffset, itsBufferLineIncr, itsWidth, itsHeight,
			     itsYworkBuf,
			     destX, destY, width, height, yFlip, rotation,
			     getPatternMask(),
			     getCompositeMode(), getCompositeOpacityQ16());
    }

    /**
     * Drops this raster's references to its pixel and work arrays before the base cleanup; a
     * buffer shared with a source is only released here, not cleared.
     */
    protected void localDestroy() {
	itsBuffer = null;
	itsYworkBuf = null;
	super.localDestroy();
    }
}
