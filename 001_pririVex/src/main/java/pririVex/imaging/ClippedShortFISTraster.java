package pririVex.imaging;

/**
 * Shows the pixels of a short raster inside a region; every pixel
 * outside the region reads as the clear pixel value of the raster.
 * A rectangular region is tested as a rectangle, any other region is
 * drawn once into a bit mask of the raster's size.
 */
public class ClippedShortFISTraster extends BaseFISTraster implements ShortFISTraster
{
	private ShortFISTraster	itsRaster;
	private FISTregion		itsRegion;
	private BitFISTraster	itsMask;

	public ClippedShortFISTraster(ShortFISTraster ras, FISTregion region)
		{
		super(ras.getFormat(), ras.getWidth(), ras.getHeight());
		baseSetDPI(ras.getDPI());
		baseSetPixelAspectRatio(ras.getPixelAspectRatio());
		baseSetClearPixVal(ras.getClearPixVal());
		itsRaster = ras;
		itsRegion = region;
		ref(ras);
		ref(region);
		// The mask comes from the helper in ClippedIntFISTraster. It is null for a rectangle or a
		// null region; otherwise it is drawn once here at the raster's size.
		itsMask = ClippedIntFISTraster.makeMask(ras, region);
		ref(itsMask);
		constructSetPixelsLock(ras.getPixelsLock());
		setLive(ras);
		}

	public int getPixel(int x, int y)
		{
		if (x < 0 || y < 0 || x >= itsWidth || y >= itsHeight)
			return -1;
		// Returns -1 outside the raster. Inside it, positions outside the region read as the clear
		// value.
		return ClippedIntFISTraster.inside(itsRegion, itsMask, x, y)? itsRaster.getPixel(x, y) : getClearPixVal();
		}

	public int getDestTypes(){ return 4; }

	public int getPixels(int x, int y, int w, int h,
						FISTrasterDest dest, int dx, int dy)
		{
		if (dest instanceof ShortFISTrasterDest)
			return getPixels(x, y, w, h, (ShortFISTrasterDest)dest, dx, dy);
		return 0;
		}

	/** Hands the pixels a row at a time, the ones outside the region cleared. */
	public int getPixels(int x, int y, int w, int h,
						ShortFISTrasterDest dest, int dx, int dy)
		{
		// Example: x -3, w 10, dx 0 become x 0, w 7, dx 3, so the destination stays aligned with
		// the source.
		if (x < 0) { w += x; dx -= x; x = 0; }
		if (y < 0) { h += y; dy -= y; y = 0; }
		if ((x+w) > itsWidth) w = itsWidth - x;
		if ((y+h) > itsHeight) h = itsHeight - y;
		if (w <= 0 || h <= 0 || dest == null)
			return 2;
		// One buffer serves all rows, each sent as a strip one pixel high.
		short[] row = newShortArray(w);
		if (row == null)
			return 2;
		for (int j = 0; j < h; j++)
			{
			for (int i = 0; i < w; i++)
				row[i] = (short)getPixel(x + i, y + j);
			dest.setPixels(dx, dy + j, w, 1, row, 0, 0);
			}
		return 2;
		}

	/** The pixels are not kept in one buffer of their own. */
	public short[] getShortBuffer(){ return null; }
	public int getShortBufferOffset(){ return -1; }
	public int getShortBufferLineIncr(){ return -1; }

	protected void localDestroy()
		{
		itsRaster = null;
		itsRegion = null;
		itsMask = null;
		super.localDestroy();
		}
}
