package pririVex.imaging;

/**
 * Base of the memory rasters that are also drawn into: besides the
 * {@link BaseFISTraster} state it keeps the writer of the raster and the
 * way pixels are put in, a pattern mask, a pixel function or pixel image
 * to fill with, and the composite mode and opacity.
 */
public abstract class BaseExtFISTraster extends BaseFISTraster implements FISTcompositeDest
{
	private FISTrasterWriter	itsWriter = null;
	private int[]				itsPatternMask = null;
	private FISTpixelFunc		itsPixFunc = null;
	private FISTraster			itsPixImage = null;
	private int					itsPixImageDx, itsPixImageDy;
	private int					itsCompositeMode = COMPOSITEMODE_NORMAL;
	private double				itsCompositeOpacity = 1.0;

	protected BaseExtFISTraster(int format, int width, int height)
		{
		super(format, width, height);
		}

	/** Makes the writer that suits the pixels. */
	protected abstract FISTrasterWriter newWriter();

	/** Returns the writer of this raster, made on first use. */
	public synchronized FISTrasterWriter getWriter()
		{
		if (itsWriter == null)
			{
			// A null writer is not stored, so the next call tries again.
			itsWriter = newWriter();
			// Referenced so the writer lives as long as this raster.
			if (itsWriter != null)
				ref(itsWriter);
			}
		return itsWriter;
		}

	/**
	 * Sets the mask of the pattern that pixels are put in through: one
	 * int per row of 32 bits, a clear bit keeps the old pixel. Null for none.
	 */
	public void setPatternMask(int[] mask)
		{ itsPatternMask = mask; }

	public int[] getPatternMask()
		{ return itsPatternMask; }

	public boolean hasPattern()
		{ return itsPatternMask != null; }

	/** Sets the function that gives the pixels of filled regions, or null. */
	public void setPixFunc(FISTpixelFunc pixFunc)
		{ itsPixFunc = pixFunc; }

	public FISTpixelFunc getPixFunc()
		{ return itsPixFunc; }

	/**
	 * Sets the raster whose pixels fill regions, placed at (dx, dy) of this
	 * raster, or null.
	 */
	public void setPixImage(FISTraster image, int dx, int dy)
		{
		if (image != itsPixImage)
			{
			// The reference moves only when the raster changes, so setting the same raster again
			// keeps a single reference.
			if (image != null) ref(image);
			if (itsPixImage != null) deref(itsPixImage);
			}
		itsPixImage = image;
		itsPixImageDx = dx;
		itsPixImageDy = dy;
		}

	public FISTraster getPixImage(){ return itsPixImage; }
	public int getPixImageDx(){ return itsPixImageDx; }
	public int getPixImageDy(){ return itsPixImageDy; }

	public int getCompositeMode(){ return itsCompositeMode; }
	public void setCompositeMode(int mode){ itsCompositeMode = mode; }
	public double getCompositeOpacity(){ return itsCompositeOpacity; }
	public void setCompositeOpacity(double opacity){ itsCompositeOpacity = opacity; }

	/** The opacity in 16.16 fixed point: 0x10000 is opaque. */
	protected int getCompositeOpacityQ16()
		{ return (int)(itsCompositeOpacity * 65536.0 + 0.5); }

	/** Pixels are composited when the mode is not normal or they are not opaque. */
	protected boolean shouldComposite()
		{
		// 0.99999 rounds to 65535 and composites, while 0.999995 rounds to 65536 and does not. An
		// opacity above 1.0 counts as opaque.
		return itsCompositeMode != COMPOSITEMODE_NORMAL
				|| getCompositeOpacityQ16() < 0x10000;
		}

	/** Returns the bits of each component of this raster's format. */
	protected int[] getComponentBits()
		{ return FISTimagingUtils.getComponentBits(itsFormat); }

	/** Returns the shift of each component of this raster's format. */
	protected int[] getComponentShifts()
		{ return FISTimagingUtils.getComponentShifts(itsFormat); }

	protected void localDestroy()
		{
		// The references taken are let go by the destroy that calls this.
		itsWriter = null;
		itsPixImage = null;
		itsPatternMask = null;
		itsPixFunc = null;
		super.localDestroy();
		}
	}
