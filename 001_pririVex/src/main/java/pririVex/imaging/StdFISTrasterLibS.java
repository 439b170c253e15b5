package pririVex.imaging;

/**
 * Reductions of the standard raster library (see StdFISTrasterLibB for the buffer conventions).
 * The w by h source shrinks by the reduction r: output pixel (x, y), written at
 * (outX + x, outY + y), is the mean of the source pixels of block (x*r, y*r, r, r).
 */
public class StdFISTrasterLibS extends StdFISTrasterLibB
{
    public static void byteReduce(byte[] src, int off, int lineIncr, int w, int h, byte[] dst,
      int dOff, int dIncr, int dW, int dH, int outX, int outY, int r)
    {
        // r sets both the block side and the shrink: with r 2, a 100 by 60 source gives output
        // pixels of 2 by 2 blocks.
        reduce(Src.pix(BYTES, src, off, lineIncr, null), w, h, r, null, null,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /** Reduces bits to grey bytes: the mean of zero and one weighted by the bits of a block. */
    public static void bitByteReduce(int[] src, int off, int offBits, int lineInts, int w,
      int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW, int dH, int outX,
      int outY, int r)
    {
        // zero and one are masked so the mean is taken over 0..255. With zero 0 and one 255, a 2
        // by 2 block with one bit set averages a quarter of the way up.
        reduce(Src.bits(src, off, offBits, lineInts, zero & 0xff, one & 0xff), w, h, r, null,
          null, Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }

    /** Reduces run rows (from row bufY, column bufX of the tables) to grey bytes. */
    public static void runByteReduce(byte[] types, int[] offs, int bsz, short[][] bufs,
      int bufY, int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr,
      int dW, int dH, int outX, int outY, int r)
    {
        // The runs are read uninverted, their bits giving zero and one.
        reduce(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, zero & 0xff, one & 0xff), w,
          h, r, null, null, Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), outX, outY);
    }
}
