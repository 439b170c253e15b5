package pririVex;

/** Keeps the modals that are open, so that they can all be cancelled at once */
public interface FISTmodalPool
{
  public void addModal(FISTmodal modal);
  public void removeModal(FISTmodal modal);
  /**
   * Tells each modal held to cancel, as though its user had.
   */
  public void cancelModals();
}
