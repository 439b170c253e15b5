package pririVex;

/** A modal window or dialog that can be cancelled from outside */
public interface FISTmodal
{
  /** Closes the modal as if the user cancelled it */
  public void cancelModal();
}
