package pririVex.imaging;

/**
 * Shears of the standard raster library (see StdFISTrasterLibB for the buffer conventions). A
 * horizontal shear moves each line of a w by h block sideways by an offset that runs evenly from
 * offStart to offEnd over the lines, counted from the line altStart; the vertical shear moves
 * each column up or down the same way. What the move uncovers takes the fill value. Source and
 * destination may be the same buffer.
 */
public class StdFISTrasterLibH extends StdFISTrasterLibB
{
    /**
     * Interpolates linearly, rounded, from offStart at i 0 to offEnd at i n - 1: offStart 0,
     * offEnd 10, n 5, i 2 gives 5. A negative i or one past n - 1 carries the line on past the
     * ends. When n is 1 or less it returns offStart, which avoids dividing by zero.
     */
    static int shift(int i, int n, int offStart, int offEnd)
    {
        if (n <= 1) return offStart;
        return offStart + (int) Math.round((offEnd - offStart) * (double) i / (n - 1));
    }

    /** Shears the w by h block s into d, horizontally or not. */
    static void shear(Dst s, int w, int h, int fill, Dst d, boolean horiz, int offStart,
      int offEnd, int altStart)
    {
        // A null buffer on either side does nothing.
        if (s.a == null || d.a == null) return;
        // The lines are clipped to those the destination has; len is the length of a source line.
        int lines = horiz ? Math.min(h, d.h) : Math.min(w, d.w), len = horiz ? w : h;
        // Each line is read whole before the same line is written, which lets source and
        // destination share a buffer.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) line[i] = horiz ? s.get(i, l) : s.get(l, i);
            int sh = shift(l - altStart, horiz ? h : w, offStart, offEnd);
            for (int i = 0; i < (horiz ? d.w : d.h); i++) {
                // A positive shift moves pixels right or down; places that no source pixel reaches
                // take fill.
                int v = (i - sh >= 0 && i - sh < len) ? line[i - sh] : fill;
                if (horiz) d.put(i, l, v); else d.put(l, i, v);
            }
        }
    }

    public static void byteShearH(byte[] src, int off, int lineIncr, int w, int h, byte fill,
      byte[] dst, int dOff, int dIncr, int dW, int dH, int offStart, int offEnd, int altStart)
    {
        shear(Dst.of(BYTES, src, off, 0, lineIncr, w, h, null, 0), w, h, fill & 0xff,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), true, offStart, offEnd, altStart);
    }

    public static void byteShearV(byte[] src, int off, int lineIncr, int w, int h, byte fill,
      byte[] dst, int dOff, int dIncr, int dW, int dH, int offStart, int offEnd, int altStart)
    {
        shear(Dst.of(BYTES, src, off, 0, lineIncr, w, h, null, 0), w, h, fill & 0xff,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), false, offStart, offEnd, altStart);
    }
}
