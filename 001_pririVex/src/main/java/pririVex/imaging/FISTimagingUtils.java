package pririVex.imaging;

/**
 * The pixel formats (color models) of the rasters and the conversions
 * between them.
 * <ul>
 * <li>1: RGB, 0x00RRGGBB
 * <li>2: 16-bit gray, 0 .. 0xffff, in an int
 * <li>3: YCC, a 12-bit Y at bit 16, Cb at bit 8, Cr at bit 0
 * <li>4: CMYK, 0xCCMMYYKK
 * <li>5: CMY, 0x00CCMMYY
 * <li>6: YCCK, Y Cb Cr (of the inverted C M Y) and K, 8 bits each from the top
 * <li>11: ARGB, 0xAARRGGBB, the format with alpha of int pixels (and of palettes)
 * <li>50: RGB 5-5-5 in a short
 * <li>55: RGB 5-6-5 in a short
 * <li>60: 16-bit gray in a short
 * <li>100: 8-bit gray
 * <li>105: 8-bit gray with 8 bits of alpha above it in a short, the format with
 * alpha of short pixels
 * </ul>
 * Decoded channels are numbered by the format of their image: 1x R G B,
 * 2x Y Cb Cr, 3x C M Y K, 4x Y Cb Cr K, 0 gray.
 */
public class FISTimagingUtils
{
	/**
	 * Bits and shifts pair by index, e.g. red of format 55 is 5 bits at shift 11.
	 */
	private static final int[] BITS_RGB = {8, 8, 8}, SHIFTS_RGB = {16, 8, 0};
	private static final int[] BITS_4 = {8, 8, 8, 8}, SHIFTS_4 = {24, 16, 8, 0};
	/**
	 * Format 3 has no shifts of its own; it takes SHIFTS_RGB, so Y sits at 16, Cb at 8 and Cr at
	 * 0.
	 */
	private static final int[] BITS_YCC = {12, 8, 8};
	private static final int[] BITS_16 = {16}, BITS_8 = {8}, SHIFTS_0 = {0};
	/**
	 * Gray sits in the low byte and alpha in the high byte.
	 */
	private static final int[] BITS_GA = {8, 8}, SHIFTS_GA = {0, 8};
	private static final int[] BITS_555 = {5, 5, 5}, SHIFTS_555 = {10, 5, 0};
	private static final int[] BITS_565 = {5, 6, 5}, SHIFTS_565 = {11, 5, 0};

	/** Returns the number of bits of each component of a format. */
	public static int[] getComponentBits(int format)
		{
		switch (format)
			{
			case 2: case 60: return BITS_16;
			case 3: return BITS_YCC;
			case 4: case 6: case 11: return BITS_4;
			case 50: return BITS_555;
			case 55: return BITS_565;
			case 100: return BITS_8;
			case 105: return BITS_GA;
			// Formats 1 and 5 and any unknown code count as three 8-bit components.
			default: return BITS_RGB;
			}
		}

	/** Returns the shift of each component of a format, in the order of getComponentBits. */
	public static int[] getComponentShifts(int format)
		{
		switch (format)
			{
			case 2: case 60: case 100: return SHIFTS_0;
			case 4: case 6: case 11: return SHIFTS_4;
			case 50: return SHIFTS_555;
			case 105: return SHIFTS_GA;
			case 55: return SHIFTS_565;
			default: return SHIFTS_RGB;
			}
		}

	/** Returns the shift of a decoded channel in an int pixel. */
	public static int getChannelShift(int channel)
		{
		// E.g. channel 12 (B) gives 16 - 16 = 0, channel 30 (C) gives 24, channel 33 (K) gives 0.
		int index = channel % 10;
		switch (channel / 10)
			{
			case 1: case 2: return 16 - 8*index;
			case 3: case 4: return 24 - 8*index;
			default: return 0;
			}
		}

	public static boolean hasAlpha(int format)
		{ return format == 11 || format == 105; }

	/**
	 * Returns the format that adds alpha to the colors of a format: gray
	 * with alpha for gray bytes, else ARGB.
	 */
	public static int addAlpha(int format)
		{ return (format == 100 || format == 105)? 105 : 11; }

	/** Returns the fully transparent pixel of a format; white where the format has no alpha. */
	public static int transparentPixel(int format)
		{ return hasAlpha(format)? 0 : convertColor(1, 0xffffff, format); }

	/**
	 * The fixed-point YCC sums can run past 0..255, so results are pinned to a byte.
	 */
	private static int clamp(int v)
		{ return (v < 0)? 0 : ((v > 255)? 255 : v); }

	/** Returns the pixel as 0xAARRGGBB. */
	private static int toARGB(int format, int pix)
		{
		// Alpha starts opaque; only formats 11 and 105 carry their own.
		int r, g, b, a = 0xff;
		switch (format)
			{
			case 2: case 60:
				// 16-bit gray keeps its top byte: 0xffff gives 255.
				r = g = b = (pix & 0xffff) >> 8;
				break;
			case 3:
				{
				// The 12-bit Y drops to 8 bits; 91881/65536 is about 1.402, and +32768 rounds the
				// 16.16 product.
				int y = ((pix >> 16) & 0xfff) >> 4;
				int cb = ((pix >> 8) & 0xff) - 128, cr = (pix & 0xff) - 128;
				r = clamp(y + ((91881*cr + 32768) >> 16));
				// Here the sum is taken away from y, so its rounding term is subtracted.
				g = clamp(y - ((22554*cb + 46802*cr - 32768) >> 16));
				b = clamp(y + ((116130*cb + 32768) >> 16));
				}
				break;
			case 4:
				{
				// Each channel is 255 minus ink plus black, capped: C 0x80 with K 0x80 gives r =
				// 255 - 255 = 0.
				int k = pix & 0xff;
				r = 255 - Math.min(255, ((pix >> 24) & 0xff) + k);
				g = 255 - Math.min(255, ((pix >> 16) & 0xff) + k);
				b = 255 - Math.min(255, ((pix >> 8) & 0xff) + k);
				}
				break;
			case 5:
				r = 255 - ((pix >> 16) & 0xff);
				g = 255 - ((pix >> 8) & 0xff);
				b = 255 - (pix & 0xff);
				break;
			case 6:
				{
				// >>> keeps Y unsigned when its top bit is set.
				int y = (pix >>> 24), cb = ((pix >> 16) & 0xff) - 128, cr = ((pix >> 8) & 0xff) - 128;
				int k = pix & 0xff;
				// The Y Cb Cr give the inverted C M Y.
				r = clamp(y + ((91881*cr + 32768) >> 16));
				g = clamp(y - ((22554*cb + 46802*cr - 32768) >> 16));
				b = clamp(y + ((116130*cb + 32768) >> 16));
				// r, g, b hold the inverted C M Y here; 255 - r is the ink, to which K is added as
				// in format 4.
				r = 255 - Math.min(255, 255 - r + k);
				g = 255 - Math.min(255, 255 - g + k);
				b = 255 - Math.min(255, 255 - b + k);
				}
				break;
			case 11:
				// >>> keeps the alpha unsigned.
				a = (pix >>> 24);
				r = (pix >> 16) & 0xff; g = (pix >> 8) & 0xff; b = pix & 0xff;
				break;
			case 50:
				// Five bits scale up by 255/31, so 31 gives 255 and 16 gives 131.
				r = ((pix >> 10) & 0x1f) * 255 / 31;
				g = ((pix >> 5) & 0x1f) * 255 / 31;
				b = (pix & 0x1f) * 255 / 31;
				break;
			case 55:
				r = ((pix >> 11) & 0x1f) * 255 / 31;
				// Green has six bits in format 55, so it scales by 255/63.
				g = ((pix >> 5) & 0x3f) * 255 / 63;
				b = (pix & 0x1f) * 255 / 31;
				break;
			case 100:
				r = g = b = pix & 0xff;
				break;
			case 105:
				a = (pix >> 8) & 0xff;
				r = g = b = pix & 0xff;
				break;
			default:
				// Format 1 and unknown formats read as 0x00RRGGBB, opaque.
				r = (pix >> 16) & 0xff; g = (pix >> 8) & 0xff; b = pix & 0xff;
			}
		return (a << 24) | (r << 16) | (g << 8) | b;
		}

	private static int fromARGB(int argb, int format)
		{
		int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
		// The weights sum to 256, so white gives (255*256 + 128) >> 8 = 255.
		int gray = (r*77 + g*151 + b*28 + 128) >> 8;
		switch (format)
			{
			// The gray byte fills both bytes, so 255 gives 0xffff.
			case 2: case 60: return (gray << 8) | gray;
			case 3:
				{
				// y is 8 bits; (y << 4 | y >> 4) widens it to 12 bits, so 255 gives 0xfff.
				int y = (19595*r + 38470*g + 7471*b + 32768) >> 16;
				int cb = clamp(((-11059*r - 21709*g + 32768*b + 32768) >> 16) + 128);
				int cr = clamp(((32768*r - 27439*g - 5329*b + 32768) >> 16) + 128);
				return ((y << 4 | y >> 4) << 16) | (cb << 8) | cr;
				}
			case 4:
				{
				int c = 255 - r, m = 255 - g, ye = 255 - b;
				// K takes the part C, M and Y share: white gives 0, black gives 0x000000ff.
				int k = Math.min(c, Math.min(m, ye));
				return ((c - k) << 24) | ((m - k) << 16) | ((ye - k) << 8) | k;
				}
			case 5: return ((255 - r) << 16) | ((255 - g) << 8) | (255 - b);
			case 6:
				{
				int c = 255 - r, m = 255 - g, ye = 255 - b;
				int k = Math.min(c, Math.min(m, ye));
				// Y Cb Cr of the inverted C M Y left after taking out K.
				int ir = 255 - (c - k), ig = 255 - (m - k), ib = 255 - (ye - k);
				int y = (19595*ir + 38470*ig + 7471*ib + 32768) >> 16;
				int cb = clamp(((-11059*ir - 21709*ig + 32768*ib + 32768) >> 16) + 128);
				int cr = clamp(((32768*ir - 27439*ig - 5329*ib + 32768) >> 16) + 128);
				// y << 24 can set the sign bit; toARGB reads it back with >>>.
				return (y << 24) | (cb << 16) | (cr << 8) | k;
				}
			case 11: return argb;
			// Five-bit channels drop the low three bits, so 255 gives 31.
			case 50: return ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
			case 55: return ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
			case 100: return gray;
			// Alpha goes to the high byte of the short; >>> keeps it positive.
			case 105: return ((argb >>> 24) << 8) | gray;
			// Alpha is dropped here.
			default: return argb & 0xffffff;
			}
		}

	/**
	 * Converts a pixel value of format <code>from</code> into format <code>to</code>.
	 * Alpha is kept between formats with alpha, opaque when added and dropped when
	 * the target has none.
	 */
	public static int convertColor(int from, int pix, int to)
		{
		// The same format returns the pixel untouched, so a 3-to-3 call keeps its 12-bit Y.
		if (from == to)
			return pix;
		// Every other pair goes through 8-bit ARGB, so 16-bit gray and 12-bit Y lose their low
		// bits.
		return fromARGB(toARGB(from, pix), to);
		}

	/** Returns true when the pixel has equal red, green and blue. */
	public static boolean isGray(int format, int pix)
		{
		int rgb = toARGB(format, pix);
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		return r == g && g == b;
		}

	/**
	 * Squared RGB distance, alpha ignored; at most 3*255*255 = 195075, well within an int.
	 */
	private static int dist(int a, int b)
		{
		int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
		int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
		int db = (a & 0xff) - (b & 0xff);
		return dr*dr + dg*dg + db*db;
		}

	/**
	 * Returns true when pix is nearer to (or as near to) near as to far, by RGB distance.
	 */
	public static boolean closerColor(int format, int near, int pix, int far)
		{
		int p = toARGB(format, pix);
		// A tie counts as nearer.
		return dist(p, toARGB(format, near)) <= dist(p, toARGB(format, far));
		}

	/** Moves each of red, green and blue percent of the way to 0. */
	public static int darkenColor(int format, int pix, int percent)
		{
		int c = toARGB(format, pix);
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		// The amount taken rounds down: 255 at 50 percent gives 255 - 127 = 128.
		r -= r*percent/100; g -= g*percent/100; b -= b*percent/100;
		// The alpha of the pixel is kept in the rebuilt color.
		return fromARGB((c & 0xff000000) | (r << 16) | (g << 8) | b, format);
		}

	/** Moves each of red, green and blue percent of the way to 255. */
	public static int brightenColor(int format, int pix, int percent)
		{
		int c = toARGB(format, pix);
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		// The amount added rounds down: 0 at 50 percent gives 127.
		r += (255 - r)*percent/100; g += (255 - g)*percent/100; b += (255 - b)*percent/100;
		return fromARGB((c & 0xff000000) | (r << 16) | (g << 8) | b, format);
		}
}
