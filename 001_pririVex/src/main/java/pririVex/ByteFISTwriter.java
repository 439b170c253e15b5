package pririVex;

/** Sink for a series of bytes */
public interface ByteFISTwriter
{ public void writeByte(byte b);
  /** Writes len bytes of b starting at offs */
  public void writeBytes(byte[] b,int offs,int len);
}
