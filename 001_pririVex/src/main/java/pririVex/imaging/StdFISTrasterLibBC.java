/*
 * Builds the same sources and byte destinations as the matching StdFISTrasterLibB blits, then
 * marks the destination with a mode and opacity through comp before handing both to walk. Dst.put
 * then mixes each written byte with the byte already there by the grey composite, whose component
 * maximum is 255.
 */
package pririVex.imaging;

/**
 * Composed blits of the standard raster library: as the blits of StdFISTrasterLibB, each byte
 * written composed over the destination by a FISTcompositeDest mode and an opacity in 16.16
 * fixed point (0x10000 = opaque).
 */
public class StdFISTrasterLibBC extends StdFISTrasterLibB
{
    /**
     * Changes and returns the same Dst; a mode of 0 or more is what makes put compose rather than
     * overwrite. With the normal mode and opacity 0x8000, source 200 over destination 100 gives
     * 100 + (100 * 0x8000 >> 16) = 150.
     */
    static Dst comp(Dst d, int mode, int opacity)
    { d.mode = mode; d.opacity = opacity; return d; }

    public static void byteBltC(byte[] src, int off, int lineIncr, int w, int h, byte[] dst,
      int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask, int mode, int opacity)
    {
        walk(Src.pix(BYTES, src, off, lineIncr, null), w, h, 0,
          comp(Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), mode, opacity), x, y);
    }

    public static void bitByteBltC(int[] src, int off, int offBits, int lineInts, int w,
      int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW, int dH, int x,
      int y, int[] mask, int mode, int opacity)
    {
        // The bits are turned into the bytes zero and one before composing, so those bytes act as
        // the source grey values.
        walk(Src.bits(src, off, offBits, lineInts, zero & 0xff, one & 0xff), w, h, 0,
          comp(Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), mode, opacity), x, y);
    }

    /** As StdFISTrasterLibB.runByteBlt with zero and one, composed. */
    public static void runByteBltC(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW,
      int dH, int x, int y, boolean region, int[] mask, int mode, int opacity)
    {
        // paintMask 2 writes only the inside pixels, with one; 3 writes both kinds.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
          comp(Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), mode, opacity), x, y,
          region ? 2 : 3, zero & 0xff, one & 0xff);
    }

    /** As StdFISTrasterLibR.runByteRotate (not inverted), composed. */
    public static void runByteRotateC(byte[] types, int[] offs, int bsz, short[][] bufs,
      int bufY, int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr,
      int dW, int dH, int outX, int outY, int rotation, boolean region, int[] mask, int mode,
      int opacity)
    {
        // rot supplies the geometry code through which walk maps each pixel's position.
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h,
          StdFISTrasterLibR.rot(rotation),
          comp(Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), mode, opacity), outX, outY,
          region ? 2 : 3, zero & 0xff, one & 0xff);
    }
}
