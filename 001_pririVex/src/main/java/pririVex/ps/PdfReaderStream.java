package pririVex.ps;

import pririVex.BaseFIST;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTreader;
import pririVex.ps.pdf.FISTpdfStream;

import java.util.Hashtable;

/**
 * A stream object of the file: its dictionary and its raw (still encoded) bytes.
 */
class PdfReaderStream extends BaseFIST implements FISTpdfStream {
  Hashtable dict = null;
  boolean can_decrypt = true;
  int objnum = -1;
  int gennum = 0;
  private ByteFISTbuffer itsBuffer = null;

  /**
   * The new buffer is referenced before the old one is released, so passing the buffer already
   * held does not drop it.
   */
  void setBuffer(ByteFISTbuffer buffer) {
    ref(buffer);
    deref(itsBuffer);
    itsBuffer = buffer;
  }

  /**
   * Reads the raw bytes; null when the stream has no data.
   */
  ByteFISTreader newRawReader() {
    return (itsBuffer == null) ? null : itsBuffer.newByteReader();
  }

  public Hashtable getDict() {
    return dict;
  }

  protected void localDestroy() {
    itsBuffer = null;
    dict = null;
    super.localDestroy();
  }
}
