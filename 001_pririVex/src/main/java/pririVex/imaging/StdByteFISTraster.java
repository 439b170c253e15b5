/*
 * Holds an image of one byte per pixel, addressed by a start offset and a per-row increment, so a
 * row spans itsWidth + itsBufferLineIncr array slots. Constructors either allocate a packed buffer
 * or reuse another byte raster's array, either as a sub-rectangle or reshaped from index 0. Reads
 * clip the request and hand row data to a byte destination. The blit, bitmap and run-length writes
 * go to FISTrasterLib, using the composited variant when shouldComposite is true and passing the
 * pattern mask. The scaled and rotated region writes share a work buffer that is allocated on
 * first use and dropped by localDestroy along with the pixels.
 */
package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

public class StdByteFISTraster extends BaseExtFISTraster
    implements ByteFISTraster, ByteFISTrasterDest, BitPixFISTrasterDest,
    RLEBitPixFISTrasterDest, FISTregionDest
{
    //***
    // Class
        //**
        // canShare
    public static boolean
    canShare(ByteFISTraster tTraster, int tWidth, int tHeight)
    {
        // Only the array length is checked, not the source's offset or line increment; for
        // example, a 10x5 request fits any array of 50 or more bytes.
        byte[] buffer = tTraster.getByteBuffer();
        return buffer != null && tWidth * tHeight <= buffer.length;
    }//canShare


    //***
    // Constructor
    public
    StdByteFISTraster(int width, int height)
    {
        // Uses format code 100 and no memory policy.
        this(100, width, height);
    }//constructor

    public
    StdByteFISTraster(
            int format,
            int width, int height)
    {
        this(format, width, height, null);
    }//constructor

    public
    StdByteFISTraster(int format,
            int width, int height,
            FISTmemoryPolicy memPolicy
        )
    {
        super(format, width, height);
        // The policy is set before makeBuffer runs, so it is already in place when the buffer is
        // allocated.
        setMemPolicy(memPolicy);
        // see if we can get a dest buffer now
        makeBuffer();
        // create an image lock
        // we dont use this in setPixels but some code may!
        constructSetPixelsLock(itsBuffer);
    }


    public
    StdByteFISTraster(ByteFISTraster tTraster, int tX, int tY, int tWidth, int tHeight)
    {
        // Builds a view or a copy of the rectangle (tX, tY, tWidth, tHeight) of tTraster; the
        // array is shared only when the whole rectangle lies inside the source and the source has
        // an array.
        super(tTraster.getFormat(), tWidth,	tHeight);
        int traWidth = tTraster.getWidth(), traHeight = tTraster.getHeight();
        byte[] oBuffer = tTraster.getByteBuffer();
        // see if we need to and can share the buffer
        if (
                tX >= 0 && tY >= 0 &&
                tX + tWidth <= traWidth &&
                tY + tHeight <= traHeight &&
                oBuffer != null
           ) {
            int oBufferOffset  = tTraster.getByteBufferOffset(),
                oLineInc = tTraster.getByteBufferLineIncr();
            itsBuffer = oBuffer;
            // Start index of the sub-rectangle in the parent array; for example, with parent
            // offset 0, width 100 and increment 0, the point (10, 2) starts at 0 + 2*100 + 10 =
            // 210.
            itsBufferOffset = oBufferOffset + tY * (oLineInc + traWidth) + tX;
            // Keeps the row stride equal to the parent's: with a parent width of 100 and increment
            // 0, a 30-wide view gets an increment of 70, so 30 + 70 = 100.
            itsBufferLineIncr = oLineInc + (traWidth - itsWidth);
            // refer to the traster
            ref(tTraster);
            // The shared array ties this view to the parent, so it is registered with both ref and
            // setLive.
            setLive(tTraster);      // depends on this guy!
        }
        else {
            // Without sharing, a fresh packed buffer is filled by having the parent push the
            // clipped rectangle into this raster at (0, 0); areas outside the parent keep their
            // allocated contents.
            makeBuffer();
            tTraster.getPixels(tX, tY, tWidth, tHeight, this, 0, 0);
        }
        // set tRaster setting
        baseSetDPI(tTraster.getDPI());
        baseSetPixelAspectRatio(tTraster.getPixelAspectRatio());
        baseSetClearPixVal(tTraster.getClearPixVal());
        // create an image lock
        // we dont use this in setPixels but some code may!
        constructSetPixelsLock(itsBuffer);
    }//constructor
    
    
    public
    StdByteFISTraster(ByteFISTraster tTraster, int tWidth, int tHeight)
    {
        super(tTraster.getFormat(), tWidth, tHeight);
        byte[] tBuffer = tTraster.getByteBuffer();
        // Reshapes the parent's array from index 0 as packed tWidth*tHeight bytes; the parent's
        // offset and line increment are not used here.
        if (tBuffer != null && tWidth * tHeight <= tBuffer.length) {
            itsBuffer = tBuffer;
            itsBufferOffset = 0;
            itsBufferLineIncr = 0;
            // refer to the traster
            ref(tTraster);
        }
        else {
            // The fallback buffer is only allocated; no pixels are copied from tTraster.
            makeBuffer();
        }
        baseSetDPI(tTraster.getDPI());
        baseSetPixelAspectRatio(tTraster.getPixelAspectRatio());
        baseSetClearPixVal(tTraster.getClearPixVal());
        // create an image lock
        // we dont use this in setPixels but some code may!
        constructSetPixelsLock(itsBuffer);
    }//constructor

    public
    StdByteFISTraster(
            int format,
            int tWidth, int tHeight,
            byte[] buffer, int bufferOffset, int lineIncr
        )
    {
        super(format, tWidth, tHeight);
        // The caller's array is wrapped as given, with no size check; later writes through this
        // raster land in that same array.
        itsBuffer = buffer;
        itsBufferOffset = bufferOffset;
        itsBufferLineIncr = lineIncr;
        // create an image lock
        // we dont use this in setPixels but some code may!
        constructSetPixelsLock(itsBuffer);
    }


    //***
    // Settings
        //**
        // clearPix
    public StdByteFISTraster
    clearPix(byte tClearPix)
    {
        // The clear value is always recorded; the fill over the full width and height happens only
        // when both a buffer and a raster library exist.
        baseSetClearPixVal(tClearPix);
        byte[] buffer = itsBuffer;
        FISTrasterLib rl = getRasterLib();
        if (buffer != null && rl != null) {
            rl.byteFill(tClearPix, buffer, itsBufferOffset, itsBufferLineIncr, itsWidth, itsHeight);
        }
        return this;
    }//clearPix

        //**
        // Chaining FISTrasterSettings
    public StdByteFISTraster
    setDPI(double tDPI)
    {
        // These setters return this so calls can be chained.
        baseSetDPI(tDPI);
        return this;
    }//setDPI

    public StdByteFISTraster
    setPixelAspectRatio(double tAspectRatio)
    {
        baseSetPixelAspectRatio(tAspectRatio);
        return this;
    }//setPixelAspectRatio

    public StdByteFISTraster
    setClearPixVal(byte tClearPix)
    {
        baseSetClearPixVal(tClearPix);
        return this;
    }//setClearPixVal


    //***
    // FISTraster interface
        //**
        // impl
    protected void
    makeBuffer()
    {
        // Allocates a packed buffer (offset 0, increment 0); if width*height is zero or negative,
        // itsBuffer is left unchanged, which is null when called from a constructor, so pixel
        // methods then return early.
        int tarSz = itsWidth * itsHeight;
        if (tarSz > 0) {
            itsBuffer = newByteArray(tarSz);
            itsBufferOffset = 0;
            itsBufferLineIncr = 0;
        }
    }//makeBuffer


    //***
    // FISTraster impl
    protected FISTrasterWriter
    newWriter()
    {
        // The new writer is given this raster in both of its arguments.
        return new StdByteFISTrasterWriter(this, this);
    }//newWriter


    //***
    // FISTraster interface
    public void
    setPixel(int tX, int tY, byte tPix)
    {
        byte[] buffer = itsBuffer;
        // Out-of-range coordinates or a missing buffer are ignored silently; otherwise the index
        // is offset + y*(width + increment) + x, e.g. offset 0, width 100, increment 0 gives 307
        // for (7, 3).
        if (tX < 0 || tY < 0 || tX >= itsWidth || tY >= itsHeight || buffer == null) return;
        buffer[itsBufferOffset + tY * (itsWidth + itsBufferLineIncr) + tX] = tPix;
    }//setPixel
    
    
    @Override
    public int
    getPixel(int tX, int tY)
    {
        byte[] buffer = itsBuffer;
        // Returns -1 for an out-of-range point or a missing buffer; the 0xFF mask makes stored
        // bytes read back as 0..255 rather than negative.
        if (tX < 0 || tY < 0 || tX >= itsWidth || tY >= itsHeight || buffer == null) return -1;
        int pix = buffer[itsBufferOffset + tY * (itsWidth + itsBufferLineIncr) + tX] & 0xFF;
        return pix;
    }//getPixel


    //***
    // ImageSrc interface
        //**
        // implement
    public int
    getDestTypes()
    {
        return 2;
    }//getDestTypes


    @Override
    public int
    getPixels(int tX, int tY, int tWidth, int tHeight, FISTrasterDest tDest, int tDestX, int tDestY)
    {
        // Only byte destinations are served; any other kind gets 0 back and receives nothing.
        if (tDest instanceof ByteFISTrasterDest) {
            return getPixels(tX, tY, tWidth, tHeight, (ByteFISTrasterDest) tDest, tDestX, tDestY);
        }
        return 0;
    }//getPixels


    @Override
    public int
    getPixels(
            int tX, int tY, int tWidth, int tHeight,
            ByteFISTrasterDest tDest, int tDestX, int tDestY
        )
    {
        // Clips the left edge by moving the destination start; for example, tX = -3, tWidth = 10
        // and tDestX = 0 become tX = 0, tWidth = 7 and tDestX = 3.
        if (tX < 0) {
            tWidth += tX;
            tDestX -= tX;
            tX = 0;
        }
        if (tY < 0) {
            tHeight += tY;
            tDestY -= tY;
            tY = 0;
        }
        // Clips the right and bottom edges to this raster's size once the left and top have been
        // adjusted.
        if (tX + tWidth > itsWidth) tWidth = itsWidth - tX;
        if (tY + tHeight > itsHeight) tHeight = itsHeight - tY;

        // do we have any pixels to fill?
        if (tWidth <= 0 || tHeight <= 0) return 2;

        byte[] buffer = itsBuffer;
        // Clipped-away, bufferless or null-destination requests return the same 2 as a successful
        // copy.
        if (buffer == null || tDest == null) return 2;
        // The last argument is the number of slots to skip after each row: stride minus copied
        // width, e.g. 100 - 30 = 70.
        tDest.setPixels(
                tDestX, tDestY, tWidth, tHeight,
                buffer, itsBufferOffset + tY * (itsWidth + itsBufferLineIncr) + tX,
                itsWidth + itsBufferLineIncr - tWidth
                );
        return 2;
    }//getPixels


    //***
    // ByteFISTraster
    @Override
    public byte[]
    getByteBuffer()
    {
        // Returns the live array rather than a copy, so writes into it change this raster; use it
        // with the offset and line increment below.
        return itsBuffer;
    }//getByteBuffer

    @Override
    public int
    getByteBufferOffset()
    {
        return itsBufferOffset;
    }//getByteBufferOffset

    @Override
    public int
    getByteBufferLineIncr()
    {
        return itsBufferLineIncr;
    }//getByteBufferLineIncr


    //***
    // ByteFISTrasterDest interface
    @Override
    public void
    setPixels(int tX0, int tY0,
            int tWidth, int tHeight,
            byte[] tPixData, int tOffset, int tLineOffset)
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        if (tPixData == null || buffer == null || rl == null) return;
        // With compositing on, byteBltC also receives the composite mode and the Q16 opacity;
        // otherwise byteBlt copies with only the pattern mask. In both cases the target size is
        // passed so the library can bound the write.
        if (shouldComposite()) {
            rl.byteBltC(
                tPixData, tOffset, tLineOffset,
                tWidth, tHeight,
                itsBuffer, itsBufferOffset, itsBufferLineIncr,
                itsWidth, itsHeight,
                tX0, tY0,
                getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                );
        }
        else {
            rl.byteBlt(
                tPixData, tOffset, tLineOffset,
                tWidth, tHeight,
                buffer, itsBufferOffset, itsBufferLineIncr,
                itsWidth, itsHeight,
                tX0, tY0,
                getPatternMask()
                );
        }
    }//setPixels

    @Override
    public ByteFISTraster
    getDestByteRaster()
    {
        // Direct writes into the array are offered only when neither a pattern nor compositing is
        // active; otherwise null is returned, so writers have to use setPixels, which applies
        // both.
        if (!hasPattern() && !shouldComposite()) return this;
        return null;
    }//getDestByteRaster


    //***
    // BitPixFISTrasterDest interface
    @Override
    public void
    setPixels(int tX0, int tY0,
            int tWidth, int tHeight,
            int fg, int bg,
            int[] bitmap, int offset, int lineInc,
            int bitOffset)
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        // The int fg and bg values are narrowed to their low byte before the blit, e.g. 0x1FF
        // becomes (byte) 0xFF.
        if (bitmap == null || buffer == null || rl == null) return;
        if (shouldComposite()) {
            rl.bitByteBltC(
                bitmap, offset, lineInc, bitOffset, tWidth, tHeight,
                (byte) fg, (byte) bg,
                itsBuffer, itsBufferOffset, itsBufferLineIncr,
                itsWidth, itsHeight,
                tX0, tY0,
                getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
            );
        }
        else {
            rl.bitByteBlt(
                bitmap, offset, lineInc, bitOffset, tWidth, tHeight,
                (byte) fg, (byte) bg,
                itsBuffer, itsBufferOffset, itsBufferLineIncr,
                itsWidth, itsHeight,
                tX0, tY0,
                getPatternMask()
            );
        }
    }//setPixels


    //***
    // RLEBitPixFISTrasterDest interface
    @Override
    public void
    setPixels(int tX0, int tY0,
            int tWidth, int tHeight,
            int fg, int bg,
            byte[] data, int[] ints, int offset, 
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        // Follows the same compositing choice as the bitmap path, drawing run-length rows with the
        // narrowed fg and bg and passing false for the library's boolean flag.
        if (data == null || buffer == null || rl == null) return;
        if (shouldComposite()) {
            rl.runByteBltC(
                    data, ints, offset,
                    tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight,
                    tX0, tY0,
                    false,
                    getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                    );
        }
        else {
            rl.runByteBlt(
                    data, ints, offset,
                    tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight,
                    tX0, tY0,
                    false,
                    getPatternMask()
        );
        }
    }//setPixels


    //***
    // FISTregionDest impl
    public void
    setRegion(int tX0, int tY0, int tWidth, int tHeight, int val,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        // Chooses the paint source in order: a pixel function, then a byte image, then a plain
        // fill with val.
        if (data == null || buffer == null || rl == null) return;
        
        // do we have custom paint?
        FISTpixelFunc pixFunc = getPixFunc();
        if (pixFunc != null) {
            // overlay a mask first?
            int[] pMask = getPatternMask();
            // The pattern mask is applied by wrapping the pixel function, because this runByteBlt
            // overload takes no mask argument.
            if (pMask != null) pixFunc = new MaskFISTpixelFunc(pMask, pixFunc);
            rl.runByteBlt(
                    data, ints, offset,
                    tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    pixFunc, 0, 0,
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0
                    );
            return;
        }

        // check if we composite against an image
        FISTraster image = getPixImage();
        // A pattern image of any other kind is not used here, and control falls through to the
        // value fill.
        if (image instanceof ByteFISTraster) {
            ByteFISTraster bi = (ByteFISTraster) image;
            // Copies from the image, offset by getPixImageDx/Dy, through the runs; this path
            // passes the mask but no composite mode or opacity.
            rl.runByteBlt(
                    data, ints, offset, tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    bi.getByteBuffer(), bi.getByteBufferOffset(), bi.getByteBufferLineIncr(),
                    image.getWidth(), image.getHeight(),
                    getPixImageDx(), getPixImageDy(),
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0,
                    getPatternMask()
                    );
            return;            
        }

        // otherwise use a fg, bg
        int fg = 0, bg = val;
        // The fill passes fg 0 and bg val with the boolean flag set to true, which differs from
        // the false used in the RLE setPixels.
        if (shouldComposite()) {
            rl.runByteBltC(
                    data, ints, offset, tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0,
                    true,
                    getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                    );
        }
        else {
            rl.runByteBlt(
                    data, ints, offset, tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset,itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0,
                    true,
                    getPatternMask()
                );
        }
    }//setRegion

    public void
    setRotRegion(int tX0, int tY0, int tWidth, int tHeight, int val, boolean invert, int tRot,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        if (data == null || buffer == null || rl == null) return;

        // use a fg, bg
        int fg = 0, bg = val;
        // Same fill as setRegion, with invert and the rotation code tRot forwarded; no
        // pixel-function or image source is checked here.
        if (shouldComposite()) {
            rl.runByteRotateC(
                    data, ints, offset, tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset, itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0,
                    invert, tRot,
                    true,
                    getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                    );
        }
        else {
            rl.runByteRotate(
                    data, ints, offset, tRuns, runOffset, runLineIncr,
                    tWidth, tHeight,
                    (byte) fg, (byte) bg,
                    itsBuffer, itsBufferOffset, itsBufferLineIncr,
                    itsWidth, itsHeight, 
                    tX0, tY0,
                    invert, tRot,
                    true,
                    getPatternMask()
                );
        }
    }//setRotRegion

    //***
    // scaled rot ops
    public void
    setScaledRotRegion(int tX0, int tY0,
            int tRegionW, int tRegionH,
            int scaleX, int scaleY,
            int xSrcUPs, int ySrcUPs,
            int val,
            boolean invert, int tRot,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        if (data == null || buffer == null || rl == null) return;

        // Work buffer of 3 * max(width, height) ints, e.g. 1920 for 640x480; it is kept and reused
        // by all three scaled methods until localDestroy.
        if (itsYworkBuf == null) {
            int irZh = itsWidth;
            if (irZh < itsHeight) irZh = itsHeight;
            itsYworkBuf = newIntArray(irZh * 3);
        }

        // use the fill value
        rl.runByteY(
                data, ints, offset, tRuns, runOffset, runLineIncr,
                xSrcUPs, ySrcUPs,
                (byte) val,
                scaleX, scaleY,
                itsBuffer, itsBufferOffset, itsBufferLineIncr,
                itsWidth, itsHeight,
                itsYworkBuf,
                tX0, tY0,
                tRegionW, tRegionH,
                invert, tRot,
                getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                );
    }//setScaledRotRegion

    public void
    setRegion(int tX0, int tY0, int tWidth, int tHeight,
            FISTraster picData,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        // Unrotated, non-inverted case of setRotRegion.
        setRotRegion(tX0, tY0, tWidth, tHeight, picData, false, 0, data, ints, offset, tRuns, runOffset, runLineIncr);
    }//setRegion

    public void
    setRotRegion(int tX0, int tY0, int tWidth, int tHeight,
            FISTraster picData, boolean invert, int tRot,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
            )
    {
        // This overload orders its ints as source origin, scale, then region size; here the origin
        // is (0, 0), both scales are 0x10000 and the region is tWidth by tHeight. The value
        // overload above uses a different order.
        setScaledRotRegion(
                tX0, tY0, 0, 0,
                0x10000, 0x10000, tWidth, tHeight, picData,
                invert, tRot,
                data, ints, offset, tRuns, runOffset, runLineIncr
                );
    }// setRotRegion

    public void
    setScaledRotRegion(int tX0, int tY0, int xSrcUPs, int ySrcUPs,
            int scaleX, int scaleY, int tRegionW, int tRegionH,
            FISTraster picData, boolean invert, int tRot,
        byte[] data, int[] ints, int offset,
        short[][] tRuns, int runOffset, int runLineIncr
        ) {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        // Only byte rasters that have an array can supply pixels; any other picData returns
        // without drawing.
        if (data == null || buffer == null || rl == null || !(picData instanceof ByteFISTraster)) return;

        ByteFISTraster bi = (ByteFISTraster) picData;
        byte[] pixBuffer = bi.getByteBuffer();
        if (pixBuffer== null) return;

        if (itsYworkBuf == null) {
            int irZh = itsWidth;
            if (irZh < itsHeight) irZh = itsHeight;
            itsYworkBuf = newIntArray(irZh * 3);
        }

        // The picture's own offset, line increment and size are passed so the library can step
        // through its rows independently of this raster.
        rl.runByteY(
                data, ints, offset, tRuns, runOffset, runLineIncr,
                tRegionW, tRegionH,
                pixBuffer, bi.getByteBufferOffset(), bi.getByteBufferLineIncr(),
                bi.getWidth(), bi.getHeight(),
                scaleX, scaleY,
                itsBuffer, itsBufferOffset,itsBufferLineIncr,
                itsWidth, itsHeight, 
                itsYworkBuf,
                tX0, tY0,
                xSrcUPs, ySrcUPs,
                invert, tRot,
                getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                );
    }//setScaledRotRegion

    public void
    fillScaledRotRegion(int tX0, int tY0, int xSrcUPs, int ySrcUPs,
            int scaleX, int scaleY, int tRegionW, int tRegionH,
            int fg, int bg,
            boolean invert, int tRot,
            byte[] data, int[] ints, int offset,
            short[][] tRuns, int runOffset, int runLineIncr
        )
    {
        byte[] buffer = itsBuffer;
        // get the raster lib
        FISTrasterLib rl = getRasterLib();
        if (data == null || buffer == null || rl == null) return;

        if (itsYworkBuf == null) {
            int irZh = itsWidth;
            if (irZh < itsHeight) irZh = itsHeight;
            itsYworkBuf = newIntArray(irZh * 3);
        }

        // Like the picture variant, but each run pixel is painted with fg or bg narrowed to a
        // byte, using the same work buffer and always-passed composite settings.
        rl.runByteFillY(
                data, ints, offset, tRuns, runOffset, runLineIncr,
                tRegionW, tRegionH, (byte)fg, (byte)bg,
                scaleX, scaleY,
                itsBuffer, itsBufferOffset,itsBufferLineIncr,
                itsWidth, itsHeight, 
                itsYworkBuf,
                tX0, tY0,
                xSrcUPs, ySrcUPs,
                invert, tRot,
                getPatternMask(), getCompositeMode(), getCompositeOpacityQ16()
                );
    }//fillScaledRotRegion


    //***
    // Destructor
    @Override
    protected void
    localDestroy()
    {
        // Both arrays are dropped before the base class cleanup; after this, pixel methods return
        // early on the null buffer.
        itsBuffer = null;
        itsYworkBuf = null;
        super.localDestroy();
    }//localDestroy


    // members
    protected byte[] itsBuffer;
    /**
     * A row spans itsWidth + itsBufferLineIncr slots starting at itsBufferOffset; packed buffers
     * use 0 for both, and views share a parent's stride.
     */
    protected int itsBufferOffset, itsBufferLineIncr;
    /**
     * Null until the first scaled region call needs it.
     */
    protected int[] itsYworkBuf;
    
}//class StdByteFISTraster
