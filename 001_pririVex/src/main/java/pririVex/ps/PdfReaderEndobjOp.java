package pririVex.ps;

/**
 * endobj: the value on the stack becomes the object being read.
 */
class PdfReaderEndobjOp implements FISTpsOp {
  static void endObj(FISTpsReader reader) {
    // Only a PdfReader acts on endobj; any other reader ignores it.
    if (reader instanceof PdfReader) {
      ((PdfReader)reader).endObj();
    }
  }

  public void perform(FISTpsReader reader) {
    endObj(reader);
  }
}
