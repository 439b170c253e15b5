package pririVex;

import java.io.OutputStream;

/** An OutputStream that hands what is written to a ByteFISTwriter */
public class ByteFISTOutputStream extends OutputStream
{ private ByteFISTwriter itsWriter;

  public ByteFISTOutputStream(ByteFISTwriter writer) { itsWriter=writer; }
  /**
   * Only the low 8 bits of b are kept, as OutputStream requires.
   */
  public void write(int b) { itsWriter.writeByte((byte)b); }
  /**
   * flush and close are OutputStream's own, which do nothing.
   */
  public void write(byte[] b,int offs,int len) { itsWriter.writeBytes(b,offs,len); }
}
