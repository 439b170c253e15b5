/*
 * Provides 16-bit and int-pixel flips, rotations, reductions, format conversions, fills, blits,
 * composed and alpha blits, shears and channel insertion, plus a DCT coefficient path. Most public
 * methods are thin adapters: they wrap their arrays in a Src (plain pixels, packed bits, runs or
 * converting pixels) and a Dst (array, offset, row increment, size, optional mask), choose a
 * geometry code (geo for flips, StdFISTrasterLibR.rot for rotations, 0 for straight copies) and
 * pass them to walk, reduce or runFill, or on to StdFISTrasterLibY.scaled and
 * StdFISTrasterLibH.shear. Composed variants first set bits, shifts, mode and opacity on the new
 * Dst through comp, and the fill variants scale opacity by alpha / 255 (opacity 0x10000 at alpha
 * 128 gives 32896). Float rotation, alpha blending, channel and wavelet insertion and the DCT
 * decode loop over the pixels themselves; compressDCT packs coefficients that cChannelIntIDCT
 * unpacks before dctCos, idct and putBlock rebuild the samples.
 */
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

    /**
     * Int counterpart of shortFlip: the INTS element kind and an int destination, with geo turning
     * the two flip flags into the geometry code given to walk; the Dst is built with a null mask,
     * as in the other plain flips.
     */
    public void intFlip(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, boolean flipH, boolean flipV)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, geo(flipH, flipV),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * Source is a packed bit raster read by Src.bits from src at int off plus offBits bits,
     * lineInts ints per line; zero and one are passed as the values for the two bit states, here
     * without the 0xffff masking the reduce and composed variants apply.
     */
    public void bitShortFlip(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, short[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, boolean flipH, boolean flipV)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, geo(flipH, flipV),
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * As bitShortFlip with an int destination; zero and one are already ints, so they are passed
     * unchanged.
     */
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

    /**
     * Run source: Src.runs takes the types, offs, bsz and bufs arrays with the start bufY, bufX,
     * the invert flag and zero and one as output values; unlike the other flips, mask is passed
     * into the Dst.
     */
    public void runShortFlip(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, boolean invert, boolean flipH, boolean flipV, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, zero, one), w, h,
        geo(flipH, flipV), Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), outX, outY); }

    /**
     * Unlike the run rotations and blits, which give Src.runs 0 and 1 and hand zero and one to
     * walk together with a mode of 2 (region) or 3, the run flips give zero and one straight to
     * Src.runs and call walk without a mode.
     */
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

    /**
     * The geometry code comes from StdFISTrasterLibR.rot(rotation), so the rotation values
     * accepted are those that method maps; floatRotate feeds the same code to gx and gy.
     */
    public void intRotate(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, int rotation)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, StdFISTrasterLibR.rot(rotation),
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /** Rotates float samples (wavelet channels) the way intRotate rotates pixels. */
    public void floatRotate(float[] src, int off, int lineIncr, int w, int h, float[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int rotation)
    {
        // Null buffers make the call a no-op; src gets no size check, so off, w, h and lineIncr
        // must keep every read inside it.
        if (src == null || dst == null) return;
        // Same code as the walk-based rotations use, so floats land where intRotate would put
        // pixels.
        int g = StdFISTrasterLibR.rot(rotation);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // gx and gy map source (x, y) of the w by h block to its rotated place, and outX,
                // outY then move it within the destination.
                int dx = outX + gx(g, x, y, w, h), dy = outY + gy(g, x, y, w, h);
                // Destinations outside 0 .. dW - 1 by 0 .. dH - 1 are skipped, so a block partly
                // off the buffer is clipped; destination rows are dW + dIncr floats apart and
                // source rows w + lineIncr, so w = 4 with lineIncr = 2 puts source row 1 at off +
                // 6.
                if (dx >= 0 && dy >= 0 && dx < dW && dy < dH)
                    dst[dOff + dy * (dW + dIncr) + dx] = src[off + y * (w + lineIncr) + x];
            }
    }

    /**
     * Bit source as in bitShortFlip, placed by the rotation code instead of a flip code.
     */
    public void bitShortRotate(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, short[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int rotation)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0),
        outX, outY); }

    /**
     * Int-destination form of bitShortRotate; zero and one go to Src.bits unmasked.
     */
    public void bitIntRotate(int[] src, int off, int offBits, int lineInts, int w, int h,
      int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY,
      int rotation)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h,
        StdFISTrasterLibR.rot(rotation), Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0),
        outX, outY); }

    /**
     * Byte samples are read through the int table lut by Src.pix, so the stored values are lut
     * entries written into the int buffer.
     */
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

    /**
     * reduce receives the factor r with bits and shifts, which give the width and position of each
     * component averaged over a block.
     */
    public void intReduce(int[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.pix(INTS, src, off, lineIncr, null), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * zero and one are masked with 0xffff so they arrive as unsigned 16-bit values: (short) 0x8000
     * becomes 32768 rather than -32768, keeping the component averages from going negative.
     */
    public void bitShortReduce(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] bits, int[] shifts, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, int r)
    { reduce(Src.bits(src, off, offBits, lineInts, zero & 0xffff, one & 0xffff), w, h, r, bits,
        shifts, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * Int form of bitShortReduce; int zero and one need no masking.
     */
    public void bitIntReduce(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] bits, int[] shifts, int zero, int one, int[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, int r)
    { reduce(Src.bits(src, off, offBits, lineInts, zero, one), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * Byte samples pass through lut before reduce averages their components.
     */
    public void byteIntReduce(byte[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int[] lut, int[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int r)
    { reduce(Src.pix(BYTES, src, off, lineIncr, lut), w, h, r, bits, shifts,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY); }

    /**
     * Runs are always read with invert false here, and zero and one are masked with 0xffff as in
     * bitShortReduce.
     */
    public void runShortReduce(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] bits, int[] shifts, short zero, short one, short[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    { reduce(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, zero & 0xffff, one & 0xffff),
        w, h, r, bits, shifts, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), outX,
        outY); }

    /**
     * Int form of runShortReduce, invert likewise fixed to false.
     */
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

    /**
     * Geometry 0 copies the block without turning it; Src.conv carries both fmt and dfmt, so the
     * format change happens as the source is read and the Dst only stores, here into a byte
     * buffer.
     */
    public void shortByteConvert(int fmt, short[] src, int off, int lineIncr, int w, int h,
      int dfmt, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(SHORTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    /**
     * Same conversion path, writing into an int buffer.
     */
    public void shortIntConvert(int fmt, short[] src, int off, int lineIncr, int w, int h,
      int dfmt, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(SHORTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    /**
     * Int pixels converted between formats within int buffers.
     */
    public void intConvert(int fmt, int[] src, int off, int lineIncr, int w, int h, int dfmt,
      int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    /**
     * Int source converted and stored into bytes.
     */
    public void intByteConvert(int fmt, int[] src, int off, int lineIncr, int w, int h,
      int dfmt, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

    /**
     * Int source converted and stored into shorts.
     */
    public void intShortConvert(int fmt, int[] src, int off, int lineIncr, int w, int h,
      int dfmt, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    { walk(Src.conv(INTS, src, off, lineIncr, fmt, dfmt), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

// fills and blits, as those of StdFISTrasterLibF and StdFISTrasterLibB for bytes

    public void shortFill(short pix, short[] dst, int off, int lineIncr, int w, int h)
    {
        // A null dst is ignored; each of the h rows fills w elements from off and then skips
        // lineIncr more, so w = 3 with lineIncr = 1 fills 0 .. 2, then 4 .. 6. There is no
        // clipping: a row reaching past dst makes Arrays.fill throw.
        if (dst != null)
            for (int y = 0; y < h; y++, off += w + lineIncr)
                java.util.Arrays.fill(dst, off, off + w, pix);
    }

    /**
     * Same row walk as shortFill, over int pixels.
     */
    public void intFill(int pix, int[] dst, int off, int lineIncr, int w, int h)
    {
        if (dst != null)
            for (int y = 0; y < h; y++, off += w + lineIncr)
                java.util.Arrays.fill(dst, off, off + w, pix);
    }

    /**
     * Plain copy: geometry 0 with the caller's mask on the Dst, so walk writes only as that mask
     * allows.
     */
    public void shortBlt(short[] src, int off, int lineIncr, int w, int h, short[] dst,
      int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    { walk(Src.pix(SHORTS, src, off, lineIncr, null), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Int form of shortBlt.
     */
    public void intBlt(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y, int[] mask)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Bit raster copied into shorts, zero and one standing for the two bit states, mask applied by
     * the Dst.
     */
    public void bitShortBlt(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y,
      int[] mask)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Int form of bitShortBlt.
     */
    public void bitIntBlt(int[] src, int off, int offBits, int lineInts, int w, int h,
      int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y,
      int[] mask)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /** Blits bytes into shorts through the look-up table lut. */
    public void byteShortBlt(byte[] src, int off, int lineIncr, int w, int h, short[] lut,
      short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    {
        // A null table ends the call before the copy below is made.
        if (lut == null) return;
        // Src.pix takes an int table, so the short table is widened into a new array on every
        // call.
        int[] l = new int[lut.length];
        // Masking with 0xffff reads each entry as unsigned, so (short) 0xffff becomes 65535, not
        // -1.
        for (int i = 0; i < l.length; i++) l[i] = lut[i] & 0xffff;
        walk(Src.pix(BYTES, src, off, lineIncr, l), w, h, 0,
          Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y);
    }

    /** Blits bytes into ints through the look-up table lut. */
    public void byteIntBlt(byte[] src, int off, int lineIncr, int w, int h, int[] lut,
      int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    { walk(Src.pix(BYTES, src, off, lineIncr, lut), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Runs are read as 0 and 1, and walk maps them to zero and one, with mode 2 when region is set
     * and 3 otherwise.
     */
    public void runShortBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, short[] dst, int dOff, int dIncr, int dW,
      int dH, int x, int y, boolean region, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y, region ? 2 : 3, zero, one); }

    /**
     * Overload painting the runs from a picture: runFill gets the img buffer as a Dst offset by
     * imgDx, imgDy, no pixel function, and the masked destination.
     */
    public void runShortBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short[] img, int iOff, int iIncr, int iW, int iH, int imgDx,
      int imgDy, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    { runFill(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h,
        Dst.of(SHORTS, img, iOff, 0, iIncr, iW, iH, null, 0), imgDx, imgDy, null,
        Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Int form of the zero/one run blit, same 2 or 3 mode choice.
     */
    public void runIntBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int zero, int one, int[] dst, int dOff, int dIncr, int dW, int dH,
      int x, int y, boolean region, int[] mask)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y, region ? 2 : 3, zero, one); }

    /**
     * Int form of the picture-painting run blit.
     */
    public void runIntBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] img, int iOff, int iIncr, int iW, int iH, int imgDx,
      int imgDy, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    { runFill(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h,
        Dst.of(INTS, img, iOff, 0, iIncr, iW, iH, null, 0), imgDx, imgDy, null,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y); }

    /**
     * Function variant: runFill gets a null picture and fn supplies the pixel values, offset by
     * fnDx, fnDy; this destination carries no mask.
     */
    public void runIntBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, FISTpixelFunc fn, int fnDx, int fnDy, int[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y)
    { runFill(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, null, fnDx,
        fnDy, fn, Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y); }

// composed blits: each pixel composed component by component (bits, shifts) by a
// FISTcompositeDest mode and an opacity in 16.16 fixed point

    static Dst comp(Dst d, int[] bits, int[] shifts, int mode, int opacity)
    { d.bits = bits; d.shifts = shifts; d.mode = mode; d.opacity = opacity; return d; }

    /**
     * comp stores bits, shifts, mode and opacity on the Dst it is handed and returns that same
     * object, and each call builds a new Dst, so settings never carry over between calls. In 16.16
     * fixed point 0x10000 is full opacity and 0x8000 half.
     */
    public void shortBltC(short[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, short[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask,
      int mode, int opacity)
    { walk(Src.pix(SHORTS, src, off, lineIncr, null), w, h, 0,
        comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y); }

    /**
     * Int form of shortBltC.
     */
    public void intBltC(int[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask,
      int mode, int opacity)
    { walk(Src.pix(INTS, src, off, lineIncr, null), w, h, 0,
        comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y); }

    /**
     * zero and one are masked to unsigned 16-bit values before Src.bits, as in the reduce
     * variants.
     */
    public void bitShortBltC(int[] src, int off, int offBits, int lineInts, int w, int h,
      short zero, short one, int[] bits, int[] shifts, short[] dst, int dOff, int dIncr, int dW,
      int dH, int x, int y, int[] mask, int mode, int opacity)
    { walk(Src.bits(src, off, offBits, lineInts, zero & 0xffff, one & 0xffff), w, h, 0,
        comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y); }

    /**
     * Int form; zero and one go through unchanged.
     */
    public void bitIntBltC(int[] src, int off, int offBits, int lineInts, int w, int h,
      int zero, int one, int[] bits, int[] shifts, int[] dst, int dOff, int dIncr, int dW,
      int dH, int x, int y, int[] mask, int mode, int opacity)
    { walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, 0,
        comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y); }

    /**
     * Runs read as 0 and 1; walk maps them to zero and one, masked to unsigned 16 bits, with
     * region choosing mode 2 or 3.
     */
    public void runShortBltC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, int[] bits, int[] shifts, short[] dst,
      int dOff, int dIncr, int dW, int dH, int x, int y, boolean region, int[] mask, int mode,
      int opacity)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
        comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y, region ? 2 : 3, zero & 0xffff, one & 0xffff); }

    /**
     * Int form of runShortBltC.
     */
    public void runIntBltC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int zero, int one, int[] bits, int[] shifts, int[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y, boolean region, int[] mask, int mode,
      int opacity)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
        comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts, mode, opacity),
        x, y, region ? 2 : 3, zero, one); }

// scaled and rotated regions, as those of StdFISTrasterLibY for bytes, composed component by
// component (bits, shifts)

    public void runShortY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, short pix, int[] bits, int[] shifts, int xs, int ys,
      short[] dst, int dOff, int dIncr, int dW, int dH, int[] work, int dx, int dy, int dxf,
      int dyf, boolean flip, int rot, int[] mask, int mode, int opacity)
    { StdFISTrasterLibY.scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf,
        dyf, flip, rot, comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits,
        shifts, mode, opacity), false, pix & 0xffff, 0, null); }

    /**
     * StdFISTrasterLibY.scaled places the region using xs, ys, dx, dy, dxf, dyf, flip and rot and
     * paints it with pix into the composed int Dst, with no picture given.
     */
    public void runIntY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY, int bufX,
      int nx, int ny, int pix, int[] bits, int[] shifts, int xs, int ys, int[] dst, int dOff,
      int dIncr, int dW, int dH, int[] work, int dx, int dy, int dxf, int dyf, boolean flip,
      int rot, int[] mask, int mode, int opacity)
    { StdFISTrasterLibY.scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf,
        dyf, flip, rot, comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts,
        mode, opacity), false, pix, 0, null); }

    /** The region painted with an iW by iH int picture, region pixel (u, v) taking its (u, v). */
    public void runIntY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY, int bufX,
      int nx, int ny, int[] img, int iOff, int iIncr, int iW, int iH, int[] bits, int[] shifts,
      int xs, int ys, int[] dst, int dOff, int dIncr, int dW, int dH, int[] work, int dx,
      int dy, int dxf, int dyf, boolean flip, int rot, int[] mask, int mode, int opacity)
    {
        // Without a picture the call does nothing; otherwise the picture is passed as a Dst in the
        // last argument and the paint value is 0.
        if (img != null)
            StdFISTrasterLibY.scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy,
              dxf, dyf, flip, rot, comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits,
              shifts, mode, opacity), false, 0, 0, Dst.of(INTS, img, iOff, 0, iIncr, iW, iH,
              null, 0));
    }

    /** The region painted with pix at the opacity alpha (0 to 255). */
    public void runShortFillY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, short pix, short alpha, int[] bits, int[] shifts, int xs,
      int ys, short[] dst, int dOff, int dIncr, int dW, int dH, int[] work, int dx, int dy,
      int dxf, int dyf, boolean flip, int rot, int[] mask, int mode, int opacity)
    { StdFISTrasterLibY.scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf,
        dyf, flip, rot, comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits,
        shifts, mode, (int) ((long) opacity * (alpha & 0xff) / 255)), false, pix & 0xffff, 0,
        null); }

    /** The region painted with pix at the opacity alpha (0 to 255). */
    public void runIntFillY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, int pix, int alpha, int[] bits, int[] shifts, int xs, int ys,
      int[] dst, int dOff, int dIncr, int dW, int dH, int[] work, int dx, int dy, int dxf,
      int dyf, boolean flip, int rot, int[] mask, int mode, int opacity)
    { StdFISTrasterLibY.scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf,
        dyf, flip, rot, comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask, 0), bits, shifts,
        mode, (int) ((long) opacity * (alpha & 0xff) / 255)), false, pix, 0, null); }

    /**
     * As StdFISTrasterLibBC.runByteRotateC, the run bits inverted when invert (the fax library
     * drops that flag).
     */
    public void runByteRotateC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, boolean invert, int rotation, boolean region, int[] mask,
      int mode, int opacity)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h,
        StdFISTrasterLibR.rot(rotation), StdFISTrasterLibBC.comp(Dst.of(BYTES, dst, dOff, 0,
        dIncr, dW, dH, mask, 0), mode, opacity), outX, outY, region ? 2 : 3, zero & 0xff,
        one & 0xff); }

    /** As runShortRotate, composed. */
    public void runShortRotateC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, short zero, short one, int[] bits, int[] shifts, short[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, boolean invert, int rotation,
      boolean region, int[] mask, int mode, int opacity)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h,
        StdFISTrasterLibR.rot(rotation), comp(Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, mask,
        0), bits, shifts, mode, opacity), outX, outY, region ? 2 : 3, zero & 0xffff,
        one & 0xffff); }

    /** As runIntRotate, composed. */
    public void runIntRotateC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int zero, int one, int[] bits, int[] shifts, int[] dst, int dOff,
      int dIncr, int dW, int dH, int outX, int outY, boolean invert, int rotation,
      boolean region, int[] mask, int mode, int opacity)
    { walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h,
        StdFISTrasterLibR.rot(rotation), comp(Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, mask,
        0), bits, shifts, mode, opacity), outX, outY, region ? 2 : 3, zero, one); }

// alpha blits: pixels with alpha (grey and alpha in 16 bits, or ARGB) laid over the pixels of a
// buffer without

    /** Lays grey-and-alpha shorts (alpha in the high byte) over grey bytes. */
    public void byteBltA(short[] src, int off, int lineIncr, int w, int h, byte[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y)
    {
        // Null buffers make the call a no-op.
        if (src == null || dst == null) return;
        // Each source pixel is checked against the destination bounds, so a block partly outside
        // is clipped; source rows are w + lineIncr apart, destination rows dW + dIncr.
        for (int r = 0; r < h; r++)
            for (int c = 0; c < w; c++) {
                int px = x + c, py = y + r;
                if (px < 0 || py < 0 || px >= dW || py >= dH) continue;
                // Alpha is bits 8 .. 15 of the short and grey its low byte; the >> 8 sign-extends,
                // but & 0xff keeps only those eight bits.
                int s = src[off + r * (w + lineIncr) + c], a = (s >> 8) & 0xff;
                int i = dOff + py * (dW + dIncr) + px, d = dst[i] & 0xff;
                // Linear blend d + (g - d) * a / 255 with integer division truncating toward zero:
                // d = 200, g = 100, a = 128 gives -12800 / 255 = -50, so 150. a = 255 yields g and
                // a = 0 keeps d.
                dst[i] = (byte) (d + ((s & 0xff) - d) * a / 255);
            }
    }

    /** Lays ARGB ints over the pixels of an int buffer, each 8-bit component blended. */
    public void intBltA(int[] src, int off, int lineIncr, int w, int h, int[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y)
    {
        if (src == null || dst == null) return;
        for (int r = 0; r < h; r++)
            for (int c = 0; c < w; c++) {
                int px = x + c, py = y + r;
                if (px < 0 || py < 0 || px >= dW || py >= dH) continue;
                // >>> takes the top byte unsigned, so alpha is 0 .. 255 whatever the sign of the
                // pixel.
                int s = src[off + r * (w + lineIncr) + c], a = s >>> 24;
                // v starts from the destination's own top byte, so the destination alpha is kept
                // and only the three lower bytes are blended.
                int i = dOff + py * (dW + dIncr) + px, d = dst[i], v = d & 0xff000000;
                // sh takes the values 0, 8 and 16, covering the three lower components.
                for (int sh = 0; sh < 24; sh += 8) {
                    int dc = (d >> sh) & 0xff;
                    // Same truncating blend as byteBltA; the result lies between the destination
                    // and source components, so it stays in 0 .. 255 and the OR never spills into
                    // the next byte.
                    v |= (dc + (((s >> sh) & 0xff) - dc) * a / 255) << sh;
                }
                dst[i] = v;
            }
    }

// shears, as those of StdFISTrasterLibH for bytes; the component layout (bits, shifts) is not
// needed by whole-pixel moves

    public void shortShearH(short[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, short fill, short[] dst, int dOff, int dIncr, int dW, int dH, int offStart,
      int offEnd, int altStart)
    { StdFISTrasterLibH.shear(Dst.of(SHORTS, src, off, 0, lineIncr, w, h, null, 0), w, h,
        fill & 0xffff, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), true, offStart,
        offEnd, altStart); }

    /**
     * Source and destination both go to StdFISTrasterLibH.shear as Dst objects; the ShearH methods
     * pass true and the ShearV methods false as the direction flag. fill is masked to an unsigned
     * 16-bit value.
     */
    public void shortShearV(short[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, short fill, short[] dst, int dOff, int dIncr, int dW, int dH, int offStart,
      int offEnd, int altStart)
    { StdFISTrasterLibH.shear(Dst.of(SHORTS, src, off, 0, lineIncr, w, h, null, 0), w, h,
        fill & 0xffff, Dst.of(SHORTS, dst, dOff, 0, dIncr, dW, dH, null, 0), false, offStart,
        offEnd, altStart); }

    /**
     * Int form of shortShearH; fill needs no mask.
     */
    public void intShearH(int[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int fill, int[] dst, int dOff, int dIncr, int dW, int dH, int offStart,
      int offEnd, int altStart)
    { StdFISTrasterLibH.shear(Dst.of(INTS, src, off, 0, lineIncr, w, h, null, 0), w, h, fill,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), true, offStart, offEnd, altStart); }

    /**
     * Int form of shortShearV.
     */
    public void intShearV(int[] src, int off, int lineIncr, int w, int h, int[] bits,
      int[] shifts, int fill, int[] dst, int dOff, int dIncr, int dW, int dH, int offStart,
      int offEnd, int altStart)
    { StdFISTrasterLibH.shear(Dst.of(INTS, src, off, 0, lineIncr, w, h, null, 0), w, h, fill,
        Dst.of(INTS, dst, dOff, 0, dIncr, dW, dH, null, 0), false, offStart, offEnd, altStart); }

// channels: samples of one colour channel put into its bits of int pixels

    /**
     * Puts a w by h block of channel samples (line increment lineIncr), each cut to bits bits,
     * at bit shift into the int pixels at (x, y) of the buffer, the pixels' other bits kept.
     */
    public void channelIntBlt(short[] src, int off, int lineIncr, int w, int h, int bits,
      int shift, int[] dst, int dOff, int dIncr, int dW, int dH, int x, int y)
    {
        // Null buffers make the call a no-op.
        if (src == null || dst == null) return;
        // m has the low bits bits set, e.g. bits = 5 gives 0x1f; this holds for bits 0 .. 31,
        // while at 32 Java's shift count wraps to 0 and m becomes 0.
        int m = (1 << bits) - 1;
        for (int r = 0; r < h; r++)
            for (int c = 0; c < w; c++) {
                int px = x + c, py = y + r;
                // Destination positions outside dW by dH are skipped, clipping the block.
                if (px < 0 || py < 0 || px >= dW || py >= dH) continue;
                int i = dOff + py * (dW + dIncr) + px;
                // The sample is cut to its low bits bits; a negative short keeps its
                // two's-complement low bits, so -1 with bits = 8 gives 255.
                int v = src[off + r * (w + lineIncr) + c] & m;
                // Clears the field at shift, then ORs the sample in, leaving the other channels
                // alone: bits 8, shift 16, pixel 0xff123456 and sample 0xab give 0xffab3456.
                dst[i] = (dst[i] & ~(m << shift)) | (v << shift);
            }
    }

    /**
     * Adds a chW by chH channel of wavelet samples (line increment lineIncr), each sample
     * rounded, moved by round, cut to 0 .. 2^bits - 1 and spread over scaleX by scaleY pixels, at
     * bit shift into the w by h int pixels at dst[dOff] (line increment dIncr).
     */
    public void bltDWT(float[] src, int off, int lineIncr, int chW, int chH, int scaleX,
      int scaleY, int channel, int bits, int shift, int round, int[] dst, int dOff, int dIncr,
      int w, int h)
    {
        // Null buffers or a scale below 1 make it a no-op; the scale check also keeps the
        // divisions below from dividing by zero.
        if (src == null || dst == null || scaleX < 1 || scaleY < 1) return;
        // Clamp limit: with bits = 8, m = 255.
        int m = (1 << bits) - 1;
        for (int y = 0; y < h; y++) {
            // Integer division picks the channel row covering pixel row y; with scaleY = 2, pixel
            // rows 0 and 1 both read channel row 0.
            int sy = y / scaleY;
            // Once the channel runs out of rows, the remaining pixel rows are left as they were.
            if (sy >= chH) break;
            for (int x = 0; x < w; x++) {
                // Same mapping along x with scaleX.
                int sx = x / scaleX;
                // Columns past the channel's width are left untouched in this row.
                if (sx >= chW) break;
                // Math.round rounds half up, then round is added: 127.5 with round = 128 gives 128
                // + 128 = 256.
                int v = Math.round(src[off + sy * (chW + lineIncr) + sx]) + round;
                // Clamped to 0 .. m, so the 256 above becomes 255 at bits = 8, and ORed in without
                // clearing, so the field at shift must be zero beforehand for the stored value to
                // equal the sample. Pixel rows are w + dIncr apart.
                dst[dOff + y * (w + dIncr) + x] |= Math.max(0, Math.min(m, v)) << shift;
            }
        }
    }

// DCT channels: quantized coefficients, blocks of n by n stored one after another across each
// band of n channel lines, turned into the 8-bit samples of a channel

    /**
     * Compresses channel coefficients into out: each non-zero coefficient as one int, the count
     * of zeros before it in the high 16 bits (a count of 0x7fff with value 0 standing for 0x8000
     * zeros), its value in the low 16 bits; trailing zeros are left out. Returns the number of
     * ints, or -1 when they would not fit in out.
     */
    public int compressDCT(short[] data, int n, int[] out)
    {
        // Null input or output returns -1, the same result as running out of room.
        if (data == null || out == null) return -1;
        // k counts ints written; zeros counts the run of zero coefficients not yet written.
        int k = 0, zeros = 0;
        for (int i = 0; i < data.length; i++) {
            // A zero only extends the run while the count stays below 0x8000; the 0x8000th zero in
            // a row falls through and is written as the marker below.
            if (data[i] == 0 && ++zeros < 0x8000) continue;
            // Checked before every write, so -1 can come back with out already partly filled.
            if (k >= out.length) return -1;
            // Marker: count 0x7fff with value 0 stands for 0x8000 zeros, this one included; the
            // run then restarts at 0.
            if (data[i] == 0) { out[k++] = 0x7fff << 16; zeros = 0; continue; }
            // Data 0, 0, 5 gives the single int 0x00020005; a negative coefficient keeps its
            // 16-bit pattern, -1 giving 0x0000ffff.
            out[k++] = (zeros << 16) | (data[i] & 0xffff);
            zeros = 0;
        }
        // Zeros after the last non-zero coefficient are never written, so a decoder must supply
        // them; cChannelIntIDCT does so when it runs past the end of its data.
        return k;
    }

    /**
     * Turns the coefficients of a chW by chH channel into samples (inverted when invert), each
     * spread over hScale by vScale pixels, put at bit shift into the int pixels of dst from
     * dOff, stride pixels a line.
     */
    public void channelIntIDCT(short[] data, int chW, int chH, int n, int[] quant, int[] work,
      boolean invert, int shift, int[] dst, int dOff, int stride, int hScale, int vScale)
    {
        // n below 1 returns early, which also keeps the block count from dividing by zero.
        if (data == null || quant == null || dst == null || n < 1) return;
        // The cosine table is built anew on every call.
        double[] cos = dctCos(n);
        // work is reused when it holds at least n * n ints, otherwise a new array is made; each
        // block overwrites it.
        int[] out = (work != null && work.length >= n * n) ? work : new int[n * n];
        // Only whole blocks are decoded: (chW / n) * (chH / n), so a 20 by 12 channel with n = 8
        // gives 2 blocks and the remaining samples are left out. Block k starts at k * n * n in
        // data.
        for (int k = 0, blocks = (chW / n) * (chH / n); k < blocks; k++) {
            idct(data, k * n * n, quant, n, cos, out);
            // Each block is written as soon as it is decoded, so out holds one block at a time.
            putBlock(out, k, chW, n, invert, shift, dst, dOff, stride, hScale, vScale);
        }
    }

    /** As channelIntIDCT, the coefficients given as compressDCT wrote them. */
    public void cChannelIntIDCT(int[] data, int chW, int chH, int n, int[] quant,
      short[] block, int[] work, boolean invert, int shift, int[] dst, int dOff, int stride,
      int hScale, int vScale)
    {
        // Same early exits as channelIntIDCT.
        if (data == null || quant == null || dst == null || n < 1) return;
        double[] cos = dctCos(n);
        // co collects one block of unpacked coefficients; block is reused when it is large enough.
        short[] co = (block != null && block.length >= n * n) ? block : new short[n * n];
        int[] out = (work != null && work.length >= n * n) ? work : new int[n * n];
        // zeros holds the run count of the next coded int; with empty data it is
        // Integer.MAX_VALUE, so every coefficient decodes as zero.
        int p = 0, zeros = p < data.length ? data[0] >>> 16 : Integer.MAX_VALUE;
        for (int k = 0, blocks = (chW / n) * (chH / n); k < blocks; k++) {
            for (int i = 0; i < n * n; i++) {
                // While a run is pending the coefficient is zero; the count is not reset per
                // block, so a run carries across block boundaries, matching compressDCT's single
                // stream over the whole array.
                if (zeros > 0) { co[i] = 0; zeros--; continue; }
                // The coded int is consumed only when its run of zeros has been used up.
                int e = data[p++];
                // The short cast keeps the low 16 bits, restoring the signed coefficient; a marker
                // gives 0 here, which after its 0x7fff zeros makes 0x8000 zeros in all.
                co[i] = (short) e;
                // Reads the next int's run count ahead; past the end, MAX_VALUE turns all
                // remaining coefficients into the zeros compressDCT left out.
                zeros = p < data.length ? data[p] >>> 16 : Integer.MAX_VALUE;
            }
            // The unpacked block sits at offset 0 of co, unlike the direct path, which reads at k
            // * n * n.
            idct(co, 0, quant, n, cos, out);
            putBlock(out, k, chW, n, invert, shift, dst, dOff, stride, hScale, vScale);
        }
    }

    /** COS[x * n + u]: C(u) * sqrt(2 / n) * cos((2x + 1) u pi / 2n), C(0) = 1 / sqrt(2). */
    static double[] dctCos(int n)
    {
        // Entry x * n + u is the orthonormal DCT basis value for sample x at frequency u, so one
        // table serves the inverse transform; for n = 8 the u = 0 entries are sqrt(0.5) * 0.5,
        // about 0.354.
        double[] c = new double[n * n];
        for (int x = 0; x < n; x++)
            for (int u = 0; u < n; u++)
                c[x * n + u] = (u == 0 ? Math.sqrt(0.5) : 1.0) * Math.sqrt(2.0 / n)
                  * Math.cos((2 * x + 1) * u * Math.PI / (2 * n));
        return c;
    }

    /** The inverse DCT of the dequantized block at co[off], as samples 0 .. 255 in out. */
    static void idct(short[] co, int off, int[] q, int n, double[] cos, int[] out)
    {
        // Separable inverse in two passes: each coefficient row v is transformed along u into tmp,
        // then each column along v into out. tmp is allocated on every call.
        double[] tmp = new double[n * n];
        for (int v = 0; v < n; v++)
            for (int x = 0; x < n; x++) {
                double s = 0;
                for (int u = 0; u < n; u++)
                    s += cos[x * n + u] * co[off + v * n + u] * q[v * n + u];
                tmp[v * n + x] = s;
            }
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                // 128 restores the level shift around mid-grey, and the extra 0.5 makes the (int)
                // cast round non-negative sums to nearest: 0.7 gives 129.2, stored as 129.
                double s = 128.5;
                for (int v = 0; v < n; v++) s += cos[y * n + v] * tmp[v * n + x];
                // Clamps to 0 .. 255, so out always holds byte-range samples even when rounding
                // errors push a sum outside.
                out[y * n + x] = s < 0 ? 0 : (s > 255 ? 255 : (int) s);
            }
    }

    /** Puts block k of a channel chW samples wide into the pixels, within the stride. */
    static void putBlock(int[] out, int k, int chW, int n, boolean invert, int shift, int[] dst,
      int dOff, int stride, int hScale, int vScale)
    {
        // Blocks run row-major across the channel, perBand = chW / n to a band: with chW = 24 and
        // n = 8, block 4 starts at sample column 8, row 8.
        int perBand = chW / n, sx0 = (k % perBand) * n, sy0 = (k / perBand) * n;
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                // Inversion maps a sample v to 255 - v.
                int v = invert ? 255 - out[y * n + x] : out[y * n + x];
                // Each sample is repeated over an hScale by vScale patch of pixels.
                for (int j = 0; j < vScale; j++)
                    for (int i = 0; i < hScale; i++) {
                        int px = (sx0 + x) * hScale + i, py = (sy0 + y) * vScale + j;
                        // Pixel rows are stride ints apart, starting at dOff.
                        int idx = dOff + py * stride + px;
                        // Columns at or past stride and indices past the end of dst are skipped,
                        // clipping the block; the value is ORed in, as in bltDWT, so the field at
                        // shift must be clear beforehand.
                        if (px < stride && idx < dst.length) dst[idx] |= v << shift;
                    }
            }
    }
}
