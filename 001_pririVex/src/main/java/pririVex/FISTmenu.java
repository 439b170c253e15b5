package pririVex;

/**
 * A menu offered by a component: getMenuItems gives the item names to show (null for a separator,
 * a "[dis]" prefix for a disabled item) and select runs the item chosen by its index.
 */
public interface FISTmenu
{
  public String[] getMenuItems();
  /**
   * which is the chosen item's index in the array getMenuItems gives.
   */
  public void select(String cmd,int which);
}
