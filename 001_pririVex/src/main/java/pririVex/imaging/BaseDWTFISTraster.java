package pririVex.imaging;

import pririVex.FISTarray;
import pririVex.FISTresources;

/**
 * Base of the rasters that keep a wavelet (JPEG 2000) image: one plane of
 * coefficients per channel, each channel standing for one component of
 * the format. The bands are put into the plane where they lie (the lowest
 * band at the top left, each level's detail bands beside and below it);
 * the pixels are made when read, by undoing the reversible 5/3 transform
 * of as many levels as the bands had, then scaling each sample from
 * 0 .. mask to 0 .. 255 into its component.
 */
public abstract class BaseDWTFISTraster extends BaseFISTraster
{
	private float[][]	itsPlanes = null;
	private int[]		itsPlaneW, itsPlaneH;
	private int[]		itsComponent;
	private int[]		itsMask;
	private int			itsLevels = 0;
	private boolean		itsInverted = false;
	private FISTresources	itsResources = null;

	protected BaseDWTFISTraster(int format, int width, int height)
		{
		super(format, width, height);
		}

	/** Makes room for chnls channels of a tile of cmps components. */
	public synchronized void setTileDims(int cmps, int chnls)
		{
		// Discards every plane. Each channel then gives component c with samples up to 255 until
		// set otherwise.
		itsPlanes = new float[chnls][];
		itsPlaneW = new int[chnls];
		itsPlaneH = new int[chnls];
		itsComponent = new int[chnls];
		itsMask = new int[chnls];
		for (int c = 0; c < chnls; c++)
			{
			itsComponent[c] = c;
			itsMask[c] = 255;
			}
		itsLevels = 0;
		itsInverted = false;
		}

	/** Makes channel c with xsize by ysize coefficients. */
	public synchronized void createChannel(int c, int xsize, int ysize)
		{
		// An out-of-range channel, a bad size, or a call before setTileDims is ignored.
		if (itsPlanes == null || c < 0 || c >= itsPlanes.length || xsize <= 0 || ysize <= 0)
			return;
		itsPlanes[c] = newFloatArray(xsize * ysize);
		itsPlaneW[c] = xsize;
		itsPlaneH[c] = ysize;
		}

	/** Channel c gives component cmp; the image is one tile. */
	public synchronized void setTileChannelTransformation(int c, int cmp, int tile)
		{
		if (itsComponent != null && c >= 0 && c < itsComponent.length)
			itsComponent[c] = cmp;
		}

	/**
	 * Puts w by h coefficients of src, each times normalize, at (xstart,
	 * ystart) of channel c; rows of src lie w + dim apart. level is the
	 * number of levels the band belongs under, mask the largest sample.
	 */
	public synchronized void setBand(int c, int tile, int xstart, int ystart, int w, int h,
						FISTarray src, float normalize, int level, int mask, int dim)
		{
		if (itsPlanes == null || c < 0 || c >= itsPlanes.length || itsPlanes[c] == null || src == null)
			return;
		float[] plane = itsPlanes[c];
		int pw = itsPlaneW[c], ph = itsPlaneH[c];
		// i moves w per row and then dim more, so rows of src lie w + dim apart. Coefficients past
		// the plane's edge are dropped.
		for (int y = 0, i = 0; y < h; y++, i += dim)
			for (int x = 0; x < w; x++, i++)
				if (xstart + x < pw && ystart + y < ph)
					plane[(ystart + y) * pw + xstart + x] = src.get(i) * normalize;
		// The level count is the largest over all bands and channels, and every channel is
		// inverted that many times.
		if (level > itsLevels) itsLevels = level;
		if (mask > 0) itsMask[c] = mask;
		// The next read inverts the planes again.
		itsInverted = false;
		}

	protected FISTresources getResources()
		{
		if (itsResources == null)
			{
			itsResources = new FISTresources();
			ref(itsResources);
			}
		return itsResources;
		}

	/** Undoes the 5/3 lifting of one dimension: n values a step apart from off. */
	private static void inverse53(float[] p, int off, int step, int n, float[] t)
		{
		// Zero or one value is its own transform.
		if (n < 2) return;
		// The low-pass count rounds up. For n = 5 there are 3 low and 2 high values, and t gathers
		// p at offsets 0, 3, 1, 4, 2 (times step).
		int nl = (n + 1) / 2, i;
		// Low-pass values first, then the high-pass ones, interleaved back.
		for (i = 0; i < n; i++)
			t[i] = p[off + step * ((i % 2 == 0)? i / 2 : nl + i / 2)];
		// Even samples are restored first because the odd step below needs them. At the edges, a
		// missing high-pass neighbour is mirrored from the other side.
		for (i = 0; i < n; i += 2)
			{
			float l = (i > 0)? t[i - 1] : t[i + 1];
			float r = (i + 1 < n)? t[i + 1] : t[i - 1];
			t[i] -= (float)Math.floor((l + r + 2) / 4);
			}
		// Each odd sample adds the floor of the mean of its restored even neighbours, with the
		// right one mirrored at the end.
		for (i = 1; i < n; i += 2)
			{
			float r = (i + 1 < n)? t[i + 1] : t[i - 1];
			t[i] += (float)Math.floor((t[i - 1] + r) / 2);
			}
		for (i = 0; i < n; i++)
			p[off + step * i] = t[i];
		}

	/** Undoes the transform of every channel once, for the levels of its bands. */
	private void invert()
		{
		// The transform is undone in place, so it must run only once per set of bands.
		if (itsInverted)
			return;
		itsInverted = true;
		for (int c = 0; c < itsPlanes.length; c++)
			{
			float[] p = itsPlanes[c];
			if (p == null) continue;
			int pw = itsPlaneW[c], ph = itsPlaneH[c];
			// Long enough for the longest row or column.
			float[] t = new float[Math.max(pw, ph)];
			// Coarsest level first. A level's region is the plane size divided by 2^(lev-1),
			// rounded up: a 100-wide plane with 3 levels is restored 25, then 50, then 100 wide.
			for (int lev = itsLevels; lev > 0; lev--)
				{
				int w = (pw + (1 << (lev - 1)) - 1) >> (lev - 1);
				int h = (ph + (1 << (lev - 1)) - 1) >> (lev - 1);
				// Rows, then columns, at each level.
				for (int y = 0; y < h; y++) inverse53(p, y * pw, 1, w, t);
				for (int x = 0; x < w; x++) inverse53(p, x, pw, h, t);
				}
			}
		}

	/** Returns the 8-bit sample of channel c at pixel (x, y) of the image. */
	private int sample(int c, int x, int y)
		{
		float[] p = itsPlanes[c];
		if (p == null) return 0;
		int pw = itsPlaneW[c], ph = itsPlaneH[c];
		// A channel smaller than the image is spread over it.
		int px = (int)((long)x * pw / itsWidth), py = (int)((long)y * ph / itsHeight);
		int v = Math.round(p[py * pw + px]);
		int m = itsMask[c];
		// Clamped to 0..mask, then scaled to 0..255 with rounding: mask 4095 and v 2048 give 128.
		if (v < 0) v = 0;
		if (v > m) v = m;
		return (m == 255)? v : (v * 255 + m / 2) / m;
		}

	/** Returns the pixel at (x, y), its channels placed at the shifts of the format. */
	private int pixel(int x, int y)
		{
		// Channels whose component has no shift in the format are left out. Channels of the same
		// component are ORed together.
		int[] shifts = FISTimagingUtils.getComponentShifts(itsFormat);
		int pix = 0;
		for (int c = 0; c < itsPlanes.length; c++)
			{
			int cmp = itsComponent[c];
			if (cmp >= 0 && cmp < shifts.length)
				pix |= sample(c, x, y) << shifts[cmp];
			}
		return pix;
		}

	public synchronized int getPixel(int x, int y)
		{
		// Outside the image, or before setTileDims, this returns -1.
		if (x < 0 || y < 0 || x >= itsWidth || y >= itsHeight || itsPlanes == null)
			return -1;
		invert();
		return pixel(x, y);
		}

	/**
	 * Hands the pixels of (x, y, w, h), every step-th of them in each
	 * direction, a row at a time to a byte or int destination at (dx, dy).
	 */
	protected synchronized int sharedGetPixels(int x, int y, int w, int h, int step,
						FISTrasterDest dest, int dx, int dy, FISTresources rc)
		{
		// Clipping a negative start moves the destination past the skipped samples. With x = -4
		// and step 2, 4 pixels are dropped and dx moves 2 on.
		if (x < 0) { w += x; dx -= x / step; x = 0; }
		if (y < 0) { h += y; dy -= y / step; y = 0; }
		if ((x+w) > itsWidth) w = itsWidth - x;
		if ((y+h) > itsHeight) h = itsHeight - y;
		if (step < 1) step = 1;
		// Samples taken per row, rounded up: w = 5 with step 2 gives 3 (0, 2, 4).
		int ow = (w + step - 1) / step, oh = (h + step - 1) / step;
		// Returns 2 on every path, whether or not anything was copied.
		if (ow <= 0 || oh <= 0 || dest == null || itsPlanes == null || rc == null)
			return 2;
		invert();
		int[] row = rc.getIntBuffer("dwtRow", ow);
		// A byte destination gets the low byte of each pixel and an int destination the whole
		// pixel. Any other kind gets nothing.
		byte[] brow = (dest instanceof ByteFISTrasterDest)? rc.getByteBuffer("dwtRow", ow) : null;
		if (row == null)
			return 2;
		for (int j = 0; j < oh; j++)
			{
			for (int i = 0; i < ow; i++)
				row[i] = pixel(x + i * step, y + j * step);
			if (brow != null)
				{
				for (int i = 0; i < ow; i++) brow[i] = (byte)row[i];
				((ByteFISTrasterDest)dest).setPixels(dx, dy + j, ow, 1, brow, 0, 0);
				}
			else if (dest instanceof IntFISTrasterDest)
				((IntFISTrasterDest)dest).setPixels(dx, dy + j, ow, 1, row, 0, 0);
			}
		return 2;
		}

	protected void localDestroy()
		{
		// After this, getPixel returns -1 and sharedGetPixels copies nothing.
		itsPlanes = null;
		itsResources = null;
		super.localDestroy();
		}
}
