package pririVex;

/** Readers are used to walk through a series of characters */
public interface CharFISTreader
{ /** Returns the next character as a nonnegative int, or -1 once the data is used up */
  public int readChar();
}
