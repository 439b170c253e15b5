package pririVex.ps;

/**
 * A PostScript array; an executable one is a procedure.
 */
public interface FISTpsArray {
  public int length();

  public Object get(int i);

  public void set(int i, Object o);

  /**
   * An executable array is a procedure; setExec(true) turns a data array into one.
   */
  public boolean getExec();

  public void setExec(boolean exec);
}
