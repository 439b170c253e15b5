package pririVex.imaging;

import pririVex.FISTresources;

/**
 * Base of the raster classes: format, size, resolution, pixel aspect
 * ratio and clear pixel value, and the lock that guards the pixels.
 */
public class BaseFISTraster extends BaseFISTimaging implements FISTraster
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

	/** Subclasses return the pixel; the base has none. */
	public int getPixel(int x, int y){ return -1; }

	public int getDestTypes(){ return 0; }

	public int getPixels(int x, int y, int w, int h,
						FISTrasterDest dst, int dx, int dy)
		{ return 0; }

	/** The resources are not needed to read memory pixels. */
	public int getPixels(int x, int y, int w, int h,
						FISTrasterDest dst, int dx, int dy, FISTresources rc)
		{ return getPixels(x, y, w, h, dst, dx, dy); }

	public Object getPixelsLock()
		{ return (itsPixelsLock != null)? itsPixelsLock : this; }

	public boolean getMemoryFailed()
		{
		FISTraster live = itsLive;
		return getMemFailed() || (live != null && live.getMemoryFailed());
		}

	protected void localDestroy()
		{
		itsLive = null;
		itsPixelsLock = null;
		super.localDestroy();
		}
	}
