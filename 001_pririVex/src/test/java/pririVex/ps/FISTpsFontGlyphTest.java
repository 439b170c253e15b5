/*
 * Builds tiny fonts byte by byte and checks the outline each reader hands to a recording glyph
 * sink. The Type 1 case encrypts each charstring with the charstring key and puts them in a
 * private dictionary. That dictionary is encrypted with the eexec key and written as hex after a
 * clear-text header. The CFF case lays out a header, name, top dict, string and subroutine
 * indexes, a charset and charstrings at computed offsets. Both tests go through outline(), whose
 * proxy turns each drawing call into a string.
 */
package pririVex.ps;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import pririVex.StdByteFISTreader;

/** A glyph outline read from a Type 1 font program and from a compact (CFF) font. */
public class FISTpsFontGlyphTest {
  // 100 0 rmoveto 150 700 rlineto 150 -700 rlineto
  private static final int[] OUTLINE = {239, 139, 21, 247, 42, 249, 80, 5, 247, 42, 253, 80, 5};
  /**
   * The CFF glyph has no width operator, so its calls start at rmoveto; the Type 1 test expects
   * hsbw and closepath around the same three segments.
   */
  private static final String EXPECTED = "[rmoveto 100.0 0.0, rlineto 150.0 700.0, "
      + "rlineto 150.0 -700.0, endchar]";

  private static List<String> outline(Type1Font font, String glyph) {
    final List<String> calls = new ArrayList<String>();
    // One handler answers every interface method: a call returning double gets 0.0 and leaves no
    // record, and any other call is recorded as its name and its arguments separated by spaces,
    // e.g. rlineto 150.0 700.0.
    Type1FontCharDest dest = (Type1FontCharDest)Proxy.newProxyInstance(
        Type1FontCharDest.class.getClassLoader(), new Class[] {Type1FontCharDest.class},
        (proxy, m, args) -> {
          if (m.getReturnType() == double.class) {
            return 0.0;
          }
          StringBuilder s = new StringBuilder(m.getName());
          for (int i = 0; args != null && i < args.length; i++) {
            s.append(' ').append(args[i]);
          }
          calls.add(s.toString());
          return null;
        });
    font.getChar(glyph, dest);
    return calls;
  }

  /** Type 1 encryption: key r, the first n plain bytes random. */
  private static byte[] encrypt(byte[] plain, int r) {
    // Each cipher byte is the plain byte XOR the high byte of r, and r then advances from the
    // cipher byte. Decrypting with the same starting key therefore reverses it. Callers put the
    // random lead bytes into plain themselves.
    byte[] out = new byte[plain.length];
    for (int i = 0; i < plain.length; i++) {
      int c = (plain[i] & 0xff) ^ (r >> 8);
      r = ((c + r) * 52845 + 22719) & 0xffff;
      out[i] = (byte)c;
    }
    return out;
  }

  private static byte[] bytes(int... v) {
    byte[] b = new byte[v.length];
    for (int i = 0; i < v.length; i++) {
      b[i] = (byte)v[i];
    }
    return b;
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    for (byte[] p : parts) {
      o.write(p, 0, p.length);
    }
    return o.toByteArray();
  }

  @Test
  public void type1GlyphThroughEexecAndCharstringDecryption() throws Exception {
    // 0 500 hsbw, the outline, closepath endchar; behind lenIV 4 random bytes
    byte[] a = encrypt(concat(bytes(1, 2, 3, 4, 139, 248, 136, 13),
        bytes(OUTLINE), bytes(9, 14)), 4330);
    byte[] notdef = encrypt(bytes(1, 2, 3, 4, 139, 139, 13, 14), 4330);
    byte[] priv = concat(("dup /Private 8 dict dup begin\n"
        + "/RD {string currentfile exch readstring pop} executeonly def\n"
        + "/ND {noaccess def} executeonly def\n/lenIV 4 def\n/Subrs 0 array ND\n"
        + "2 index /CharStrings 2 dict dup begin\n/.notdef " + notdef.length + " RD ")
        .getBytes("ISO-8859-1"), notdef, (" ND\n/A " + a.length + " RD ").getBytes("ISO-8859-1"),
        a, (" ND\nend\nend\nreadonly put\nnoaccess put\n"
        + "dup /FontName get exch definefont pop\nmark currentfile closefile\n")
        .getBytes("ISO-8859-1"));
    // The private part goes behind four lead bytes under the eexec key 55665, while each
    // charstring inside it was already encrypted with 4330, so the reader must undo both layers;
    // lenIV 4 matches the four lead bytes before each charstring.
    byte[] enc = encrypt(concat(bytes(7, 7, 7, 7), priv), 55665);
    StringBuilder hex = new StringBuilder();
    for (int i = 0; i < enc.length; i++) {
      // Two hex digits per byte, with a newline after every 32 bytes.
      hex.append(String.format("%02x", enc[i] & 0xff)).append(i % 32 == 31 ? "\n" : "");
    }
    // The Encoding maps code 65 to /A, which is read back through getCharacterSet, and FontMatrix
    // supplies the 0.001 checked below.
    String font = "%!PS-AdobeFont-1.0: Test 001\n11 dict begin\n/FontName /Test def\n"
        + "/Encoding 256 array 0 1 255 {1 index exch /.notdef put} for dup 65 /A put "
        + "readonly def\n/FontType 1 def\n/FontMatrix [0.001 0 0 0.001 0 0] readonly def\n"
        + "/FontBBox {0 0 500 700} readonly def\ncurrentdict end\ncurrentfile eexec\n"
        + hex + "\ncleartomark\n";

    Type1FontReader r = new Type1FontReader(new StdByteFISTreader(font.getBytes("ISO-8859-1")));
    assertEquals("[Test]", Arrays.toString(r.getFontNames()));
    Type1Font t = r.getFont("Test");
    assertEquals(0.001, t.getMatrix()[0], 1e-12);
    assertEquals("A", t.getCharacterSet().getCharacterName(65));
    assertEquals("[hsbw 0.0 500.0, rmoveto 100.0 0.0, rlineto 150.0 700.0, "
        + "rlineto 150.0 -700.0, closepath, endchar]", outline(t, "A").toString());
  }

  @Test
  public void cffGlyphWithCustomCharset() {
    // An INDEX of two charstrings with count 2, offset size 1 and offsets 1, 2 and 16, so the
    // first is one byte long and the second is the 13 OUTLINE bytes plus the same closing byte.
    byte[] charStrings = concat(bytes(0, 2, 1, 1, 2, 3 + OUTLINE.length), bytes(14),
        bytes(OUTLINE), bytes(14));
    int topLen = 23;
    // Offsets count from the font's first byte: header 4, name INDEX 6, top dict INDEX 5 plus
    // topLen, string and global subroutine INDEXes 2 each, so charset is 42; the charset takes 3
    // bytes, then come the 21 charstring bytes and the private dict.
    int charset = 4 + 6 + (2 + 1 + 2 + topLen) + 2 + 2;
    int cs = charset + 3;
    int priv = cs + charStrings.length;
    // topLen must equal this top dict's length, 6 + 6 + 11 = 23, because the top dict INDEX below
    // records 1 + topLen as its end offset.
    byte[] top = concat(bytes(29, 0, 0, 0, charset, 15), bytes(29, 0, 0, 0, cs, 17),
        bytes(29, 0, 0, 0, 0, 29, 0, 0, 0, priv, 18));
    byte[] cff = concat(bytes(1, 0, 4, 1), bytes(0, 1, 1, 1, 2, 'T'),
        bytes(0, 1, 1, 1, 1 + topLen), top, bytes(0, 0), bytes(0, 0),
        bytes(0, 0, 34), charStrings);

    Type1CFontReader r = new Type1CFontReader(new StdByteFISTreader(cff));
    Type1Font t = r.getFont("T");
    assertEquals("A", t.getCharacterSet().getCharacterName(65));
    assertEquals(EXPECTED, outline(t, "A").toString());
  }
}
