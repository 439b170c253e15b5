package pririVex.ui;

/** A drop-down menu of text entries */
public interface FISTuiMenu
{
  public void setMenuController(FISTuiMenuController controller);

  /** Removes all entries */
  public void clear();

  public void addItem(String item);

  public int getNumItems();

  /**
   * index counts from 0 up to getNumItems() - 1.
   */
  public String getItem(int index);

  public void selectItem(int index);

  /** Index of the selected entry, -1 for none */
  public int getSelectedIndex();
}
