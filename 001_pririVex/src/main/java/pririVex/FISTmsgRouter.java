package pririVex;

/**
 * Delivers the revision and destruction notices of a FISTobj to its monitors.
 */
public interface FISTmsgRouter
{
  /**
   * The monitors array may be read after the call returns, on another thread.
   */
  public void sendObjectRevised(FISTobj obj,FISTobjMonitor[] monitors);
  public void sendObjectDestroyed(FISTobj obj,FISTobjMonitor[] monitors);
}
