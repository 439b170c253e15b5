package pririVex.ps.pdf;

import java.util.Hashtable;

/**
 * A PDF stream object as the page operators see it: its dictionary; the data is read through
 * PdfReader.open.
 */
public interface FISTpdfStream {
  /**
   * Returns the stream's dictionary; the stream data does not come through this interface.
   */
  public Hashtable getDict();
}
