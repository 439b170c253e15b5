package pririVex.imaging;

/**
 * Scaled and rotated region draws of the standard raster library (see StdFISTrasterLibB for the
 * buffer conventions). The nx by ny run rows of a region (from row bufY, column bufX of the
 * tables) are flipped vertically when flip, scaled by xs and ys (16.16 fixed point), turned
 * clockwise by rot and placed with their origin at (dx + dxf / 65536, dy + dyf / 65536): a
 * destination pixel is written when its centre falls on a region pixel. The work buffers the
 * rasters hand over are not needed here.
 */
public class StdFISTrasterLibY extends StdFISTrasterLibB
{
    /**
     * Walks the destination pixels the transformed region covers: those on region pixels take
     * inVal, or, with a picture img, the picture's pixel at the region pixel (u, v); the others
     * take outVal when all is set.
     */
    static void scaled(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY, int bufX,
      int nx, int ny, int xs, int ys, int dx, int dy, int dxf, int dyf, boolean flip, int rot,
      Dst d, boolean all, int inVal, int outVal, Dst img)
    {
        // An empty region, a zero scale (which would divide by zero below) or an op below zero
        // draws nothing.
        if (d == null || d.a == null || nx <= 0 || ny <= 0 || xs == 0 || ys == 0 || d.op < 0)
            return;
        // rows holds nx by ny ints; an entry not 0 marks a region pixel.
        int[][] rows = new int[ny][nx];
        for (int v = 0; v < ny; v++)
            runRow(types, offs, bsz, bufs, bufY + v, bufX, nx, rows[v]);
        // The scales and fractions are 16.16 fixed point: 0x18000 is 1.5.
        double sx = xs / 65536.0, sy = ys / 65536.0, ox = dx + dxf / 65536.0,
          oy = dy + dyf / 65536.0;
        // The bounding box of the four transformed corners limits the scan to the pixels that can
        // be covered.
        double minX = Double.MAX_VALUE, minY = minX, maxX = -minX, maxY = -minX;
        for (int c = 0; c < 4; c++) {
            // Bits 0 and 1 of c pick the corners (0,0), (nx,0), (0,ny) and (nx,ny).
            double[] p = fwd((c & 1) * nx, (c >> 1) * ny, sx, sy, flip, rot);
            minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
        }
        // floor and ceil keep pixels only partly covered in the scan, and the box is clipped to
        // the destination.
        int x0 = Math.max(0, (int) Math.floor(ox + minX));
        int x1 = Math.min(d.w, (int) Math.ceil(ox + maxX));
        int y0 = Math.max(0, (int) Math.floor(oy + minY));
        int y1 = Math.min(d.h, (int) Math.ceil(oy + maxY));
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++) {
                // The pixel centre, taken relative to the origin, is mapped back through fwd: this
                // switch turns the other way from fwd's.
                double fx = x + 0.5 - ox, fy = y + 0.5 - oy, a, b;
                switch (rot) {
                    case 90: a = fy; b = -fx; break;
                    case 180: a = -fx; b = -fy; break;
                    case 270: a = -fy; b = fx; break;
                    default: a = fx; b = fy;
                }
                // Scale and flip are undone after the turn, the reverse of fwd's order; dividing
                // also handles negative scales.
                a /= sx; b /= sy;
                if (flip) b = -b;
                // floor, and not a cast, so -0.5 gives -1 and is rejected instead of rounding to
                // column 0.
                int u = (int) Math.floor(a), v = (int) Math.floor(b);
                if (u < 0 || v < 0 || u >= nx || v >= ny) continue;
                boolean in = rows[v][u] != 0;
                // With a picture, a region pixel that lies outside it is left unwritten; it does
                // not fall back to inVal.
                if (in && img != null) {
                    if (u < img.w && v < img.h) d.put(x, y, img.get(u, v));
                }
                else if (in) d.put(x, y, inVal);
                else if (all) d.put(x, y, outVal);
            }
    }

    /**
     * Maps region point (u, v) to the destination: flip, then scale, then a clockwise turn with y
     * pointing down. At 90, (1, 0) goes to (0, 1).
     */
    static double[] fwd(double u, double v, double sx, double sy, boolean flip, int rot)
    {
        double a = u * sx, b = (flip ? -v : v) * sy;
        switch (rot) {
            case 90: return new double[] { -b, a };
            case 180: return new double[] { -a, -b };
            case 270: return new double[] { b, -a };
            default: return new double[] { a, b };
        }
    }

    /** Draws the region into a bit buffer: region pixels as 1, combined by the logical op. */
    public static void runBitY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, boolean clearing, int xs, int ys, int[] dst, int dOff,
      int dOffBits, int dLineInts, int dW, int dH, int[] work, int dx, int dy, int dxf, int dyf,
      boolean flip, int rot, int[] mask, int op)
    {
        // Region pixels write 1 through the op; all is false, so nothing outside the region is
        // written.
        scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf, dyf, flip, rot,
          Dst.of(BITS, dst, dOff, dOffBits, dLineInts, dW, dH, mask, op), false, 1, 0, null);
    }

    /** Draws the region into a byte buffer with pix, composed by mode and opacity. */
    public static void runByteY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, byte pix, int xs, int ys, byte[] dst, int dOff, int dIncr,
      int dW, int dH, int[] work, int dx, int dy, int dxf, int dyf, boolean flip, int rot,
      int[] mask, int mode, int opacity)
    {
        Dst d = Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0);
        // Mode and opacity are set on d after Dst.of builds it.
        d.mode = mode; d.opacity = opacity;
        scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf, dyf, flip, rot,
          d, false, pix & 0xff, 0, null);
    }

    /**
     * Draws the region into a byte buffer with the pixels of an iW by iH picture, region pixel
     * (u, v) taking picture pixel (u, v), composed by mode and opacity.
     */
    public static void runByteY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, byte[] img, int iOff, int iIncr, int iW, int iH, int xs, int ys,
      byte[] dst, int dOff, int dIncr, int dW, int dH, int[] work, int dx, int dy, int dxf,
      int dyf, boolean flip, int rot, int[] mask, int mode, int opacity)
    {
        // A null picture draws nothing.
        if (img == null) return;
        Dst d = Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0);
        d.mode = mode; d.opacity = opacity;
        scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf, dyf, flip, rot,
          d, false, 0, 0, Dst.of(BYTES, img, iOff, 0, iIncr, iW, iH, null, 0));
    }

    /** As runBitY; the fill takes the region pixels only, as the op combines them. */
    public static void runBitFillY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, boolean clearing, boolean on, int xs, int ys, int[] dst,
      int dOff, int dOffBits, int dLineInts, int dW, int dH, int[] work, int dx, int dy,
      int dxf, int dyf, boolean flip, int rot, int[] mask, int op)
    {
        runBitY(types, offs, bsz, bufs, bufY, bufX, nx, ny, clearing, xs, ys, dst, dOff,
          dOffBits, dLineInts, dW, dH, work, dx, dy, dxf, dyf, flip, rot, mask, op);
    }

    /**
     * Draws the region into a byte buffer with pix at the opacity alpha (0 to 255), composed by
     * mode and opacity.
     */
    public static void runByteFillY(byte[] types, int[] offs, int bsz, short[][] bufs, int bufY,
      int bufX, int nx, int ny, byte pix, byte alpha, int xs, int ys, byte[] dst, int dOff,
      int dIncr, int dW, int dH, int[] work, int dx, int dy, int dxf, int dyf, boolean flip,
      int rot, int[] mask, int mode, int opacity)
    {
        Dst d = Dst.of(BYTES, dst, dOff, 0, dIncr, dW, dH, mask, 0);
        // alpha is read as 0..255 and scales the opacity in long arithmetic: opacity 0x10000 at
        // alpha 128 gives 32896, alpha 255 keeps it, and 0 makes it 0.
        d.mode = mode; d.opacity = (int) ((long) opacity * (alpha & 0xff) / 255);
        scaled(types, offs, bsz, bufs, bufY, bufX, nx, ny, xs, ys, dx, dy, dxf, dyf, flip, rot,
          d, false, pix & 0xff, 0, null);
    }
}
