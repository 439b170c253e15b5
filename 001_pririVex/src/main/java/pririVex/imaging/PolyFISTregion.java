package pririVex.imaging;

import java.util.Vector;

/**
 * A region made of polygons in device pixels, filled by the even-odd rule over all polygons
 * drawn into it, optionally inside a clip region. Vertices are pixel positions and count
 * inclusively: the pixels on the outline belong to the region, so the polygon (x, y) ..
 * (x + w - 1, y + h - 1) covers w by h pixels, and a two-point polygon is the line between them.
 * <p>
 * The lines are built when the region is first queried. A line of runs holds run lengths from
 * the left edge of the region, alternately clear and set, starting with a clear run (0 when the
 * line starts set), ended by -1.
 */
public class PolyFISTregion extends BaseFISTregion {

    private FISTregion itsClip = null;
    private Vector itsPolys = new Vector();

    // the lines of a clip that is not a rectangle: per line, its set spans as x pairs
    private int[][] itsClipSpans;
    /**
     * Row 0 of itsClipSpans is this y. Both are set only while the lines are being built.
     */
    private int itsClipY;

    public PolyFISTregion() {
    }

    public PolyFISTregion(FISTregion clip) {
	itsClip = clip;
	ref(clip);
    }

    /**
     * Adds a polygon given as x, y pairs (an odd trailing value is ignored).
     */
    public void polyDrawPoly(int[] pts) {
	// An odd trailing value is dropped, so 5 values give 2 points. The points are copied, so the
	// caller may reuse pts.
	int n = (pts.length / 2) * 2;
	if (n >= 2) {
	    int[] p = new int[n];
	    System.arraycopy(pts, 0, p, 0, n);
	    itsPolys.addElement(p);
	}
    }

    /**
     * Builds the lines now and packs them into one buffer.
     */
    public void optimize() {
	lockdown();
    }

    protected void prepareRegion() {
	// With no polygons the bounds stay inverted and no lines are made.
	int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE;
	int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
	for (int i = 0; i < itsPolys.size(); i++) {
	    int[] p = (int[]) itsPolys.elementAt(i);
	    for (int j = 0; j < p.length; j += 2) {
		x0 = Math.min(x0, p[j]);
		x1 = Math.max(x1, p[j]);
		y0 = Math.min(y0, p[j + 1]);
		y1 = Math.max(y1, p[j + 1]);
	    }
	}
	if (itsClip != null) {
	    if (itsClip.isEmpty()) {
		// An empty clip leaves nothing: x1 below x0 skips the build.
		x1 = x0 - 1;
	    } else {
		// Bounds are inclusive, hence the -1 on the clip's far edges.
		x0 = Math.max(x0, itsClip.getX());
		y0 = Math.max(y0, itsClip.getY());
		x1 = Math.min(x1, itsClip.getX() + itsClip.getWidth() - 1);
		y1 = Math.min(y1, itsClip.getY() + itsClip.getHeight() - 1);
	    }
	}
	setPos(x0, y0);
	// Nothing is built when the bounds are empty or createData fails; the position is still set.
	if (x1 < x0 || y1 < y0 || !createData(x1 - x0 + 1, y1 - y0 + 1))
	    return;
	int w = x1 - x0 + 1;
	int h = y1 - y0 + 1;
	// A rectangular clip is fully handled by the bounds. Any other clip is read line by line into
	// itsClipSpans.
	if (itsClip != null && !itsClip.isRect()) {
	    itsClipSpans = new int[h][];
	    itsClipY = y0;
	    itsClip.getRegion(new ClipCatcher(), 0, 0, 1);
	}
	// A line has at most w + 1 run lengths plus the -1, so 2 * w + 4 is enough.
	short[] runs = new short[2 * w + 4];
	int[] spans = new int[64];
	double[] xs = new double[64];
	for (int y = y0; y <= y1; y++) {
	    int ns = 0;
	    int nx = 0;
	    for (int i = 0; i < itsPolys.size(); i++) {
		int[] p = (int[]) itsPolys.elementAt(i);
		int n = p.length;
		for (int j = 0; j < n; j += 2) {
		    int xa = p[j], ya = p[j + 1];
		    // The last vertex joins back to the first, so a two-point polygon draws its line
		    // twice, once each way.
		    int xb = p[(j + 2) % n], yb = p[(j + 3) % n];
		    if (y < Math.min(ya, yb) || y > Math.max(ya, yb))
			continue;
		    // the outline: the pixels the edge passes on this line (within half a line)
		    int sa, sb;
		    // A horizontal edge adds only its outline, no crossing.
		    if (ya == yb) {
			sa = Math.min(xa, xb);
			sb = Math.max(xa, xb);
		    } else {
			double k = (double) (xb - xa) / (yb - ya);
			// The part of the edge within half a line of y, clamped to its ends and rounded
			// inward: edge (0, 0)-(4, 2) on y = 1 covers x 1..3.
			double ylo = Math.max(y - 0.5, Math.min(ya, yb));
			double yhi = Math.min(y + 0.5, Math.max(ya, yb));
			double xl = xa + (ylo - ya) * k;
			double xr = xa + (yhi - ya) * k;
			sa = (int) Math.ceil(Math.min(xl, xr));
			sb = (int) Math.floor(Math.max(xl, xr));
			// Edge (0, 0)-(1, 10) on y = 5 spans x 0.45..0.55, which holds no whole pixel, so
			// pixel 1 is taken.
			if (sa > sb)		// a steep edge: the pixel it crosses the line in
			    sa = sb = (int) Math.floor(xa + (y - ya) * k + 0.5);
			// the crossing, counted on [min y, max y) so vertices count once
			if (y < Math.max(ya, yb)) {
			    // xs and spans grow by doubling when full.
			    if (nx == xs.length) {
				double[] t = new double[nx * 2];
				System.arraycopy(xs, 0, t, 0, nx);
				xs = t;
			    }
			    xs[nx++] = xa + (y - ya) * k;
			}
		    }
		    spans = addSpan(spans, ns++, sa, sb);
		}
	    }
	    // Sorted crossings pair up by the even-odd rule, filling from ceil to floor: crossings 2.3
	    // and 7.6 fill 3..7. An unpaired last crossing is ignored.
	    java.util.Arrays.sort(xs, 0, nx);
	    for (int i = 0; i + 1 < nx; i += 2) {
		int sa = (int) Math.ceil(xs[i]);
		int sb = (int) Math.floor(xs[i + 1]);
		if (sa <= sb)
		    spans = addSpan(spans, ns++, sa, sb);
	    }
	    // Outline and fill spans are merged, then cut to the bounds and to the clip line.
	    int len = makeRuns(spans, ns, x0, x1,
			       (itsClipSpans != null) ? itsClipSpans[y - y0] : null, runs);
	    // Lines with no set pixel are not stored.
	    if (len > 0)
		setLineRuns(y - y0, runs, 0, len);
	}
	itsClipSpans = null;
    }

    private static int[] addSpan(int[] spans, int i, int sa, int sb) {
	// The array may be replaced, so callers must keep the returned one.
	if (2 * i + 2 > spans.length) {
	    int[] t = new int[spans.length * 2];
	    System.arraycopy(spans, 0, t, 0, spans.length);
	    spans = t;
	}
	spans[2 * i] = sa;
	spans[2 * i + 1] = sb;
	return spans;
    }

    // the union of the spans inside x0..x1 (and inside the clip spans) as runs; 0 when empty
    private static int makeRuns(int[] spans, int ns, int x0, int x1, int[] clip, short[] runs) {
	int w = x1 - x0 + 1;
	boolean[] on = new boolean[w];
	boolean any = false;
	for (int i = 0; i < ns; i++) {
	    // A span wholly outside x0..x1 gives a above b and sets nothing.
	    int a = Math.max(spans[2 * i], x0) - x0;
	    int b = Math.min(spans[2 * i + 1], x1) - x0;
	    for (int x = a; x <= b; x++) {
		on[x] = true;
		any = true;
	    }
	}
	if (clip != null) {
	    boolean[] in = new boolean[w];
	    for (int i = 0; i + 1 < clip.length; i += 2)
		for (int x = Math.max(clip[i], x0); x <= Math.min(clip[i + 1], x1); x++)
		    in[x - x0] = true;
	    // With a clip line, only pixels inside its spans stay set.
	    any = false;
	    for (int x = 0; x < w; x++)
		any |= (on[x] &= in[x]);
	}
	if (!any)
	    return 0;
	int len = 0;
	// Runs start clear, with 0 when pixel 0 is set: pixels 0 1 1 0 0 1 give 1, 2, 2, 1, -1.
	boolean state = false;
	int count = 0;
	for (int x = 0; x < w; x++) {
	    if (on[x] != state) {
		runs[len++] = (short) count;
		count = 0;
		state = on[x];
	    }
	    count++;
	}
	runs[len++] = (short) count;
	runs[len++] = -1;
	return len;
    }

    // the set spans, as x pairs, of one line of lines given in region form
    private static int[] lineSpans(int type, int offset, int x, int w, int bufferSize,
				   short[][] buffers) {
	// Line type 2 is taken as wholly set, type 4 as runs, and any other type as empty.
	if (type == 2)
	    return new int[] { x, x + w - 1 };
	if (type != 4)
	    return new int[0];
	int[] spans = new int[8];
	int n = 0;
	boolean state = false;
	int pos = x;
	for (int i = offset; ; i++) {
	    // Run indices continue across buffers: with bufferSize 1024, index 1030 is entry 6 of
	    // buffer 1.
	    int len = buffers[i / bufferSize][i % bufferSize];
	    if (len < 0)
		break;
	    // Runs alternate starting clear, so every second run is a set span.
	    if (state) {
		if (n + 2 > spans.length) {
		    int[] t = new int[spans.length * 2];
		    System.arraycopy(spans, 0, t, 0, n);
		    spans = t;
		}
		spans[n++] = pos;
		spans[n++] = pos + len - 1;
	    }
	    pos += len;
	    state = !state;
	}
	int[] r = new int[n];
	System.arraycopy(spans, 0, r, 0, n);
	return r;
    }

    /**
     * Catches the lines of a clip that is not a rectangle.
     */
    private class ClipCatcher implements FISTregionDest {

	public void setRegion(int x, int y, int width, int height, int pixVal,
			      byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			      int xorigin, int yorigin) {
	    // Rows are placed by y relative to itsClipY, and rows outside the built lines are dropped.
	    // Line types are read from yorigin on.
	    for (int j = 0; j < height; j++) {
		int row = y + j - itsClipY;
		if (row >= 0 && row < itsClipSpans.length)
		    itsClipSpans[row] = lineSpans(lineTypes[yorigin + j],
						  (lineOffsets != null) ? lineOffsets[yorigin + j] : 0,
						  x, width, bufferSize, buffers);
	    }
	}

	public void setRegion(int x, int y, int width, int height, FISTraster src,
			      byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			      int xorigin, int yorigin) {
	    setRegion(x, y, width, height, 1, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}

	/**
	 * Flip, rotation and scale are ignored in every form; each is read as plain lines at its
	 * position.
	 */
	public void setRotRegion(int x, int y, int width, int height, int pixVal,
				 boolean flip, int rot, byte[] lineTypes, int[] lineOffsets,
				 int bufferSize, short[][] buffers, int xorigin, int yorigin) {
	    setRegion(x, y, width, height, pixVal, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}

	public void setRotRegion(int x, int y, int width, int height, FISTraster src,
				 boolean flip, int rot, byte[] lineTypes, int[] lineOffsets,
				 int bufferSize, short[][] buffers, int xorigin, int yorigin) {
	    setRegion(x, y, width, height, 1, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}

	public void setScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
				       int width, int height, int pixVal, boolean flip, int rot,
				       byte[] lineTypes, int[] lineOffsets, int bufferSize,
				       short[][] buffers, int xorigin, int yorigin) {
	    setRegion(dx, dy, width, height, pixVal, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}

	public void setScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
				       int width, int height, FISTraster src, boolean flip, int rot,
				       byte[] lineTypes, int[] lineOffsets, int bufferSize,
				       short[][] buffers, int xorigin, int yorigin) {
	    setRegion(dx, dy, width, height, 1, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}

	public void fillScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
					int width, int height, int pixVal, int opacity,
					boolean flip, int rot, byte[] lineTypes, int[] lineOffsets,
					int bufferSize, short[][] buffers, int xorigin, int yorigin) {
	    setRegion(dx, dy, width, height, pixVal, lineTypes, lineOffsets, bufferSize, buffers,
		      xorigin, yorigin);
	}
    }

    protected void localDestroy() {
	itsClip = null;
	itsPolys.removeAllElements();
	super.localDestroy();
    }
}
