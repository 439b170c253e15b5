/*
 * A one-bit-per-pixel raster that keeps its pixels packed most-significant-bit first in an int
 * array, addressed by an int offset, a bit offset and a line stride in ints. Constructors either
 * allocate that array (optionally with a border around the image), adopt a caller's array, or
 * share a source raster's array when a sub-region lies fully inside it. Single-bit accessors and
 * the region readers compute the same absolute bit address (offset*32 + offsetBits + y*stride*32 +
 * x). Writes are delegated to the raster library's blit, run and rotate routines, after the
 * logical operation and fill mask are adjusted from the compositing and pattern settings. A helper
 * also gathers a 16-pixel neighbourhood value for JBIG2-style context coding.
 */
package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

/**
 * <p>Description: a raster</p>
 */

public class StdBitFISTraster extends BaseExtFISTraster
    implements BitFISTraster, BitFISTrasterDest, RLEBitBitFISTrasterDest,
               FISTregionDest {

  protected int itsZeroPixVal; // pixelwise color mapping for 0 in our local bits
  protected int itsOnePixVal; // pixelwise color mapping for 1 in our local bits
  protected int[] itsBuffer; // our bits
  /**
   * Offset and bit offset are only used combined as offset*32 + offsetBits, so the bit offset may
   * exceed 31 (makeBuffer stores the raw borderX there) and still address the right bit.
   */
  protected int itsBufferOffset; // our buffer offset in integers
  protected int itsBufferOffsetBits; // final bit offset in the integer offset
  protected int itsBufferLineInts; // the width of a line of bits in ints
  protected int[] itsYworkBuf; // work buffer for Y-rotate and fill operations

  public StdBitFISTraster(int width, int height) {
    this(width, height, null);
  }

  public StdBitFISTraster(int width, int height,
                          FISTmemoryPolicy policy) {
    this(100, width, height, 255, 0, policy);
  }

  public StdBitFISTraster(int format, int width, int height,
                          int zeroPixVal, int onePixVal) {
    this(format, width, height, zeroPixVal, onePixVal, null);
  }

  public StdBitFISTraster(int format, int width, int height,
                          int zeroPixVal, int onePixVal,
                          FISTmemoryPolicy policy) {
    this(format, width, height, 0, 0, zeroPixVal, onePixVal, policy);
  }

//
// This can be used to expand the buffer around the edges
//
  public StdBitFISTraster(int width, int height,
                          int borderX, int borderY) {
    this(100, width, height, borderX, borderY, 255, 0, null);
  }

  public StdBitFISTraster(int format, int width, int height,
                          int borderX, int borderY,
                          int zeroPixVal, int onePixVal,
                          FISTmemoryPolicy policy) {
    super(format, width, height);
    setMemPolicy(policy);
    itsZeroPixVal = zeroPixVal;
    itsOnePixVal = onePixVal;
    makeBuffer(borderX, borderY);

    constructSetPixelsLock(itsBuffer);
  }

//
// Makes a sub-raster of a source raster; the bits are shared when the
// region lies fully inside the source, otherwise they are copied.
//
  public StdBitFISTraster(BitFISTraster traster,
                          int x, int y, int subWidth, int subHeight) {
    super(traster.getFormat(), subWidth, subHeight);
    itsZeroPixVal = traster.getZeroPixVal();
    itsOnePixVal = traster.getOnePixVal();

    int swidth = traster.getWidth();
    int sheight = traster.getHeight();

    int[] sbuf = traster.getBitBuffer();
    // The source bits are shared only when the whole region lies inside the source and the source
    // exposes a bit buffer; otherwise a fresh buffer is made and filled through getBits with this
    // raster as the destination, so getBits clips any part outside the source.
    if (! (x >= 0 && y >= 0 && x + subWidth <= swidth &&
           y + subHeight <= sheight && sbuf != null)) {
      makeBuffer(0, 0);
      traster.getBits(x, y, subWidth, subHeight, this, 0, 0);
      baseSetDPI(traster.getDPI());
      baseSetPixelAspectRatio(traster.getPixelAspectRatio());
      baseSetClearPixVal(traster.getClearPixVal());
      constructSetPixelsLock(itsBuffer);
      return;
    }

    int soffset = traster.getBitBufferOffset();
    int ooffset = traster.getBitBufferOffsetBits();
    int linebits = traster.getBitBufferLineInts();

    // Absolute bit position of the region's top-left pixel in the shared array, split below into a
    // whole-int offset and a 0..31 bit offset; for example soffset 2, linebits 4, ooffset 5, x 40,
    // y 1 gives (2+4)*32+5+40 = 237, i.e. int 7, bit 13.
    int bufoffset = (soffset + y * linebits) * 32 + ooffset + x;

    itsBuffer = sbuf;
    itsBufferOffset = bufoffset >> 5;
    itsBufferOffsetBits = bufoffset & 31;
    // The stride stays the source's, so rows of the sub-raster step through the source's lines.
    itsBufferLineInts = linebits;

    // The buffer is now owned jointly with the source, so the source is passed to ref and setLive
    // before the metadata is copied.
    ref(traster);
    setLive(traster);

    baseSetDPI(traster.getDPI());
    baseSetPixelAspectRatio(traster.getPixelAspectRatio());
    baseSetClearPixVal(traster.getClearPixVal());

    constructSetPixelsLock(itsBuffer);
  }

  public StdBitFISTraster(int width, int height,
                          int[] buffer, int bufferOffset, int bufferLineInts) {
    this(100, width, height, 255, 0, buffer, bufferOffset, bufferLineInts);
  }

//
// Construct a raster with an external bit source.
//
  public StdBitFISTraster(int format, int width, int height,
                          int zeroPixVal, int onePixVal,
                          int[] buffer, int bufferOffset, int bufferLineInts) {
    super(format, width, height);
    itsZeroPixVal = zeroPixVal;
    itsOnePixVal = onePixVal;
    itsBuffer = buffer;
    itsBufferOffset = bufferOffset;
    // Adopted buffers start each row on an int boundary at bufferOffset; the caller's array is
    // used as given and is not copied here.
    itsBufferOffsetBits = 0;
    itsBufferLineInts = bufferLineInts;

    constructSetPixelsLock(itsBuffer);
  }

  public StdBitFISTraster setDPI(double dpi) {
    baseSetDPI(dpi);
    return this;
  }

  public StdBitFISTraster setPixelAspectRatio(double aspectRatio) {
    baseSetPixelAspectRatio(aspectRatio);
    return this;
  }

  public StdBitFISTraster setClearPixVal(int clearPixVal) {
    baseSetClearPixVal(clearPixVal);
    return this;
  }

  /**
   * Rows are rounded up to whole ints and padded by borderX bits on each side, with borderY extra
   * rows above and below; width 100, height 50, borders 10 and 5 give linebits (120+31)/32 = 4,
   * 240 ints, offset 5*4 = 20 ints and bit offset 10.
   */
  protected void makeBuffer(int borderX, int borderY) {
    int linebits = ((itsWidth + (borderX << 1)) + 31) / 32;
    int ints = linebits * (itsHeight + ((borderY << 1)));
    // With zero or negative size no buffer is allocated and itsBuffer stays null; every accessor
    // and writer here then treats the raster as empty and returns without touching memory.
    if (ints <= 0) {
      return;
    }
    itsBuffer = newIntArray(ints);
    itsBufferOffset = (borderY * linebits);
    itsBufferOffsetBits = borderX;
    itsBufferLineInts = linebits;
  }

  // Composite mode 1 remaps the logical operation; -1 means nothing to draw.
  protected int getCompositeLogicalMode(int logicalMode) {
    if (! shouldComposite()) {
      return logicalMode;
    }
    // Only composite mode 1 changes the operation: 0 becomes 2, 2 becomes 3 and 11 becomes -1,
    // which the region writers take as nothing to draw; all other modes and operations pass
    // through unchanged.
    switch (getCompositeMode()) {
    default:
      break;
    case 1:
      switch (logicalMode) {
      case 0:
        return 2;
      case 2:
        return 3;
      case 11:
        return -1;
      default:
        break;
      }
      break;
    }
    return logicalMode;
  }

  /**
   * Masks here are int arrays whose first element is the pattern width in bits, followed by rows
   * of (width+31)/32 ints each, so the row count is (length-1) divided by the ints per row.
   */
  protected int[] getCompositeMask() {
    if (! shouldComposite()) {
      return null;
    }
    double opacity = getCompositeOpacity();
    if (opacity >= 1.0) { // no composite trim needed
      return null;
    }
    // The opacity thresholds are tested in ascending order and the first match picks the mask;
    // opacity of 0.3 or more but below 1.0 falls through to the last one.
    if (opacity < 0.07) {
      return new int[] { 32, -2004318072, 0, 0, 0 };
    }
    if (opacity < 0.15) {
      return new int[] { 96, -1840700270,
                         1227133513, 613566756, 0, 0, 0, 0, 0, 0 };
    }
    if (opacity < 0.3) {
      return new int[] { 32, -1431655766, 0 };
    }
    return new int[] { 32, -1431655766, 1431655765 };
  }

  /**
   * Euclid's algorithm leaves the greatest common divisor in hi; for a=12, b=32 the remainders run
   * 8, 4, 0, so hi is 4 and the result is 384/4 = 96.
   */
  private int lcm(int a, int b) {
    int lo;
    int hi;
    int r = 1;
    if (a < b) {
      lo = a;
      hi = b;
    } else {
      lo = b;
      hi = a;
    }
    // Euclid: hi ends up as the greatest common divisor
    while (r != 0) {
      // hi - lo*(hi/lo) is hi modulo lo, computed with integer division.
      r = hi - lo * (hi / lo);
      hi = lo;
      lo = r;
    }
    return (a * b) / hi;
  }

  /**
   * Widens a mask whose width is not a multiple of 32 by repeating each row until the width is the
   * least common multiple with 32, so every row fills whole ints; a 12-bit mask becomes 96 bits (3
   * ints per row) with the row count unchanged.
   */
  private int[] makeMask32(int[] mask) {
    int x1 = mask[0];
    if (x1 % 32 == 0) {
      return mask;
    }
    int ib1 = (x1 + 31) / 32;
    int y1 = (mask.length - 1) / ib1;
    int x2 = lcm(x1, 32);
    int ib2 = (x2 + 31) / 32;
    int y2 = y1;
    int[] mask32 = new int[1 + ib2 * y2];
    mask32[0] = x2;
    for (int yout = 0; yout < y2; yout++) {
      int i1 = 0;
      int b1 = 0;
      int i2 = 1 + yout * ib2;
      int b2 = Integer.MIN_VALUE;
      for (int xout = 0; xout < x2; xout++) {
        // At every multiple of the source width the source cursor jumps back to the start of its
        // row, so output bit xout copies source bit xout % x1.
        if (xout % x1 == 0) {
          i1 = 1 + yout % y1 * ib1;
          b1 = Integer.MIN_VALUE;
        }
        if ((mask[i1] & b1) != 0) {
          mask32[i2] |= b2;
        }
        // Bits are walked from the most significant bit down; when the single-bit cursor shifts
        // out, the next int is taken.
        if ((b1 >>>= 1) == 0) {
          i1++;
          b1 = Integer.MIN_VALUE;
        }
        if ((b2 >>>= 1) == 0) {
          i2++;
          b2 = Integer.MIN_VALUE;
        }
      }
    }
    return mask32;
  }

  /**
   * Combines the pattern mask and composite mask into one mask; if only one exists it is widened
   * to a 32-bit multiple, and if neither exists null means no masking.
   */
  protected int[] getNetMask() {
    int[] patternMask = getPatternMask();
    int[] compositeMask = getCompositeMask();
    int[] mask = null;

    if (patternMask == null) {
      if (compositeMask == null) {
        return null;
      }
      return makeMask32(compositeMask);
    }
    if (compositeMask == null) {
      return makeMask32(patternMask);
    }

//
// Adjust the periods of both masks to their least common multiple
// and AND them together.
//
    int x1 = patternMask[0];
    int ib1 = (x1 + 31) / 32;
    int y1 = (patternMask.length - 1) / ib1;

    int x2 = compositeMask[0];
    int ib2 = (x2 + 31) / 32;
    int y2 = (compositeMask.length - 1) / ib2;

    // Both masks are tiled to the least common multiple of their widths and of their row counts so
    // each repeats whole; widths 12 and 32 with 2 and 3 rows give 96 bits by 6 rows.
    int x3 = lcm(x1, x2);
    int ib3 = (x3 + 31) / 32;
    int y3 = lcm(y1, y2);
    mask = new int[1 + ib3 * y3];
    mask[0] = x3;
    for (int yout = 0; yout < y3; yout++) {
      int i1 = 0;
      int b1 = 0;
      int i2 = 0;
      int b2 = 0;
      int i3 = 1 + yout * ib3;
      int b3 = Integer.MIN_VALUE;
      for (int xout = 0; xout < x3; xout++) {
        // Each input cursor restarts at its own row whenever the output column reaches a multiple
        // of that mask's width, and its row is chosen by yout modulo its row count.
        if (xout % x1 == 0) {
          i1 = 1 + yout % y1 * ib1;
          b1 = Integer.MIN_VALUE;
        }
        if (xout % x2 == 0) {
          i2 = 1 + yout % y2 * ib2;
          b2 = Integer.MIN_VALUE;
        }
        // An output bit is set only where both masks have their bit set, i.e. the masks are ANDed.
        if ((patternMask[i1] & b1) != 0 &&
            (compositeMask[i2] & b2) != 0) {
          mask[i3] |= b3;
        }
        if ((b1 >>>= 1) == 0) {
          i1++;
          b1 = Integer.MIN_VALUE;
        }
        if ((b2 >>>= 1) == 0) {
          i2++;
          b2 = Integer.MIN_VALUE;
        }
        if ((b3 >>>= 1) == 0) {
          i3++;
          b3 = Integer.MIN_VALUE;
        }
      }
    }
    return mask;
  }

  protected FISTrasterWriter newWriter() {
    return new StdBitFISTrasterWriter(this, this);
  }

  /**
   * Out-of-range coordinates or a missing buffer make this a no-op; for offset 0, stride 2, bit
   * offset 3, x 30, y 1 the bit address is 64+3+30 = 97, i.e. int 3, bit mask 0x40000000.
   */
  public void setBit(int x, int y, boolean onoff) {
    int[] buf = itsBuffer;
    if (!(x < 0 || y < 0 || x >= itsWidth || y >= itsHeight ||
          buf == null)) {
      int bint = (itsBufferOffset + y * itsBufferLineInts) * 32 +
          itsBufferOffsetBits + x;
      if (onoff) {
        buf[bint >> 5] |= Integer.MIN_VALUE >>> (bint & 31);
      }
      else {
        // turn bit off
        buf[bint >> 5] &= ~(Integer.MIN_VALUE >>> (bint & 31));
      }
    }
  }

  /**
   * Bits map to the stored pixel values for zero and one, so out-of-range reads return the zero
   * value because getBit returns false there.
   */
  public int getPixel(int x, int y) {
    return getBit(x, y) ? itsOnePixVal : itsZeroPixVal;
  }

  public int getDestTypes() {
    return 129;
  }

  /**
   * A destination that accepts bits is served as bits even if it also accepts pixels; a
   * destination of neither kind gets 0 and nothing is copied.
   */
  public int getPixels(int left, int top, int width, int height,
                       FISTrasterDest dest, int xd, int yd) {
    if (dest instanceof BitFISTrasterDest) {
      return getBits(left, top, width, height, (BitFISTrasterDest) dest, xd, yd);
    }

    if (dest instanceof BitPixFISTrasterDest) {
      return getPixels(left, top, width, height, (BitPixFISTrasterDest) dest, xd, yd);
    }

    return 0;
  }

  public int getZeroPixVal() {
    return itsZeroPixVal;
  }

  public int getOnePixVal() {
    return itsOnePixVal;
  }

  /**
   * Returns false for coordinates outside the raster or when there is no buffer, using the same
   * MSB-first addressing as setBit.
   */
  public boolean getBit(int x, int y) {
    int[] buf = itsBuffer;
    if (x < 0 || y < 0 || x >= itsWidth || y >= itsHeight ||
        buf == null) {
      return false;
    }
    int bint = (itsBufferOffset + y * itsBufferLineInts) * 32 +
        itsBufferOffsetBits + x;
    return (buf[bint >> 5] & (Integer.MIN_VALUE >>> (bint & 31))) != 0;
  }

  public int getBits(int left, int top, int width, int height,
                     BitFISTrasterDest dest, int xd, int yd) {

    // The region is clipped to the raster and the destination point shifted by the same amount;
    // left -5 with width 20 and xd 0 becomes left 0, width 15, xd 5.
    if (left < 0) {
      width += left;
      xd -= left;
      left = 0;
    }
    if (top < 0) {
      height += top;
      yd -= top;
      top = 0;
    }
    if (left + width > itsWidth) {
      width = itsWidth - left;
    }
    if (top + height > itsHeight) {
      height = itsHeight - top;
    }

    int[] buf = itsBuffer;
    // The same code 2 is returned whether or not anything was copied.
    if (width <= 0 || height <= 0 || buf == null || dest == null) {
      return 2;
    }

    int bint = (itsBufferOffset + top * itsBufferLineInts) * 32 +
        itsBufferOffsetBits + left;
    // The destination is handed the shared array with a word index, a starting bit within that
    // word and the stride, so it reads straight from this raster's bits.
    dest.setBits(xd, yd, width, height,
                 buf, bint >> 5, bint & 31, itsBufferLineInts);
    return 2;
  }

  public int getPixels(int left, int top, int width, int height,
                       BitPixFISTrasterDest dest, int xd, int yd) {

    if (left < 0) {
      width += left;
      xd -= left;
      left = 0;
    }
    if (top < 0) {
      height += top;
      yd -= top;
      top = 0;
    }
    if (left + width > itsWidth) {
      width = itsWidth - left;
    }
    if (top + height > itsHeight) {
      height = itsHeight - top;
    }

    int[] buf = itsBuffer;
    if (width <= 0 || height <= 0 || buf == null || dest == null) {
      return 2;
    }

    int bint = (itsBufferOffset + top * itsBufferLineInts) * 32 +
        itsBufferOffsetBits + left;
    dest.setPixels(xd, yd, width, height,
                   itsZeroPixVal, itsOnePixVal,
                   buf, bint >> 5, bint & 31, itsBufferLineInts);
    return 2;
  }

  /**
   * These four accessors expose the live array and its layout; the sub-raster constructor uses
   * them to share memory, so writes through either raster show in both.
   */
  public int[] getBitBuffer() {
    return itsBuffer;
  }

  public int getBitBufferOffset() {
    return itsBufferOffset;
  }

  public int getBitBufferOffsetBits() {
    return itsBufferOffsetBits;
  }

  public int getBitBufferLineInts() {
    return itsBufferLineInts;
  }

  /**
   * Blits packed source bits into this raster through the raster library, passing this raster's
   * size and layout; the operation is the remapped form of operation 0 and the net mask is rebuilt
   * on every call.
   */
  public void setBits(int xd, int yd, int width, int height,
                      int[] bufs, int offs, int bits, int bwidth) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bufs == null || buf == null || lib == null) {
      return;
    }
    lib.bitBlt(bufs, offs, bits, bwidth, width, height,
               buf, itsBufferOffset, itsBufferOffsetBits,
               itsBufferLineInts, itsWidth, itsHeight, xd, yd,
               getCompositeLogicalMode(0),
               getNetMask());
  }

  public BitFISTraster getDestBitRaster() {
    return this;
  }

  /**
   * Like the bitBlt path but for run-encoded source data; the call is skipped when the byte data,
   * this buffer or the library is absent.
   */
  public void setBits(int destX, int destY, int width, int height,
                      byte[] bytes,
                      int[] bufs, int offs,
                      short[][] runs,
                      int destXOrigin, int scanY) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bytes == null || buf == null || lib == null) {
      return;
    }
    lib.runBitBlt(bytes, bufs, offs, runs,
               destXOrigin, scanY,
               width, height,
               buf, itsBufferOffset, itsBufferOffsetBits,
               itsBufferLineInts, itsWidth, itsHeight, destX, destY,
               getCompositeLogicalMode(0),
               getNetMask());
  }

  public void setRegion(int x, int y, int width, int height, FISTraster src,
                        byte[] bufs, int[] ibufs, int offs,
                        short[][] runs, int xscan, int yscan) {
  }

  /**
   * Fills the run-described region with a single colour; the colour is first reduced to setting or
   * clearing, then written with the composite-adjusted operation and net mask.
   */
  public void setRegion(int xd, int yd, int width, int height, int color,
                        byte[] bytes,
                        int[] bufs, int offs,
                        short[][] runs,
                        int destXOrigin, int scanY) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bytes == null || buf == null || lib == null) {
      return;
    }
    boolean on;
    // Without compositing the choice is made by comparing the colour against the two stored pixel
    // values via closerColor; with compositing, on is true only when the colour equals the zero
    // pixel value exactly.
    if (getCompositeMode() == 0) {
      on = FISTimagingUtils.closerColor(getFormat(), itsZeroPixVal,
                                      color, itsOnePixVal);
    } else {
      on = (color == itsZeroPixVal);
    }
    // On picks operation 11 and off operation 2; in composite mode 1, on becomes -1 and the call
    // returns without drawing.
    int logicalOp = getCompositeLogicalMode(on ? 11 : 2);
    if (logicalOp < 0) {
      return; // nothing to do
    }
    lib.runBitBlt(bytes, bufs, offs, runs,
                  destXOrigin, scanY,
                  width, height,
                  buf, itsBufferOffset, itsBufferOffsetBits,
                  itsBufferLineInts, itsWidth, itsHeight, xd, yd,
                  logicalOp, getNetMask());
  }

  public void setRotRegion(int xd, int yd, int width, int height, FISTraster src,
                           boolean master, int rotation,
                           byte[] bufs, int[] ibufs, int offs,
                           short[][] runs, int xscan, int yscan) {
  }

  /**
   * Same colour decision and operation as setRegion, but the runs are drawn through the library's
   * rotate routine with the master flag and rotation passed along.
   */
  public void setRotRegion(int xd, int yd, int width, int height, int color,
                           boolean master, int rotation,
                           byte[] bytes,
                           int[] bufs, int offs,
                           short[][] runs,
                           int destXOrigin, int scanY) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bytes == null || buf == null || lib == null) {
      return;
    }
    boolean on;
    if (getCompositeMode() == 0) {
      on = FISTimagingUtils.closerColor(getFormat(), itsZeroPixVal,
                                      color, itsOnePixVal);
    } else {
      on = (color == itsZeroPixVal);
    }
    int logicalOp = getCompositeLogicalMode(on ? 11 : 2);
    if (logicalOp < 0) {
      return; // nothing to do
    }
    lib.runBitRotate(bytes, bufs, offs, runs,
                     destXOrigin, scanY,
                     width, height,
                     buf, itsBufferOffset, itsBufferOffsetBits,
                     itsBufferLineInts, itsWidth, itsHeight, xd, yd,
                     master, rotation,
                     logicalOp, getNetMask());
  }

  public void setScaledRotRegion(int dstx, int dsty,
                                 int dstWidth, int dstHeight,
                                 int xScale, int yScale,
                                 int xcenter, int ycenter,
                                 FISTraster src,
                                 boolean master, int rotation,
                                 byte[] bufs, int[] ibufs, int offs,
                                 short[][] runs, int xscan, int yscan) {
  }

  /**
   * Same colour decision as setRegion, then draws the runs scaled and rotated through runBitY;
   * this path passes the pattern mask rather than the net mask.
   */
  public void setScaledRotRegion(int xd, int yd, int width, int height,
                                 int xscale, int yscale,
                                 int xcenter, int ycenter,
                                 int color,
                                 boolean master, int rotation,
                                 byte[] bytes,
                                 int[] bufs, int offs,
                                 short[][] runs,
                                 int destXOrigin, int scanY) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bytes == null || buf == null || lib == null) {
      return;
    }
    boolean on;
    if (getCompositeMode() == 0) {
      on = FISTimagingUtils.closerColor(getFormat(), itsZeroPixVal,
                                      color, itsOnePixVal);
    } else {
      on = (color == itsZeroPixVal);
    }
    int logicalOp = getCompositeLogicalMode(on ? 11 : 2);
    if (logicalOp < 0) {
      return; // nothing to do
    }
    // The work buffer is allocated once, three ints per unit of the larger of width and height,
    // and is reused by later scaled calls, including fills.
    if (itsYworkBuf == null) {
      int work = itsWidth >= itsHeight ? itsWidth : itsHeight;
      itsYworkBuf = newIntArray(work * 3);
    }
    // If the allocation yields null the call gives up without drawing.
    if (itsYworkBuf == null) {
      return;
    }
    // The inverted on flag is passed to the library along with the centre and scale factors.
    lib.runBitY(bytes, bufs, offs, runs,
                destXOrigin, scanY,
                xcenter, ycenter,
                !on, xscale, yscale,
                buf, itsBufferOffset, itsBufferOffsetBits,
                itsBufferLineInts, itsWidth, itsHeight,
                itsYworkBuf,
                xd, yd,
                width, height,
                master, rotation,
                getPatternMask(), logicalOp);
  }

  /**
   * Fill counterpart of setScaledRotRegion, sharing its colour decision and work buffer but
   * calling runBitFillY, which receives both the inverted and the plain on flag.
   */
  public void fillScaledRotRegion(int xd, int yd, int width, int height,
                                  int xscale, int yscale,
                                  int xcenter, int ycenter,
                                  int color, int pctSkew,
                                  boolean master, int rotation,
                                  byte[] bytes,
                                  int[] bufs, int offs,
                                  short[][] runs,
                                  int destXOrigin, int scanY) {
    int[] buf = itsBuffer;
    FISTrasterLib lib = getRasterLib();
    if (bytes == null || buf == null || lib == null) {
      return;
    }
    boolean on;
    if (getCompositeMode() == 0) {
      on = FISTimagingUtils.closerColor(getFormat(), itsZeroPixVal,
                                      color, itsOnePixVal);
    } else {
      on = (color == itsZeroPixVal);
    }
    int logicalOp = getCompositeLogicalMode(on ? 11 : 2);
    if (logicalOp < 0) {
      return; // nothing to do
    }
    if (itsYworkBuf == null) {
      int work = itsWidth >= itsHeight ? itsWidth : itsHeight;
      itsYworkBuf = newIntArray(work * 3);
    }
    if (itsYworkBuf == null) {
      return;
    }
    lib.runBitFillY(bytes, bufs, offs, runs,
                    destXOrigin, scanY,
                    xcenter, ycenter,
                    !on, on, xscale, yscale,
                    buf, itsBufferOffset, itsBufferOffsetBits,
                    itsBufferLineInts, itsWidth, itsHeight,
                    itsYworkBuf,
                    xd, yd,
                    width, height,
                    master, rotation,
                    getPatternMask(), logicalOp);
  }

  /**
   * Packs 16 neighbouring bits into one int: four pixels x-4..x-1 of row y into bits 3..0, seven
   * pixels x-3..x+3 of row y-1 into bits 10..4, and five pixels x-2..x+2 of row y-2 into bits
   * 15..11.
   */
  public int getJbig2CONTEXT(int x, int y) {
    int[] content = itsBuffer;
    if (content == null) {
      return 0;
    }

    int winId = 0;
    int idx;
    int bitPos;
    int bint;

    //Current row, 4 pixels from (x-4)
    if (y >= 0 && y < itsHeight) {
      bint = (itsBufferOffset + y * itsBufferLineInts) * 32 +
          itsBufferOffsetBits + x - 4;
      idx = bint >> 5;
      bitPos = Integer.MIN_VALUE >>> (bint & 31);

      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x8;
      }
      // Each step moves one pixel right, crossing into the next int when the single-bit cursor
      // shifts out.
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x4;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x2;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x1;
      }
    }

    //Row above, 7 pixels from (x-3)
    y--;
    if (y >= 0 && y < itsHeight) {
      // In this row the pixel directly above x lands in bit 0x080, the fourth of the seven.
      bint = (itsBufferOffset + y * itsBufferLineInts) * 32 +
          itsBufferOffsetBits + x - 3;
      idx = bint >> 5;
      bitPos = Integer.MIN_VALUE >>> (bint & 31);

      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x400;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x200;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x100;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x080;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x040;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x020;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x010;
      }
    }

    //Two rows above, 5 pixels from (x-2)
    y--;
    // In this row the pixel two rows above x lands in bit 0x2000, the middle of the five.
    if (y >= 0 && y < itsHeight) {
      bint = (itsBufferOffset + y * itsBufferLineInts) * 32 +
          itsBufferOffsetBits + x - 2;
      idx = bint >> 5;
      bitPos = Integer.MIN_VALUE >>> (bint & 31);

      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x8000;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x4000;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x2000;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x1000;
      }
      bitPos >>>= 1;
      if (bitPos == 0) {
        idx++;
        bitPos = Integer.MIN_VALUE;
      }
      if ( (content[idx] & bitPos) != 0) {
        winId |= 0x0800;
      }
    }

    return winId;
  }

  /**
   * Both buffers are dropped before the superclass tears down the rest.
   */
  protected void localDestroy() {
    itsBuffer = null;
    itsYworkBuf = null;
    super.localDestroy();
  }

}
