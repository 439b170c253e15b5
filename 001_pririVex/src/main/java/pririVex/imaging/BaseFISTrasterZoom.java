package pririVex.imaging;

/**
 * Draws an image raster into a port raster through a
 * {@link FISTrasterTransform}: zoomed, flipped, rotated and panned.
 * <p>
 * The transformed image is placed at the top left of the port (align 1)
 * or in its centre (align 0), then moved by the pan. <code>zoomNN</code>
 * takes the nearest source pixel for each port pixel; <code>zoomHQ</code>
 * weighs the source pixels around it with the interpolation kernel, widened
 * when the image is reduced so that every source pixel counts. The result
 * is laid over the port with the zoom alpha (255 opaque) and the alpha of
 * the image pixels. When the port is to be cleared, its pixels outside the
 * image are set to its clear pixel value.
 */
public class BaseFISTrasterZoom extends BaseFISTimaging
{
	private FISTraster			itsImage = null;
	private FISTraster			itsPort = null;
	private boolean				itsClearPort = false;
	private FISTrasterTransform	itsTransform = null;
	private int					itsAlign = 0;
	/**
	 * Kept in 0 .. 255 by setAlpha; 255 leaves the image pixels' own alpha unchanged.
	 */
	private int					itsAlpha = 255;

	// Inverse mapping of the current zoom, port pixel centre to source point:
	// sx = itsA*px + itsB*py + itsC, sy = itsD*px + itsE*py + itsF.
	protected double	itsA, itsB, itsC, itsD, itsE, itsF;
	// Port pixels the image covers: x, y, w, h.
	protected int		itsOutX, itsOutY, itsOutW, itsOutH;
	// Output pixels per source pixel.
	protected double	itsScale;

	protected BaseFISTrasterZoom()
		{
		}

	/** Sets the raster drawn; the caller keeps it alive while it is set. */
	public void setImage(FISTraster image)
		{ itsImage = image; }

	/**
	 * Sets the raster drawn into, kept alive by the caller; clear tells to
	 * clear its pixels outside the image.
	 */
	public void setPort(FISTraster port, boolean clear)
		{ itsPort = port; itsClearPort = clear; }

	/** 0 centres the image in the port, 1 puts it at the top left. */
	public void setAlign(int align)
		{ itsAlign = align; }

	public void setTransform(FISTrasterTransform transform)
		{ itsTransform = transform; }

	/** Sets the opacity of the image over the port, 0 .. 255. */
	public void setAlpha(int alpha)
		{ itsAlpha = (alpha < 0)? 0 : ((alpha > 255)? 255 : alpha); }

	public FISTraster getImage(){ return itsImage; }
	public FISTraster getPort(){ return itsPort; }

	/** The kernel of zoomHQ. */
	protected FISTinterpKernel newKernel()
		{ return new FISTinterpKernel(FISTinterpKernel.LINEAR); }

	/**
	 * Works out where the image goes in the port and the inverse mapping.
	 * Returns false when there is nothing to draw.
	 */
	protected boolean setup()
		{
		FISTraster img = itsImage, port = itsPort;
		if (img == null || port == null)
			return false;
		int sw = img.getWidth(), sh = img.getHeight();
		int pw = port.getWidth(), ph = port.getHeight();
		if (sw <= 0 || sh <= 0 || pw <= 0 || ph <= 0)
			return false;

		FISTrasterTransform t = itsTransform;
		// A zoom of 50 percent gives 0.5. A zoom of zero or below draws nothing.
		double s = (t == null)? 1.0 : t.getZoomPercent() / 100.0;
		if (s <= 0.0)
			return false;
		double deg = (t == null)? 0.0 : t.getCoarseRotation() + t.getRot45();
		boolean fh = (t != null) && t.getFlipH(), fv = (t != null) && t.getFlipV();
		int panX = (t == null)? 0 : t.getPanX(), panY = (t == null)? 0 : t.getPanY();

		// Forward: source point less the image centre, flipped, turned clockwise
		// (y runs down) and scaled, then moved to the place of the image centre.
		double rad = Math.toRadians(deg);
		double cos = Math.cos(rad), sin = Math.sin(rad);
		// Snapping makes quarter turns exact; cos 90° would otherwise be about 6e-17 and blur the
		// box edges.
		if (Math.abs(cos) < 1e-12) cos = 0.0;
		if (Math.abs(sin) < 1e-12) sin = 0.0;
		// The flips negate the x column or the y column before the turn.
		double a = s*cos*(fh? -1 : 1), b = -s*sin*(fv? -1 : 1);
		double d = s*sin*(fh? -1 : 1), e = s*cos*(fv? -1 : 1);
		// This is the box of the turned image: 100 by 50 at 90° gives 50 by 100, and at 45° gives
		// about 106 by 106.
		double ow = Math.abs(s*cos*sw) + Math.abs(s*sin*sh);
		double oh = Math.abs(s*sin*sw) + Math.abs(s*cos*sh);
		double cx, cy;
		if (itsAlign == 1)
			{ cx = ow/2 + panX; cy = oh/2 + panY; }
		else
			{ cx = pw/2.0 + panX; cy = ph/2.0 + panY; }

		// Inverse of [a b; d e].
		double det = a*e - b*d;
		// det is s*s or -s*s, and never zero since s > 0.
		itsA = e/det; itsB = -b/det; itsD = -d/det; itsE = a/det;
		// C and F make the port point (cx, cy) map back to the image centre (sw/2, sh/2).
		itsC = sw/2.0 - itsA*cx - itsB*cy;
		itsF = sh/2.0 - itsD*cx - itsE*cy;
		itsScale = s;

		// The 1e-9 keeps an edge that lies on a whole pixel from spilling into the next pixel
		// through rounding error.
		int x0 = (int)Math.floor(cx - ow/2 + 1e-9), y0 = (int)Math.floor(cy - oh/2 + 1e-9);
		int x1 = (int)Math.ceil(cx + ow/2 - 1e-9), y1 = (int)Math.ceil(cy + oh/2 - 1e-9);
		if (x0 < 0) x0 = 0;
		if (y0 < 0) y0 = 0;
		if (x1 > pw) x1 = pw;
		if (y1 > ph) y1 = ph;
		// W or H come out zero or negative when the box lies off the port; the loops then do
		// nothing and putRow ignores w <= 0.
		itsOutX = x0; itsOutY = y0; itsOutW = x1 - x0; itsOutH = y1 - y0;
		return true;
		}

	/** Draws with the nearest source pixel for each port pixel. */
	public boolean zoomNN()
		{ return zoom(false); }

	/** Draws with the source pixels weighed by the interpolation kernel. */
	public boolean zoomHQ()
		{ return zoom(true); }

	protected boolean zoom(boolean hq)
		{
		if (!setup())
			return false;
		FISTraster img = itsImage, port = itsPort;
		int sw = img.getWidth(), sh = img.getHeight(), sf = img.getFormat();
		int pf = port.getFormat(), pw = port.getWidth(), ph = port.getHeight();
		FISTinterpKernel kernel = hq? newKernel() : null;
		// Reduced images widen the kernel to cover the source pixels of each port pixel.
		double stretch = (itsScale < 1.0)? itsScale : 1.0;
		double radius = hq? kernel.getRadius() / stretch : 0.0;

		// Indexed by port x over the full width, so from .. to index it directly.
		int[] row = new int[pw];
		int[] argb = new int[4];
		for (int py = 0; py < ph; py++)
			{
			boolean inRows = (py >= itsOutY && py < itsOutY + itsOutH);
			// When not clearing, rows outside the box are left untouched.
			if (!inRows && !itsClearPort)
				continue;
			int from = 0, to = pw;
			if (!itsClearPort) { from = itsOutX; to = itsOutX + itsOutW; }
			for (int px = from; px < to; px++)
				{
				// Samples at the pixel centre, hence the + 0.5.
				double sx = itsA*(px + 0.5) + itsB*(py + 0.5) + itsC;
				double sy = itsD*(px + 0.5) + itsE*(py + 0.5) + itsF;
				// Inside the box but outside the turned image, as at the corners of a rotated
				// image, counts as outside.
				boolean in = inRows && sx >= 0 && sy >= 0 && sx < sw && sy < sh;
				if (!in)
					{
					// When not clearing, the port pixel is read back so putRow rewrites the same
					// value.
					row[px] = itsClearPort? port.getClearPixVal() : port.getPixel(px, py);
					continue;
					}
				// Pixels are worked on in format 11, with alpha in the top byte and then red,
				// green and blue.
				int src;
				if (!hq)
					src = FISTimagingUtils.convertColor(sf, img.getPixel((int)sx, (int)sy), 11);
				else
					src = sample(img, sf, sx, sy, kernel, stretch, radius, argb);
				// The image alpha is scaled by the zoom alpha and rounded: 255 and 128 give 128.
				int a = ((src >>> 24) * itsAlpha + 127) / 255;
				// A fully opaque pixel over a port without alpha needs no blend.
				if (a >= 255 && !FISTimagingUtils.hasAlpha(pf))
					row[px] = FISTimagingUtils.convertColor(11, src, pf);
				else
					row[px] = FISTimagingUtils.convertColor(11,
							blend(src, a, FISTimagingUtils.convertColor(pf, port.getPixel(px, py), 11)), pf);
				}
			putRow(port, from, py, to - from, row);
			}
		return true;
		}

	/** Lays src over dst with opacity a (0 .. 255); the alphas add up. */
	private static int blend(int src, int a, int dst)
		{
		int na = 255 - a;
		int r = (((src >> 16) & 0xff)*a + ((dst >> 16) & 0xff)*na + 127) / 255;
		int g = (((src >> 8) & 0xff)*a + ((dst >> 8) & 0xff)*na + 127) / 255;
		int b = ((src & 0xff)*a + (dst & 0xff)*na + 127) / 255;
		// The alphas add up: 128 over 255 gives 128 + 127 = 255.
		int al = a + ((dst >>> 24)*na + 127) / 255;
		return (al << 24) | (r << 16) | (g << 8) | b;
		}

	/** Weighs the source pixels around (sx, sy) into one ARGB pixel. */
	private static int sample(FISTraster img, int sf, double sx, double sy,
					FISTinterpKernel kernel, double stretch, double radius, int[] acc)
		{
		int sw = img.getWidth(), sh = img.getHeight();
		// The window reaches radius pixels on each side of the sample point.
		int x0 = (int)Math.floor(sx - radius), x1 = (int)Math.ceil(sx + radius);
		int y0 = (int)Math.floor(sy - radius), y1 = (int)Math.ceil(sy + radius);
		double ta = 0, tr = 0, tg = 0, tb = 0, tw = 0;
		for (int y = y0; y <= y1; y++)
			{
			double wy = kernel.weight((y + 0.5 - sy) * stretch);
			if (wy == 0.0) continue;
			// Out-of-range rows and columns repeat the edge pixels.
			int yy = (y < 0)? 0 : ((y >= sh)? sh - 1 : y);
			for (int x = x0; x <= x1; x++)
				{
				double w = wy * kernel.weight((x + 0.5 - sx) * stretch);
				if (w == 0.0) continue;
				int xx = (x < 0)? 0 : ((x >= sw)? sw - 1 : x);
				int p = FISTimagingUtils.convertColor(sf, img.getPixel(xx, yy), 11);
				ta += w*(p >>> 24); tr += w*((p >> 16) & 0xff);
				tg += w*((p >> 8) & 0xff); tb += w*(p & 0xff);
				tw += w;
				}
			}
		// When every weight is zero, the nearest pixel is used.
		if (tw == 0.0)
			return FISTimagingUtils.convertColor(sf,
					img.getPixel((int)sx, (int)sy), 11);
		// Dividing by tw makes the weights sum to 1. comp keeps each result in 0 .. 255.
		return (comp(ta/tw) << 24) | (comp(tr/tw) << 16) | (comp(tg/tw) << 8) | comp(tb/tw);
		}

	private static int comp(double v)
		{
		int i = (int)(v + 0.5);
		return (i < 0)? 0 : ((i > 255)? 255 : i);
		}

	/**
	 * Puts w pixels of row, from index x on, at (x, y) of the port: into its
	 * buffer when the port offers one, else through its destination or writer.
	 */
	protected void putRow(FISTraster port, int x, int y, int w, int[] row)
		{
		if (w <= 0)
			return;
		FISTrasterDest dest = FISTrasterUtils.getDest(port);
		int pw = port.getWidth(), i;
		if (dest instanceof IntFISTrasterDest)
			{
			IntFISTraster r = ((IntFISTrasterDest)dest).getDestIntRaster();
			int[] buf = (r != null)? r.getIntBuffer() : null;
			// Rows are pw + lineIncr apart: with pw 640 and lineIncr 0, row y starts at offset +
			// 640*y.
			if (buf != null)
				System.arraycopy(row, x, buf,
					r.getIntBufferOffset() + y*(pw + r.getIntBufferLineIncr()) + x, w);
			else
				((IntFISTrasterDest)dest).setPixels(x, y, w, 1, row, x, 0);
			return;
			}
		if (dest instanceof ShortFISTrasterDest)
			{
			ShortFISTraster r = ((ShortFISTrasterDest)dest).getDestShortRaster();
			short[] buf = (r != null)? r.getShortBuffer() : null;
			if (buf != null)
				{
				int o = r.getShortBufferOffset() + y*(pw + r.getShortBufferLineIncr());
				// The cast keeps the low 16 bits of each pixel.
				for (i = x; i < x + w; i++) buf[o + i] = (short)row[i];
				}
			else
				{
				short[] s = new short[w];
				for (i = 0; i < w; i++) s[i] = (short)row[x + i];
				((ShortFISTrasterDest)dest).setPixels(x, y, w, 1, s, 0, 0);
				}
			return;
			}
		if (dest instanceof ByteFISTrasterDest)
			{
			ByteFISTraster r = ((ByteFISTrasterDest)dest).getDestByteRaster();
			byte[] buf = (r != null)? r.getByteBuffer() : null;
			if (buf != null)
				{
				int o = r.getByteBufferOffset() + y*(pw + r.getByteBufferLineIncr());
				// The cast keeps the low 8 bits of each pixel.
				for (i = x; i < x + w; i++) buf[o + i] = (byte)row[i];
				}
			else
				{
				byte[] b = new byte[w];
				for (i = 0; i < w; i++) b[i] = (byte)row[x + i];
				((ByteFISTrasterDest)dest).setPixels(x, y, w, 1, b, 0, 0);
				}
			return;
			}
		// Without any destination, pixels go one at a time through the writer. With no writer,
		// nothing is drawn.
		FISTrasterWriter writer = FISTrasterUtils.getWriter(port);
		if (writer != null)
			for (i = x; i < x + w; i++)
				writer.setPixel(i, y, row[i]);
		}

	protected void localDestroy()
		{
		// Only the references are dropped; image and port are kept alive by the caller.
		itsImage = null;
		itsPort = null;
		itsTransform = null;
		super.localDestroy();
		}
}
