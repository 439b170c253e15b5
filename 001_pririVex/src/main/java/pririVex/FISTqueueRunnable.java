package pririVex;

/**
 * Works through the items of a FISTqueue. run is called on the queue's own thread whenever items
 * were added while no run was active; it takes items with getNext until that gives null.
 */
public interface FISTqueueRunnable
{
  /**
   * Items added while run is active make it be called once more after it returns.
   */
  public void run(FISTqueue queue);
}
