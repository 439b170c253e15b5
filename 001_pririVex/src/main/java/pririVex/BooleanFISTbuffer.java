package pririVex;

/** Growable buffer of booleans, kept one per byte in a ByteFISTbuffer */
public class BooleanFISTbuffer extends BaseFIST
{ private ByteFISTbuffer itsBytes=new ByteFISTbuffer();

  public BooleanFISTbuffer() {}
  /**
   * Stored as 1 for true and 0 for false.
   */
  public void addBoolean(boolean b) { itsBytes.addByte(b?1:0); }
  public void lockdown() { itsBytes.lockdown(); }
  /** A reader of the booleans in the order added; past the end it reads false */
  public BooleanFISTreader newBooleanReader() {
    final ByteFISTreader r=itsBytes.newByteReader();
    // The -1 past the end is not above 0, so it reads false.
    return new BooleanFISTreader() { public boolean readBoolean() { return r.readByte()>0; } };
  }
  protected void localDestroy() { itsBytes.destroy(); super.localDestroy(); }
}
