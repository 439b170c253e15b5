package pririVex;

/** Readers are used to walk through a series of booleans, or to query one changing state */
public interface BooleanFISTreader
{ /** Returns the next (or current) boolean */
  public boolean readBoolean();
}
