package pririVex;

/** The action that does nothing; it marks an action prop that has no action */
public class NullFISTaction implements FISTaction
{
  /**
   * It holds no state, so the one instance serves as its own duplicate.
   */
  public FISTaction duplicate() { return this; }
}
