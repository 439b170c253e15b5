/*
 * Builds a two-page PDF in memory and checks that PdfReader finds its pages, media box, rotation,
 * content and font. The file may end in a classic xref table or a flate-compressed xref stream
 * with PNG Up prediction. Its xref offsets may also be shifted off the objects, or its subsection
 * count may exceed its entries. objects() supplies the bodies, and pdf() numbers them from 1,
 * records each byte offset and writes the cross-reference. assertDocument holds the same
 * expectations for every variant.
 */
package pririVex.ps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import org.junit.Test;
import pririVex.StdByteFISTreader;

/** The file structure of PDF: xref tables, xref streams, and a damaged xref rebuilt. */
public class PdfReaderTest {
  /** A page's content: text in a standard font, a filled path and an image. */
  static final String PAGE1 = "BT /F1 12 Tf 10 50 Td (Hello) Tj ET 1 0 0 rg 20 20 60 30 re f "
      + "q 40 0 0 20 100 10 cm /Im1 Do Q";

  /**
   * Latin-1 maps each char from 0 to 255 to one byte, so strings carrying binary data round-trip
   * and string lengths equal byte offsets.
   */
  static byte[] latin(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  static byte[] deflate(byte[] data) {
    Deflater d = new Deflater();
    d.setInput(data);
    d.finish();
    byte[] buf = new byte[data.length + 64];
    int n = d.deflate(buf);
    byte[] out = new byte[n];
    System.arraycopy(buf, 0, out, 0, n);
    return out;
  }

  /**
   * /Length is the raw data length; the data travels as Latin-1 chars so latin() restores the
   * exact bytes.
   */
  static String stream(String dict, byte[] data) {
    return "<< " + dict + " /Length " + data.length + " >>\nstream\n"
        + new String(data, StandardCharsets.ISO_8859_1) + "\nendstream";
  }

  /** The objects 1 to 8 of a two-page document. */
  static String[] objects() {
    // Element i is object i + 1. Page 2 (object 4) has no MediaBox of its own, so the reader must
    // take 0 0 200 100 from the page tree.
    return new String[] {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 100] >>",
      "<< /Type /Page /Parent 2 0 R /Contents 6 0 R /Resources << /Font << /F1 5 0 R >> "
          + "/XObject << /Im1 7 0 R >> >> >>",
      "<< /Type /Page /Parent 2 0 R /Contents 8 0 R /Rotate 90 /Resources << >> >>",
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
      stream("/Filter /FlateDecode", deflate(latin(PAGE1))),
      stream("/Type /XObject /Subtype /Image /Width 2 /Height 2 /ColorSpace /DeviceGray "
          + "/BitsPerComponent 8 /Filter /FlateDecode", deflate(new byte[] {0, -1, -1, 0})),
      stream("", latin("0 0 1 RG 2 w 10 10 m 150 80 l S")),
    };
  }

  /**
   * The file with its objects and an xref table, or with an xref stream (object 9, PNG-Up
   * predicted); shift moves every xref offset, as a damaged file has them.
   */
  static byte[] pdf(boolean xrefStream, int shift) {
    String[] objs = objects();
    StringBuilder f = new StringBuilder("%PDF-1.5\n%\u00e2\u00e3\u00cf\u00d3\n");
    // Indexed by object number: slot 0 is the free-list head and slot 9 the xref stream.
    int[] offs = new int[objs.length + 2];
    for (int i = 0; i < objs.length; i++) {
      // shift changes the recorded value, not where the object lies; with shift 3 each entry
      // points three bytes past its object header.
      offs[i + 1] = f.length() + shift;
      f.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
    }
    int xref = f.length();
    if (xrefStream) {
      // The xref stream's own offset is never shifted.
      offs[9] = xref;
      ByteArrayOutputStream rows = new ByteArrayOutputStream();
      byte[] prev = new byte[7];
      for (int i = 0; i < 10; i++) {
        // Seven bytes per row for /W [1 4 2]: the type, a 4-byte offset of which only the low two
        // bytes are filled (this file stays under 65536 bytes), and a 2-byte generation.
        byte[] row = {(byte)(i == 0 ? 0 : 1), 0, 0, (byte)(offs[i] >> 8), (byte)offs[i], 0,
                      (byte)(i == 0 ? 255 : 0)};
        // PNG Up: each row starts with filter type 2, and each byte holds its difference from the
        // byte above; write keeps the low 8 bits, so negative differences wrap modulo 256.
        rows.write(2);
        for (int j = 0; j < 7; j++) {
          rows.write(row[j] - prev[j]);
        }
        prev = row;
      }
      f.append("9 0 obj\n").append(stream("/Type /XRef /Size 10 /W [1 4 2] /Root 1 0 R "
          + "/Filter /FlateDecode /DecodeParms << /Predictor 12 /Columns 7 >>",
          deflate(rows.toByteArray()))).append("\nendobj\n");
    } else {
      // Objects 0 to 8, each entry 20 bytes: ten offset digits, the generation, n, a space and a
      // newline.
      f.append("xref\n0 9\n0000000000 65535 f \n");
      for (int i = 1; i <= 8; i++) {
        f.append(String.format("%010d 00000 n \n", offs[i]));
      }
      f.append("trailer\n<< /Size 9 /Root 1 0 R >>\n");
    }
    // startxref always holds the true position of the table or stream; only the entries move.
    f.append("startxref\n").append(xref).append("\n%%EOF\n");
    return latin(f.toString());
  }

  private static PdfReader read(byte[] file) {
    return new PdfReader(new StdByteFISTreader(file), null, null, null);
  }

  private static void assertDocument(PdfReader r) {
    assertEquals(2, r.getNumPdfPages());
    // Index 1 is the second page, whose MediaBox is inherited and whose Rotate is its own.
    assertArrayEquals(new double[] {0, 0, 200, 100}, r.getPdfPageMediaBox(1), 0.0);
    assertEquals(90, r.getPdfPageRotate(1));
    assertTrue(r.getPdfPageGraphic(0) != null);
    assertEquals("Helvetica", r.getPdfFontName(0));
  }

  @Test
  public void xrefTable() {
    assertDocument(read(pdf(false, 0)));
  }

  @Test
  public void xrefStreamWithPredictor() {
    assertDocument(read(pdf(true, 0)));
  }

  @Test
  public void damagedXrefIsRebuiltFromTheObjects() {
    assertDocument(read(pdf(false, 3)));
    assertDocument(read(pdf(true, -2)));
  }

  @Test
  public void xrefCountBeyondItsEntriesStopsAtTheTrailer() {
    // The subsection claims 10 entries, but the trailer follows after 9.
    assertDocument(read(latin(new String(pdf(false, 0), StandardCharsets.ISO_8859_1)
        .replace("xref\n0 9\n", "xref\n0 10\n"))));
  }
}
