package pririVex.ps;

/**
 * A character code map (a CMap's bfchar and bfrange sections): single codes mapped one by one
 * and ranges of codes mapped to consecutive codes.
 */
public interface Cmap {
  public int getNumChars();

  public int getCharFrom(int index);

  public int getCharTo(int index);

  public int getNumRanges();

  /**
   * Range i maps its codes in order onto consecutive codes from getRangeToStart(i): its third code
   * gets toStart + 2.
   */
  public int getRangeFromStart(int index);

  public int getRangeFromEnd(int index);

  public int getRangeToStart(int index);
}
