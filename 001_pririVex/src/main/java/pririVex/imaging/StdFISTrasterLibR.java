package pririVex.imaging;

/**
 * Rotations of the standard raster library (see StdFISTrasterLibB for the buffer conventions).
 * A rotation turns the w by h source clockwise by 90, 180 or 270 degrees (other values copy it)
 * into the destination, its output rectangle at (outX, outY), clipped to the destination.
 */
public class StdFISTrasterLibR extends StdFISTrasterLibB
{
    /**
     * Anything but 90, 180 or 270, including -90 or 360, becomes 0, a plain copy.
     */
    static int rot(int rotation)
    { return (rotation == 90 || rotation == 180 || rotation == 270) ? rotation : 0; }

    public static void bitRotate(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] dst, int dOff, int dOffBits, int dLineInts, int dW, int dH, int outX, int outY,
      int rotation)
    {
        // Bits travel as 0 and 1, with no mask and op 0.
        walk(Src.bits(src, off, offBits, lineInts, 0, 1), w, h, rot(rotation),
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, null, 0), outX, outY);
    }

    public static void byteRotate(byte[] src, int off, int lineIncr, int w, int h, byte[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int rotation)
    {
        walk(Src.pix(BYTES, src, off, lineIncr, null), w, h, rot(rotation),
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /** Rotates bits into bytes, bit 0 becoming zero and bit 1 one. */
    public static void bitByteRotate(int[] src, int off, int offBits, int lineInts, int w,
      int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int rotation)
    {
        // zero and one are masked to 0..255, so a byte above 0x7f is not taken as negative.
        walk(Src.bits(src, off, offBits, lineInts, zero & 0xff, one & 0xff), w, h, rot(rotation),
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /**
     * Rotates w by h pixels of run rows (from row bufY, column bufX of the tables; inverted when
     * invert) into a bit buffer, combined by the logical op under the mask.
     */
    public static void runBitRotate(byte[] types, int[] offs, int bsz, short[][] bufs,
      int bufY, int bufX, int w, int h, int[] dst, int dOff, int dOffBits, int dLineInts,
      int dW, int dH, int outX, int outY, boolean invert, int rotation, int op, int[] mask)
    {
        // invert is applied as the runs are read, before rotation, op and mask.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h, rot(rotation),
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, mask, op), outX, outY);
    }

    /**
     * Rotates run rows into bytes. A region (region true) writes only its inside, with one;
     * otherwise bit 0 gives zero and bit 1 one.
     */
    public static void runByteRotate(byte[] types, int[] offs, int bsz, short[][] bufs,
      int bufY, int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr,
      int dW, int dH, int outX, int outY, boolean invert, int rotation, boolean region,
      int[] mask)
    {
        // The runs are read as 0 and 1. region picks 2, which writes only the inside with one;
        // otherwise 3 maps bit 0 to zero and bit 1 to one.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, invert, 0, 1), w, h, rot(rotation),
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), outX, outY, region ? 2 : 3,
          zero & 0xff, one & 0xff);
    }
}
