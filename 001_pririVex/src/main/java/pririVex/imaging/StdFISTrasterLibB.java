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
 * A pattern mask (the form MaskFISTpixelFunc reads) tiles the destination; a pixel whose mask
 * bit is clear is not written. Bit destinations combine the source bit S and the destination
 * bit D with a logical op. The bit rasters use 0 (copy, S), 2 (set where S, S|D), 3 (its
 * multiplying form, for bits that are 1 where black: also S|D) and 11 (clear where S, ~S&amp;D);
 * the other codes are 1 ~S, 4 S^D, 5 ~(S|D), 6 ~(S&amp;D), 7 ~(S^D), 8 ~S|D, 9 S|~D,
 * 10 S&amp;~D, 12 D, 13 ~D, 14 clear, 15 set. A negative op writes nothing.
 */
public class StdFISTrasterLibB
{
    /** Truth tables of the logical ops, bit (S &lt;&lt; 1 | D) giving the result. */
    static final int[] ROP = { 0xC, 0x3, 0xE, 0xE, 0x6, 0x1, 0x7, 0x9,
                               0xB, 0xD, 0x4, 0x2, 0xA, 0x5, 0x0, 0xF };

    /**
     * BITS and RUNS are the only kinds not above RUNS; Src.row relies on that order to map the
     * one-bit kinds to zero and one.
     */
    static final int BITS = 0, RUNS = 1, BYTES = 2, SHORTS = 3, INTS = 4;

    // Geometry codes: 0 as is, 1 flipped horizontally, 2 vertically, 3 both; 90, 180, 270 turned
    // clockwise.

    static int geo(boolean flipH, boolean flipV)
    { return (flipH ? 1 : 0) | (flipV ? 2 : 0); }

    static int gx(int g, int x, int y, int w, int h)
    {
        switch (g) {
            case 1: case 3: case 180: return w - 1 - x;
            // Under 90, pixel (0, 0) of a 3 by 2 source lands at (1, 0), the output's top right.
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
        // Bit 0 of an int is its most significant; bit 33 is the second bit from the top of int 1.
        if (on) b[i >> 5] |= Integer.MIN_VALUE >>> (i & 31);
        else b[i >> 5] &= ~(Integer.MIN_VALUE >>> (i & 31));
    }

    /** True when the pattern mask (see MaskFISTpixelFunc for its form) hides pixel (x, y). */
    static boolean masked(int[] mask, int x, int y)
    {
        if (mask == null || mask.length < 2 || mask[0] <= 0) return false;
        // The row count comes from the array length: width 8 takes one int a row, so a mask of 9
        // ints is 8 by 8. Too few ints for one row means no masking.
        int w = mask[0], ints = (w + 31) / 32, h = (mask.length - 1) / ints;
        if (h <= 0) return false;
        int mx = x % w, my = y % h;
        return (mask[1 + my * ints + (mx >> 5)] & (Integer.MIN_VALUE >>> (mx & 31))) == 0;
    }

    /** Decodes w pixels from column x0 of run row `row` into out as 0 and 1. */
    static void runRow(byte[] types, int[] offs, int bsz, short[][] bufs, int row, int x0,
      int w, int[] out)
    {
        // No table, or a row outside it, reads as all zero.
        int t = (types == null || row < 0 || row >= types.length) ? 1 : types[row];
        if (t != 4) {
            java.util.Arrays.fill(out, 0, w, t == 2 ? 1 : 0);
            return;
        }
        int o = offs[row], x = 0, v = 0;
        java.util.Arrays.fill(out, 0, w, 0);
        // Decoding stops once the runs pass the window or reach -1; pixels beyond the last run
        // stay zero. Runs 3, 2, -1 read with x0 1 and w 5 give 0 0 1 1 0.
        while (x < x0 + w) {
            // Offsets are flat over the run buffers, so a row's runs may continue into the next
            // buffer of bsz shorts.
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
                    // The stride is the block width plus the line increment, so lineIncr counts
                    // the buffer's pixels outside the w that are read.
                    int p = off + y * (w + inc);
                    for (i = 0; i < w; i++) {
                        int v = bb[p + i] & 0xff;
                        // An index past the end of a short table reads as -1.
                        out[i] = lut == null ? v : v < lut.length ? lut[v] : -1;
                    }
                    break;
                case SHORTS:
                    short[] sb = (short[]) a;
                    p = off + y * (w + inc);
                    for (i = 0; i < w; i++) out[i] = sb[p + i] & 0xffff;
                    break;
                default:
                    System.arraycopy((int[]) a, off + y * (w + inc), out, 0, w);
            }
            // raw keeps the one-bit kinds at 0 and 1 for paint masks and run fills.
            if (kind <= RUNS && !raw) for (i = 0; i < w; i++) out[i] = out[i] != 0 ? one : zero;
            // fmt stays -1 unless conv got two different formats, so equal formats cost no
            // conversion.
            if (fmt >= 0)
                for (i = 0; i < w; i++) out[i] = FISTimagingUtils.convertColor(fmt, out[i], dfmt);
        }
    }

    /** A destination buffer, clipped to its size. */
    static final class Dst
    {
        int kind;
        Object a;
        /**
         * mode -1 writes pixels as they are; 0 or more composes them with the destination.
         */
        int off, offBits, inc, w, h, op, mode = -1, opacity;
        int[] mask, bits, shifts;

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
            // Clipping comes before the mask, so masked only sees non-negative coordinates and its
            // modulo stays in range.
            if (x < 0 || y < 0 || x >= w || y >= h || masked(mask, x, y)) return;
            switch (kind) {
                case BITS:
                    int i = (off + y * inc) * 32 + offBits + x;
                    int d = bit((int[]) a, i) ? 1 : 0;
                    // The low bit of v is S and the current bit is D; together they pick a bit of
                    // the op's truth table. For op 11 (0x2), S 0 and D 1 give index 1, so the bit
                    // stays 1, and S 1 always clears it.
                    setBit((int[]) a, i, ((ROP[op & 15] >> (((v & 1) << 1) | d)) & 1) != 0);
                    break;
                case BYTES:
                    if (mode >= 0) v = composite(mode, opacity, v & 0xff, get(x, y));
                    ((byte[]) a)[off + y * (w + inc) + x] = (byte) v;
                    break;
                case SHORTS:
                    if (mode >= 0) v = composite(mode, opacity, bits, shifts, v, get(x, y));
                    ((short[]) a)[off + y * (w + inc) + x] = (short) v;
                    break;
                default:
                    if (mode >= 0) v = composite(mode, opacity, bits, shifts, v, get(x, y));
                    ((int[]) a)[off + y * (w + inc) + x] = v;
            }
        }
    }

    /**
     * Composes grey source s over destination d by a FISTcompositeDest mode (normal, multiply,
     * invert, darken, lighten), then mixes the result with d by the opacity (1.0 = 0x10000).
     */
    static int composite(int mode, int opacity, int s, int d)
    { return composite(mode, opacity, s, d, 255); }

    /** As composite, component by component (bits, shifts) of the pixels. */
    static int composite(int mode, int opacity, int[] bits, int[] shifts, int s, int d)
    {
        // Without a component layout the pixel is composed as one number with no maximum: multiply
        // then keeps s, and invert gives ~d.
        if (bits == null || shifts == null) return composite(mode, opacity, s, d, -1);
        int v = 0;
        for (int c = 0; c < bits.length && c < shifts.length; c++) {
            // Each component is masked to its width and composed on its own scale; bits 8 at shift
            // 16 take the red of an RGB int, 0 to 255.
            int m = (1 << bits[c]) - 1;
            v |= composite(mode, opacity, (s >>> shifts[c]) & m, (d >>> shifts[c]) & m, m)
              << shifts[c];
        }
        return v;
    }

    static int composite(int mode, int opacity, int s, int d, int max)
    {
        int r;
        switch (mode) {
            case FISTcompositeDest.COMPOSITEMODE_MULTIPLY:
                // On a 0 to 255 scale, 128 times 128 gives 64, and anything times 255 stays
                // itself.
                r = max > 0 ? (int) ((long) s * d / max) : s; break;
            case FISTcompositeDest.COMPOSITEMODE_INVERT: r = max > 0 ? max - d : ~d; break;
            case FISTcompositeDest.COMPOSITEMODE_DARKEN: r = Math.min(s, d); break;
            case FISTcompositeDest.COMPOSITEMODE_LIGHTEN: r = Math.max(s, d); break;
            default: r = s;
        }
        // Mixes by opacity in 16.16 fixed point, in long so int pixels don't overflow: d 100 and r
        // 200 at 0x8000 give 150. The shift rounds toward negative, so a fall of 1 at half opacity
        // still gives -1.
        return d + (int) (((long) (r - d) * opacity) >> 16);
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
        // Paint masks test the raw 0 and 1, so the source must not map them to its own zero and
        // one first.
        if (paintMask != 0) s.raw = true;
        // A block moved down inside its own buffer is walked from the bottom.
        boolean up = s.a == d.a && g == 0 && (d.kind == BITS
          ? ((long) d.off + (long) outY * d.inc) * 32 + d.offBits + outX
            > (long) s.off * 32 + s.offBits
          : d.off + (long) outY * (d.w + d.inc) + outX > s.off);
        for (int i = 0; i < h; i++) {
            int y = up ? h - 1 - i : i;
            // The whole row is read into row before any of it is written, so a block moved
            // sideways within one line needs no reversal; only the row order is reversed.
            s.row(y, w, row);
            for (int x = 0; x < w; x++) {
                int v = row[x];
                if (paintMask != 0) {
                    // paintMask bit 0 admits pixels that read 0, bit 1 those that read 1; 3 admits
                    // both.
                    if ((paintMask & (1 << v)) == 0) continue;
                    v = v != 0 ? one : zero;
                }
                // Under 90 and 270 the output is h wide and w tall.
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
        // The output is ceil(w / r) columns wide: w 10 with r 3 gives 4, the last covering one
        // source column.
        int nc = Math.min(bits.length, shifts.length), ow = (w + r - 1) / r;
        int[] row = new int[w];
        long[] sum = new long[ow * nc];
        // Counts are kept per output column, since edge cells cover fewer than r by r pixels.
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

// blits

    /**
     * Blits w bits of one line (src at int offset off, bit offBits) into line y of a bit buffer
     * at column x, clipped to the width dW, combined by the logical op under the mask.
     */
    public static void bitBlt(int[] src, int off, int offBits, int w, int[] dst, int dOff,
      int dOffBits, int dLineInts, int x, int op, int[] mask, int y, int dW)
    {
        // One line only, so the source line length is unused; a destination height of y + 1 lets
        // the clip accept line y.
        walk(Src.bits(src, off, offBits, 0, 0, 1), w, 1, 0,
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, y + 1, mask, op), x, y);
    }

    /**
     * Blits a w by h bit block into a dW by dH bit buffer at (x, y), each bit combined with the
     * destination by the logical op under the mask.
     */
    public static void bitBlt(int[] src, int off, int offBits, int lineInts, int w, int h,
      int[] dst, int dOff, int dOffBits, int dLineInts, int dW, int dH, int x, int y, int op,
      int[] mask)
    {
        walk(Src.bits(src, off, offBits, lineInts, 0, 1), w, h, 0,
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, mask, op), x, y);
    }

    /** Copies a w by h byte block into a dW by dH byte buffer at (x, y) under the mask. */
    public static void byteBlt(byte[] src, int off, int lineIncr, int w, int h, byte[] dst,
      int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    {
        walk(Src.pix(BYTES, src, off, lineIncr, null), w, h, 0,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y);
    }

    /** Blits a w by h bit block as bytes, bit 0 giving zero and bit 1 one, under the mask. */
    public static void bitByteBlt(int[] src, int off, int offBits, int lineInts, int w, int h,
      byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y,
      int[] mask)
    {
        walk(Src.bits(src, off, offBits, lineInts, zero & 0xff, one & 0xff), w, h, 0,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y);
    }

    /**
     * Encodes w bits (inverted when invert) as the runs of a line lineW wide whose column x they
     * fill, the rest of the line zero. Returns the number of shorts written, the -1 included.
     */
    public static int bitRunBlt(int[] src, int off, int offBits, int w, short[] runs,
      int runOff, int lineW, int x, boolean invert)
    {
        int b = off * 32 + offBits, n = runOff, v = 0, len = 0;
        for (int p = 0; p < lineW; p++) {
            int on = (p >= x && p < x + w && (bit(src, b + p - x) != invert)) ? 1 : 0;
            // A run ends at each colour change; the first run counts zeros and is 0 long when the
            // line starts with a one.
            if (on != v) { runs[n++] = (short) len; len = 0; v = on; }
            len++;
        }
        runs[n++] = (short) len;
        runs[n++] = -1;
        // lineW 6 with bits set at columns 2 and 3 writes 2, 2, 2, -1 and returns 4. A line can
        // need up to lineW + 2 shorts.
        return n - runOff;
    }

    /**
     * Encodes w RGB ints as runs, as bitRunBlt does for bits: a pixel counts as one when its
     * colour is nearer to inPix than to outPix (so a white glyph drawn anti-aliased on black,
     * inPix 0xffffff and outPix 0, gives the glyph's pixels of half brightness and more).
     */
    public static int intRunBlt(int[] src, int off, int w, int inPix, int outPix, short[] runs,
      int runOff, int lineW, int x)
    {
        // A line of no pixels (a glyph too small to have any) has no runs.
        if (lineW <= 0) return 0;
        int n = runOff, v = 0, len = 0;
        for (int p = 0; p < lineW; p++) {
            int on = (p >= x && p < x + w
              && dist(src[off + p - x], inPix) < dist(src[off + p - x], outPix)) ? 1 : 0;
            if (on != v) { runs[n++] = (short) len; len = 0; v = on; }
            len++;
        }
        runs[n++] = (short) len;
        runs[n++] = -1;
        return n - runOff;
    }

    static int dist(int a, int b)
    {
        // Squared RGB distance; the top byte is ignored, and the largest value, 3 times 255
        // squared, fits an int.
        int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
        int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff), db = (a & 0xff) - (b & 0xff);
        return dr * dr + dg * dg + db * db;
    }

    /**
     * Decodes w pixels from column srcX of the runs at flat offset runOffset into line y of a bit
     * buffer at column x, clipped to the width dW, combined by the logical op under the mask.
     */
    public static void runBitBlt(int bsz, short[][] bufs, int runOffset, int srcX, int w,
      int[] dst, int dOff, int dOffBits, int dW, int x, int y, int[] mask, int dLineInts,
      int op)
    {
        // A one-entry table of type 4 forces the runs at runOffset to be decoded as row 0.
        walk(Src.runs(new byte[] { 4 }, new int[] { runOffset }, bsz, bufs, 0, srcX, false, 0, 1),
          w, 1, 0, Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, y + 1, mask, op), x, y);
    }

    /**
     * Blits w by h pixels of run rows (from row bufY, column bufX of the tables) into a bit
     * buffer at (x, y), combined by the logical op under the mask.
     */
    public static void runBitBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, int[] dst, int dOff, int dOffBits, int dLineInts, int dW, int dH,
      int x, int y, int op, int[] mask)
    {
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, mask, op), x, y);
    }

    /**
     * Blits run rows as bytes: a region (region true) writes only its inside, with one;
     * otherwise bit 0 gives zero and bit 1 one.
     */
    public static void runByteBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, byte zero, byte one, byte[] dst, int dOff, int dIncr, int dW,
      int dH, int x, int y, boolean region, int[] mask)
    {
        walk(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, 0,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y, region ? 2 : 3,
          zero & 0xff, one & 0xff);
    }

    /**
     * Fills the inside of run rows with an image: destination pixel (px, py) takes the pixel
     * (px - imgDx, py - imgDy) of the iW by iH image, repeated over the destination.
     */
    public static void runByteBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, byte[] img, int iOff, int iIncr, int iW, int iH, int imgDx,
      int imgDy, byte[] dst, int dOff, int dIncr, int dW, int dH, int x, int y, int[] mask)
    {
        runFill(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h,
          Dst.of(BYTES, img, iOff, 0, iIncr, iW, iH, null, 0), imgDx, imgDy, null,
          Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0), x, y);
    }

    /**
     * Fills the inside of run rows with the pixels of fn at the destination coordinates (moved
     * by fnDx, fnDy); fn returns -1 for a pixel it leaves alone.
     */
    public static void runByteBlt(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int w, int h, FISTpixelFunc fn, int fnDx, int fnDy, byte[] dst, int dOff,
      int dIncr, int dW, int dH, int x, int y)
    {
        runFill(Src.runs(types, offs, bsz, bufs, bufY, bufX, false, 0, 1), w, h, null, fnDx,
          fnDy, fn, Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, null, 0), x, y);
    }

    /** Writes the inside of w by h run rows at (x, y), from the image img or from fn. */
    static void runFill(Src s, int w, int h, Dst img, int dx, int dy, FISTpixelFunc fn, Dst d,
      int x, int y)
    {
        if (d.a == null || w <= 0 || (fn == null && (img == null || img.a == null
          || img.w <= 0 || img.h <= 0))) return;
        // Raw, so any source pixel that is not 0 counts as inside.
        s.raw = true;
        int[] row = new int[w];
        for (int r = 0; r < h; r++) {
            s.row(r, w, row);
            for (int c = 0; c < w; c++) {
                if (row[c] == 0) continue;
                // fn is asked at the coordinates plus the offset, and the image at the coordinates
                // minus it, wrapped with floorMod: column -1 of a 4 wide image reads column 3.
                if (fn != null) {
                    int v = fn.getPixel(x + c + dx, y + r + dy);
                    if (v != -1) d.put(x + c, y + r, v);
                }
                else d.put(x + c, y + r, img.get(Math.floorMod(x + c - dx, img.w),
                  Math.floorMod(y + r - dy, img.h)));
            }
        }
    }

    /**
     * Copies the runs of one line (off, len) to out as a normal line: no empty runs inside, the
     * -1 at the end, the colours swapped when invert. Returns the number of shorts written.
     */
    public static int runRunBlt(short[] runs, int off, int len, boolean invert, short[] out,
      int outOff)
    {
        // v is the colour of the run being read, curV that of the run being gathered. Output
        // always starts with a zero run, which is 0 long when the first kept run is a one run.
        int n = outOff, v = invert ? 1 : 0, cur = 0, curV = 0;
        // Stops after len shorts or at the -1, whichever comes first.
        for (int i = off; i < off + len && runs[i] >= 0; i++, v ^= 1) {
            // Empty runs are dropped and same-coloured neighbours merged: 2, 0, 3, -1 becomes 5,
            // -1, and inverted it becomes 0, 5, -1.
            if (runs[i] == 0) continue;
            if (v == curV) cur += runs[i];
            else { out[n++] = (short) cur; cur = runs[i]; curV = v; }
        }
        out[n++] = (short) cur;
        out[n++] = -1;
        return n - outOff;
    }
}
