package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTwriter;

/**
 * Gathers the triplets of a MO:DCA structured field (length, id, data), as
 * ModcaFISTdocLoadTriplets reads them, and writes them out.
 */
public class ModcaFISTdocSaveTriplets {
	private final ByteFISTbuffer itsData = new ByteFISTbuffer(64);
	/**
	 * -1 means unset. writeTo writes the font triplet only if the character set or the typeface
	 * was set.
	 */
	private int itsFontTypeface = -1;
	private int itsFontWidth = 0;
	private int itsFontCharSet = -1;
	private int itsFontCodePage = 0;

	/** The triplets of a field in code page <code>codePage</code>; none of those written here hold text. */
	public ModcaFISTdocSaveTriplets(int codePage) {
	}

	/**
	 * The length byte counts itself and the id, so n data values give n + 2. Only the low 8 bits
	 * of each value are kept, so callers split words into bytes.
	 */
	private void triplet(int id, int[] data) {
		itsData.addByte(data.length + 2);
		itsData.addByte(id);
		for (int i = 0; i < data.length; i++) itsData.addByte(data[i] & 0xff);
	}

	/** X'01': coded graphic character set and code page. */
	public void setCharSetCodePage(int charSet, int codePage) {
		// Both values are big-endian words. For example, 0x1234 gives 0x12, 0x34.
		triplet(0x01, new int[] {charSet >> 8, charSet, codePage >> 8, codePage});
	}

	/** X'18': MO:DCA interchange set. */
	public void setInterchangeSet(int type, int id) {
		triplet(0x18, new int[] {type, id >> 8, id});
	}

	/** X'24': resource local identifier (type 5 a coded font). */
	public void setResourceLocal(int type, int id) {
		triplet(0x24, new int[] {type, id});
	}

	/** Typeface (FGID) and width of a coded font, written with its character set and code page. */
	public void setFont(int typeface, int width) {
		// Only stored here; the font triplet is written at the end by writeTo.
		itsFontTypeface = typeface;
		itsFontWidth = width;
	}

	/** Character set (GCSGID) and code page (CPGID) of a coded font. */
	public void setFontCsCp(int charSet, int codePage) {
		itsFontCharSet = charSet;
		itsFontCodePage = codePage;
	}

	/** X'43': descriptor position. */
	public void setDescriptorPosition(int id) {
		triplet(0x43, new int[] {id});
	}

	/** X'4B': measurement units, each axis in units an inch or (base10cm) in 10 centimeters. */
	public void setMeasurementUnits(boolean xBase10cm, int xUnits, boolean yBase10cm, int yUnits) {
		triplet(0x4b, new int[] {xBase10cm ? 1 : 0, yBase10cm ? 1 : 0, xUnits >> 8, xUnits, yUnits >> 8, yUnits});
	}

	/** X'4C': object area size. */
	public void setObjectAreaSize(int width, int height) {
		// Width and height are 3-byte big-endian values.
		triplet(0x4c, new int[] {2, width >> 16, width >> 8, width, height >> 16, height >> 8, height});
	}

	/** X'04': mapping option. */
	public void setMappingOption(int option) {
		triplet(0x04, new int[] {option});
	}

	/** Write the triplets; the coded font (X'02' of type X'84') last. */
	public void writeTo(ByteFISTwriter w) {
		itsData.writeTo(w);
		if (itsFontCharSet >= 0 || itsFontTypeface >= 0) {
			// An unset character set or typeface is written as 0.
			int cs = Math.max(itsFontCharSet, 0), tf = Math.max(itsFontTypeface, 0);
			// 12 bytes in all; the first byte is the length and counts itself.
			byte[] b = {12, 0x02, (byte) 0x84, 0x00, (byte) (cs >> 8), (byte) cs, (byte) (itsFontCodePage >> 8),
				(byte) itsFontCodePage, (byte) (tf >> 8), (byte) tf, (byte) (itsFontWidth >> 8), (byte) itsFontWidth};
			w.writeBytes(b, 0, b.length);
		}
	}
}
