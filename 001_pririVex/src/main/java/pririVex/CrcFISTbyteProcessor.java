package pririVex;

import java.util.zip.CRC32;

/** Computes the CRC-32 (as in zip) of the bytes it is given */
public class CrcFISTbyteProcessor implements FISTbyteProcessor
{ private CRC32 itsCrc=new CRC32();

  public CrcFISTbyteProcessor() {}
  public int processBytes(byte[] data,int offs,int len) {
    itsCrc.update(data,offs,len);
    // All len bytes are always taken. getCrc casts the 32-bit value to int, so it may be negative.
    return len;
  }
  /** The CRC of all bytes processed so far */
  public int getCrc() { return (int)itsCrc.getValue(); }
}
