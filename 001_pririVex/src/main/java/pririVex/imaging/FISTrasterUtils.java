package pririVex.imaging;

/**
 * Makes and handles rasters. The static methods go to one instance of
 * the implementation in use ({@link StdFISTrasterUtils}); its subclasses
 * override the protected <code>new...</code> methods for the raster types
 * they know and hand the others on to their superclass. At the end of that
 * chain this class knows none and answers null or false.
 */
public abstract class FISTrasterUtils
{
	/**
	 * Both are made on first use and only read or set inside the synchronized static getters.
	 */
	private static FISTrasterUtils	theUtils = null;
	private static FISTrasterLib	theLib = null;

	/**
	 * Protected: instances come from subclasses. The static methods use only the one made by
	 * getUtils.
	 */
	protected FISTrasterUtils()
		{
		}

	/**
	 * Synchronized, so two threads cannot each make their own StdFISTrasterUtils.
	 */
	private static synchronized FISTrasterUtils getUtils()
		{
		if (theUtils == null)
			theUtils = new StdFISTrasterUtils();
		return theUtils;
		}

	/** Returns the raster library of the implementation in use. */
	public static synchronized FISTrasterLib getRasterLib()
		{
		// Made once by the implementation; every later call returns the same library.
		if (theLib == null)
			theLib = getUtils().newLib();
		return theLib;
		}

	//
	//	Destinations of the raster types
	//

	protected static BitFISTrasterDest getBitDest(FISTraster ras)
		{ return (ras instanceof BitFISTrasterDest)? (BitFISTrasterDest)ras : null; }

	protected static ByteFISTrasterDest getByteDest(FISTraster ras)
		{ return (ras instanceof ByteFISTrasterDest)? (ByteFISTrasterDest)ras : null; }

	protected static ShortFISTrasterDest getShortDest(FISTraster ras)
		{ return (ras instanceof ShortFISTrasterDest)? (ShortFISTrasterDest)ras : null; }

	protected static IntFISTrasterDest getIntDest(FISTraster ras)
		{ return (ras instanceof IntFISTrasterDest)? (IntFISTrasterDest)ras : null; }

	protected static IndexedFISTrasterDest getIndexedDest(FISTraster ras)
		{ return (ras instanceof IndexedFISTrasterDest)? (IndexedFISTrasterDest)ras : null; }

	/**
	 * Returns the destination that writes into the raster, or null when the
	 * raster cannot be written.
	 */
	public static FISTrasterDest getDest(FISTraster ras)
		{ return (ras instanceof FISTrasterDest)? (FISTrasterDest)ras : null; }

	/** Returns a writer of the raster's pixels, or null. */
	public static FISTrasterWriter getWriter(FISTraster ras)
		{
		// Extended rasters give their own writer. Any other raster asks the implementation, which
		// answers null for a type it does not know.
		if (ras instanceof BaseExtFISTraster)
			return ((BaseExtFISTraster)ras).getWriter();
		return (ras == null)? null : getUtils().newWriter(ras);
		}

	//
	//	New rasters
	//

	/** Returns a raster of the given format and size like ras: of the same kind, DPI and aspect. */
	public static FISTraster newCompatibleRaster(FISTraster like, int format, int width, int height)
		{
		// Takes DPI and pixel aspect from like, so like must not be null.
		return newCompatibleRaster(like, format, width, height,
					like.getDPI(), like.getPixelAspectRatio());
		}

	/** The same, at the given resolution and pixel aspect ratio. */
	public static FISTraster newCompatibleRaster(FISTraster like, int format, int width, int height,
					double dpi, double aspect)
		{ return getUtils().newCompatRas(like, format, width, height, dpi, aspect); }

	/** Returns a raster that shows the rectangle (x, y, width, height) of ras. */
	public static FISTraster newSubRaster(FISTraster ras, int x, int y, int width, int height)
		{ return getUtils().newSubRas(ras, x, y, width, height); }

	/** Returns a raster that shows the pixels of ras through filter. */
	public static FISTraster newFilteredRaster(FISTraster ras, FISTrasterFilter filter)
		{ return getUtils().newFilteredRas(ras, filter); }

	//
	//	Operations
	//

	/**
	 * Returns a destination that takes pixels of one of the raster types
	 * rasType, in format srcFormat, and puts them into dest in format
	 * destFormat. selFormat[0] receives the format the pixels go out in.
	 */
	public static FISTrasterOpDest newRasterConverter(int rasType, int srcFormat,
					FISTrasterDest dest, int destFormat, int[] selFormat)
		{ return getUtils().newRasConv(rasType, srcFormat, dest, destFormat, selFormat); }

	/** As newRasterConverter, the pixels rotated by rotation degrees clockwise on their way. */
	public static BaseFISTrasterRotater newRasterRotater(int rasType, int srcFormat,
					FISTrasterDest dest, int destFormat, int[] selFormat, int rotation)
		{ return getUtils().newRasRotat(rasType, srcFormat, dest, destFormat, selFormat, rotation); }

	/**
	 * Returns a new zoom of the implementation in use, or null when it makes none.
	 */
	public static BaseFISTrasterZoom newRasterZoom()
		{ return getUtils().newRasZoom(); }

	/** Returns a font renderer that renders at the given DPI. */
	public static FISTfontRenderer newFontRenderer(double dpi)
		{ return new StdScaledFISTfontRenderer(new MasterScaledFISTfontRenderer(dpi)); }

	/**
	 * Unpacks count bytes from image, four to an int, the first in the high byte.
	 * Returns null when image holds fewer.
	 */
	protected byte[] decodePixels(int[] image, int count)
		{
		// Each int carries four bytes, so 3 ints cover at most 12. A null image or too few ints
		// gives null.
		if (image == null || image.length*4 < count)
			return null;
		byte[] bytes = new byte[count];
		// Byte i comes from int i/4: i%4 = 0 takes bits 24..31 and 3 takes bits 0..7. For example,
		// 0x11223344 gives 0x11, 0x22, 0x33, 0x44.
		for (int i = 0; i < count; i++)
			bytes[i] = (byte)(image[i >> 2] >>> (24 - 8*(i & 3)));
		return bytes;
		}

	//
	//	What the implementations override
	//

	protected abstract FISTrasterLib newLib();
	/**
	 * End of the chain: each default answers null or false, so a subclass overrides only the kinds
	 * it knows and passes the others to super.
	 */
	protected FISTrasterWriter newWriter(FISTraster ras){ return null; }
	protected FISTraster newRas(int format, int w, int h){ return null; }
	protected FISTraster newRas(int format, int w, int h, int pix){ return null; }
	protected FISTraster newRas(int format, int w, int h, double dpi, double ratio){ return null; }
	protected FISTraster newRas(int format, int w, int h, double dpi, double ratio, int pix){ return null; }
	protected FISTraster newCompatRas(FISTraster ras, int format, int w, int h, double dpi, double ratio){ return null; }
	protected FISTraster newSubRas(FISTraster ras, int x, int y, int w, int h){ return null; }
	protected FISTraster newFilteredRas(FISTraster ras, FISTrasterFilter filter){ return null; }
	protected FISTraster newClippedRas(FISTraster ras, FISTregion clip){ return null; }
	protected boolean scrollRas(FISTraster ras, int dx, int dy, FISTrasterLib lib){ return false; }
	protected boolean shearRasH(FISTraster ras, int offStart, int offEnd, int altOffStart, FISTrasterLib lib){ return false; }
	protected boolean shearRasV(FISTraster ras, int offStart, int offEnd, int altOffStart, FISTrasterLib lib){ return false; }
	/**
	 * In this and the factories below, sel[0] receives the format the pixels go out in, as
	 * newRasterConverter states.
	 */
	protected FISTrasterOpDest newRasConv(int rasType, int srcFormat, FISTrasterDest dst, int dstFormat, int[] sel){ return null; }
	protected BaseFISTrasterReducer newRasReduc(int rasType, int srcFormat, FISTrasterDest dst, int dstFormat, int[] sel, int zoomFactor){ return null; }
	protected BaseFISTrasterRotater newRasRotat(int rasType, int srcFormat, FISTrasterDest dst, int dstFormat, int[] sel, int rotation){ return null; }
	protected BaseFISTrasterFlipper newRasFlip(int rasType, int srcFormat, FISTrasterDest dst, int dstFormat, int[] sel, boolean flipH, boolean flipV){ return null; }
	protected BaseFISTrasterZoom newRasZoom(){ return null; }
	protected FISTraster newIcn(int format, int w, int h, int[] image, int[] colorMap){ return null; }
}
