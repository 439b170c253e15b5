package pririVex;

/**
 * How an allocation for a client may behave. By default it may not fail: the memory manager then
 * allocates even past its footprint. canFail() allows it to give null instead.
 */
public class FISTmemoryPolicy
{
  /**
   * False until canFail is called; nothing here turns it back off.
   */
  private boolean itsCanFail=false;

  public FISTmemoryPolicy() {}

  /** Allows allocations under this policy to fail; returns this for chaining */
  public FISTmemoryPolicy canFail() { itsCanFail=true; return this; }

  public boolean getCanFail() { return itsCanFail; }
}
