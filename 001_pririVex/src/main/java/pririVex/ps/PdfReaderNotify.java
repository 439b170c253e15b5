package pririVex.ps;

/**
 * Told when the first page of a PDF can be shown, before the rest is read.
 */
public interface PdfReaderNotify {
  /**
   * rdr is the reader that goes on reading the rest of the file after this call.
   */
  public void pdfNotifyFirstPageReady(PdfReader rdr, int numpgs, int numfonts);
}
