package pririVex.imaging;

/**
 * Base of the rasters whose pixels are made when they are read: either
 * the pixels of another raster, or a graphic drawn on demand into a work
 * raster (made by the subclass with <code>makeWorkRas</code>) that covers
 * a band of the whole width, as many rows as memLimit megabytes of 4-byte
 * pixels allow and at least the rows asked for. The band is kept until a
 * request falls outside it. The dynamic rotation (a quarter turn
 * clockwise, 0, 90, 180 or 270) turns the graphic as it is drawn.
 */
public abstract class BaseDynamicFISTraster extends BaseFISTraster implements DynamicFISTraster
{
	private FISTraster	itsSource = null;
	private FISTgraphic	itsGraphic = null;
	private int			itsMemLimit;
	private int			itsRot = 0;
	// The band drawn last and where it lies.
	private FISTraster	itsWork = null;
	private int			itsWorkY, itsWorkH;
	// The view handed out last.
	private FISTraster	itsSub = null;

	protected BaseDynamicFISTraster(FISTraster ras)
		{
		super(ras.getFormat(), ras.getWidth(), ras.getHeight());
		baseSetDPI(ras.getDPI());
		baseSetPixelAspectRatio(ras.getPixelAspectRatio());
		baseSetClearPixVal(ras.getClearPixVal());
		itsSource = ras;
		// The source is referenced so it lives as long as this raster reads through it.
		ref(ras);
		}

	protected BaseDynamicFISTraster(int memLimit, FISTgraphic gfxs)
		{
		// Graphics are drawn in RGB into int rasters and in gray into the others.
		super(100, gfxs.getWidth(), gfxs.getHeight());
		// The runtime class is already the subclass here, so an int raster switches to format 1
		// before the clear value below is worked out from it.
		if (this instanceof IntFISTraster)
			itsFormat = 1;
		baseSetDPI(gfxs.getDPI());
		baseSetClearPixVal(FISTimagingUtils.convertColor(1, 0xffffff, itsFormat));
		itsGraphic = gfxs;
		itsMemLimit = memLimit;
		ref(gfxs);
		}

	/** Makes the raster a band of the graphic is drawn into. */
	protected abstract FISTraster makeWorkRas(int width, int height, double dpi, double par);

	public int getDynamicRot()
		{ return itsRot; }

	public synchronized void setDynamicRot(int rot)
		{
		// Brings any angle into 0 .. 359: -90 gives 270, 450 gives 90.
		rot = ((rot % 360) + 360) % 360;
		// Snaps down to a quarter turn: 100 gives 90, 359 gives 270.
		rot -= rot % 90;
		if (rot == itsRot)
			return;
		// An odd number of quarter turns swaps width and height, for example 0 to 90 or 270 to 0.
		if (((rot - itsRot) % 180) != 0)
			{
			int t = itsWidth; itsWidth = itsHeight; itsHeight = t;
			}
		itsRot = rot;
		// A band drawn at the old rotation no longer fits.
		dropWork();
		}

	private void dropWork()
		{
		// The view is let go before the band it looks into.
		if (itsSub != null) { deref(itsSub); itsSub = null; }
		if (itsWork != null) { deref(itsWork); itsWork = null; }
		}

	/**
	 * Returns a raster whose (0, 0) is pixel (x, y) of this raster, with at
	 * least w by h pixels, or null. It stays valid until the next call.
	 */
	protected synchronized FISTraster getSubRas(int x, int y, int w, int h)
		{
		// The last view is let go on every call, so a returned raster is valid only until the next
		// call.
		if (itsSub != null) { deref(itsSub); itsSub = null; }
		FISTraster base;
		int by;
		if (itsSource != null)
			{ base = itsSource; by = 0; }
		else
			{
			// Only rows are checked, because a band always spans the full width.
			if (itsWork == null || y < itsWorkY || y + h > itsWorkY + itsWorkH)
				drawBand(y, h);
			base = itsWork;
			by = itsWorkY;
			}
		if (base == null)
			return null;
		// Turns raster rows into band rows: with the band at 200, row 250 is band row 50.
		itsSub = FISTrasterUtils.newSubRaster(base, x, y - by, w, h);
		if (itsSub != null)
			ref(itsSub);
		return itsSub;
		}

	/** Draws the band of the graphic that holds rows y .. y+h-1. */
	private void drawBand(int y, int h)
		{
		dropWork();
		// In long so a large memLimit cannot overflow. 16 MB at width 2048 gives
		// 16*1048576/(4*2048) = 2048 rows.
		int rows = (int)Math.min((long)itsMemLimit * 0x100000L / (4L * Math.max(1, itsWidth)),
								(long)itsHeight);
		if (rows < h) rows = h;
		// Clipped at the bottom: height 3000, y 2500 and 2048 rows give 500.
		if (y + rows > itsHeight) rows = itsHeight - y;
		// Past the bottom no band is made and getSubRas returns null.
		if (rows <= 0)
			return;
		FISTraster work = makeWorkRas(itsWidth, rows, getDPI(), getPixelAspectRatio());
		if (work == null)
			return;
		ref(work);
		FISTrasterWriter writer = FISTrasterUtils.getWriter(work);
		if (writer != null)
			writer.setPixels(0, 0, itsWidth, rows, getClearPixVal());

		// Graphic point (gx, gy) goes to band pixel (rx, ry), turned by the dynamic rotation.
		FISTgraphic g = itsGraphic;
		double gx = g.getX(), gy = g.getY(), gw = g.getWidth(), gh = g.getHeight();
		double a, b, c, d, tx, ty;
		switch (itsRot)
			{
			case 90:  a = 0;  b = 1;  c = -1; d = 0;  tx = gh + gy; ty = -gx;      break;
			case 180: a = -1; b = 0;  c = 0;  d = -1; tx = gw + gx; ty = gh + gy;  break;
			case 270: a = 0;  b = -1; c = 1;  d = 0;  tx = -gy;     ty = gw + gx;  break;
			default:  a = 1;  b = 0;  c = 0;  d = 1;  tx = -gx;     ty = -gy;
			}
		StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer();
		r.setRaster(work);
		// ty - y moves row y of the turned graphic to row 0 of the band.
		r.globalTransform(new double[] {a, b, 0, c, d, 0, tx, ty - y, 1});
		r.rasterize(g, 1.0, true);
		r.destroy();
		itsWork = work;
		itsWorkY = y;
		itsWorkH = rows;
		}

	protected void localDestroy()
		{
		// The references taken are let go by the destroy that calls this.
		itsSource = null;
		itsGraphic = null;
		itsWork = null;
		itsSub = null;
		super.localDestroy();
		}
}
