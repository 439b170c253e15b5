package pririVex;

/** Readers are used to walk through a series of ints */
public interface IntFISTreader
{ /** Read next int and return the value */
  /**
   * Returns the next int in order.
   */
  public int readInt();

  /** Has the reader run past the end of the data? */
  public boolean atEOF();
}
