package pririVex.imaging;

/**
 * Shows the pixels of an int raster inside a region; every pixel
 * outside the region reads as the clear pixel value of the raster.
 * A rectangular region is tested as a rectangle, any other region is
 * drawn once into a bit mask of the raster's size.
 */
public class ClippedIntFISTraster extends BaseFISTraster implements IntFISTraster
{
	private IntFISTraster	itsRaster;
	private FISTregion		itsRegion;
	private BitFISTraster	itsMask;

	public ClippedIntFISTraster(IntFISTraster ras, FISTregion region)
		{
		super(ras.getFormat(), ras.getWidth(), ras.getHeight());
		baseSetDPI(ras.getDPI());
		baseSetPixelAspectRatio(ras.getPixelAspectRatio());
		baseSetClearPixVal(ras.getClearPixVal());
		itsRaster = ras;
		itsRegion = region;
		ref(ras);
		ref(region);
		itsMask = makeMask(ras, region);
		ref(itsMask);
		// Reads share the source raster's pixel lock.
		constructSetPixelsLock(ras.getPixelsLock());
		setLive(ras);
		}

	/**
	 * Returns the bit mask of a region that is not a rectangle, or null
	 * for a rectangle.
	 */
	static BitFISTraster makeMask(FISTraster ras, FISTregion region)
		{
		// No mask for a null or rectangular region. inside() then asks the region itself for every
		// pixel.
		if (region == null || region.isRect())
			return null;
		// The mask is the raster's size and drawn at 0, 0, so raster and mask coordinates match.
		// It is drawn once, here, when the clipped raster is built.
		StdBitFISTraster mask = new StdBitFISTraster(ras.getWidth(), ras.getHeight());
		region.getRegion(mask, 0, 0, mask.getOnePixVal());
		return mask;
		}

	/** Returns true when (x, y) lies in the region. */
	static boolean inside(FISTregion region, BitFISTraster mask, int x, int y)
		{
		// A null or empty region clips everything, so every pixel reads as the clear value.
		if (region == null || region.isEmpty())
			return false;
		// With a mask, its bit alone decides. The rectangle test is used only when there is no
		// mask.
		if (mask != null)
			return mask.getBit(x, y);
		return region.rectContainsPoint(x, y);
		}

	public int getPixel(int x, int y)
		{
		// Outside the raster -1 is returned, not the clear value.
		if (x < 0 || y < 0 || x >= itsWidth || y >= itsHeight)
			return -1;
		return inside(itsRegion, itsMask, x, y)? itsRaster.getPixel(x, y) : getClearPixVal();
		}

	public int getDestTypes(){ return 8; }

	public int getPixels(int x, int y, int w, int h,
						FISTrasterDest dest, int dx, int dy)
		{
		if (dest instanceof IntFISTrasterDest)
			return getPixels(x, y, w, h, (IntFISTrasterDest)dest, dx, dy);
		return 0;
		}

	/** Hands the pixels a row at a time, the ones outside the region cleared. */
	public int getPixels(int x, int y, int w, int h,
						IntFISTrasterDest dest, int dx, int dy)
		{
		// Clipping to the raster moves the destination with the source: x -3, w 10, dx 0 become x
		// 0, w 7, dx 3.
		if (x < 0) { w += x; dx -= x; x = 0; }
		if (y < 0) { h += y; dy -= y; y = 0; }
		if ((x+w) > itsWidth) w = itsWidth - x;
		if ((y+h) > itsHeight) h = itsHeight - y;
		// Returns 2 when there is nothing to hand over, just as after a full transfer.
		if (w <= 0 || h <= 0 || dest == null)
			return 2;
		// One row buffer serves every row. Each row goes out as a strip one pixel high.
		int[] row = newIntArray(w);
		if (row == null)
			return 2;
		for (int j = 0; j < h; j++)
			{
			for (int i = 0; i < w; i++)
				row[i] = getPixel(x + i, y + j);
			dest.setPixels(dx, dy + j, w, 1, row, 0, 0);
			}
		return 2;
		}

	/** The pixels are not kept in one buffer of their own. */
	public int[] getIntBuffer(){ return null; }
	public int getIntBufferOffset(){ return -1; }
	public int getIntBufferLineIncr(){ return -1; }

	protected void localDestroy()
		{
		itsRaster = null;
		itsRegion = null;
		itsMask = null;
		super.localDestroy();
		}
}
