/*
 * Loads a whole PDF into memory and finds its cross-reference data through the last startxref and
 * the chain of Prev tables and streams. When that data is missing or points to the wrong place, it
 * falls back to scanning every "num gen obj" header in the file. Objects are parsed on demand by
 * running the interpreter over their bytes, with endobj and startxref stopping it, and are cached
 * by number; references resolve through getObject. Streams are decoded by chaining decryption and
 * filters. Pages come from the page tree, and each page's content runs through the interpreter,
 * whose operators turn path, colour and text commands into calls on the current graphic
 * destination.
 */
package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.FISTcharEncoding;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.StdByteFISTreader;
import pririVex.StdFISTcharEncoding;
import pririVex.decompress.BaseFISTdecompressor;
import pririVex.decompress.TiffLzwFISTdecompressor;
import pririVex.decompress.ZlibFISTdecompressor;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.StdFISTfontSpec;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.LineFISTannotElem;
import pririVex.imaging.annot.OvalFISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.ps.pdf.BDCop;
import pririVex.ps.pdf.BIop;
import pririVex.ps.pdf.BMCop;
import pririVex.ps.pdf.BTop;
import pririVex.ps.pdf.BXop;
import pririVex.ps.pdf.BaseCsOp;
import pririVex.ps.pdf.BaseScOp;
import pririVex.ps.pdf.Bop;
import pririVex.ps.pdf.Bstar_op;
import pririVex.ps.pdf.CSop;
import pririVex.ps.pdf.DPop;
import pririVex.ps.pdf.Do_op;
import pririVex.ps.pdf.EIop;
import pririVex.ps.pdf.EMCop;
import pririVex.ps.pdf.ETop;
import pririVex.ps.pdf.EXop;
import pririVex.ps.pdf.FISTpdfCmap;
import pririVex.ps.pdf.FISTpdfFunction;
import pririVex.ps.pdf.FISTpdfImaging;
import pririVex.ps.pdf.FISTpdfStream;

import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads a PDF file: the cross-reference tables or streams (rebuilt by scanning the file when
 * they are damaged), the objects on demand, the page tree, and draws each page's content
 * through the interpreter into a graphic, in tenths of a point with y negated.
 */
public class PdfReader extends BaseFISTpsReader {
  /**
   * The whole file, grown by doubling in the constructor; only the first itsDataLen bytes are
   * data.
   */
  private byte[] itsData = new byte[0];
  private int itsDataLen = 0;
  /**
   * Source of fonts for Tf; when it is null, text gets only the font face name.
   */
  private FISTpsFonts itsFonts;
  /**
   * Progress sink, set only while a page's content is processed.
   */
  private FISTprogress itsPageProgress;
  /** object number -> {offset, gen}, or {-1, object stream number, index} */
  private Hashtable itsXref = new Hashtable();
  /**
   * Parsed objects by number, so each is read once. Null results are not stored, so such objects
   * are read again when asked for.
   */
  private Hashtable itsObjects = new Hashtable();
  /**
   * Decoded bytes of each object stream, keyed by stream number and shared by objStmHeader and
   * readCompressed.
   */
  private Hashtable itsObjStms = new Hashtable();
  /**
   * Cross-reference streams registered through addXref, each flagged once it has been read.
   */
  private Vector itsXrefStreams = new Vector();
  /**
   * Numbers of the objects being read now, so that a reference back to one of them yields null
   * instead of endless recursion.
   */
  private Vector itsReading = new Vector();
  private Hashtable itsTrailer = null;
  /**
   * Trailer dictionary that the startxref operator takes off the stack; readXrefAt and rebuild
   * clear it before a read and check it afterwards.
   */
  private Hashtable itsTrailerRead = null;
  /**
   * Set through notifyXref; readXrefAt accepts a table only when this equals the offset it started
   * at.
   */
  private int itsXrefPos = -1;
  /**
   * Limits rebuild to one run per document.
   */
  private boolean itsRebuilt = false;
  private Hashtable itsEncrypt = null;
  /**
   * Number of the encryption dictionary, whose own strings endObj leaves undecrypted.
   */
  private int itsEncryptNum = -1;
  private String itsFileID = null;
  private Vector itsPages = new Vector();
  /**
   * Font dictionaries in the order Tf first used them, compared by identity; getNumPdfFonts and
   * the font getters index into this.
   */
  private Vector itsFontDicts = new Vector();
  /**
   * The font made for each font dictionary, keyed by the dictionary's identity rather than its
   * contents.
   */
  private IdentityHashMap itsFontCache = new IdentityHashMap();
  /**
   * Resource dictionaries in force, innermost last.
   */
  private Stack itsPageResources = new Stack();
  private FISTgraphicDest itsDest = null;
  /**
   * Previous destinations, restored by popGraphicDest.
   */
  private Stack itsDestStack = new Stack();
  /**
   * q operators on the current page not yet matched by Q; Q does nothing when this is zero.
   */
  private int itsSaves = 0;
  // the object being read
  private int itsObjNum = -1;
  private int itsObjGen = 0;
  /**
   * Operand stack depth when the current object started; endObj pops only above it.
   */
  private int itsObjDepth = 0;
  /**
   * The value endObj hands back to readObjectAt.
   */
  private Object itsObjValue = null;

  /**
   * Returned by readObjectAt when no matching header sits at the offset. This lets getObject tell
   * a wrong offset apart from an object that parsed to null.
   */
  private static final Object NOT_FOUND = new Object();

  /** An indirect reference, num gen R. */
  static class Ref {
    /**
     * Only num selects the object in getObject; gen is kept for printing.
     */
    final int num;
    final int gen;

    Ref(int num, int gen) {
      this.num = num;
      this.gen = gen;
    }

    public String toString() {
      return num + " " + gen + " R";
    }
  }

  /** The file operators (R, obj, startxref) and the page operators this class runs itself. */
  static class Op implements FISTpsOp {
    private String itsName;

    Op(String name) {
      itsName = name;
    }

    /**
     * Every operator in the own list of populateDicts dispatches by name to runOp.
     */
    public void perform(FISTpsReader reader) {
      ((PdfReader)reader).runOp(itsName);
    }
  }

  /** cs: the fill colour space (CS sets the stroke one). */
  static class CsOp extends BaseCsOp {
    /**
     * Records the fill colour space in the imaging state, setting the LUT, pattern flag and
     * function only when they are given. It then sends the colour to the destination if there is
     * one.
     */
    protected void perform(int fmt, int col, int[] lut, boolean pattern, FISTpdfFunction func,
                           FISTpdfImaging imaging, FISTgraphicDest dest) {
      imaging.setCurrentBrushFormat(fmt);
      if (lut != null) {
        imaging.setCurrentBrushLUT(lut);
      }
      if (pattern) {
        imaging.setCurrentBrushIsPattern();
      }
      if (func != null) {
        imaging.setCurrentBrushFunction(func);
      }
      if (dest != null) {
        dest.brushColor(fmt, col);
      }
    }
  }

  /** sc, scn (fill) and SC, SCN (stroke): a colour in the current colour space. */
  static class ScOp extends BaseScOp {
    /**
     * True for SC and SCN, which set the pen; false for sc and scn, which set the brush.
     */
    private boolean itsPen;

    ScOp(boolean pen) {
      itsPen = pen;
    }

    protected int getCurrentFormat(FISTpdfImaging imaging) {
      return itsPen ? imaging.getCurrentPenFormat() : imaging.getCurrentBrushFormat();
    }

    protected int[] getCurrentLUT(FISTpdfImaging imaging) {
      return itsPen ? imaging.getCurrentPenLUT() : imaging.getCurrentBrushLUT();
    }

    protected boolean getCurrentIsPattern(FISTpdfImaging imaging) {
      return itsPen ? imaging.getCurrentPenIsPattern() : imaging.getCurrentBrushIsPattern();
    }

    protected FISTpdfFunction getCurrentFunction(FISTpdfImaging imaging) {
      return itsPen ? imaging.getCurrentPenFunction() : imaging.getCurrentBrushFunction();
    }

    protected void setColor(int format, int col, FISTgraphicDest dest) {
      if (itsPen) {
        dest.penColor(format, col);
      } else {
        dest.brushColor(format, col);
      }
    }

    protected void setImage(FISTgraphic g, int dpi, double scale, FISTgraphicDest dest) {
      if (itsPen) {
        dest.penImage(g, dpi, scale);
      } else {
        dest.brushImage(g, dpi, scale);
      }
    }
  }

  /** Bytes of an array from offset to end. */
  static class Bytes implements ByteFISTreader {
    private byte[] itsBytes;
    private int itsPos;
    private int itsEnd;

    Bytes(byte[] bytes, int offset, int end) {
      itsBytes = bytes;
      itsPos = offset;
      // The end is clipped to the array length, so an end past the array reads only the bytes that
      // exist.
      itsEnd = Math.min(end, bytes.length);
    }

    public int readByte() {
      return (itsPos < itsEnd) ? (itsBytes[itsPos++] & 0xff) : -1;
    }
  }

  /** The content streams of a page one after another, a line end between them. */
  static class Concat implements ByteFISTreader {
    private Vector itsParts;
    private int itsIndex = 0;

    Concat(Vector parts) {
      itsParts = parts;
    }

    /**
     * When a part runs out, the reader moves to the next part and yields one newline between them.
     * This keeps a token at the end of one stream from running into the first token of the next.
     * No newline follows the last part.
     */
    public int readByte() {
      while (itsIndex < itsParts.size()) {
        int c = ((ByteFISTreader)itsParts.elementAt(itsIndex)).readByte();
        if (c >= 0) {
          return c;
        }
        itsIndex++;
        if (itsIndex < itsParts.size()) {
          return '\n';
        }
      }
      return -1;
    }
  }

  /** ASCIIHexDecode: hex digit pairs up to '>', white space skipped, an odd last digit padded. */
  static class HexDecode implements ByteFISTreader {
    private ByteFISTreader itsSource;
    private boolean itsEOF = false;

    HexDecode(ByteFISTreader source) {
      itsSource = source;
    }

    /**
     * Collects two hex digits into v and skips any byte that is not one. At '>' or end of input
     * with one digit pending, that digit becomes the high nybble: "4>" gives 0x40 and then -1.
     * With no digit pending it gives -1 at once.
     */
    public int readByte() {
      int v = 0;
      for (int n = 0; n < 2 && !itsEOF; ) {
        int c = itsSource.readByte();
        if (c < 0 || c == '>') {
          itsEOF = true;
          return (n == 0) ? -1 : v << 4;
        }
        int h = FISTpsUtils.hexNybble(c);
        if (h >= 0) {
          v = (v << 4) | h;
          n++;
        }
      }
      return itsEOF ? -1 : v;
    }
  }

  /** Undoes the TIFF (2) and PNG (10 to 15) predictors of Flate and LZW data. */
  static class Predictor implements ByteFISTreader {
    private ByteFISTreader itsSource;
    private int itsPredictor;
    private int itsBpp;
    private byte[] itsRow;
    private byte[] itsPrev;
    private int itsPos;
    private int itsBpc;
    private int itsColors;

    Predictor(ByteFISTreader source, int predictor, int colors, int bpc, int columns) {
      itsSource = source;
      itsPredictor = predictor;
      itsColors = colors;
      itsBpc = bpc;
      // Bytes per whole pixel, used for the PNG left neighbour; it is at least 1 even for sub-byte
      // samples, so 1 colour of 1 bit gives 1.
      itsBpp = Math.max(1, (colors * bpc + 7) / 8);
      // Bytes in one row: colors*bpc*columns bits rounded up. For example, 3 colours of 8 bits
      // over 100 columns is 300 bytes.
      itsRow = new byte[(colors * bpc * columns + 7) / 8];
      itsPrev = new byte[itsRow.length];
      // Starting at the row end makes the first readByte fetch a row.
      itsPos = itsRow.length;
    }

    private boolean nextRow() {
      int type = 0;
      // PNG predictors (10 and above) start each row with a filter type byte; TIFF rows have none.
      if (itsPredictor >= 10) {
        type = itsSource.readByte();
        if (type < 0) {
          return false;
        }
      }
      // Swapping the buffers turns the finished row into the previous row without copying; the
      // previous row starts out all zero.
      byte[] t = itsPrev;
      itsPrev = itsRow;
      itsRow = t;
      for (int i = 0; i < itsRow.length; i++) {
        int c = itsSource.readByte();
        if (c < 0) {
          return false;
        }
        // a is the byte one pixel to the left, b the byte above, and cc the byte above and to the
        // left; each is 0 past the left edge.
        int a = (i >= itsBpp) ? (itsRow[i - itsBpp] & 0xff) : 0;
        int b = itsPrev[i] & 0xff;
        int cc = (i >= itsBpp) ? (itsPrev[i - itsBpp] & 0xff) : 0;
        // TIFF predictor 2 is undone only for 8-bit components, by adding the same component of
        // the pixel to the left; other depths pass through unchanged.
        if (itsPredictor == 2) {
          c = (itsBpc == 8 && i >= itsColors) ? c + (itsRow[i - itsColors] & 0xff) : c;
        } else {
          // Type 0 and unknown types leave the byte unchanged.
          switch (type) {
            case 1:
              c += a;
              break;
            case 2:
              c += b;
              break;
            case 3:
              c += (a + b) >> 1;
              break;
            case 4:
              // Paeth adds whichever neighbour is closest to a + b - cc, with ties going to a and
              // then b. With a 10, b 20 and cc 15, p is 15 and the distances are 5, 5 and 0, so cc
              // is added.
              int p = a + b - cc;
              int pa = Math.abs(p - a);
              int pb = Math.abs(p - b);
              int pc = Math.abs(p - cc);
              c += (pa <= pb && pa <= pc) ? a : (pb <= pc) ? b : cc;
              break;
          }
        }
        // Storing as a byte keeps sums modulo 256: 250 plus 10 gives 4.
        itsRow[i] = (byte)c;
      }
      itsPos = 0;
      return true;
    }

    public int readByte() {
      // A short last row ends the data: nextRow fails, and the bytes of that row already read are
      // not returned.
      if (itsPos >= itsRow.length && !nextRow()) {
        return -1;
      }
      return itsRow[itsPos++] & 0xff;
    }
  }

  /**
   * Copies the whole input into itsData first, because the file structure is found by scanning
   * from the end and objects are read by offset. The notifier hears of the document only when at
   * least one page was found.
   */
  public PdfReader(ByteFISTreader input, FISTpsFonts fonts, PdfReaderNotify notify,
                   FISTprogress progress) {
    itsFonts = fonts;
    itsPageProgress = progress;
    while (true) {
      int c = input.readByte();
      if (c < 0) {
        break;
      }
      if (itsDataLen == itsData.length) {
        // The buffer doubles, starting at 4096 bytes, so copying stays linear in the file size.
        byte[] nu = new byte[Math.max(4096, itsDataLen * 2)];
        System.arraycopy(itsData, 0, nu, 0, itsDataLen);
        itsData = nu;
      }
      itsData[itsDataLen++] = (byte)c;
    }
    openDocument();
    if (notify != null && itsPages.size() > 0) {
      notify.pdfNotifyFirstPageReady(this, itsPages.size(), itsFontDicts.size());
    }
  }

  /**
   * Adds the PDF file and content operators to systemdict. xref, stream and endobj get their own
   * operator classes, while trailer and endstream do nothing, so those keywords pass without
   * effect.
   */
  protected void populateDicts(Hashtable systemdict, Hashtable globaldict, Hashtable userdict,
                               Hashtable errordict) {
    super.populateDicts(systemdict, globaldict, userdict, errordict);
    systemdict.put("xref", new PdfReaderXrefOp());
    systemdict.put("stream", new PdfReaderStreamOp());
    systemdict.put("endobj", new PdfReaderEndobjOp());
    systemdict.put("trailer", new BaseFISTpsReaderNoopOp());
    systemdict.put("endstream", new BaseFISTpsReaderNoopOp());
    // Each name here becomes an Op that calls runOp with the same name.
    String[] own = {"R", "obj", "startxref", "ID", "q", "Q", "cm", "w", "J", "j", "M", "d", "i",
                    "ri", "gs", "m", "l", "c", "v", "y", "re", "h", "S", "s", "f", "F", "f*",
                    "b", "b*", "n", "W", "W*", "g", "G", "rg", "RG", "k", "K", "Tf", "Td", "TD",
                    "Tm", "T*", "TL", "Tc", "Tw", "Tz", "Ts", "Tr", "Tj", "TJ", "'", "\"", "sh",
                    "MP", "d0", "d1"};
    for (int i = 0; i < own.length; i++) {
      systemdict.put(own[i], new Op(own[i]));
    }
    systemdict.put("B", new Bop());
    systemdict.put("B*", new Bstar_op());
    systemdict.put("BT", new BTop());
    systemdict.put("ET", new ETop());
    systemdict.put("BI", new BIop());
    systemdict.put("EI", new EIop());
    systemdict.put("BX", new BXop());
    systemdict.put("EX", new EXop());
    systemdict.put("BMC", new BMCop());
    systemdict.put("BDC", new BDCop());
    systemdict.put("EMC", new EMCop());
    systemdict.put("DP", new DPop());
    systemdict.put("Do", new Do_op());
    systemdict.put("CS", new CSop());
    systemdict.put("cs", new CsOp());
    // SC and SCN share one stroke operator; sc and scn share one fill operator.
    systemdict.put("SC", new ScOp(true));
    systemdict.put("SCN", new ScOp(true));
    systemdict.put("sc", new ScOp(false));
    systemdict.put("scn", new ScOp(false));
  }

  /**
   * Pages need the PDF imaging state. getPdfModel returns null for any other model, and runOp then
   * ignores page operators.
   */
  protected FISTpsImaging newModel() {
    return new FISTpdfImaging();
  }

  protected FISTpsImaging newModel(FISTpsImaging parent) {
    return new FISTpdfImaging((FISTpdfImaging)parent);
  }

  /* ---- file structure ---- */

  private static boolean isWhite(int c) {
    return FISTpsUtils.isWhitespace(c);
  }

  /**
   * A byte that ends a token: white space or a PDF delimiter.
   */
  private static boolean isDelim(int c) {
    return isWhite(c) || "()<>[]{}/%".indexOf(c) >= 0;
  }

  private int skipWhite(int p) {
    while (p < itsDataLen && isWhite(itsData[p])) {
      p++;
    }
    return p;
  }

  /**
   * Compares raw bytes with an ASCII string. It returns false, rather than throwing, when the
   * string would run past the data or p is negative.
   */
  private boolean startsWith(int p, String s) {
    if (p < 0 || p + s.length() > itsDataLen) {
      return false;
    }
    for (int i = 0; i < s.length(); i++) {
      if (itsData[p + i] != s.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /** The digits at p as {value, end}, null when there are none. */
  private int[] parseInt(int p) {
    // Takes at most ten digits; for example, at "12 0 obj" it returns {12, p+2}.
    int v = 0;
    int q = p;
    while (q < itsDataLen && q - p < 10 && itsData[q] >= '0' && itsData[q] <= '9') {
      v = v * 10 + (itsData[q++] - '0');
    }
    return (q == p) ? null : new int[] {v, q};
  }

  /** Checks "num gen obj" at p; returns {num, gen, offset after obj} or null. */
  private int[] objHeader(int p) {
    int[] num = parseInt(skipWhite(p));
    // The object number must be followed by white space, so "120obj" is not taken as a header.
    if (num == null || num[1] >= itsDataLen || !isWhite(itsData[num[1]])) {
      return null;
    }
    int[] gen = parseInt(skipWhite(num[1]));
    if (gen == null) {
      return null;
    }
    int q = skipWhite(gen[1]);
    // obj must end at a delimiter or the end of data, which rejects words such as objx.
    if (!startsWith(q, "obj") || (q + 3 < itsDataLen && !isDelim(itsData[q + 3]))) {
      return null;
    }
    return new int[] {num[0], gen[0], q + 3};
  }

  /**
   * Finds the last startxref by scanning backwards from the end of the file. The trailer of the
   * newest table decides the Root; without a trailer, or without a Root in it, the objects are
   * indexed by scanning instead. Encryption is set up before any page object is read, so strings
   * and streams decrypt.
   */
  private void openDocument() {
    int sx = -1;
    for (int p = itsDataLen - 9; p >= 0 && sx < 0; p--) {
      if (startsWith(p, "startxref")) {
        sx = p;
      }
    }
    Hashtable trailer = null;
    if (sx >= 0) {
      int[] off = parseInt(skipWhite(sx + 9));
      if (off != null) {
        trailer = readXrefChain(off[0]);
      }
    }
    itsTrailer = trailer;
    if (trailer != null) {
      setupEncryption();
    }
    if (trailer == null || getDict(trailer, "Root") == null) {
      rebuild();
    }
    Hashtable root = getDict(itsTrailer, "Root");
    if (root == null) {
      System.out.println("PDF: no document catalog found");
      return;
    }
    collectPages(get(root, "Pages"), 0);
  }

  private Hashtable readXrefChain(int offset) {
    Hashtable first = null;
    // Follows Prev from the newest table to older ones, at most 64, which also stops a loop of
    // Prev offsets. Since objectXref keeps the first entry for a number, newer tables win. A table
    // that cannot be read makes the whole chain fail, and openDocument then rebuilds.
    for (int guard = 0; offset >= 0 && guard < 64; guard++) {
      Hashtable t = readXrefAt(offset);
      if (t == null) {
        return null;
      }
      if (first == null) {
        first = t;
      }
      offset = getInt(t, "Prev", -1);
    }
    return first;
  }

  /** Reads the xref table or xref stream at offset; returns its trailer dictionary or null. */
  private Hashtable readXrefAt(int offset) {
    if (offset < 0 || offset >= itsDataLen) {
      return null;
    }
    int p = skipWhite(offset);
    // A classic table is run through the interpreter from its xref keyword. It is accepted only
    // when notifyXref reported this very offset and the startxref operator left a trailer in
    // itsTrailerRead.
    if (startsWith(p, "xref")) {
      itsXrefPos = -1;
      itsTrailerRead = null;
      readFrom(new Bytes(itsData, p, itsDataLen), p);
      if (itsXrefPos != p || itsTrailerRead == null) {
        return null;
      }
      Hashtable t = itsTrailerRead;
      // Hybrid files name an extra cross-reference stream in XRefStm; its entries are added, but
      // its dictionary is not returned.
      int stm = getInt(t, "XRefStm", -1);
      if (stm > 0) {
        readXrefAt(stm);
      }
      return t;
    }
    // Otherwise the offset must hold a cross-reference stream object. Every registered stream not
    // yet read is read now. The trailer is the dictionary of the stream that is the object at this
    // offset, or null if none is.
    Object o = readObjectAt(p, -1);
    Hashtable t = null;
    for (int i = 0; i < itsXrefStreams.size(); i++) {
      PdfReaderXrefStream xs = (PdfReaderXrefStream)itsXrefStreams.elementAt(i);
      if (!xs.read) {
        xs.read = true;
        readXrefStream(xs.stream);
        if (xs.stream == o) {
          t = xs.stream.dict;
        }
      }
    }
    return t;
  }

  /**
   * W gives the byte widths of the type, second and third fields. Index lists pairs of first
   * number and count, and by default is one run from 0 over Size. For example, with W [1 2 1] the
   * bytes 01 00 0F 00 are a type 1 entry at offset 15, generation 0.
   */
  private void readXrefStream(PdfReaderStream s) {
    int[] w = getIntArray(s.dict, "W");
    if (w == null || w.length < 3) {
      return;
    }
    int[] index = getIntArray(s.dict, "Index");
    if (index == null) {
      index = new int[] {0, getInt(s.dict, "Size", 0)};
    }
    ByteFISTreader r = open(s);
    if (r == null) {
      return;
    }
    for (int k = 0; k + 1 < index.length; k += 2) {
      for (int i = 0; i < index[k + 1]; i++) {
        // A type field of width 0 means type 1.
        int type = (w[0] == 0) ? 1 : readField(r, w[0]);
        int f2 = readField(r, w[1]);
        int f3 = readField(r, w[2]);
        // Data that ends in the middle of an entry stops the read, keeping the entries already
        // taken.
        if (type < 0 || f2 < 0 || f3 < 0) {
          close(r);
          return;
        }
        Integer num = new Integer(index[k] + i);
        // Type 1 is an object at an offset; type 2 is one inside an object stream, given by stream
        // number and index. Type 0 and other types are ignored. Neither type replaces an entry
        // that a newer section already made.
        if (type == 1) {
          objectXref(index[k] + i, f3, f2, true);
        } else if (type == 2 && !itsXref.containsKey(num)) {
          itsXref.put(num, new int[] {-1, f2, f3});
        }
      }
    }
    close(r);
  }

  /**
   * Reads width bytes big-endian, so 00 0F gives 15; width 0 gives 0, and the result is -1 if the
   * data ends.
   */
  private static int readField(ByteFISTreader r, int width) {
    int v = 0;
    for (int i = 0; i < width; i++) {
      int c = r.readByte();
      if (c < 0) {
        return -1;
      }
      v = (v << 8) | c;
    }
    return v;
  }

  /** An in-use entry of an xref table; the newest entry of a number (read first) stays. */
  void objectXref(int num, int gen, int loc, boolean doXrefReads) {
    Integer key = new Integer(num);
    // Entries are read newest first, so only the first one for a number counts; doXrefReads false
    // records nothing.
    if (doXrefReads && !itsXref.containsKey(key)) {
      itsXref.put(key, new int[] {loc, gen});
    }
  }

  void notifyXref(int xrefpos) {
    itsXrefPos = xrefpos;
  }

  void addXref(PdfReaderStream stream) {
    PdfReaderXrefStream xs = new PdfReaderXrefStream();
    xs.stream = stream;
    itsXrefStreams.addElement(xs);
  }

  /**
   * The cross-reference data is missing or wrong: every "num gen obj" of the file is indexed
   * (a later one replaces an earlier), the objects of object streams are added, and the
   * catalog is found among the objects when no trailer names it.
   */
  private void rebuild() {
    // Runs once: getObject calls it on a bad offset, and the objects read here could call it
    // again.
    if (itsRebuilt) {
      return;
    }
    itsRebuilt = true;
    System.out.println("PDF: cross-reference damaged, rebuilding from the objects");
    // Everything indexed or cached so far is dropped, since it may come from the damaged data.
    itsXref.clear();
    itsObjects.clear();
    itsObjStms.clear();
    int lastTrailer = -1;
    for (int p = 0; p < itsDataLen; p++) {
      int c = itsData[p];
      // A header can start only at a digit that begins a token. A later header for the same number
      // replaces an earlier one, and after a match the scan jumps past obj.
      if (c >= '0' && c <= '9' && (p == 0 || isDelim(itsData[p - 1]))) {
        int[] h = objHeader(p);
        if (h != null) {
          itsXref.put(new Integer(h[0]), new int[] {p, h[1]});
          p = h[2] - 1;
        }
      } else if (c == 't' && startsWith(p, "trailer")) {
        // Only the last trailer keyword is kept.
        lastTrailer = p;
      }
    }
    Object[] nums = itsXref.keySet().toArray();
    Hashtable catalog = null;
    Hashtable xrefDict = null;
    for (int i = 0; i < nums.length; i++) {
      int num = ((Integer)nums[i]).intValue();
      // Every indexed object is read, to find cross-reference streams, object streams and the
      // catalog.
      Object o = getObject(num);
      String type = (o instanceof PdfReaderStream) ? getName(((PdfReaderStream)o).dict, "Type")
          : null;
      if ("XRef".equals(type)) {
        xrefDict = ((PdfReaderStream)o).dict;
      } else if ("ObjStm".equals(type)) {
        // Objects inside an object stream are added by index, without replacing an object found
        // directly in the file. For example, a header {12 0 13 45} gives object 12 at index 0 and
        // object 13 at index 1.
        int[] hdr = objStmHeader(num);
        for (int j = 0; hdr != null && j + 1 < hdr.length; j += 2) {
          Integer key = new Integer(hdr[j]);
          if (!itsXref.containsKey(key)) {
            itsXref.put(key, new int[] {-1, num, j / 2});
          }
        }
      } else if (o instanceof Hashtable && "Catalog".equals(getName((Hashtable)o, "Type"))) {
        catalog = (Hashtable)o;
      }
    }
    Hashtable trailer = null;
    // The trailer dictionary is parsed from just after the keyword. If startxref does not end the
    // read, a dictionary left on the stack is used instead, and the stack goes back to its earlier
    // depth.
    if (lastTrailer >= 0) {
      int depth = getDepth();
      itsTrailerRead = null;
      readFrom(new Bytes(itsData, lastTrailer + 7, itsDataLen), lastTrailer + 7);
      trailer = itsTrailerRead;
      while (getDepth() > depth) {
        Object o = pop();
        if (trailer == null && o instanceof Hashtable) {
          trailer = (Hashtable)o;
        }
      }
    }
    // Without a trailer keyword, a cross-reference stream dictionary found above serves as the
    // trailer; otherwise an empty one does.
    if (trailer == null) {
      trailer = (xrefDict != null) ? xrefDict : new Hashtable();
    }
    itsTrailer = trailer;
    setupEncryption();
    // A catalog found by its Type fills in a missing Root.
    if (getDict(trailer, "Root") == null && catalog != null) {
      trailer.put("Root", catalog);
    }
  }

  /**
   * Only the Standard security handler is set up; the first ID string is passed to each decryption
   * filter.
   */
  private void setupEncryption() {
    Object e = get(itsTrailer, "Encrypt");
    // Its number lets endObj skip decrypting the encryption dictionary itself.
    if (e instanceof Ref) {
      itsEncryptNum = ((Ref)e).num;
    }
    Hashtable enc = getDict(itsTrailer, "Encrypt");
    if (enc != null && "Standard".equals(getName(enc, "Filter"))) {
      FISTpsArray id = getArray(itsTrailer, "ID");
      Object id0 = getResolved(id, 0);
      itsFileID = (id0 instanceof StringBuffer) ? id0.toString() : null;
      itsEncrypt = enc;
    }
  }

  /* ---- objects ---- */

  private void readFrom(ByteFISTreader r, int offset) {
    // The file must be pushed before readPs and popped after it returns, whether that return came
    // from the end of data or from exitReadPs.
    pushFile(r, offset);
    readPs();
    popFile();
  }

  /**
   * Reads the object whose header is at p; num, unless negative, must match the header.
   * Returns NOT_FOUND when no such header is there.
   */
  private Object readObjectAt(int p, int num) {
    // The expected number guards against an offset that points at another object.
    int[] h = objHeader(p);
    if (h == null || (num >= 0 && h[0] != num)) {
      return NOT_FOUND;
    }
    // The state of any object already being read is saved and restored afterwards, because
    // getObject can start reading another object from inside this one.
    int saveNum = itsObjNum;
    int saveGen = itsObjGen;
    int saveDepth = itsObjDepth;
    itsObjNum = h[0];
    itsObjGen = h[1];
    // Operands above this depth belong to this object; anything left after endobj is discarded.
    itsObjDepth = getDepth();
    itsObjValue = null;
    readFrom(new Bytes(itsData, h[2], itsDataLen), h[2]);
    Object v = itsObjValue;
    while (getDepth() > itsObjDepth) {
      pop();
    }
    itsObjNum = saveNum;
    itsObjGen = saveGen;
    itsObjDepth = saveDepth;
    itsObjValue = null;
    // Only non-null values are cached, so a failed read is tried again when the object is asked
    // for.
    if (v != null) {
      itsObjects.put(new Integer(h[0]), v);
    }
    return v;
  }

  /** endobj (or endstream, or the next obj): the value on the stack is the object read. */
  void endObj() {
    // Outside an object read, such as a table or trailer read, endobj does nothing.
    if (itsObjNum < 0) {
      return;
    }
    // The top value above the object's starting depth is the object. A stream is stamped with its
    // number and generation, which open needs to decrypt it.
    Object v = (getDepth() > itsObjDepth) ? pop() : null;
    if (v instanceof PdfReaderStream) {
      ((PdfReaderStream)v).objnum = itsObjNum;
      ((PdfReaderStream)v).gennum = itsObjGen;
    }
    // The strings of every object except the encryption dictionary are decrypted once, when the
    // object is read.
    if (itsEncrypt != null && itsObjNum != itsEncryptNum) {
      v = decryptStrings(v, 0);
    }
    itsObjValue = v;
    // Stops the interpreter so that readFrom returns to readObjectAt.
    exitReadPs();
  }

  /**
   * Walks dictionaries, arrays and stream dictionaries to depth 32. Strings are replaced by
   * decrypted copies; containers are changed in place and returned.
   */
  private Object decryptStrings(Object v, int depth) {
    if (depth > 32) {
      return v;
    }
    if (v instanceof StringBuffer) {
      // The key depends on the number and generation of the object being read, which endObj keeps
      // current during this call.
      StandardDecryptFISTpsFilter f =
          new StandardDecryptFISTpsFilter(itsEncrypt, this, itsFileID, itsObjNum, itsObjGen);
      f.setSource(new StdByteFISTreader((StringBuffer)v));
      StringBuffer s = new StringBuffer();
      for (int c = f.readByte(); c >= 0; c = f.readByte()) {
        s.append((char)c);
      }
      return s;
    } else if (v instanceof Hashtable) {
      Hashtable h = (Hashtable)v;
      Object[] keys = h.keySet().toArray();
      for (int i = 0; i < keys.length; i++) {
        h.put(keys[i], decryptStrings(h.get(keys[i]), depth + 1));
      }
    } else if (v instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)v;
      for (int i = 0; i < a.length(); i++) {
        a.set(i, decryptStrings(a.get(i), depth + 1));
      }
    } else if (v instanceof PdfReaderStream) {
      decryptStrings(((PdfReaderStream)v).dict, depth + 1);
    }
    return v;
  }

  /** The pairs "objnum offset" at the head of an object stream. */
  private int[] objStmHeader(int stmnum) {
    // The stream's decoded bytes are cached for readCompressed. The header is N pairs of object
    // number and offset relative to First, read as runs of digits; for example, "12 0 13 45" with
    // N 2 gives {12, 0, 13, 45}.
    Object o = getObject(stmnum);
    if (!(o instanceof PdfReaderStream)) {
      return null;
    }
    Integer key = new Integer(stmnum);
    byte[] data = (byte[])itsObjStms.get(key);
    if (data == null) {
      ByteFISTreader r = open((PdfReaderStream)o);
      java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
      for (int c = (r == null) ? -1 : r.readByte(); c >= 0; c = r.readByte()) {
        bo.write(c);
      }
      close(r);
      data = bo.toByteArray();
      itsObjStms.put(key, data);
    }
    int n = getInt(((PdfReaderStream)o).dict, "N", 0);
    int[] hdr = new int[2 * n];
    int p = 0;
    for (int i = 0; i < hdr.length; i++) {
      while (p < data.length && (data[p] < '0' || data[p] > '9')) {
        p++;
      }
      while (p < data.length && data[p] >= '0' && data[p] <= '9') {
        hdr[i] = hdr[i] * 10 + (data[p++] - '0');
      }
    }
    return hdr;
  }

  /**
   * An object's bytes run from First plus its offset up to First plus the next object's offset, or
   * to the end of the data for the last object. For example, with First 20 and header {12 0 13
   * 45}, object 12 is bytes 20 to 65.
   */
  private Object readCompressed(int num, int stmnum, int index) {
    int[] hdr = objStmHeader(stmnum);
    // The index must be in range and name the requested number; otherwise the entry is treated as
    // missing.
    if (hdr == null || 2 * index + 1 >= hdr.length || hdr[2 * index] != num) {
      return null;
    }
    PdfReaderStream s = (PdfReaderStream)getObject(stmnum);
    byte[] data = (byte[])itsObjStms.get(new Integer(stmnum));
    int first = getInt(s.dict, "First", 0);
    int end = (2 * index + 3 < hdr.length) ? first + hdr[2 * index + 3] : data.length;
    int depth = getDepth();
    // Offset -1 marks bytes that have no file position.
    readFrom(new Bytes(data, first + hdr[2 * index + 1], end), -1);
    // The top value left on the stack is the object; no endobj is expected inside an object
    // stream.
    Object v = (getDepth() > depth) ? pop() : null;
    while (getDepth() > depth) {
      pop();
    }
    if (v != null) {
      itsObjects.put(new Integer(num), v);
    }
    return v;
  }

  /** The object of that number, read when first asked for; null when there is none. */
  Object getObject(int num) {
    // Returns the cached object, or null if the number is being read further up the call chain.
    Integer key = new Integer(num);
    Object v = itsObjects.get(key);
    if (v != null || itsReading.contains(key)) {
      return v;
    }
    int[] e = (int[])itsXref.get(key);
    if (e == null) {
      return null;
    }
    itsReading.addElement(key);
    try {
      // A negative offset marks an object inside an object stream.
      if (e[0] < 0) {
        v = readCompressed(num, e[1], e[2]);
      } else {
        v = readObjectAt(e[0], num);
        // A header missing at the listed offset means the cross-reference data is wrong, so the
        // file is rebuilt once and the lookup retried. After a rebuild, a miss gives null.
        if (v == NOT_FOUND) {
          v = null;
          if (!itsRebuilt) {
            itsReading.removeElement(key);
            rebuild();
            return getObject(num);
          }
        }
      }
    } finally {
      // The finally clause clears the mark even if reading throws.
      itsReading.removeElement(key);
    }
    return v;
  }

  /**
   * Follows up to 16 references in a chain; a chain that still ends in a reference gives null.
   */
  protected Object resolve(Object obj) {
    for (int i = 0; obj instanceof Ref && i < 16; i++) {
      obj = getObject(((Ref)obj).num);
    }
    return (obj instanceof Ref) ? null : obj;
  }

  /* ---- streams ---- */

  /**
   * The decoded data of a stream, through its decryption and filters; null when the stream
   * has no data or a filter is unknown.
   */
  public ByteFISTreader open(FISTpdfStream stream) {
    // Decryption comes first, then the filters in the order Filter lists them. For example, Filter
    // [/ASCII85Decode /FlateDecode] decodes the A85 text and then inflates the result.
    if (!(stream instanceof PdfReaderStream)) {
      return null;
    }
    PdfReaderStream s = (PdfReaderStream)stream;
    ByteFISTreader r = s.newRawReader();
    if (r == null) {
      return null;
    }
    // Streams without an object number, or with can_decrypt false, are read as they are.
    if (itsEncrypt != null && s.can_decrypt && s.objnum >= 0) {
      StandardDecryptFISTpsFilter f =
          new StandardDecryptFISTpsFilter(itsEncrypt, this, itsFileID, s.objnum, s.gennum);
      f.setSource(r);
      r = f;
    }
    String[] names = resolveNameArray(get(s.dict, "Filter"));
    Object parms = getResolved(s.dict, "DecodeParms");
    for (int i = 0; names != null && i < names.length && r != null; i++) {
      // DecodeParms is either one dictionary or an array parallel to Filter. A missing entry
      // becomes an empty dictionary, so the filter falls back to its defaults.
      Object p = (parms instanceof FISTpsArray) ? getResolved((FISTpsArray)parms, i) : parms;
      r = filter(names[i], (p instanceof Hashtable) ? (Hashtable)p : new Hashtable(), r);
    }
    return r;
  }

  /**
   * Destroys readers that are FISTobj; null and other readers are left alone.
   */
  public void close(ByteFISTreader r) {
    if (r instanceof pririVex.FISTobj) {
      ((pririVex.FISTobj)r).destroy();
    }
  }

  /**
   * Flate and LZW are handled here along with their predictor, ASCIIHex by HexDecode, and every
   * other name by makeFilter. Null means the filter is unknown, which ends open's chain with null.
   */
  private ByteFISTreader filter(String name, Hashtable parms, ByteFISTreader src) {
    BaseFISTdecompressor d = null;
    if (name.equals("FlateDecode") || name.equals("Fl")) {
      d = new ZlibFISTdecompressor();
    } else if (name.equals("LZWDecode") || name.equals("LZW")) {
      d = new TiffLzwFISTdecompressor();
    } else if (name.equals("ASCIIHexDecode") || name.equals("AHx")) {
      return new HexDecode(src);
    }
    if (d != null) {
      d.setSource(src);
      // A Predictor of 1, or none, means raw output; the defaults are 1 colour, 8 bits and 1
      // column.
      int pred = getInt(parms, "Predictor", 1);
      if (pred >= 2) {
        return new Predictor(d, pred, getInt(parms, "Colors", 1),
                             getInt(parms, "BitsPerComponent", 8), getInt(parms, "Columns", 1));
      }
      return d;
    }
    FISTpsFilter f = makeFilter(name);
    if (f == null) {
      System.out.println("UNIMPL filter " + name);
      return null;
    }
    // The parameters are pushed because a filter's init takes them from the operand stack.
    push(parms);
    f.init(this);
    f.setSource(src);
    Object file = f.getFile();
    return (file instanceof ByteFISTreader) ? (ByteFISTreader)file : null;
  }

  /**
   * Accepts full names and their PDF abbreviations; JBIG2 and JPX have no abbreviation. Anything
   * else gives null.
   */
  public FISTpsFilter makeFilter(String filterName) {
    if (filterName.equals("ASCII85Decode") || filterName.equals("A85")) {
      return new ASCII85DecodeFISTpsFilter();
    } else if (filterName.equals("RunLengthDecode") || filterName.equals("RL")) {
      return new RunLengthDecodeFISTpsFilter();
    } else if (filterName.equals("CCITTFaxDecode") || filterName.equals("CCF")) {
      return new CCITTFaxDecodeFISTpsFilter();
    } else if (filterName.equals("DCTDecode") || filterName.equals("DCT")) {
      return new DCTDecodeFISTpsFilter();
    } else if (filterName.equals("JBIG2Decode")) {
      return new JBIG2DecodeFISTpsFilter();
    } else if (filterName.equals("JPXDecode")) {
      return new JPXDecodeFISTpsFilter();
    }
    return null;
  }

  /* ---- pages ---- */

  private void collectPages(Object node, int depth) {
    // A node counts as a page when it has no Kids or its Type is Page. Pages are added in tree
    // order, which fixes the page indices, and a depth beyond 64 stops a cyclic tree.
    Hashtable d = (Hashtable)((resolve(node) instanceof Hashtable) ? resolve(node) : null);
    if (d == null || depth > 64) {
      return;
    }
    FISTpsArray kids = getArray(d, "Kids");
    if (kids != null && !"Page".equals(getName(d, "Type"))) {
      for (int i = 0; i < kids.length(); i++) {
        collectPages(kids.get(i), depth + 1);
      }
    } else {
      itsPages.addElement(d);
    }
  }

  /**
   * Null for an index outside the collected pages.
   */
  private Hashtable getPage(int l) {
    return (l >= 0 && l < itsPages.size()) ? (Hashtable)itsPages.elementAt(l) : null;
  }

  /** A page attribute, taken from the nearest ancestor in the page tree that has it. */
  private Object getInherited(Hashtable page, String key) {
    // Walks Parent links up to 64 levels, so MediaBox, CropBox, Rotate and Resources set on a
    // Pages node apply to its pages.
    for (int i = 0; page != null && i < 64; i++) {
      Object v = getResolved(page, key);
      if (v != null) {
        return v;
      }
      page = getDict(page, "Parent");
    }
    return null;
  }

  public int getNumPdfPages() {
    return itsPages.size();
  }

  public double[] getPdfPageMediaBox(int l) {
    return resolveDoubleArray(getInherited(getPage(l), "MediaBox"));
  }

  public double[] getPdfPageCropBox(int l) {
    return resolveDoubleArray(getInherited(getPage(l), "CropBox"));
  }

  public int getPdfPageRotate(int l) {
    Object o = getInherited(getPage(l), "Rotate");
    int r = (o instanceof Number) ? ((Number)o).intValue() : 0;
    // Brings any multiple of 90 into the range 0 to 359: -90 becomes 270, and 450 becomes 90.
    return ((r % 360) + 360) % 360;
  }

  /**
   * Draws the page's content into a new graphic at 720 dpi: x is ten times the PDF x, y ten
   * times the PDF y negated.
   */
  public FISTgraphic getPdfPageGraphic(int l) {
    Hashtable page = getPage(l);
    if (page == null) {
      return null;
    }
    StdFISTgraphic g = new StdFISTgraphic();
    g.setDPI(720.0);
    g.setVerticalFlip(true);
    // For example, PDF point (72, 100) lands at (720, -1000), at 720 dpi with y pointing down.
    g.applyTransform(new double[] {10.0, 0.0, 0.0, 0.0, -10.0, 0.0, 0.0, 0.0, 1.0});
    Hashtable res = (Hashtable)((getInherited(page, "Resources") instanceof Hashtable)
                                ? getInherited(page, "Resources") : null);
    ByteFISTreader content = openContents(getResolved(page, "Contents"));
    if (content != null) {
      // The page run follows a fixed order: the destination, then the resources, a fresh model and
      // q count, then the content. Teardown runs in reverse, and finally any operands the content
      // left are popped.
      int depth = getDepth();
      pushGraphicDest(g);
      if (res != null) {
        addPageResources(res);
      }
      initModel();
      // Resetting the count stops a surplus Q in this page from popping state saved outside it.
      itsSaves = 0;
      setProgress(itsPageProgress);
      process(content);
      setProgress(null);
      dumpModel();
      if (res != null) {
        removePageResources(res);
      }
      popGraphicDest();
      while (getDepth() > depth) {
        pop();
      }
    }
    return g;
  }

  /**
   * An array of content streams is read as one stream; parts that fail to open are skipped.
   */
  private ByteFISTreader openContents(Object c) {
    if (c instanceof PdfReaderStream) {
      return open((PdfReaderStream)c);
    } else if (c instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)c;
      Vector parts = new Vector();
      for (int i = 0; i < a.length(); i++) {
        Object o = getResolved(a, i);
        ByteFISTreader r = (o instanceof PdfReaderStream) ? open((PdfReaderStream)o) : null;
        if (r != null) {
          parts.addElement(r);
        }
      }
      return new Concat(parts);
    }
    return null;
  }

  /** A PDF text string: UTF-16 after its byte order mark, else single bytes. */
  private static String textString(StringBuffer s) {
    // A byte order mark FE FF selects big-endian UTF-16 pairs, and an odd last byte is dropped.
    // Other strings keep one character per byte.
    if (s.length() >= 2 && s.charAt(0) == 0xfe && s.charAt(1) == 0xff) {
      StringBuffer u = new StringBuffer();
      for (int i = 2; i + 1 < s.length(); i += 2) {
        u.append((char)(((s.charAt(i) & 0xff) << 8) | (s.charAt(i + 1) & 0xff)));
      }
      return u.toString();
    }
    return s.toString();
  }

  /**
   * The markup annotations of a page (Square, Circle, Line, Highlight, FreeText and Text notes)
   * as annotation elements placed on the document page: xofs and yofs (720 dpi) move the PDF
   * origin to the page's top left. Null when the page has none.
   */
  public Vector getPdfPageAnnots(int l, int xofs, int yofs) {
    // Each handled annotation with a Rect of four numbers becomes an element at 720 dpi. The Rect
    // corners may come in any order, and the position is the top left corner. For example, Rect
    // [100 200 300 250] with xofs 0 and yofs 7920 gives position (1000, 5420) and size (2000,
    // 500).
    FISTpsArray annots = getArray(getPage(l), "Annots");
    Vector v = null;
    for (int i = 0; annots != null && i < annots.length(); i++) {
      Hashtable a = getDict(annots, i);
      String type = (a == null) ? "" : getName(a, "Subtype");
      double[] r = (a == null) ? null : getDoubleArray(a, "Rect");
      BaseFISTannotElem e;
      // Square and Highlight share the rectangle element; Highlight is marked below as a filled
      // highlighter.
      if ("Square".equals(type) || "Highlight".equals(type)) {
        e = new RectFISTannotElem();
      } else if ("Circle".equals(type)) {
        e = new OvalFISTannotElem();
      } else if ("Line".equals(type)) {
        e = new LineFISTannotElem();
      } else if ("FreeText".equals(type) || "Text".equals(type)) {
        e = new TextFISTannotElem();
      } else {
        // Other subtypes are skipped.
        continue;
      }
      if (r == null || r.length < 4) {
        continue;
      }
      e.setRefDPI(720.0);
      e.setPos(new FISTposition((int)(Math.min(r[0], r[2]) * 10.0) + xofs,
                                yofs - (int)(Math.max(r[1], r[3]) * 10.0)));
      e.setDim(new FISTdimension((int)(Math.abs(r[2] - r[0]) * 10.0),
                                 (int)(Math.abs(r[3] - r[1]) * 10.0)));
      double[] c = getDoubleArray(a, "C");
      // Only an RGB colour of three components is taken, as 0xRRGGBB.
      if (c != null && c.length == 3) {
        e.setRGBcolor(color(c[0], 16) | color(c[1], 8) | color(c[2], 0));
      }
      Hashtable bs = getDict(a, "BS");
      if (bs != null && get(bs, "W") != null) {
        // Border width in tenths of a point.
        e.setLineWidth((int)(getDouble(bs, "W") * 10.0));
      }
      StringBuffer text = getString(a, "Contents");
      if (text != null) {
        e.setText(textString(text));
      }
      double[] line = getDoubleArray(a, "L");
      // A Line takes its end points from L, replacing the position taken from Rect.
      if ("Line".equals(type) && line != null && line.length >= 4) {
        e.setPos(new FISTposition((int)(line[0] * 10.0) + xofs, yofs - (int)(line[1] * 10.0)));
        e.set2ndPos(new FISTposition((int)(line[2] * 10.0) + xofs,
                                     yofs - (int)(line[3] * 10.0)));
      } else if ("Highlight".equals(type)) {
        e.setHilighter(true);
        e.setFilled(true);
      } else if ("Text".equals(type)) {
        e.setTextIsNote(true);
      }
      if (v == null) {
        v = new Vector();
      }
      v.addElement(e);
    }
    return v;
  }

  /**
   * The first-page methods are the methods above applied to page 0.
   */
  public double[] getPdfFirstPageMediaBox() {
    return getPdfPageMediaBox(0);
  }

  public double[] getPdfFirstPageCropBox() {
    return getPdfPageCropBox(0);
  }

  public int getPdfFirstPageRotate() {
    return getPdfPageRotate(0);
  }

  public FISTgraphic getPdfFirstPageGraphic() {
    return getPdfPageGraphic(0);
  }

  public Vector getPdfFirstPageAnnots(int xofs, int yofs) {
    return getPdfPageAnnots(0, xofs, yofs);
  }

  /* ---- fonts ---- */

  public int getNumPdfFonts() {
    return itsFontDicts.size();
  }

  private static String baseName(String name) {
    // a subset font is named ABCDEF+Name
    if (name != null && name.length() > 7 && name.charAt(6) == '+') {
      return name.substring(7);
    }
    return name;
  }

  /**
   * Index l counts fonts in the order Tf met them.
   */
  public String getPdfFontName(int l) {
    return baseName(getName((Hashtable)itsFontDicts.elementAt(l), "BaseFont"));
  }

  public void getPdfFontProps(int l, FISTpropsObj props) {
    Hashtable fd = (Hashtable)itsFontDicts.elementAt(l);
    String type = getName(fd, "Subtype");
    if (type != null) {
      props.addStringProp("Type", type);
    }
    String enc = getName(fd, "Encoding");
    if (enc != null) {
      props.addStringProp("Encoding", enc);
    }
    Hashtable desc = getDict(fd, "FontDescriptor");
    // Counts as embedded when the descriptor has any of the three font file entries.
    boolean embedded = desc != null && (get(desc, "FontFile") != null
        || get(desc, "FontFile2") != null || get(desc, "FontFile3") != null);
    props.addStringProp("Embedded", embedded ? "Yes" : "No");
  }

  private void setFont(String name, double size, FISTpdfImaging m, FISTgraphicDest d) {
    // The size is recorded even when the font is not found, because TJ needs it.
    m.setTfs(size);
    Object o = getPageSubResource("Font", name);
    Hashtable fd = (o instanceof Hashtable) ? (Hashtable)o : null;
    if (fd == null || d == null) {
      return;
    }
    boolean known = false;
    // Compared by identity, so two equal dictionaries count as two fonts.
    for (int i = 0; i < itsFontDicts.size() && !known; i++) {
      known = itsFontDicts.elementAt(i) == fd;
    }
    if (!known) {
      itsFontDicts.addElement(fd);
    }
    String base = baseName(getName(fd, "BaseFont"));
    FISTfont font = (FISTfont)itsFontCache.get(fd);
    // A font is made once per dictionary. Without a font source or a BaseFont, only the face name
    // is sent.
    if (font == null && itsFonts != null && base != null) {
      // codes as Unicode, two bytes a code for a composite font, or as its ToUnicode CMap maps
      StdFISTcharEncoding enc = new StdFISTcharEncoding(true);
      enc.setDoubleByte("Type0".equals(getName(fd, "Subtype")));
      Object toUnicode = getResolved(fd, "ToUnicode");
      // A ToUnicode CMap, when present, maps codes on top of the base encoding.
      FISTcharEncoding e = (toUnicode == null) ? enc
          : FISTpdfCmap.sNew(toUnicode, this).getUnicodeCmap(enc);
      font = itsFonts.getFont(base, new StdFISTfontSpec(null), e);
      itsFontCache.put(fd, font);
    }
    if (font != null) {
      d.setFont(font);
    } else if (base != null) {
      d.fontFace(base);
    }
    d.fontSize(40, size);
  }

  /* ---- page resources and output ---- */

  public void addPageResources(Hashtable res) {
    // getPageSubResource searches from the most recently pushed set.
    itsPageResources.push(res);
  }

  public void removePageResources(Hashtable res) {
    itsPageResources.removeElement(res);
  }

  /** The named entry of a resource category (Font, XObject, ...), innermost resources first. */
  public Object getPageSubResource(String category, String name) {
    // When two sets define the same name, the later set wins, because the most recently added set
    // is searched first.
    for (int i = itsPageResources.size() - 1; i >= 0; i--) {
      Hashtable cat = getDict((Hashtable)itsPageResources.elementAt(i), category);
      Object o = getResolved(cat, name);
      if (o != null) {
        return o;
      }
    }
    return null;
  }

  /** Keeps a prepared object (an image, a colour space) in place of the resource entry. */
  public void replacePageSubResource(String category, String name, Object value) {
    for (int i = itsPageResources.size() - 1; i >= 0; i--) {
      Hashtable cat = getDict((Hashtable)itsPageResources.elementAt(i), category);
      // Only an entry that already exists is replaced, at the innermost level that has it; nothing
      // is added.
      if (cat != null && cat.get(name) != null) {
        cat.put(name, value);
        return;
      }
    }
  }

  public FISTgraphicDest getGraphicDest() {
    return itsDest;
  }

  public void pushGraphicDest(FISTgraphicDest dest) {
    // this is pushed as a placeholder for no destination, and popGraphicDest turns any popped
    // value that is not a FISTgraphicDest back into null. Pushes and pops must be paired.
    itsDestStack.push((itsDest == null) ? (Object)this : itsDest);
    itsDest = dest;
  }

  public void popGraphicDest() {
    Object o = itsDestStack.pop();
    itsDest = (o instanceof FISTgraphicDest) ? (FISTgraphicDest)o : null;
  }

  public FISTpdfImaging getPdfModel() {
    FISTpsImaging m = getModel();
    return (m instanceof FISTpdfImaging) ? (FISTpdfImaging)m : null;
  }

  /* ---- the operators run here ---- */

  private double[] popMatrix() {
    // The operands a b c d e f are popped f first into the 3x3 layout. For example, 1 0 0 1 50 20
    // cm gives {1,0,0,0,1,0,50,20,1}.
    double[] x = new double[9];
    int[] idx = {7, 6, 4, 3, 1, 0};
    for (int i = 0; i < 6; i++) {
      x[idx[i]] = popDouble();
    }
    x[8] = 1.0;
    return x;
  }

  private void beginPath(FISTpdfImaging m, FISTgraphicDest d) {
    // pathDown is sent once per path, on its first segment, and paint clears the flag.
    if (!m.getPathAddPending()) {
      if (d != null) {
        d.pathDown();
      }
      m.setPathAddPending(true);
    }
  }

  /**
   * A segment is drawn by moving with the pen down and then lifting it again.
   */
  private void lineTo(FISTgraphicDest d, double x, double y) {
    if (d != null) {
      d.penDown();
      d.moveTo(x, y);
      d.penUp();
    }
  }

  /** Ends the path: 0 no paint, 1 stroke, 2 fill (nonzero), 3 fill (even-odd), 4 and 5 both. */
  private void paint(FISTpdfImaging m, FISTgraphicDest d, int how) {
    // Takes and resets the clip mode that W or W* left pending, where 1 is even-odd and 2 is
    // nonzero. The clip is applied after painting, and then the path is cleared.
    int rpcm = m.resetPathClip();
    if (d != null) {
      d.pathUp();
      switch (how) {
        case 1:
          d.strokePath();
          break;
        case 2:
          d.fillPathNZW();
          break;
        case 3:
          d.fillPath();
          break;
        case 4:
          d.strokeAndFillPathNZW();
          break;
        case 5:
          d.strokeAndFillPath();
          break;
      }
      if (rpcm == 1) {
        d.clipPath();
      } else if (rpcm == 2) {
        d.clipPathNZW();
      }
      d.newPath();
    }
    // This lets the next path operator start a new path.
    m.setPathAddPending(false);
  }

  /**
   * Text positioning shifts the destination's transform by (tx, ty) and moves the point to its new
   * origin.
   */
  private void textMove(FISTgraphicDest d, double tx, double ty) {
    if (d != null) {
      d.applyTransform(new double[] {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, tx, ty, 1.0});
      d.moveTo(0.0, 0.0);
    }
  }

  private void showText(FISTpdfImaging m, FISTgraphicDest d, Object s) {
    if (s instanceof StringBuffer) {
      m.showText(d, s.toString());
    }
  }

  /**
   * Clamps to 0..1 and rounds to 0..255 before shifting. For example, 0.5 gives 128, and
   * color(1.0, 16) gives 0xFF0000.
   */
  private static int color(double v, int shift) {
    return ((int)(Math.max(0.0, Math.min(1.0, v)) * 255.0 + 0.5)) << shift;
  }

  void runOp(String op) {
    // In num gen R the generation is on top, so it is popped first.
    if (op.equals("R")) {
      int gen = popInt();
      push(new Ref(popInt(), gen));
      return;
    } else if (op.equals("obj")) {
      // an object that lacks its endobj ends where the next one starts
      popInt();
      popInt();
      // Closes the current object; the new header's two numbers are popped first so they are not
      // taken as its value.
      endObj();
      return;
    } else if (op.equals("startxref")) {
      // Ends a table or trailer read; a dictionary on top of the stack is the trailer.
      if (getDepth() > 0 && peek(0) instanceof Hashtable) {
        itsTrailerRead = popDict();
      }
      exitReadPs();
      return;
    }
    FISTpdfImaging m = getPdfModel();
    FISTgraphicDest d = itsDest;
    // Page operators do nothing without a PDF imaging model.
    if (m == null) {
      return;
    }
    switch (op) {
      case "ID":
        {
          // inline image data runs up to white space, EI and white space
          int b1 = readStreamByte();
          // The image bytes are not kept here. A four-byte window stops at white space, E, I,
          // white space, and EI is then run directly because the scan consumed its token.
          int b2 = -1;
          int b3 = -1;
          for (int c = readStreamByte(); c >= 0; c = readStreamByte()) {
            if (isWhite(b1) && b2 == 'E' && b3 == 'I' && isWhite(c)) {
              break;
            }
            b1 = b2;
            b2 = b3;
            b3 = c;
          }
          ((FISTpsOp)lookup("EI")).perform(this);
        }
        break;
      case "q":
        // Each q saves the model and the destination's state; Q restores both only while a q of
        // this page is open.
        pushModel();
        itsSaves++;
        if (d != null) {
          d.saveAll(-1);
        }
        break;
      case "Q":
        if (itsSaves > 0) {
          itsSaves--;
          popModel();
          if (d != null) {
            d.loadAll(-2);
          }
        }
        break;
      case "cm":
        {
          // The matrix is applied on top of the destination's current transform.
          double[] x = popMatrix();
          if (d != null) {
            d.applyTransform(x);
          }
        }
        break;
      case "w":
        {
          double w = popDouble();
          if (d != null) {
            d.penWidth(40, w);
          }
        }
        break;
      case "J":
        {
          int v = popInt();
          if (d != null) {
            d.lineCap(v);
          }
        }
        break;
      case "j":
        {
          int v = popInt();
          if (d != null) {
            d.lineJoin(v);
          }
        }
        break;
      case "M":
        {
          double v = popDouble();
          if (d != null) {
            d.miterLimit(v);
          }
        }
        break;
      case "d":
        {
          // The phase is on top, then the dash array; an empty array means a solid line.
          double phase = popDouble();
          double[] a = popDoubleArray();
          if (d != null) {
            d.lineDash(40, (a != null && a.length > 0) ? a : null, phase);
          }
        }
        break;
      // Each of these operators has one operand, which is popped and not used.
      case "i":
      case "ri":
      case "sh":
      case "MP":
        pop();
        break;
      // The glyph width operators of Type 3 fonts; their operands are dropped.
      case "d0":
        popDouble();
        popDouble();
        break;
      case "d1":
        for (int i = 0; i < 6; i++) {
          popDouble();
        }
        break;
      case "gs":
        {
          // Of the graphics state parameters, only LW, CA and ca are applied.
          Object o = getPageSubResource("ExtGState", popName());
          if (o instanceof Hashtable && d != null) {
            Hashtable gs = (Hashtable)o;
            if (get(gs, "LW") != null) {
              d.penWidth(40, getDouble(gs, "LW"));
            }
            if (get(gs, "CA") != null) {
              d.penOpacity(getDouble(gs, "CA"));
            }
            if (get(gs, "ca") != null) {
              d.brushOpacity(getDouble(gs, "ca"));
            }
          }
        }
        break;
      case "m":
        {
          // The last operand is y, so it is popped first.
          double y = popDouble();
          double x = popDouble();
          beginPath(m, d);
          if (d != null) {
            d.penUp();
            d.moveTo(x, y);
          }
        }
        break;
      case "l":
        {
          double y = popDouble();
          double x = popDouble();
          beginPath(m, d);
          lineTo(d, x, y);
        }
        break;
      case "c":
      case "v":
      case "y":
        {
          // The end point is popped first, and c then pops the first control point. v passes only
          // two points, while y repeats the end point as its second control point.
          double y3 = popDouble();
          double x3 = popDouble();
          double y2 = popDouble();
          double x2 = popDouble();
          beginPath(m, d);
          if (op.equals("c")) {
            double y1 = popDouble();
            double x1 = popDouble();
            if (d != null) {
              d.bezierTo(x1, y1, x2, y2, x3, y3);
            }
          } else if (op.equals("v")) {
            if (d != null) {
              d.bezierTo(x2, y2, x3, y3);
            }
          } else if (d != null) {
            d.bezierTo(x2, y2, x3, y3, x3, y3);
          }
        }
        break;
      case "re":
        {
          double h = popDouble();
          double w = popDouble();
          double y = popDouble();
          double x = popDouble();
          beginPath(m, d);
          // Drawn as a closed rectangle: a move to (x, y), then three sides, then closePath for
          // the fourth.
          if (d != null) {
            d.penUp();
            d.moveTo(x, y);
            lineTo(d, x + w, y);
            lineTo(d, x + w, y + h);
            lineTo(d, x, y + h);
            d.closePath();
          }
        }
        break;
      case "h":
        if (d != null) {
          d.closePath();
        }
        break;
      case "S":
        paint(m, d, 1);
        break;
      // s, b and b* close the path before painting; S, f, F and f* do not.
      case "s":
        if (d != null) {
          d.closePath();
        }
        paint(m, d, 1);
        break;
      case "f":
      case "F":
        paint(m, d, 2);
        break;
      case "f*":
        paint(m, d, 3);
        break;
      case "b":
        if (d != null) {
          d.closePath();
        }
        paint(m, d, 4);
        break;
      case "b*":
        if (d != null) {
          d.closePath();
        }
        paint(m, d, 5);
        break;
      case "n":
        paint(m, d, 0);
        break;
      // W and W* only record a clip mode; paint applies it when the path ends.
      case "W":
        m.setPathClip(2);
        break;
      case "W*":
        m.setPathClip(1);
        break;
      case "g":
      case "G":
        {
          // Gray goes out in format 2 on a 0..65535 scale, so 0.5 gives 32767.
          int col = (int)(Math.max(0.0, Math.min(1.0, popDouble())) * 65535.0);
          colour(m, d, op.equals("G"), 2, col);
        }
        break;
      case "rg":
      case "RG":
        {
          // Blue is on top of the stack and fills the low byte, so 1 0 0 rg gives 0xFF0000.
          int col = color(popDouble(), 0);
          col |= color(popDouble(), 8);
          col |= color(popDouble(), 16);
          colour(m, d, op.equals("RG"), 1, col);
        }
        break;
      case "k":
      case "K":
        {
          // Black is on top of the stack and fills the low byte; cyan fills the high byte.
          int col = color(popDouble(), 0);
          col |= color(popDouble(), 8);
          col |= color(popDouble(), 16);
          col |= color(popDouble(), 24);
          colour(m, d, op.equals("K"), 4, col);
        }
        break;
      case "Tf":
        {
          // In name size Tf the size is on top.
          double size = popDouble();
          setFont(popName(), size, m, d);
        }
        break;
      case "Td":
      case "TD":
        {
          double ty = popDouble();
          double tx = popDouble();
          // TD also sets the leading to minus ty, so 0 -14 TD sets it to 14.
          if (op.equals("TD")) {
            m.setTl(-ty);
          }
          textMove(d, tx, ty);
        }
        break;
      case "Tm":
        {
          // The matrix is popped even outside a text object, so the stack stays balanced.
          double[] x = popMatrix();
          if (d != null && m.getInText()) {
            // back to the transform that BT saved, then the new text matrix
            d.loadTransform(-2);
            d.saveTransform(-1);
            d.applyTransform(x);
            d.moveTo(0.0, 0.0);
          }
        }
        break;
      case "T*":
        // Moves down by the leading to the next line.
        textMove(d, 0.0, -m.getTl());
        break;
      case "TL":
        m.setTl(popDouble());
        break;
      case "Tc":
        {
          double v = popDouble();
          if (d != null) {
            d.textCharSpace(40, v);
          }
        }
        break;
      case "Tw":
        {
          double v = popDouble();
          if (d != null) {
            d.textWordSpace(40, v);
          }
        }
        break;
      case "Tz":
        {
          double v = popDouble();
          if (d != null) {
            // Tz is a percentage, so 50 becomes 0.5.
            d.textHorizScale(v / 100.0);
          }
        }
        break;
      case "Ts":
        {
          double v = popDouble();
          if (d != null) {
            d.textRise(40, v);
          }
        }
        break;
      case "Tr":
        m.setTr(popInt());
        break;
      case "Tj":
        showText(m, d, pop());
        break;
      case "'":
        {
          Object s = pop();
          textMove(d, 0.0, -m.getTl());
          showText(m, d, s);
        }
        break;
      case "\"":
        {
          // In aw ac string " the string is on top, then ac, then aw.
          Object s = pop();
          double ac = popDouble();
          double aw = popDouble();
          if (d != null) {
            d.textCharSpace(40, ac);
            d.textWordSpace(40, aw);
          }
          textMove(d, 0.0, -m.getTl());
          showText(m, d, s);
        }
        break;
      case "TJ":
        {
          // A number moves the text back by thousandths of the font size, so -250 at size 12 moves
          // it right by 3.
          FISTpsArray a = popArray();
          for (int i = 0; a != null && i < a.length(); i++) {
            Object o = a.get(i);
            if (o instanceof Number) {
              if (d != null) {
                d.move(-((Number)o).doubleValue() / 1000.0 * m.getTfs(), 0.0);
              }
            } else {
              showText(m, d, o);
            }
          }
        }
        break;
    }
  }

  /**
   * Records the colour format in the model, where sc and SC read it later, then sends the colour.
   */
  private void colour(FISTpdfImaging m, FISTgraphicDest d, boolean pen, int format, int col) {
    if (pen) {
      m.setCurrentPenFormat(format);
      if (d != null) {
        d.penColor(format, col);
      }
    } else {
      m.setCurrentBrushFormat(format);
      if (d != null) {
        d.brushColor(format, col);
      }
    }
  }

  /**
   * Releases the file data, the caches and the page state before the base class's own cleanup.
   */
  protected void localDestroy() {
    itsData = null;
    itsXref.clear();
    itsObjects.clear();
    itsObjStms.clear();
    itsXrefStreams.removeAllElements();
    itsPages.removeAllElements();
    itsFontDicts.removeAllElements();
    itsFontCache.clear();
    itsPageResources.removeAllElements();
    itsDest = null;
    itsDestStack.removeAllElements();
    itsTrailer = null;
    itsEncrypt = null;
    itsFonts = null;
    super.localDestroy();
  }
}
