/*
 * Reads a whole TrueType font into memory and decodes it in place with big-endian readers over
 * that byte array. The constructor reads the table directory, then in a set order the metrics, the
 * glyph to Unicode map, the glyph names (which fall back on that map) and the PostScript name. A
 * font that ends too early keeps what was read and gets default names. Outlines are decoded only
 * on request: getGlyph finds the glyph through loca and draws simple glyphs contour by contour.
 * Composite glyphs are drawn by recursion with their placements combined, and quadratic curves
 * become cubic ones.
 */
package pririVex.imaging.font;

import pririVex.ByteFISTreader;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontGlyph;
import pririVex.imaging.StdFISTfontGlyph;

import java.util.Hashtable;

/**
 * Reads a TrueType font from a byte reader: its PostScript name (name table), metrics (head,
 * hhea), glyph names (post table, else uniXXXX from the Unicode cmap, else glyphN), the Unicode
 * of each glyph (cmap formats 4 and 12) and the outlines of the glyphs (glyf, simple and
 * composite) as outline glyphs in font units, y down, with the advance of hmtx.
 */
public class TruetypeFontReader extends BaseFISTimaging {

    // the standard Macintosh glyph order of the post table
    private static final String[] MAC_NAMES = (
	".notdef .null nonmarkingreturn space exclam quotedbl numbersign dollar percent " +
	"ampersand quotesingle parenleft parenright asterisk plus comma hyphen period slash " +
	"zero one two three four five six seven eight nine colon semicolon less equal greater " +
	"question at A B C D E F G H I J K L M N O P Q R S T U V W X Y Z bracketleft backslash " +
	"bracketright asciicircum underscore grave a b c d e f g h i j k l m n o p q r s t u v " +
	"w x y z braceleft bar braceright asciitilde Adieresis Aring Ccedilla Eacute Ntilde " +
	"Odieresis Udieresis aacute agrave acircumflex adieresis atilde aring ccedilla eacute " +
	"egrave ecircumflex edieresis iacute igrave icircumflex idieresis ntilde oacute ograve " +
	"ocircumflex odieresis otilde uacute ugrave ucircumflex udieresis dagger degree cent " +
	"sterling section bullet paragraph germandbls registered copyright trademark acute " +
	"dieresis notequal AE Oslash infinity plusminus lessequal greaterequal yen mu " +
	"partialdiff summation product pi integral ordfeminine ordmasculine Omega ae oslash " +
	"questiondown exclamdown logicalnot radical florin approxequal Delta guillemotleft " +
	"guillemotright ellipsis nonbreakingspace Agrave Atilde Otilde OE oe endash emdash " +
	"quotedblleft quotedblright quoteleft quoteright divide lozenge ydieresis Ydieresis " +
	"fraction currency guilsinglleft guilsinglright fi fl daggerdbl periodcentered " +
	"quotesinglbase quotedblbase perthousand Acircumflex Ecircumflex Aacute Edieresis " +
	"Egrave Iacute Icircumflex Idieresis Igrave Oacute Ocircumflex apple Ograve Uacute " +
	"Ucircumflex Ugrave dotlessi circumflex tilde macron breve dotaccent ring cedilla " +
	"hungarumlaut ogonek caron Lslash lslash Scaron scaron Zcaron zcaron brokenbar Eth eth " +
	"Yacute yacute Thorn thorn minus multiply onesuperior twosuperior threesuperior " +
	"onehalf onequarter threequarters franc Gbreve gbreve Idotaccent Scedilla scedilla " +
	"Cacute cacute Ccaron ccaron dcroat").split(" ");

    /**
     * The whole font; every offset in this class indexes into it.
     */
    private byte[] itsData;
    private Hashtable itsTables = new Hashtable();	// tag -> int[] { offset, length }
    private int itsNumGlyphs = 0;
    private int itsUnitsPerEm = 0;
    /**
     * indexToLocFormat from head: 0 for short loca offsets, otherwise long.
     */
    private int itsLocFormat = 0;
    private int itsAscent = 0;
    /**
     * Kept as a positive distance below the baseline.
     */
    private int itsDescent = 0;
    /**
     * The count of full records in hmtx; later glyphs share the last one's advance.
     */
    private int itsNumHMetrics = 0;
    private String itsPostscriptName = null;
    private String[] itsNames = null;
    private int[] itsUnicodes = null;

    /**
     * Bytes are read until readByte gives a negative value, and only then decoded.
     */
    public TruetypeFontReader(ByteFISTreader reader) {
	java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
	int b;
	while ((b = reader.readByte()) >= 0)
	    bytes.write(b);
	itsData = bytes.toByteArray();
	try {
	    // A read past the data end surfaces as an IndexOutOfBoundsException, which also covers the
	    // range check of the String constructor.
	    readDirectory();
	} catch (IndexOutOfBoundsException e) {
	    // a truncated font: what was read stays, the rest is missing
	    errorMsg("TruetypeFontReader: truncated font");
	    // If the failure came before numGlyphs was read, the arrays are empty. If it came partway
	    // through readNames, glyphs still without a name get .notdef or glyphN here, never
	    // uniXXXX.
	    if (itsUnicodes == null) {
		itsUnicodes = new int[itsNumGlyphs];
		java.util.Arrays.fill(itsUnicodes, -1);
	    }
	    if (itsNames == null)
		itsNames = new String[itsNumGlyphs];
	    for (int g = 0; g < itsNumGlyphs; g++)
		if (itsNames[g] == null)
		    itsNames[g] = (g == 0) ? ".notdef" : "glyph" + g;
	}
    }

    //
    // Data access (big endian)
    //

    private int u8(int p) {
	// Every reader is big-endian, as TrueType stores numbers; a read past the array end throws,
	// which the constructor and getGlyph catch.
	return itsData[p] & 0xFF;
    }

    private int u16(int p) {
	return ((itsData[p] & 0xFF) << 8) | (itsData[p + 1] & 0xFF);
    }

    private int s16(int p) {
	return (short) u16(p);
    }

    private int u32(int p) {
	return (u16(p) << 16) | u16(p + 2);
    }

    private int table(String tag) {
	int[] t = (int[]) itsTables.get(tag);
	return (t != null) ? t[0] : -1;
    }

    /**
     * The table directory starts at 12 with 16 byte records: tag, checksum, offset, length; the
     * checksum is not read.
     */
    private void readDirectory() {
	int n = u16(4);
	for (int i = 0; i < n; i++) {
	    int p = 12 + 16 * i;
	    String tag = new String(itsData, p, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
	    itsTables.put(tag, new int[] { u32(p + 8), u32(p + 12) });
	}
	// unitsPerEm and indexToLocFormat sit at 18 and 50 in head, numGlyphs at 4 in maxp, and
	// ascender, descender and numberOfHMetrics at 4, 6 and 34 in hhea.
	int head = table("head");
	if (head >= 0) {
	    itsUnitsPerEm = u16(head + 18);
	    itsLocFormat = s16(head + 50);
	}
	int maxp = table("maxp");
	if (maxp >= 0)
	    itsNumGlyphs = u16(maxp + 4);
	int hhea = table("hhea");
	if (hhea >= 0) {
	    itsAscent = s16(hhea + 4);
	    itsDescent = -s16(hhea + 6);
	    itsNumHMetrics = u16(hhea + 34);
	}
	// Unicodes must be read before names, since readNames builds uniXXXX names from them.
	readUnicodes();
	readNames();
	readPostscriptName();
    }

    // glyph -> lowest Unicode mapping to it, from the Unicode cmap
    private void readUnicodes() {
	itsUnicodes = new int[itsNumGlyphs];
	java.util.Arrays.fill(itsUnicodes, -1);
	int cmap = table("cmap");
	if (cmap < 0)
	    return;
	// Subtables are ranked: Windows full Unicode format 12 is 3, Windows BMP format 4 is 2, and
	// any Unicode platform subtable of format 4 or 12 is 1. The highest rank wins, a tie keeps the
	// first, and every other subtable is ignored.
	int sub = -1, best = -1;
	int n = u16(cmap + 2);
	for (int i = 0; i < n; i++) {
	    int p = cmap + 4 + 8 * i;
	    int platform = u16(p), encoding = u16(p + 2);
	    int format = u16(cmap + u32(p + 4));
	    int rank = (platform == 3 && encoding == 10 && format == 12) ? 3
		: (platform == 3 && encoding == 1 && format == 4) ? 2
		: (platform == 0 && (format == 4 || format == 12)) ? 1 : -1;
	    if (rank > best) {
		best = rank;
		sub = cmap + u32(p + 4);
	    }
	}
	if (sub < 0)
	    return;
	if (u16(sub) == 4) {
	    // Format 4 keeps segCountX2 at 6, then the endCode array at 14, a two byte pad, and
	    // startCode, idDelta and idRangeOffset arrays of segs entries each.
	    int segs = u16(sub + 6) / 2;
	    int ends = sub + 14, starts = ends + 2 * segs + 2;
	    int deltas = starts + 2 * segs, ranges = deltas + 2 * segs;
	    for (int s = 0; s < segs; s++) {
		int end = u16(ends + 2 * s), start = u16(starts + 2 * s);
		int delta = s16(deltas + 2 * s), range = u16(ranges + 2 * s);
		// The 0xFFFF code of the closing segment is never mapped.
		for (int c = start; c <= end && c != 0xFFFF; c++) {
		    int g;
		    // Without a range, the glyph is the code plus the delta modulo 65536: code 0x41 with
		    // delta -29 gives glyph 36. With one, range is a byte offset from that range entry's
		    // own position into the glyph array, and a glyph 0 found there stays unmapped.
		    if (range == 0)
			g = (c + delta) & 0xFFFF;
		    else {
			g = u16(ranges + 2 * s + range + 2 * (c - start));
			if (g != 0)
			    g = (g + delta) & 0xFFFF;
		    }
		    setUnicode(g, c);
		}
	    }
	} else if (u16(sub) == 12) {
	    // Format 12 groups of 12 bytes from 16 give start code, end code and first glyph, mapped
	    // one to one; a group stops at numGlyphs.
	    int groups = u32(sub + 12);
	    for (int i = 0; i < groups; i++) {
		int p = sub + 16 + 12 * i;
		int start = u32(p), end = u32(p + 4), g = u32(p + 8);
		for (int c = start; c <= end && g < itsNumGlyphs; c++, g++)
		    setUnicode(g, c);
	    }
	}
    }

    /**
     * Glyph 0 and glyphs out of range are skipped; of several codes for one glyph the lowest is
     * kept, so if 0x20 and 0xA0 both map to glyph 3, it gets 0x20.
     */
    private void setUnicode(int glyph, int code) {
	if (glyph > 0 && glyph < itsNumGlyphs
	    && (itsUnicodes[glyph] < 0 || code < itsUnicodes[glyph]))
	    itsUnicodes[glyph] = code;
    }

    private void readNames() {
	itsNames = new String[itsNumGlyphs];
	int post = table("post");
	// Only post format 2.0 carries names: a glyph count at 32, one name index a glyph from 34,
	// then Pascal strings up to the table's end, each length byte held to the data left.
	if (post >= 0 && u32(post) == 0x00020000) {
	    int n = Math.min(u16(post + 32), itsNumGlyphs);
	    int p = post + 34 + 2 * u16(post + 32);
	    java.util.Vector extra = new java.util.Vector();
	    int[] tableLen = (int[]) itsTables.get("post");
	    int end = post + tableLen[1];
	    while (p < end) {
		int len = Math.min(u8(p), itsData.length - p - 1);
		extra.addElement(new String(itsData, p + 1, len,
					    java.nio.charset.StandardCharsets.ISO_8859_1));
		p += 1 + len;
	    }
	    for (int g = 0; g < n; g++) {
		int idx = u16(post + 34 + 2 * g);
		// An index below the Macintosh list's length names a standard glyph; a higher one picks
		// the extra string at index minus that length; an index past both leaves the name to the
		// fallback below.
		if (idx < MAC_NAMES.length)
		    itsNames[g] = MAC_NAMES[idx];
		else if (idx - MAC_NAMES.length < extra.size())
		    itsNames[g] = (String) extra.elementAt(idx - MAC_NAMES.length);
	    }
	}
	for (int g = 0; g < itsNumGlyphs; g++) {
	    if (itsNames[g] == null) {
		int u = itsUnicodes[g];
		if (g == 0)
		    itsNames[g] = ".notdef";
		else if (u >= 0 && u <= 0xFFFF) {
		    // Pads the hex to four digits: 0x41 gives 41, and the first five characters of uni0000
		    // plus 41 make uni0041. Codes above 0xFFFF, or no code, give glyphN.
		    String hex = Integer.toHexString(u).toUpperCase();
		    itsNames[g] = "uni0000".substring(0, 7 - hex.length()) + hex;
		} else
		    itsNames[g] = "glyph" + g;
	    }
	}
    }

    private void readPostscriptName() {
	int name = table("name");
	if (name < 0)
	    return;
	// Name records are 12 bytes from 6: platform, encoding, language, name ID, length, and offset
	// into the strings found at the stored string offset; only name ID 6, the PostScript name, is
	// looked at.
	int n = u16(name + 2);
	int strings = name + u16(name + 4);
	for (int i = 0; i < n; i++) {
	    int p = name + 6 + 12 * i;
	    if (u16(p + 6) != 6)
		continue;
	    int platform = u16(p), len = u16(p + 8), off = strings + u16(p + 10);
	    // Windows and Unicode platform strings are UTF-16BE, read two bytes a char, and the first
	    // of them ends the search. A Macintosh string is read as ISO-8859-1, but the loop goes on,
	    // so a later Windows or Unicode record replaces it.
	    if (platform == 3 || platform == 0) {
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j + 1 < len; j += 2)
		    sb.append((char) u16(off + j));
		itsPostscriptName = sb.toString();
		return;
	    }
	    if (platform == 1)
		itsPostscriptName = new String(itsData, off, len,
					       java.nio.charset.StandardCharsets.ISO_8859_1);
	}
    }

    //
    // Font information
    //

    public String getPostscriptName() {
	return itsPostscriptName;
    }

    public int getNumGlyphs() {
	return itsNumGlyphs;
    }

    public String getGlyphName(int glyph) {
	return (glyph >= 0 && glyph < itsNumGlyphs) ? itsNames[glyph] : null;
    }

    /** The lowest Unicode that maps to the glyph, or -1. */
    public int getGlyphUnicode(int glyph) {
	return (glyph >= 0 && glyph < itsNumGlyphs) ? itsUnicodes[glyph] : -1;
    }

    public int getMaxAscent() {
	return itsAscent;
    }

    public int getMaxDescent() {
	return itsDescent;
    }

    public int getUnitsPerEm() {
	return itsUnitsPerEm;
    }

    //
    // Glyphs
    //

    private int advance(int glyph) {
	// hmtx records are 4 bytes with the advance first; glyphs past numberOfHMetrics use the last
	// record, so with 3 records glyph 10 reads hmtx + 8. Without hmtx the advance is 0.
	int hmtx = table("hmtx");
	if (hmtx < 0 || itsNumHMetrics <= 0)
	    return 0;
	return u16(hmtx + 4 * Math.min(glyph, itsNumHMetrics - 1));
    }

    // the offset and length of the glyph's data in glyf
    private int[] glyphData(int glyph) {
	int loca = table("loca"), glyf = table("glyf");
	if (loca < 0 || glyf < 0 || glyph < 0 || glyph >= itsNumGlyphs)
	    return null;
	int a, b;
	// Short loca entries store half the offset, long ones the offset itself. The length is the
	// next entry minus this one, so loca needs numGlyphs + 1 entries, and a length of 0 marks a
	// glyph with no outline.
	if (itsLocFormat == 0) {
	    a = 2 * u16(loca + 2 * glyph);
	    b = 2 * u16(loca + 2 * glyph + 2);
	} else {
	    a = u32(loca + 4 * glyph);
	    b = u32(loca + 4 * glyph + 4);
	}
	return new int[] { glyf + a, b - a };
    }

    /**
     * The outline of the glyph with its advance, or null for no such glyph or broken data.
     */
    public FISTfontGlyph getGlyph(int glyph) {
	int[] data = glyphData(glyph);
	if (data == null)
	    return null;
	StdFISTfontGlyph g = new StdFISTfontGlyph();
	g.setWidth(advance(glyph));
	// Only ArrayIndexOutOfBoundsException is caught here: a glyph whose data runs past the end is
	// destroyed and null is returned.
	try {
	    // pos starts at the origin and tracks the absolute current point across all contours and
	    // components, since the glyph itself takes relative steps.
	    double[] pos = new double[2];
	    TruetypeFontReaderGR gr = new TruetypeFontReaderGR();
	    gr.glyph = glyph;
	    drawGlyph(g, gr, pos, 0);
	} catch (ArrayIndexOutOfBoundsException e) {
	    g.destroy();
	    return null;
	}
	g.lockdown();
	return g;
    }

    // draws a glyph (placed by gr) into g; pos is the current point of g, in font units, y up
    private void drawGlyph(StdFISTfontGlyph g, TruetypeFontReaderGR gr, double[] pos,
			   int depth) {
	int[] data = glyphData(gr.glyph);
	// Empty glyphs draw nothing, and nesting deeper than 8 levels is cut off, which also stops a
	// glyph that names itself as a component from recursing forever.
	if (data == null || data[1] <= 0 || depth > 8)
	    return;
	int p = data[0];
	// A negative contour count marks a composite; the 10 byte header holds the count and the
	// bounding box, so components start at p + 10.
	int contours = s16(p);
	if (contours >= 0)
	    drawSimple(g, gr, p, contours, pos);
	else
	    drawComposite(g, gr, p + 10, pos, depth);
    }

    private void drawComposite(StdFISTfontGlyph g, TruetypeFontReaderGR parent, int p,
			       double[] pos, int depth) {
	int flags;
	do {
	    // Flag bits used: 1 word arguments, 2 arguments are x and y offsets, 8 one scale, 0x40
	    // separate x and y scales, 0x80 a 2 by 2 matrix of which only the two diagonal values are
	    // taken, 0x20 more components follow. Byte arguments are signed.
	    flags = u16(p);
	    TruetypeFontReaderGR gr = new TruetypeFontReaderGR();
	    gr.glyph = u16(p + 2);
	    p += 4;
	    if ((flags & 1) != 0) {
		gr.dx = s16(p);
		gr.dy = s16(p + 2);
		p += 4;
	    } else {
		gr.dx = itsData[p];
		gr.dy = itsData[p + 1];
		p += 2;
	    }
	    if ((flags & 2) == 0)
		gr.dx = gr.dy = 0;	// point matching is not done
	    if ((flags & 8) != 0) {
		// Scales are 2.14 fixed point: 0x4000 is 1.0, 0x2000 is 0.5.
		gr.x_scale = gr.y_scale = s16(p) / 16384.0;
		p += 2;
	    } else if ((flags & 0x40) != 0) {
		gr.x_scale = s16(p) / 16384.0;
		gr.y_scale = s16(p + 2) / 16384.0;
		p += 4;
	    } else if ((flags & 0x80) != 0) {
		gr.x_scale = s16(p) / 16384.0;
		gr.y_scale = s16(p + 6) / 16384.0;
		p += 8;
	    }
	    // the parent's placement applies on top of the component's
	    gr.dx = (int) Math.round(parent.dx + gr.dx * parent.x_scale);
	    gr.dy = (int) Math.round(parent.dy + gr.dy * parent.y_scale);
	    // With a parent at dx 100 and x scale 0.5, a component offset of 40 lands at 120, and
	    // scales multiply down the nesting.
	    gr.x_scale *= parent.x_scale;
	    gr.y_scale *= parent.y_scale;
	    drawGlyph(g, gr, pos, depth + 1);
	} while ((flags & 0x20) != 0);
    }

    private void drawSimple(StdFISTfontGlyph g, TruetypeFontReaderGR gr, int p, int contours,
			    double[] pos) {
	// endPtsOfContours follows the 10 byte header; the point count is the last end plus one, and
	// the instructions after it are skipped by their length word.
	int[] ends = new int[contours];
	for (int i = 0; i < contours; i++)
	    ends[i] = u16(p + 10 + 2 * i);
	int n = (contours > 0) ? ends[contours - 1] + 1 : 0;
	p += 10 + 2 * contours;
	p += 2 + u16(p);			// instructions
	int[] flags = new int[n];
	// Flag bit 8 means the next byte repeats this flag that many more times, never past n.
	for (int i = 0; i < n; ) {
	    int f = u8(p++);
	    flags[i++] = f;
	    if ((f & 8) != 0)
		for (int r = u8(p++); r > 0 && i < n; r--)
		    flags[i++] = f;
	}
	double[] xs = new double[n], ys = new double[n];
	int v = 0;
	for (int i = 0; i < n; i++) {
	    int f = flags[i];
	    // For x, bit 2 means one unsigned byte, added when bit 16 is set and subtracted otherwise;
	    // without bit 2, bit 16 means the same x as before, else a signed word follows. Flag 0x12
	    // with byte 5 adds 5, flag 0x02 with byte 5 subtracts 5. Bits 4 and 32 play these roles
	    // for y. Each point is the running sum, scaled and moved by the placement.
	    if ((f & 2) != 0) {
		int d = u8(p++);
		v += ((f & 16) != 0) ? d : -d;
	    } else if ((f & 16) == 0) {
		v += s16(p);
		p += 2;
	    }
	    xs[i] = gr.dx + v * gr.x_scale;
	}
	v = 0;
	for (int i = 0; i < n; i++) {
	    int f = flags[i];
	    if ((f & 4) != 0) {
		int d = u8(p++);
		v += ((f & 32) != 0) ? d : -d;
	    } else if ((f & 32) == 0) {
		v += s16(p);
		p += 2;
	    }
	    ys[i] = gr.dy + v * gr.y_scale;
	}
	// Each contour runs from one past the previous end index to its own end.
	int start = 0;
	for (int c = 0; c < contours; c++) {
	    drawContour(g, xs, ys, flags, start, ends[c], pos);
	    start = ends[c] + 1;
	}
    }

    // one closed contour of on-curve points and quadratic control points
    private void drawContour(StdFISTfontGlyph g, double[] xs, double[] ys, int[] flags,
			     int a, int b, double[] pos) {
	int n = b - a + 1;
	if (n <= 0)
	    return;
	// start at an on-curve point, or between two control points
	int first = -1;
	for (int i = a; i <= b; i++)
	    if ((flags[i] & 1) != 0) {
		first = i;
		break;
	    }
	double sx, sy;
	// When no point is on the curve, the start is the midpoint of the last and first points, and
	// point a is then handled as a control point.
	if (first >= 0) {
	    sx = xs[first];
	    sy = ys[first];
	} else {
	    first = a;
	    sx = (xs[a] + xs[b]) / 2;
	    sy = (ys[a] + ys[b]) / 2;
	}
	moveTo(g, pos, sx, sy);
	g.pathDownAdd();
	boolean haveCtrl = false;
	double cx = 0, cy = 0;
	// k runs one past the last point so the contour returns to its start, and that closing point
	// counts as on the curve even when the start is a midpoint. Two control points in a row imply
	// an on-curve point halfway between them, where the first curve ends.
	for (int k = ((flags[first] & 1) != 0) ? 1 : 0; k <= n; k++) {
	    int i = a + (first - a + k) % n;
	    boolean on = (flags[i] & 1) != 0 || (k == n && (flags[first] & 1) == 0);
	    double x = (k == n) ? sx : xs[i], y = (k == n) ? sy : ys[i];
	    if (on) {
		if (haveCtrl)
		    quadTo(g, pos, cx, cy, x, y);
		else
		    moveTo(g, pos, x, y);
		haveCtrl = false;
	    } else {
		if (haveCtrl)
		    quadTo(g, pos, cx, cy, (cx + x) / 2, (cy + y) / 2);
		cx = x;
		cy = y;
		haveCtrl = true;
	    }
	}
	g.closePath();
	g.pathUp();
    }

    private static void moveTo(StdFISTfontGlyph g, double[] pos, double x, double y) {
	// Steps are relative to pos and y is negated, since font units point up and the glyph points
	// down.
	g.move(x - pos[0], -(y - pos[1]));
	pos[0] = x;
	pos[1] = y;
    }

    // a quadratic curve as the cubic through the same points, in relative steps
    private static void quadTo(StdFISTfontGlyph g, double[] pos, double qx, double qy,
			       double x, double y) {
	// Each cubic control point lies two thirds of the way from an end to the quadratic control
	// point: from (0,0) via (3,3) to (6,0) they are (2,2) and (4,2), passed as steps (2,-2),
	// (2,0), (2,2) once y is negated.
	double c1x = pos[0] + 2.0 / 3.0 * (qx - pos[0]), c1y = pos[1] + 2.0 / 3.0 * (qy - pos[1]);
	double c2x = x + 2.0 / 3.0 * (qx - x), c2y = y + 2.0 / 3.0 * (qy - y);
	g.bezier(c1x - pos[0], -(c1y - pos[1]), c2x - c1x, -(c2y - c1y), x - c2x, -(y - c2y));
	pos[0] = x;
	pos[1] = y;
    }

    protected void localDestroy() {
	itsData = null;
	itsTables.clear();
	itsNames = null;
	itsUnicodes = null;
	super.localDestroy();
    }
}
