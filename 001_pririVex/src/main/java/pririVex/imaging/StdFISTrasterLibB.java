package pririVex.imaging;

/**
 * Blits of the standard raster library, and the pixel walking that its other parts (flips,
 * rotations, reductions) share.
 * <p>
 * Buffer conventions, as the rasters hand them: a bit buffer is an int array with an int offset,
 * a bit offset and a line length in ints, pixel x of a line at bit (x &amp; 31) counted from the
 * most significant bit; byte (grey), short and int (RGB) buffers have an offset and a line
 * increment, the pixels between the end of one line and the start of the next, so a line of a
 * w wide buffer starts w + lineIncr after the previous one. Run-length rows come as line types
 * (1 all zero, 2 all one, 4 runs), line offsets into run buffers of a fixed size, and the run
 * buffers: a row's runs are lengths, zero pixels first, alternating, ended by -1.
 * <p>
 * A pattern mask holds one 32-bit row per int, most significant bit first, repeated over the
 * destination; a pixel whose mask bit is clear is not written. Bit destinations combine the
 * source bit S and the destination bit D with a logical op:
 * 0 S, 1 ~S, 2 S|D, 3 S&amp;D, 4 S^D, 5 ~(S|D), 6 ~(S&amp;D), 7 ~(S^D), 8 ~S|D, 9 S|~D,
 * 10 S&amp;~D, 11 ~S&amp;D, 12 D, 13 ~D, 14 clear, 15 set; a negative op writes nothing.
 */
public class StdFISTrasterLibB
{
    /** Truth tables of the logical ops, bit (S &lt;&lt; 1 | D) giving the result. */
    static final int[] ROP = { 0xC, 0x3, 0xE, 0x8, 0x6, 0x1, 0x7, 0x9,
                               0xB, 0xD, 0x4, 0x2, 0xA, 0x5, 0x0, 0xF };

    static final int BITS = 0, RUNS = 1, BYTES = 2, SHORTS = 3, INTS = 4;

    // Geometry codes: 0 as is, 1 flipped horizontally, 2 vertically, 3 both; 90, 180, 270 turned
    // clockwise.

    static int geo(boolean flipH, boolean flipV)
    { return (flipH ? 1 : 0) | (flipV ? 2 : 0); }

    static int gx(int g, int x, int y, int w, int h)
    {
        switch (g) {
            case 1: case 3: case 180: return w - 1 - x;
            case 90: return h - 1 - y;
            case 270: return y;
            default: return x;
        }
    }

    static int gy(int g, int x, int y, int w, int h)
    {
        switch (g) {
            case 2: case 3: case 180: return h - 1 - y;
            case 90: return x;
            case 270: return w - 1 - x;
            default: return y;
        }
    }

    static boolean bit(int[] b, int i)
    { return (b[i >> 5] & (Integer.MIN_VALUE >>> (i & 31))) != 0; }

    static void setBit(int[] b, int i, boolean on)
    {
        if (on) b[i >> 5] |= Integer.MIN_VALUE >>> (i & 31);
        else b[i >> 5] &= ~(Integer.MIN_VALUE >>> (i & 31));
    }

    static boolean masked(int[] mask, int x, int y)
    {
        return mask != null && mask.length > 0
          && (mask[y % mask.length] & (Integer.MIN_VALUE >>> (x & 31))) == 0;
    }

    /** Decodes w pixels from column x0 of run row `row` into out as 0 and 1. */
    static void runRow(byte[] types, int[] offs, int bsz, short[][] bufs, int row, int x0,
      int w, int[] out)
    {
        int t = (types == null || row < 0 || row >= types.length) ? 1 : types[row];
        if (t != 4) {
            java.util.Arrays.fill(out, 0, w, t == 2 ? 1 : 0);
            return;
        }
        int o = offs[row], x = 0, v = 0, i = 0;
        java.util.Arrays.fill(out, 0, w, 0);
        while (x < x0 + w) {
            int len = bufs[o / bsz][o % bsz];
            o++;
            if (len < 0) break;
            int e = x + len;
            if (v == 1)
                for (int p = Math.max(x, x0); p < e && p < x0 + w; p++) out[p - x0] = 1;
            x = e;
            v ^= 1;
        }
    }

    /** A source of pixel rows. */
    static final class Src
    {
        int kind;
        Object a;
        int off, offBits, inc;
        int[] lut;
        byte[] types;
        int[] offs;
        int bsz, row0, col0;
        boolean inv, raw;
        int zero, one, fmt = -1, dfmt;

        static Src bits(int[] a, int off, int offBits, int lineInts, int zero, int one)
        {
            Src s = new Src(); s.kind = BITS; s.a = a; s.off = off; s.offBits = offBits;
            s.inc = lineInts; s.zero = zero; s.one = one; return s;
        }

        static Src runs(byte[] types, int[] offs, int bsz, short[][] bufs, int row0, int col0,
          boolean inv, int zero, int one)
        {
            Src s = new Src(); s.kind = RUNS; s.types = types; s.offs = offs; s.bsz = bsz;
            s.a = bufs; s.row0 = row0; s.col0 = col0; s.inv = inv; s.zero = zero; s.one = one;
            return s;
        }

        static Src pix(int kind, Object a, int off, int lineIncr, int[] lut)
        {
            Src s = new Src(); s.kind = kind; s.a = a; s.off = off; s.inc = lineIncr;
            s.lut = lut; return s;
        }

        /** Pixels converted from colour format fmt to dfmt as they are read. */
        static Src conv(int kind, Object a, int off, int lineIncr, int fmt, int dfmt)
        {
            Src s = pix(kind, a, off, lineIncr, null);
            if (fmt != dfmt) { s.fmt = fmt; s.dfmt = dfmt; }
            return s;
        }

        /** Reads row y (w pixels) as pixel values, or as 0 and 1 when raw. */
        void row(int y, int w, int[] out)
        {
            int i;
            switch (kind) {
                case BITS:
                    int b = (off + y * inc) * 32 + offBits;
                    for (i = 0; i < w; i++) out[i] = bit((int[]) a, b + i) ? 1 : 0;
                    break;
                case RUNS:
                    runRow(types, offs, bsz, (short[][]) a, row0 + y, col0, w, out);
                    if (inv) for (i = 0; i < w; i++) out[i] ^= 1;
                    break;
                case BYTES:
                    byte[] bb = (byte[]) a;
                    int p = off + y * (w + inc);
                    for (i = 0; i < w; i++)
                        out[i] = lut != null ? lut[bb[p + i] & 0xff] : bb[p + i] & 0xff;
                    break;
                case SHORTS:
                    short[] sb = (short[]) a;
                    p = off + y * (w + inc);
                    for (i = 0; i < w; i++) out[i] = sb[p + i] & 0xffff;
                    break;
                default:
                    System.arraycopy((int[]) a, off + y * (w + inc), out, 0, w);
            }
            if (kind <= RUNS && !raw) for (i = 0; i < w; i++) out[i] = out[i] != 0 ? one : zero;
            if (fmt >= 0)
                for (i = 0; i < w; i++) out[i] = FISTimagingUtils.convertColor(fmt, out[i], dfmt);
        }
    }

    /** A destination buffer, clipped to its size. */
    static final class Dst
    {
        int kind;
        Object a;
        int off, offBits, inc, w, h, op;
        int[] mask;

        static Dst of(int kind, Object a, int off, int offBits, int inc, int w, int h,
          int[] mask, int op)
        {
            Dst d = new Dst(); d.kind = kind; d.a = a; d.off = off; d.offBits = offBits;
            d.inc = inc; d.w = w; d.h = h; d.mask = mask; d.op = op; return d;
        }

        int get(int x, int y)
        {
            switch (kind) {
                case BITS: return bit((int[]) a, (off + y * inc) * 32 + offBits + x) ? 1 : 0;
                case BYTES: return ((byte[]) a)[off + y * (w + inc) + x] & 0xff;
                case SHORTS: return ((short[]) a)[off + y * (w + inc) + x] & 0xffff;
                default: return ((int[]) a)[off + y * (w + inc) + x];
            }
        }

        void put(int x, int y, int v)
        {
            if (x < 0 || y < 0 || x >= w || y >= h || masked(mask, x, y)) return;
            switch (kind) {
                case BITS:
                    int i = (off + y * inc) * 32 + offBits + x;
                    int d = bit((int[]) a, i) ? 1 : 0;
                    setBit((int[]) a, i, ((ROP[op & 15] >> (((v & 1) << 1) | d)) & 1) != 0);
                    break;
                case BYTES: ((byte[]) a)[off + y * (w + inc) + x] = (byte) v; break;
                case SHORTS: ((short[]) a)[off + y * (w + inc) + x] = (short) v; break;
                default: ((int[]) a)[off + y * (w + inc) + x] = v;
            }
        }
    }

    /**
     * Walks a w by h source through geometry g into d, its output rectangle at (outX, outY).
     * With paintMask 1 or 2 only the source pixels read raw as 0 (1) or 1 (2) are written, with
     * the values zero and one.
     */
    static void walk(Src s, int w, int h, int g, Dst d, int outX, int outY, int paintMask,
      int zero, int one)
    {
        if (s == null || d == null || d.a == null || w <= 0 || h <= 0 || d.op < 0) return;
        int[] row = new int[w];
        if (paintMask != 0) s.raw = true;
        for (int y = 0; y < h; y++) {
            s.row(y, w, row);
            for (int x = 0; x < w; x++) {
                int v = row[x];
                if (paintMask != 0) {
                    if ((paintMask & (1 << v)) == 0) continue;
                    v = v != 0 ? one : zero;
                }
                d.put(outX + gx(g, x, y, w, h), outY + gy(g, x, y, w, h), v);
            }
        }
    }

    static void walk(Src s, int w, int h, int g, Dst d, int outX, int outY)
    { walk(s, w, h, g, d, outX, outY, 0, 0, 0); }

    /**
     * Reduces a w by h source by r into d at (outX, outY): each output pixel is the mean, per
     * component (bits and shifts), of the up to r by r source pixels it covers.
     */
    static void reduce(Src s, int w, int h, int r, int[] bits, int[] shifts, Dst d, int outX,
      int outY)
    {
        if (s == null || d == null || d.a == null || w <= 0 || h <= 0) return;
        if (r < 1) r = 1;
        if (bits == null || shifts == null) { bits = new int[] { 8 }; shifts = new int[] { 0 }; }
        int nc = Math.min(bits.length, shifts.length), ow = (w + r - 1) / r;
        int[] row = new int[w];
        long[] sum = new long[ow * nc];
        int[] cnt = new int[ow];
        for (int oy = 0; oy * r < h; oy++) {
            java.util.Arrays.fill(sum, 0);
            java.util.Arrays.fill(cnt, 0);
            for (int y = oy * r; y < h && y < oy * r + r; y++) {
                s.row(y, w, row);
                for (int x = 0; x < w; x++) {
                    int ox = x / r;
                    cnt[ox]++;
                    for (int c = 0; c < nc; c++)
                        sum[ox * nc + c] += (row[x] >>> shifts[c]) & ((1 << bits[c]) - 1);
                }
            }
            for (int ox = 0; ox < ow; ox++) {
                int v = 0;
                for (int c = 0; c < nc; c++)
                    v |= (int) ((sum[ox * nc + c] + cnt[ox] / 2) / cnt[ox]) << shifts[c];
                d.put(outX + ox, outY + oy, v);
            }
        }
    }
}
