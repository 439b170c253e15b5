/*
 * Copies every byte of a compact font file into memory, then, if there are at least four, walks
 * its header, Name, Top DICT, String and Global Subr INDEXes in file order to build one dictionary
 * per font, keyed by the name from the Name INDEX. Each dictionary gets a FontMatrix (0.001 scale
 * by default), FontBBox, UniqueID, FontName, FullName, a Private table with widths and Subrs,
 * CharStrings keyed by glyph name, and either an Encoding or, when the Top DICT has operator 1230,
 * a per-glyph table of font dictionaries. All parsing happens in the constructor. getFont later
 * wraps a dictionary in a Type1CFontReaderFont and caches it, and getGSubs hands out the global
 * subroutines. Reads go through card, which treats bytes past the end of the data as zero.
 */
package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.imaging.StdFISTfontCharacterSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a compact font (CFF, a PDF's FontFile3 of subtype Type1C or CIDFontType0C) into font
 * dictionaries like those of a Type 1 font program: CharStrings by glyph name, Private with
 * its Subrs and widths, FontMatrix, FontBBox and Encoding; charstrings are of type 2.
 */
public class Type1CFontReader extends BaseFISTpsReader
{
    /**
     * The whole font file; byte offsets in the DICTs and INDEXes point into this array.
     * localDestroy sets it to null.
     */
    private byte[] itsData;
    /**
     * Custom strings from the String INDEX, addressed by sid from the first non-standard SID
     * upward. It stays empty when the data is shorter than four bytes.
     */
    private String[] itsStrings = new String[0];
    /**
     * Global Subr INDEX entries; stays null when the constructor skips readFonts.
     */
    private FISTpsArray itsGSubs = null;
    /**
     * Parsed font dictionaries by font name; a name that repeats in the Name INDEX replaces the
     * earlier font.
     */
    private Hashtable itsFontDicts = new Hashtable();
    /**
     * Type1Font objects already built by getFont, so each name is wrapped only once.
     */
    private Hashtable itsFonts = new Hashtable();

    /** The standard strings of the format, SIDs 0 to 390. */
    private static final String STD_STRINGS =
        ".notdef space exclam quotedbl numbersign dollar percent ampersand quoteright parenleft "
        + "parenright asterisk plus comma hyphen period slash zero one two three four five six "
        + "seven eight nine colon semicolon less equal greater question at A B C D E F G H I J K "
        + "L M N O P Q R S T U V W X Y Z bracketleft backslash bracketright asciicircum "
        + "underscore quoteleft a b c d e f g h i j k l m n o p q r s t u v w x y z braceleft bar "
        + "braceright asciitilde exclamdown cent sterling fraction yen florin section currency "
        + "quotesingle quotedblleft guillemotleft guilsinglleft guilsinglright fi fl endash "
        + "dagger daggerdbl periodcentered paragraph bullet quotesinglbase quotedblbase "
        + "quotedblright guillemotright ellipsis perthousand questiondown grave acute circumflex "
        + "tilde macron breve dotaccent dieresis ring cedilla hungarumlaut ogonek caron emdash "
        + "AE ordfeminine Lslash Oslash OE ordmasculine ae dotlessi lslash oslash oe germandbls "
        + "onesuperior logicalnot mu trademark Eth onehalf plusminus Thorn onequarter divide "
        + "brokenbar degree thorn threequarters twosuperior registered minus eth multiply "
        + "threesuperior copyright Aacute Acircumflex Adieresis Agrave Aring Atilde Ccedilla "
        + "Eacute Ecircumflex Edieresis Egrave Iacute Icircumflex Idieresis Igrave Ntilde Oacute "
        + "Ocircumflex Odieresis Ograve Otilde Scaron Uacute Ucircumflex Udieresis Ugrave Yacute "
        + "Ydieresis Zcaron aacute acircumflex adieresis agrave aring atilde ccedilla eacute "
        + "ecircumflex edieresis egrave iacute icircumflex idieresis igrave ntilde oacute "
        + "ocircumflex odieresis ograve otilde scaron uacute ucircumflex udieresis ugrave yacute "
        + "ydieresis zcaron exclamsmall Hungarumlautsmall dollaroldstyle dollarsuperior "
        + "ampersandsmall Acutesmall parenleftsuperior parenrightsuperior twodotenleader "
        + "onedotenleader zerooldstyle oneoldstyle twooldstyle threeoldstyle fouroldstyle "
        + "fiveoldstyle sixoldstyle sevenoldstyle eightoldstyle nineoldstyle commasuperior "
        + "threequartersemdash periodsuperior questionsmall asuperior bsuperior centsuperior "
        + "dsuperior esuperior isuperior lsuperior msuperior nsuperior osuperior rsuperior "
        + "ssuperior tsuperior ff ffi ffl parenleftinferior parenrightinferior Circumflexsmall "
        + "hyphensuperior Gravesmall Asmall Bsmall Csmall Dsmall Esmall Fsmall Gsmall Hsmall "
        + "Ismall Jsmall Ksmall Lsmall Msmall Nsmall Osmall Psmall Qsmall Rsmall Ssmall Tsmall "
        + "Usmall Vsmall Wsmall Xsmall Ysmall Zsmall colonmonetary onefitted rupiah Tildesmall "
        + "exclamdownsmall centoldstyle Lslashsmall Scaronsmall Zcaronsmall Dieresissmall "
        + "Brevesmall Caronsmall Gravesmall Macronsmall figuredash hypheninferior Ogoneksmall "
        + "Ringsmall Cedillasmall questiondownsmall oneeighth threeeighths fiveeighths "
        + "seveneighths onethird twothirds zerosuperior foursuperior fivesuperior sixsuperior "
        + "sevensuperior eightsuperior ninesuperior zeroinferior oneinferior twoinferior "
        + "threeinferior fourinferior fiveinferior sixinferior seveninferior eightinferior "
        + "nineinferior centinferior dollarinferior periodinferior commainferior Agravesmall "
        + "Aacutesmall Acircumflexsmall Atildesmall Adieresissmall Aringsmall AEsmall "
        + "Ccedillasmall Egravesmall Eacutesmall Ecircumflexsmall Edieresissmall Igravesmall "
        + "Iacutesmall Icircumflexsmall Idieresissmall Ethsmall Ntildesmall Ogravesmall "
        + "Oacutesmall Ocircumflexsmall Otildesmall Odieresissmall OEsmall Oslashsmall "
        + "Ugravesmall Uacutesmall Ucircumflexsmall Udieresissmall Yacutesmall Thornsmall "
        + "Ydieresissmall 001.000 001.001 001.002 001.003 Black Bold Book Light Medium Regular "
        + "Roman Semibold";

    /**
     * STD_STRINGS split on spaces, built on first use by sid; its length is the first SID that
     * indexes itsStrings.
     */
    private static String[] sStdStrings = null;

    /** StandardEncoding from code 161 on, as SIDs (0 for no glyph). */
    private static final int[] STD_ENCODING_HIGH = {
        96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 0, 111, 112, 113,
        114, 0, 115, 116, 117, 118, 119, 120, 121, 122, 0, 123, 0, 124, 125, 126, 127, 128, 129,
        130, 131, 0, 132, 133, 0, 134, 135, 136, 137, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 138, 0, 139, 0, 0, 0, 0, 140, 141, 142, 143, 0, 0, 0, 0, 0, 144, 0, 0, 0, 145, 0,
        0, 146, 147, 148, 149, 0, 0, 0, 0};

    /**
     * Drains the reader until readByte returns a negative value. With fewer than four bytes,
     * getFontNames returns an empty array and getGSubs returns null.
     */
    public Type1CFontReader(ByteFISTreader reader)
    {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        for (int c = reader.readByte(); c >= 0; c = reader.readByte())
        {
            bo.write(c);
        }
        itsData = bo.toByteArray();
        // readFonts takes the header size from byte 2, so shorter data holds no header to parse.
        if (itsData.length >= 4)
        {
            readFonts();
        }
    }

    /**
     * Big-endian unsigned value of n bytes at p, with missing bytes read as 0; bytes 0x01 0x02
     * with n=2 give 258, and n=4 with the top bit set gives a negative int.
     */
    private int card(int p, int n)
    {
        int v = 0;
        for (int i = 0; i < n; i++)
        {
            v = (v << 8) | ((p + i < itsData.length) ? (itsData[p + i] & 0xff) : 0);
        }
        return v;
    }

    /** The offsets of an INDEX at p: count+1 absolute offsets, then the end of the INDEX. */
    private int[] index(int p)
    {
        int count = card(p, 2);
        // An empty INDEX is only its two-byte count, so the single element is where the next
        // structure starts; indexArray and readFonts then clamp the entry count to zero.
        if (count == 0)
        {
            return new int[] {p + 2};
        }
        int offSize = card(p + 2, 1);
        // Offsets count from 1 relative to the byte before the data, so base is the last byte of
        // the offset array; count=2, offSize=1 at p=4 puts offsets at 7..9, base 9, and an offset
        // of 1 at 10.
        int base = p + 3 + (count + 1) * offSize - 1;
        int[] offs = new int[count + 2];
        for (int i = 0; i <= count; i++)
        {
            offs[i] = base + card(p + 3 + i * offSize, offSize);
        }
        // Repeating the end keeps offs[offs.length - 1] at the INDEX's end for empty and non-empty
        // INDEXes alike, which readFonts relies on to find the next INDEX.
        offs[count + 1] = offs[count];
        return offs;
    }

    /**
     * Each byte becomes one char from 0 to 255, and reading stops early at the end of the data.
     */
    private StringBuffer bytes(int from, int to)
    {
        StringBuffer s = new StringBuffer();
        for (int i = from; i < to && i < itsData.length; i++)
        {
            s.append((char)(itsData[i] & 0xff));
        }
        return s;
    }

    /** The entries of an INDEX as strings of bytes. */
    private FISTpsArray indexArray(int p)
    {
        int[] offs = index(p);
        // offs.length - 2 is the entry count; an empty INDEX gives -1, clamped to an empty array.
        FISTpsArray a = newArray(offs.length - 2 < 0 ? 0 : offs.length - 2);
        for (int i = 0; i < a.length(); i++)
        {
            a.set(i, bytes(offs[i], offs[i + 1]));
        }
        return a;
    }

    /**
     * Standard strings come first, then custom ones; for example, with 391 standard strings SID
     * 391 is itsStrings[0]. Negative or too-large SIDs give null.
     */
    private String sid(int sid)
    {
        if (sStdStrings == null)
        {
            sStdStrings = STD_STRINGS.split(" ");
        }
        if (sid >= 0 && sid < sStdStrings.length)
        {
            return sStdStrings[sid];
        }
        sid -= sStdStrings.length;
        return (sid >= 0 && sid < itsStrings.length) ? itsStrings[sid] : null;
    }

    /**
     * Reads the DICT data from p to end into a table keyed by operator (12 x as 1200 + x); the
     * operands of the SID operators are kept as SIDs.
     */
    private Hashtable dict(int p, int end)
    {
        Hashtable d = new Hashtable();
        Vector operands = new Vector();
        // Bytes 22 to 27, 31 and 255 match no branch and are skipped without adding an operand.
        while (p < end)
        {
            int b0 = card(p++, 1);
            // Bytes up to 21 are operators, and each operator takes every operand collected since
            // the previous one.
            if (b0 <= 21)
            {
                int op = b0;
                if (b0 == 12)
                {
                    // Escape byte 12 joins with the next byte, so 12 7 becomes key 1207, which
                    // readFonts reads as FontMatrix.
                    op = 1200 + card(p++, 1);
                }
                // Integer operands of these operators are wrapped as Type1CFontReaderSID so sid
                // can resolve them later (op 2 becomes FullName below). For 1230, only the first
                // two operands are wrapped; the third stays a number.
                boolean isSid = op <= 4 || op == 1200 || op == 1221 || op == 1222 || op == 1238
                    || op == 1230;
                FISTpsArray a = newArray(operands.size());
                for (int i = 0; i < a.length(); i++)
                {
                    Object o = operands.elementAt(i);
                    if (isSid && o instanceof Integer && (op != 1230 || i < 2))
                    {
                        o = new Type1CFontReaderSID(((Integer)o).intValue());
                    }
                    a.set(i, o);
                }
                // A repeated operator replaces the earlier entry.
                d.put(new Integer(op), a);
                operands.removeAllElements();
            }
            else if (b0 == 28)
            {
                // The short cast makes the value signed: bytes 0xFF 0xFE give -2.
                operands.addElement(new Integer((short)card(p, 2)));
                p += 2;
            }
            else if (b0 == 29)
            {
                // Four bytes fill the int, so a set top bit yields a negative value.
                operands.addElement(new Integer(card(p, 4)));
                p += 4;
            }
            else if (b0 == 30)
            {
                // A real number is packed as nibbles up to nibble 0xf. For example, bytes 0x2a
                // 0x5f give "2.5". Nibble 0xd adds nothing, and text that fails to parse becomes
                // 0.
                StringBuffer s = new StringBuffer();
                boolean done = false;
                while (!done && p < end)
                {
                    int b = card(p++, 1);
                    for (int k = 0; k < 2 && !done; k++)
                    {
                        int n = (k == 0) ? b >> 4 : b & 0xf;
                        if (n <= 9)
                        {
                            s.append((char)('0' + n));
                        }
                        else if (n == 0xa)
                        {
                            s.append('.');
                        }
                        else if (n == 0xb)
                        {
                            s.append('E');
                        }
                        else if (n == 0xc)
                        {
                            s.append("E-");
                        }
                        else if (n == 0xe)
                        {
                            s.append('-');
                        }
                        else if (n == 0xf)
                        {
                            done = true;
                        }
                    }
                }
                double v = 0;
                try
                {
                    v = Double.parseDouble(new String(s));
                }
                catch (NumberFormatException e)
                {
                }
                operands.addElement(new Double(v));
            }
            else if (b0 >= 32 && b0 <= 246)
            {
                // One byte from 32 to 246 covers -107 to 107; 139 gives 0.
                operands.addElement(new Integer(b0 - 139));
            }
            else if (b0 >= 247 && b0 <= 250)
            {
                // 247 followed by 0 gives 108; 250 followed by 255 gives 3*256+255+108 = 1131.
                operands.addElement(new Integer((b0 - 247) * 256 + card(p++, 1) + 108));
            }
            else if (b0 >= 251 && b0 <= 254)
            {
                // The negative mirror of the previous case: 251 followed by 0 gives -108.
                operands.addElement(new Integer(-(b0 - 251) * 256 - card(p++, 1) - 108));
            }
        }
        return d;
    }

    /**
     * The operand array stored for op, or null when the operator is absent.
     */
    private FISTpsArray op(Hashtable d, int op)
    {
        return (FISTpsArray)d.get(new Integer(op));
    }

    /**
     * Number operands are truncated to int; def covers a missing operator, a short array, or a
     * non-Number operand such as an SID wrapper.
     */
    private int opInt(Hashtable d, int op, int i, int def)
    {
        FISTpsArray a = op(d, op);
        return (a != null && i < a.length() && a.get(i) instanceof Number)
            ? ((Number)a.get(i)).intValue() : def;
    }

    private double opDouble(Hashtable d, int op, double def)
    {
        FISTpsArray a = op(d, op);
        return (a != null && a.length() > 0 && a.get(0) instanceof Number)
            ? ((Number)a.get(0)).doubleValue() : def;
    }

    /** The Private dictionary named by a Top or FD dictionary, with its Subrs. */
    private Hashtable privateDict(Hashtable top)
    {
        Hashtable priv = new Hashtable();
        // Operator 18 holds the Private DICT's size, then its offset. Without an offset, the
        // Private table is returned empty, with no widths.
        int size = opInt(top, 18, 0, 0);
        int off = opInt(top, 18, 1, -1);
        if (off < 0)
        {
            return priv;
        }
        Hashtable pd = dict(off, off + size);
        put(priv, "defaultWidthX", new Double(opDouble(pd, 20, 0.0)));
        put(priv, "nominalWidthX", new Double(opDouble(pd, 21, 0.0)));
        // The Subrs offset counts from the start of the Private DICT, not the file.
        int subrs = opInt(pd, 19, 0, -1);
        if (subrs >= 0)
        {
            put(priv, "Subrs", indexArray(off + subrs));
        }
        return priv;
    }

    private void readFonts()
    {
        // Each INDEX starts where the previous one ends, so the last element of each offs array
        // locates the next INDEX.
        int hdrSize = card(2, 1);
        int[] names = index(hdrSize);
        int[] tops = index(names[names.length - 1]);
        int[] strings = index(tops[tops.length - 1]);
        itsStrings = new String[Math.max(0, strings.length - 2)];
        for (int i = 0; i < itsStrings.length; i++)
        {
            itsStrings[i] = new String(bytes(strings[i], strings[i + 1]));
        }
        // The Global Subr INDEX directly follows the String INDEX.
        itsGSubs = indexArray(strings[strings.length - 1]);

        // Both arrays hold count+2 entries, so this loop covers the smaller of the two font
        // counts.
        for (int f = 0; f + 2 < names.length && f + 2 < tops.length; f++)
        {
            String name = new String(bytes(names[f], names[f + 1]));
            Hashtable top = dict(tops[f], tops[f + 1]);
            Hashtable font = new Hashtable();

            // Key 1207 is the escaped operator 12 7; without it, the matrix defaults to a 1/1000
            // scale.
            FISTpsArray m = op(top, 1207);
            if (m == null)
            {
                m = newArray(6);
                double[] def = {0.001, 0, 0, 0.001, 0, 0};
                for (int i = 0; i < 6; i++)
                {
                    m.set(i, new Double(def[i]));
                }
            }
            put(font, "FontMatrix", m);
            FISTpsArray bbox = op(top, 5);
            if (bbox != null)
            {
                put(font, "FontBBox", bbox);
            }
            if (op(top, 13) != null)
            {
                put(font, "UniqueID", new Integer(opInt(top, 13, 0, 0)));
            }
            put(font, "FontName", name);
            FISTpsArray fullName = op(top, 2);
            // FullName is set only when the first operand became a SID wrapper in dict.
            if (fullName != null && fullName.get(0) instanceof Type1CFontReaderSID)
            {
                put(font, "FullName", sid(((Type1CFontReaderSID)fullName.get(0)).getSID()));
            }
            put(font, "Private", privateDict(top));

            // Operator 17 gives the CharStrings offset; without it the font has no glyphs.
            int csOff = opInt(top, 17, 0, -1);
            FISTpsArray charStrings = (csOff >= 0) ? indexArray(csOff) : newArray(0);
            int nGlyphs = charStrings.length();
            boolean cid = op(top, 1230) != null;
            String[] glyphNames = charset(opInt(top, 15, 0, 0), nGlyphs, cid);

            Hashtable chars = new Hashtable();
            for (int g = 0; g < nGlyphs; g++)
            {
                // Glyphs whose SID names no string are left out; when two glyphs share a name, the
                // later one wins.
                if (glyphNames[g] != null)
                {
                    chars.put(glyphNames[g], charStrings.get(g));
                }
            }
            put(font, "CharStrings", chars);

            if (cid)
            {
                put(font, "CharsFontDicts", fdDicts(top, glyphNames));
            }
            else
            {
                put(font, "Encoding", encoding(opInt(top, 16, 0, 0), glyphNames));
            }
            itsFontDicts.put(name, font);
        }
    }

    /** Glyph names by glyph index; a CID font's glyphs are named by their CID. */
    private String[] charset(int off, int nGlyphs, boolean cid)
    {
        String[] gn = new String[nGlyphs];
        int[] sids = new int[nGlyphs];
        // Offsets 0 to 2 are all treated as the identity charset, so glyph g gets SID g.
        if (off <= 2)
        {
            // ISOAdobe (the other predefined charsets only name glyphs of expert fonts)
            for (int g = 0; g < nGlyphs; g++)
            {
                sids[g] = g;
            }
        }
        else
        {
            int format = card(off, 1);
            int p = off + 1;
            // Glyph 0 is never listed and keeps SID 0, so in a non-CID font it is named .notdef.
            int g = 1;
            if (format == 0)
            {
                for (; g < nGlyphs; g++, p += 2)
                {
                    // Format 0 lists one two-byte SID for each glyph after glyph 0.
                    sids[g] = card(p, 2);
                }
            }
            else
            {
                // Any format other than 0 is read as ranges: a first SID plus a count of further
                // glyphs, one byte in format 1 and two otherwise. For example, first=100, left=2
                // gives three glyphs SIDs 100, 101, 102.
                int nSize = (format == 1) ? 1 : 2;
                while (g < nGlyphs && p < itsData.length)
                {
                    int first = card(p, 2);
                    int left = card(p + 2, nSize);
                    p += 2 + nSize;
                    for (int i = 0; i <= left && g < nGlyphs; i++)
                    {
                        sids[g++] = first + i;
                    }
                }
            }
        }
        for (int g = 0; g < nGlyphs; g++)
        {
            // A CID font names each glyph by its number as text, e.g. "17".
            gn[g] = cid ? String.valueOf(sids[g]) : sid(sids[g]);
        }
        return gn;
    }

    /**
     * Offset 0 builds StandardEncoding; offset 1 leaves the set empty.
     */
    private StdFISTfontCharacterSet encoding(int off, String[] glyphNames)
    {
        StdFISTfontCharacterSet cset = new StdFISTfontCharacterSet();
        if (off == 0)
        {
            for (int code = 32; code < 256; code++)
            {
                // Codes 32 to 126 map to SID code-31, so 65 gives SID 34, "A"; codes from 161 come
                // from STD_ENCODING_HIGH, and a 0 there adds nothing.
                int s = (code <= 126) ? code - 31
                    : (code >= 161 && code - 161 < STD_ENCODING_HIGH.length)
                        ? STD_ENCODING_HIGH[code - 161] : 0;
                if (s > 0)
                {
                    cset.addCharacter(code, sid(s));
                }
            }
        }
        else if (off > 1)
        {
            int format = card(off, 1);
            int p = off + 1;
            // The low seven bits pick the list or range layout; the high bit flags supplements
            // after it.
            if ((format & 0x7f) == 0)
            {
                int n = card(p++, 1);
                // Format 0 lists n codes, one for each glyph from glyph 1 on.
                for (int g = 1; g <= n && g < glyphNames.length; g++)
                {
                    cset.addCharacter(card(p++, 1), glyphNames[g]);
                }
            }
            else
            {
                int nRanges = card(p++, 1);
                int g = 1;
                // Each range gives a first code and a count of further codes, assigned to
                // consecutive glyphs from glyph 1.
                for (int r = 0; r < nRanges; r++, p += 2)
                {
                    int first = card(p, 1);
                    int left = card(p + 1, 1);
                    for (int i = 0; i <= left && g < glyphNames.length; i++)
                    {
                        cset.addCharacter(first + i, glyphNames[g++]);
                    }
                }
            }
            if ((format & 0x80) != 0)
            {
                // Each supplement is a code byte and a two-byte SID naming the glyph directly,
                // added after the main mapping.
                int nSups = card(p++, 1);
                for (int i = 0; i < nSups; i++, p += 3)
                {
                    cset.addCharacter(card(p, 1), sid(card(p + 1, 2)));
                }
            }
        }
        return cset;
    }

    /** For a CID font: each glyph's font dictionary (with its Private) from FDArray/FDSelect. */
    private Hashtable fdDicts(Hashtable top, String[] glyphNames)
    {
        Hashtable byGlyph = new Hashtable();
        // 1236 and 1237 are the escaped FDArray and FDSelect offsets; if either is missing, the
        // result is an empty table.
        int fdArray = opInt(top, 1236, 0, -1);
        int fdSelect = opInt(top, 1237, 0, -1);
        if (fdArray < 0 || fdSelect < 0)
        {
            return byGlyph;
        }
        int[] offs = index(fdArray);
        Hashtable[] fds = new Hashtable[Math.max(0, offs.length - 2)];
        for (int i = 0; i < fds.length; i++)
        {
            fds[i] = new Hashtable();
            // Only each FD's Private table is kept; its other entries are dropped.
            put(fds[i], "Private", privateDict(dict(offs[i], offs[i + 1])));
        }
        int format = card(fdSelect, 1);
        int[] sel = new int[glyphNames.length];
        // Format 0 gives one FD byte per glyph and format 3 gives ranges; any other format leaves
        // every glyph on FD 0.
        if (format == 0)
        {
            for (int g = 0; g < sel.length; g++)
            {
                sel[g] = card(fdSelect + 1 + g, 1);
            }
        }
        else if (format == 3)
        {
            int nRanges = card(fdSelect + 1, 2);
            int p = fdSelect + 3;
            for (int r = 0; r < nRanges; r++, p += 3)
            {
                int first = card(p, 2);
                int fd = card(p + 2, 1);
                // A range ends at the next range's first glyph, or at the final sentinel; ranges
                // (0, FD 0) and (10, FD 1) with sentinel 20 put glyphs 0 to 9 on FD 0 and 10 to 19
                // on FD 1.
                int next = card(p + 3, 2);
                for (int g = first; g < next && g < sel.length; g++)
                {
                    sel[g] = fd;
                }
            }
        }
        for (int g = 0; g < sel.length; g++)
        {
            // Glyphs with an FD index past the FDArray, or with no name, get no entry.
            if (sel[g] < fds.length && glyphNames[g] != null)
            {
                byGlyph.put(glyphNames[g], fds[sel[g]]);
            }
        }
        return byGlyph;
    }

    /* The global subroutines, shared by all fonts of the file. */
    FISTpsArray getGSubs()
    {
        return itsGSubs;
    }

    /**
     * The order follows the Hashtable's enumeration, not the order of the Name INDEX.
     */
    public String[] getFontNames()
    {
        String names[] = new String[itsFontDicts.size()];
        int i = 0;
        for (Enumeration keys = itsFontDicts.keys(); keys.hasMoreElements();)
        {
            names[i++] = (String)keys.nextElement();
        }
        return names;
    }

    /**
     * Returns null for an unknown name; otherwise the first call builds the font and later calls
     * return the same instance.
     */
    public Type1Font getFont(String name)
    {
        Type1Font font = (Type1Font)itsFonts.get(name);
        if (font == null)
        {
            Hashtable dict = (Hashtable)itsFontDicts.get(name);
            if (dict != null)
            {
                font = new Type1CFontReaderFont(this, dict);
                itsFonts.put(name, font);
            }
        }
        return font;
    }

    /**
     * After this, getFontNames is empty and getFont returns null for every name.
     */
    protected void localDestroy()
    {
        itsFonts.clear();
        itsFontDicts.clear();
        itsData = null;
        super.localDestroy();
    }
}
