package pririVex;

/** Reads name/value text and hands each value to a FISTloaderDest */
public interface FISTloader
{
  /**
   * Calls dest in the order FISTloaderDest describes, from loaderStart to loaderEOF.
   */
  public void load(FISTloaderDest dest);
}
