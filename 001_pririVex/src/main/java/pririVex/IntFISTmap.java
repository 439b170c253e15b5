package pririVex;

/** Maps int keys to int values */
public interface IntFISTmap
{ /** Integer key to integer value mapping */
  /**
   * Returns the value to use for key.
   */
  public int map(int key);
}
