package pririVex.imaging;

import pririVex.BaseFIST;

/**
 * The standard {@link FISTrasterMap}: it turns to gray, brightens or
 * darkens, raises or lowers the contrast of and inverts the red, green and
 * blue of each pixel. Brightness and contrast run from -100 to 100, 0
 * leaving the pixels as they are. Gray gives each component the luminance
 * (0.30 R + 0.59 G + 0.11 B) of the pixel; then each component c becomes, in turn,
 * <pre>
 *   c = 128 + (c - 128) * (100 + contrast) / 100
 *   c = c + 255 * brightness / 100        (then held in 0 .. 255)
 *   c = 255 - c                           (when inverting)
 * </pre>
 * Every change counts a revision.
 */
public class StdFISTrasterMap extends BaseFIST implements FISTrasterMap
{
	private boolean	itsInvert = false;
	private boolean	itsGray = false;
	private int		itsBrightness = 0;
	private int		itsContrast = 0;
	private int[]	itsLUT = null;

	public StdFISTrasterMap()
		{
		}

	public boolean getInvert(){ return itsInvert; }
	public boolean getGray(){ return itsGray; }
	public int getBrightness(){ return itsBrightness; }
	public int getContrast(){ return itsContrast; }

	public void setInvert(boolean invert)
		{
		// Setting the current value returns early, so no revision is counted and the cached table
		// is kept.
		if (invert == itsInvert) return;
		itsInvert = invert;
		changed();
		}

	public void setGray(boolean gray)
		{
		if (gray == itsGray) return;
		itsGray = gray;
		changed();
		}

	public void setBrightness(int brightness)
		{
		// The value is clamped before the comparison, so setting 150 when the brightness is
		// already 100 counts no change.
		brightness = limit(brightness);
		if (brightness == itsBrightness) return;
		itsBrightness = brightness;
		changed();
		}

	public void setContrast(int contrast)
		{
		contrast = limit(contrast);
		if (contrast == itsContrast) return;
		itsContrast = contrast;
		changed();
		}

	private static int limit(int v)
		{ return (v < -100)? -100 : ((v > 100)? 100 : v); }

	private void changed()
		{
		// Dropping the table makes the next getLUT rebuild it from the new settings.
		itsLUT = null;
		incRevision();
		}

	/**
	 * When this is true, mapRaster returns without building a table or touching any pixel.
	 */
	public boolean isIdentity()
		{ return !itsInvert && !itsGray && itsBrightness == 0 && itsContrast == 0; }

	/** Returns the table that maps each component value. */
	private synchronized int[] getLUT()
		{
		int[] lut = itsLUT;
		if (lut == null)
			{
			lut = new int[256];
			for (int c = 0; c < 256; c++)
				{
				// Integer arithmetic truncates toward zero. With contrast 50, c = 200 gives 128 +
				// 72 * 150 / 100 = 236. Contrast -100 turns every value into 128.
				int v = 128 + (c - 128) * (100 + itsContrast) / 100;
				// Brightness 50 adds 255 * 50 / 100 = 127. Brightness 100 adds 255, so every value
				// clamps to 255.
				v += 255 * itsBrightness / 100;
				// Clamping comes before inverting, so 255 - v also stays within 0 .. 255.
				v = (v < 0)? 0 : ((v > 255)? 255 : v);
				lut[c] = itsInvert? 255 - v : v;
				}
			// The table is stored only once it is full. It is reused until a setter changes a
			// value.
			itsLUT = lut;
			}
		return lut;
		}

	private int mapARGB(int[] lut, int argb)
		{
		if (itsGray)
			{
			// The weights 77, 151 and 28 add up to 256, so the sum is the weighted luminance times
			// 256. Adding 128 before the shift rounds it: white gives (255 * 256 + 128) >> 8 =
			// 255.
			int l = (((argb >> 16) & 0xff)*77 + ((argb >> 8) & 0xff)*151 + (argb & 0xff)*28 + 128) >> 8;
			// Multiplying by 0x10101 copies the mapped gray into red, green and blue. Alpha is
			// kept as it is.
			return (argb & 0xff000000) | (lut[l] * 0x10101);
			}
		// Alpha is never mapped; each of the three components goes through the same table.
		return (argb & 0xff000000) | (lut[(argb >> 16) & 0xff] << 16)
				| (lut[(argb >> 8) & 0xff] << 8) | lut[argb & 0xff];
		}

	private int map(int[] lut, int format, int pix)
		{
		switch (format)
			{
			// Format 100 is mapped as one component through the table. Formats 1 and 11 are read
			// as packed alpha, red, green and blue. Every other format is converted to 11, mapped,
			// and converted back.
			case 100: return lut[pix & 0xff];
			case 1: case 11: return mapARGB(lut, pix);
			default:
				return FISTimagingUtils.convertColor(11,
						mapARGB(lut, FISTimagingUtils.convertColor(format, pix, 11)), format);
			}
		}

	//
	//	FISTrasterFilter
	//

	public int filterFormat(int format)
		{ return format; }

	public int filterPixel(int format, int pixVal, int destFormat)
		{
		// Pixels are mapped in their own format first, and only then converted to destFormat.
		int pix = map(getLUT(), format, pixVal);
		return FISTimagingUtils.convertColor(format, pix, destFormat);
		}

	/**
	 * Maps the pixels of int, short and byte rasters in their buffers and
	 * the palette of indexed rasters. Rasters without such storage are
	 * left as they are.
	 */
	public void mapRaster(FISTraster ras)
		{
		if (ras == null || isIdentity())
			return;
		int[] lut = getLUT();
		int f = ras.getFormat(), w = ras.getWidth(), h = ras.getHeight(), x, y, o;
		// The lock is held for the whole pass, so no other holder of it sees a half-mapped raster.
		synchronized (ras.getPixelsLock())
			{
			if (ras instanceof IntFISTraster)
				{
				IntFISTraster r = (IntFISTraster)ras;
				int[] buf = r.getIntBuffer();
				if (buf == null) return;
				// By the time the line increment is added, the inner loop has already moved o past
				// the w pixels of the row. So the increment counts only what lies between rows.
				for (y = 0, o = r.getIntBufferOffset(); y < h; y++, o += r.getIntBufferLineIncr())
					for (x = 0; x < w; x++, o++)
						buf[o] = map(lut, f, buf[o]);
				}
			else if (ras instanceof ShortFISTraster)
				{
				ShortFISTraster r = (ShortFISTraster)ras;
				short[] buf = r.getShortBuffer();
				if (buf == null) return;
				for (y = 0, o = r.getShortBufferOffset(); y < h; y++, o += r.getShortBufferLineIncr())
					for (x = 0; x < w; x++, o++)
						buf[o] = (short)map(lut, f, buf[o] & 0xffff);
				}
			else if (ras instanceof ByteFISTraster)
				{
				ByteFISTraster r = (ByteFISTraster)ras;
				byte[] buf = r.getByteBuffer();
				if (buf == null) return;
				for (y = 0, o = r.getByteBufferOffset(); y < h; y++, o += r.getByteBufferLineIncr())
					for (x = 0; x < w; x++, o++)
						buf[o] = (byte)map(lut, f, buf[o] & 0xff);
				}
			else if (ras instanceof IndexedFISTraster)
				{
				// Only the palette is mapped, always as format 1. The indices in the pixels stay
				// as they are.
				int[] pal = ((IndexedFISTraster)ras).getPalette();
				if (pal == null) return;
				for (x = 0; x < pal.length; x++)
					pal[x] = map(lut, 1, pal[x]);
				}
			}
		}
}
