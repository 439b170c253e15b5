package pririVex;

/** Readers are used to walk through a series of bytes */
public interface ByteFISTreader
{ /** Returns the next byte as 0..255, or -1 once the data is used up */
  public int readByte();
}
