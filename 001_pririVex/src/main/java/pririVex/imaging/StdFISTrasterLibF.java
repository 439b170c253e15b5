package pririVex.imaging;

/**
 * Fills and flips of the standard raster library (see StdFISTrasterLibB for the buffer
 * conventions). A flip writes the w by h source mirrored into the destination with its output
 * rectangle at (outX, outY), clipped to the destination.
 */
public class StdFISTrasterLibF extends StdFISTrasterLibB
{
    /**
     * Sets (on) or clears w bits from column x of line y of a bit buffer (lines lineInts apart),
     * clipped to the width dW and to the pattern mask, combined by the logical op.
     */
    public static void bitFill(boolean on, int w, int[] dst, int off, int offBits, int dW,
      int x, int y, int[] mask, int lineInts, int op)
    {
        // A null destination draws nothing.
        if (dst == null) return;
        // A height of y + 1 is the least that keeps line y inside the clip; dW still clips the
        // columns.
        Dst d = Dst.of(BITS, dst, off, offBits, lineInts, dW, y + 1, mask, op);
        // Each bit goes through put, so the mask, the op and the clip apply bit by bit.
        for (int i = 0; i < w; i++) d.put(x + i, y, on ? 1 : 0);
    }

    /** Sets every pixel of a w by h byte buffer to pix. */
    public static void byteFill(byte pix, byte[] dst, int off, int lineIncr, int w, int h)
    {
        // A null destination fills nothing.
        if (dst == null) return;
        for (int y = 0; y < h; y++, off += w + lineIncr)
            java.util.Arrays.fill(dst, off, off + w, pix);
    }

    /**
     * Bits travel as 0 and 1; there is no mask and op is 0.
     */
    public static void bitFlip(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] dst, int dOff, int dOffBits, int dLineInts, int dW, int dH, int outX, int outY,
      boolean flipH, boolean flipV)
    {
        // geo turns the two mirror flags into the walk's geometry.
        walk(Src.bits(src, off, offBits, lineInts, 0, 1), w, h, geo(flipH, flipV),
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, null, 0), outX, outY);
    }

    public static void byteFlip(byte[] src, int off, int lineIncr, int w, int h, byte[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, boolean flipH, boolean flipV)
    {
        walk(Src.pix(BYTES, src, off, lineIncr, null), w, h, geo(flipH, flipV),
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /** Flips bits into bytes, bit 0 becoming zero and bit 1 one. */
    public static void bitByteFlip(int[] src, int off, int offBits, int lineInts, int w, int h,
      byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW, int dH, int outX, int outY,
      boolean flipH, boolean flipV)
    {
        walk(Src.bits(src, off, offBits, lineInts, zero, one), w, h, geo(flipH, flipV),
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /**
     * Flips w by h pixels of run rows (from row bufY, column bufX of the tables) into a bit
     * buffer, combining them by the logical op under the mask.
     */
    public static void runBitFlip(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] dst, int dOff, int dOffBits, int dLineInts, int dW, int dH,
      int outX, int outY, boolean flipH, boolean flipV, int op, int[] mask)
    {
        // The runs are read uninverted, as 0 and 1, and then combined by op under the mask.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, geo(flipH, flipV),
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, mask, op), outX, outY);
    }

    /** Flips run rows into bytes, zero and one giving the pixels (swapped when invert). */
    public static void runByteFlip(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW,
      int dH, int outX, int outY, boolean invert, boolean flipH, boolean flipV, int[] mask)
    {
        // zero and one are masked to 0..255 before invert can swap them.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, zero & 0xff, one & 0xff), w, h,
          geo(flipH, flipV), Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), outX, outY);
    }
}
