package pririVex.imaging;

import static pririVex.imaging.StdFISTrasterLibB.*;

/**
 * The standard raster library. The bit and byte operations are those of the fax library (which
 * forwards them to the StdFISTrasterLib parts); this class adds the short (16 bit) and int (RGB)
 * flips, rotations, reductions and conversions, with the buffer conventions of
 * StdFISTrasterLibB. Operations it does not override keep the fax library's notice.
 */
public class StdFISTrasterLib extends FaxFISTrasterLib
{
// flips

    public void shortFlip(short[] src, int off, int lineIncr, int w, int h, short[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, boolean flipH, boolean flipV)
    { walk(Src.pix(SHORTS, src, off, lineIncr, null), w, h, geo(flipH, flipV),
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void intFlip(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, boolean flipH, boolean flipV)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, geo(flipH, flipV),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void bitShortFlip(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, short[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, boolean flipH, boolean flipV)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, geo(flipH, flipV),
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void bitIntFlip(int[] src, int off, int offBits, int lineInts, int w, int h,
      int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY,
      boolean flipH, boolean flipV)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, geo(flipH, flipV),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /** Flips bytes into ints through the look-up table lut. */
    public void byteIntFlip(byte[] src, int off, int lineIncr, int w, int h, int[] lut,
      int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY, boolean flipH,
      boolean flipV)
    { walk(Src.pix(BYTES, src, off, lineIncr, lut), w, h, geo(flipH, flipV),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void runShortFlip(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, boolean invert, boolean flipH, boolean flipV, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, zero, one), w, h,
        geo(flipH, flipV), Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), outX, outY); }

    public void runIntFlip(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH,
      int outX, int outY, boolean invert, boolean flipH, boolean flipV, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, zero, one), w, h,
        geo(flipH, flipV), Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), outX, outY); }

// rotations

    public void shortRotate(short[] src, int off, int lineIncr, int w, int h, short[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int rotation)
    { walk(Src.pix(SHORTS, src, off, lineIncr, null), w, h, StdFISTrasterLibR.rot(rotation),
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void intRotate(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, int rotation)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, StdFISTrasterLibR.rot(rotation),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /** Rotates float samples (wavelet channels) the way intRotate rotates pixels. */
    public void floatRotate(float[] src, int off, int lineIncr, int w, int h, float[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int rotation)
    {
        if (src == null || dst == null) return;
        int g = StdFISTrasterLibR.rot(rotation);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int dx = outX + gx(g, x, y, w, h), dy = outY + gy(g, x, y, w, h);
                if (dx >= 0 && dy >= 0 && dx < dW && dy < dH)
                    dst[dOff + dy * (dW + dIncr) + dx] = src[off + y * (w + lineIncr) + x];
            }
    }

    public void bitShortRotate(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, short[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int rotation)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0),
        outX, outY); }

    public void bitIntRotate(int[] src, int off, int offBits, int lineInts, int w, int h,
      int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY,
      int rotation)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0),
        outX, outY); }

    public void byteIntRotate(byte[] src, int off, int lineIncr, int w, int h, int[] lut,
      int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY, int rotation)
    { walk(Src.pix(BYTES, src, off, lineIncr, lut), w, h, StdFISTrasterLibR.rot(rotation),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /** As StdFISTrasterLibR.runByteRotate, into shorts. */
    public void runShortRotate(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, boolean invert, int rotation, boolean region, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0),
        outX, outY, region ? 2 : 3, zero, one); }

    /** As StdFISTrasterLibR.runByteRotate, into ints. */
    public void runIntRotate(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH,
      int outX, int outY, boolean invert, int rotation, boolean region, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0),
        outX, outY, region ? 2 : 3, zero, one); }

// reductions, averaging each component (bits, shifts) of the pixels of a block

    public void shortReduce(short[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, short[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.pix(SHORTS, src, off, lineIncr, null), w, h, r, bits, shifts,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void intReduce(int[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.pix(INTS, src, off, lineIncr, null), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void bitShortReduce(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] bits, int[] shifts, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, int r)
    { reduce(Src.bits(src, off, offBits, lineInts, zero & 0xffff, one & 0xffff), w, h, r, bits,
        shifts, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void bitIntReduce(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] bits, int[] shifts, int zero, int one, int[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, int r)
    { reduce(Src.bits(src, off, offBits, lineInts, zero, one), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void byteIntReduce(byte[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int[] lut, int[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int r)
    { reduce(Src.pix(BYTES, src, off, lineIncr, lut), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    public void runShortReduce(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] bits, int[] shifts, short zero, short one, short[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, zero & 0xffff, one & 0xffff),
        w, h, r, bits, shifts, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX,
        outY); }

    public void runIntReduce(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] bits, int[] shifts, int zero, int one, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, zero, one), w, h, r, bits,
        shifts, Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

// conversions from colour format fmt to dfmt, the block copied to (x, y)

    public void shortConvert(int fmt, short[] src, int off, int lineIncr, int w, int h,
      int dfmt, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(SHORTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    public void shortByteConvert(int fmt, short[] src, int off, int lineIncr, int w, int h,
      int dfmt, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(SHORTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    public void shortIntConvert(int fmt, short[] src, int off, int lineIncr, int w, int h,
      int dfmt, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(SHORTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    public void intConvert(int fmt, int[] src, int off, int lineIncr, int w, int h, int dfmt,
      int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    public void intByteConvert(int fmt, int[] src, int off, int lineIncr, int w, int h,
      int dfmt, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    public void intShortConvert(int fmt, int[] src, int off, int lineIncr, int w, int h,
      int dfmt, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }
}
