package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.decompress.Jbig2FISTdecompressor;
import pririVex.ps.pdf.FISTpdfStream;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * JBIG2Decode: JBIG2 data, with the segments of the JBIG2Globals stream, decoded by the JBIG2
 * decompressor. Images take its bit raster; read as a file, it gives the rows as bits.
 */
public class JBIG2DecodeFISTpsFilter extends BaseFISTpsFilter {
  private Jbig2FISTdecompressor itsDecomp = new Jbig2FISTdecompressor();

  public JBIG2DecodeFISTpsFilter() {
    ref(itsDecomp);
  }

  public void init(FISTpsReader reader) {
    Hashtable parms = popParms(reader);
    Object globals = reader.getResolved(parms, "JBIG2Globals");
    // The globals stream can be opened only through a PdfReader; otherwise decoding goes on
    // without globals.
    if (globals instanceof FISTpdfStream && reader instanceof PdfReader) {
      ByteFISTreader r = ((PdfReader)reader).open((FISTpdfStream)globals);
      // A globals stream that cannot be opened leaves the globals unset.
      if (r != null) {
        // The whole globals stream is read into memory before any page data is decoded.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = r.readByte(); c >= 0; c = r.readByte()) {
          b.write(c);
        }
        ((PdfReader)reader).close(r);
        itsDecomp.setGlobals(b.toByteArray());
      }
    }
  }

  public void setSource(ByteFISTreader source) {
    super.setSource(source);
    itsDecomp.setSource(source);
  }

  public Jbig2FISTdecompressor getJbig2Decomp() {
    return itsDecomp;
  }

  public int readByte() {
    return itsDecomp.readByte();
  }

  protected void localDestroy() {
    itsDecomp = null;
    super.localDestroy();
  }
}
