package pririVex.doc.load;

import pririVex.FISTcharEncoding;
import pririVex.StdFISTcharEncoding;

import java.nio.charset.Charset;
import java.util.Hashtable;

//=====================================================================================================
// CLASS:       ModcaFISTdocLoadUtils
/**
 * Helpers of the MO:DCA loaders: the code pages (CPGID) to Unicode, the OCA named colors, and
 * the substitute fonts for the coded font names of a Map Coded Font (format 1) and for the
 * typeface ids (FGID) of a font descriptor.
 */
public class ModcaFISTdocLoadUtils {

	//-----------------------------------------------------------------------------------------
	// CODE PAGES: CPGID to Java charset; an unknown or missing code page is EBCDIC 500
	private static final int[] CPGIDS = {
		37, 273, 277, 278, 280, 284, 285, 297, 500, 871, 875, 1140, 1141, 1148, 437, 850, 819, 1252 };
	private static final String[] CHARSETS = {
		"IBM037", "IBM273", "IBM277", "IBM278", "IBM280", "IBM284", "IBM285", "IBM297", "IBM500",
		"IBM871", "IBM875", "IBM01140", "IBM01141", "IBM01148", "IBM437", "IBM850", "ISO-8859-1", "windows-1252" };
	
	private static final Hashtable itsTables = new Hashtable();
	private static final Hashtable itsEncodings = new Hashtable();
	
	/** The 256 Unicode values of the single byte code page <code>codePage</code>. */
	public static synchronized int[] getUnicodeTable(int codePage) {
		// Tables are cached under the requested code page. An unknown code page keeps its own
		// table built from IBM500, and the synchronization builds just one table for each key.
		Integer key = new Integer(codePage);
		int[] lut = (int[]) itsTables.get(key);
		if (lut != null) return lut;
		String name = "IBM500";
		for (int i = 0; i < CPGIDS.length; i++) if (CPGIDS[i] == codePage) name = CHARSETS[i];
		Charset cs;
		try { cs = Charset.forName(name); }
		catch (Exception e) { cs = Charset.forName("ISO-8859-1"); }
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) all[i] = (byte) i;
		String s = new String(all, cs);
		lut = new int[256];
		// The loop stops at the decoded length, and entries beyond it stay 0.
		for (int i = 0; i < 256 && i < s.length(); i++) lut[i] = s.charAt(i);
		itsTables.put(key, lut);
		return lut;
	}
	
	/** The encoding of a code page, shared by the fonts that use it. */
	public static synchronized FISTcharEncoding getEncoding(int codePage) {
		Integer key = new Integer(codePage);
		FISTcharEncoding enc = (FISTcharEncoding) itsEncodings.get(key);
		if (enc == null) {
			// Each code page gets one encoding, built on its cached table.
			enc = new StdFISTcharEncoding(getUnicodeTable(codePage));
			itsEncodings.put(key, enc);
		}
		return enc;
	}
	
	/** The character of byte <code>c</code> of a name; 0 for the NUL and the 0xFF fill of unset names. */
	public static char getAscii(int codePage, int c) {
		// An end of input of -1 also gives 0.
		if (c <= 0 || c >= 0xff) return 0;
		return (char) getUnicodeTable(codePage)[c];
	}
	
	
	//-----------------------------------------------------------------------------------------
	// COLORS: the OCA standard named colors (0xFFnn as 0x00nn, 0xFF07 the color of the medium)
	private static final int[] OCA_COLORS = {
		0x000000, 0x0000ff, 0xff0000, 0xff00ff, 0x00ff00, 0x00ffff, 0xffff00, 0xffffff, 0x000000,
		0x0000aa, 0xff8000, 0xaa00aa, 0x009200, 0x0092aa, 0xc4a020, 0x838383, 0x903000 };
	
	/** The RGB value of an OCA named color; black when it is unknown. */
	public static int getRGB(int color) {
		// 0xFF07 is answered before the 0xFFnn masking.
		if (color == 0xff07) return 0xffffff;
		if ((color & 0xff00) == 0xff00) color &= 0xff;
		// 0xFF02 becomes index 2. A value beyond the table, or a negative one, gives black.
		return (color >= 0 && color < OCA_COLORS.length) ? OCA_COLORS[color] : 0;
	}
	

	//-----------------------------------------------------------------------------------------
	// CODED FONT NAMES: "X0GT10" (prefix, typeface code, pitch) or "C0H20080"-like names;
	// the two characters after the prefix name the typeface
	private static final String[] FACE_CODES = {
		"GT", "Gothic", "CR", "Courier", "PT", "Prestige", "OR", "Orator", "LG", "LetterGothic",
		"H2", "Helvetica", "H4", "Helvetica", "HE", "Helvetica", "N2", "TimesRoman", "N4", "TimesRoman",
		"TR", "TimesRoman", "S0", "Sonoran" };
	private static final String[] FACE_ALIASES = {
		"Gothic", "Courier", "Courier", "Courier", "Prestige", "Courier", "Orator", "Courier",
		"LetterGothic", "Courier", "Helvetica", "Helvetica", "TimesRoman", "TimesRoman", "Sonoran", "TimesRoman" };
	private static final String FIXED_FACES = "Gothic Courier Prestige Orator LetterGothic";
	
	private static String faceCode(String name) {
		if (name == null) return null;
		name = name.trim();
		// X0GT10 gives "GT". A name shorter than 4 characters after trimming gives null.
		return (name.length() >= 4) ? name.substring(2, 4).toUpperCase() : null;
	}
	
	/** The typeface named by a coded font name, or null. */
	public static String getDefaultFontFace(String fontName) {
		String code = faceCode(fontName);
		// FACE_CODES holds pairs of code and typeface, and several codes can name one typeface.
		for (int i = 0; code != null && i < FACE_CODES.length; i += 2) if (FACE_CODES[i].equals(code)) return FACE_CODES[i + 1];
		return null;
	}
	
	/** The system font to show a typeface with, or null. */
	public static String getFontFaceAlias(String face) {
		// FACE_ALIASES holds pairs of typeface and system font, compared ignoring case.
		for (int i = 0; face != null && i < FACE_ALIASES.length; i += 2) if (FACE_ALIASES[i].equalsIgnoreCase(face)) return FACE_ALIASES[i + 1];
		return null;
	}
	
	/** True for a fixed pitch typeface. */
	public static boolean getFontFaceFixed(String face) {
		// A face is fixed when it occurs anywhere in the space separated list.
		return face != null && FIXED_FACES.indexOf(face) >= 0;
	}
	
	/** Style of a coded font name (1 bold, 2 italic), -1 if the name does not say. */
	public static int getDefaultFontStyle(String fontName) {
		String code = faceCode(fontName);
		if (code == null) return -1;
		String rest = fontName.trim().substring(4).toUpperCase();
		if (rest.length() == 0) return -1;
		char c = rest.charAt(0);
		// A digit right after the typeface code means plain, so "C0H20080" gives 0. B gives 1, I
		// 2, J 3, and any other letter -1.
		if (Character.isDigit(c)) return 0;
		return (c == 'B') ? 1 : (c == 'I') ? 2 : (c == 'J') ? 3 : -1;
	}
	
	/** The pitch (characters an inch) of a fixed coded font name such as X0GT10, -1 if none. */
	private static int getPitch(String fontName) {
		if (!getFontFaceFixed(getDefaultFontFace(fontName))) return -1;
		String rest = fontName.trim().substring(4);
		int n = 0, i = 0;
		while (i < rest.length() && !Character.isDigit(rest.charAt(i))) i++;
		// Only the first run of digits after the typeface code counts, so "10" gives 10. A name
		// with no digits gives -1.
		for (; i < rest.length() && Character.isDigit(rest.charAt(i)); i++) n = n * 10 + (rest.charAt(i) - '0');
		return (n > 0) ? n : -1;
	}
	
	/** Size of a coded font: sets size[0], returns the units (1 = points), or -1 if unknown. */
	public static int getDefaultFontSize(String fontName, double[] size) {
		int pitch = getPitch(fontName);
		if (pitch <= 0) return -1;
		// X0GT10 has pitch 10, which gives 120 / 10 = 12 points.
		size[0] = 120.0 / pitch;
		return 1;
	}
	
	/** Character width of a fixed coded font: sets width[0], returns the units (1 = points), or -1. */
	public static int getDefaultFontWidth(String fontName, double[] width) {
		int pitch = getPitch(fontName);
		if (pitch <= 0) return -1;
		// A pitch of 10 gives 72 / 10 = 7.2 points a character.
		width[0] = 72.0 / pitch;
		return 1;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// TYPEFACE IDS (FGID) of the font descriptor: face, style (1 bold, 2 italic), fixed
	/** The system font face of a typeface id. */
	public static String getTypefaceFace(int fgid) {
		if (fgid >= 0x0900 && fgid <= 0x0903) return "Helvetica";
		if (fgid >= 0x0904 && fgid <= 0x0907) return "TimesRoman";
		if ((fgid & ~0x0c) == 0x01a0 || fgid == 11 || fgid == 12 || fgid == 416) return "Courier";
		return null;
	}
	
	public static int getTypefaceStyle(int fgid) {
		if (fgid >= 0x0900 && fgid <= 0x0907) {
			// The low two bits give the style, 0 to 3, so 0x0902 gives 2.
			int s = fgid & 3;
			return (s == 1) ? 1 : (s == 2) ? 2 : (s == 3) ? 3 : 0;
		}
		// Courier ids are 0x1A0, 0x1A4, 0x1A8 and 0x1AC. Bit 0x04 adds 1 and bit 0x08 adds 2, so
		// 0x1AC gives 3.
		if ((fgid & ~0x0c) == 0x01a0) return ((fgid & 4) != 0 ? 1 : 0) + ((fgid & 8) != 0 ? 2 : 0);
		return 0;
	}
	
	/** Point size of a font width of the Map Coded Font: 26/200 of a point a unit, 1/12 for Courier. */
	public static double getTypefacePointSize(int fgid, int width) {
		if (width <= 0) return -1.0;
		// Courier is width / 12, so a width of 120 gives 10 points. The others take 26/200 of a
		// point a unit, so 100 gives 13.
		if ((fgid & ~0x0c) == 0x01a0) return width * 12.0 / 144.0;
		return width * 26.0 / 200.0;
	}

}//END of CLASS
