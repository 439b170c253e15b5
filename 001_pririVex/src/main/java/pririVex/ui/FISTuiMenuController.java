package pririVex.ui;

/** Told when the user picks another entry of a FISTuiMenu */
public interface FISTuiMenuController
{
  /**
   * The new choice is read from menu, for example through getSelectedIndex.
   */
  public void menuChanged(FISTuiMenu menu);
}
