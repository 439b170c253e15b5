package pririVex.imaging;

import pririVex.FISTresources;

/**
 * Base of the raster classes: format, size, resolution, pixel aspect
 * ratio and clear pixel value, and the lock that guards the pixels.
 */
public abstract class BaseFISTraster extends BaseFISTimaging implements FISTraster
{
	protected int		itsFormat;
	protected int		itsWidth;
	protected int		itsHeight;
	private double		itsDPI = 0.0;
	private double		itsPixelAspectRatio = 1.0;
	private int			itsClearPixVal = 0;
	private Object		itsPixelsLock;
	// The raster whose pixels this raster shares, while it lives.
	private FISTraster	itsLive = null;

	protected BaseFISTraster(int format, int width, int height)
		{
		itsFormat = format;
		itsWidth = width;
		itsHeight = height;
		}

	protected void baseSetDPI(double dpi)
		{ itsDPI = dpi; }

	protected void baseSetPixelAspectRatio(double ratio)
		{ itsPixelAspectRatio = ratio; }

	protected void baseSetClearPixVal(int pixVal)
		{ itsClearPixVal = pixVal; }

	/**
	 * The lock is the buffer that holds the pixels, so rasters sharing one
	 * buffer share one lock. Without a buffer the raster locks on itself.
	 */
	protected void constructSetPixelsLock(Object buffer)
		{ itsPixelsLock = (buffer != null)? buffer : this; }

	/**
	 * Marks this raster as a view of the pixels of src: it then reports the
	 * memory failure of src as its own.
	 */
	protected void setLive(FISTraster src)
		{ itsLive = src; }

	public BaseFISTraster setDPI(double dpi)
		{ baseSetDPI(dpi); return this; }

	public BaseFISTraster setPixelAspectRatio(double ratio)
		{ baseSetPixelAspectRatio(ratio); return this; }

	public int getFormat(){ return itsFormat; }
	public int getWidth(){ return itsWidth; }
	public int getHeight(){ return itsHeight; }
	public double getDPI(){ return itsDPI; }
	public double getPixelAspectRatio(){ return itsPixelAspectRatio; }
	public int getClearPixVal(){ return itsClearPixVal; }

	/** The resources are not needed to read memory pixels. */
	public int getPixels(int x, int y, int w, int h,
						FISTrasterDest dst, int dx, int dy, FISTresources rc)
		{ return getPixels(x, y, w, h, dst, dx, dy); }

	/**
	 * Reads the pixel through <code>getPixels</code>, for rasters that hand
	 * their pixels as ints, shorts or bytes. Returns -1 off the raster.
	 */
	public int getPixel(int x, int y)
		{
		// -1 is also what an int pixel of all ones reads as.
		if (x < 0 || y < 0 || x >= itsWidth || y >= itsHeight)
			return -1;
		OnePixDest one = new OnePixDest();
		// If getPixels hands the pixels over in no form that OnePixDest takes, the value stays -1.
		getPixels(x, y, 1, 1, one, 0, 0);
		return one.itsPix;
		}

	/** Takes the one pixel that getPixel asks for. */
	private static class OnePixDest
		implements IntFISTrasterDest, ShortFISTrasterDest, ByteFISTrasterDest
		{
		int itsPix = -1;

		/**
		 * Only the first pixel delivered is kept; the block is asked for at 1 by 1.
		 */
		public void setPixels(int dx, int dy, int w, int h, int[] pix, int off, int lineIncr)
			{ itsPix = pix[off]; }
		public void setPixels(int dx, int dy, int w, int h, short[] pix, int off, int lineIncr)
			{ itsPix = pix[off] & 0xffff; }
		public void setPixels(int dx, int dy, int w, int h, byte[] pix, int off, int lineIncr)
			{ itsPix = pix[off] & 0xff; }
		public IntFISTraster getDestIntRaster(){ return null; }
		public ShortFISTraster getDestShortRaster(){ return null; }
		public ByteFISTraster getDestByteRaster(){ return null; }
		}

	public Object getPixelsLock()
		{ return (itsPixelsLock != null)? itsPixelsLock : this; }

	public boolean getMemoryFailed()
		{
		// Read once, so a concurrent setLive or destroy cannot null the field between the check
		// and the call.
		FISTraster live = itsLive;
		return getMemFailed() || (live != null && live.getMemoryFailed());
		}

	protected void localDestroy()
		{
		// The lock and live source are dropped before the base destroy runs.
		itsLive = null;
		itsPixelsLock = null;
		super.localDestroy();
		}
	}
