package pririVex.ui;

/** A list (tree) of FISTuiListItems */
public interface FISTuiList
{
  /**
   * The controller gets the clicks, selections and other events of this list.
   */
  public void setListController(FISTuiListController controller);

  /** Adds a top-level item with the given (styled) text */
  public FISTuiListItem addItem(String text);

  /** Adds a child of parent (top level when parent is null) */
  public FISTuiListItem addItem(FISTuiListItem parent, String text);

  /** Adds a top-level item showing the named icon before its text, and openIcon (when not null)
   *  while it is the forward-linked item */
  public FISTuiListItem addItem(String text, String icon, String openIcon);

  /**
   * Leaves the list empty, so getAllItems then returns none.
   */
  public void removeAllItems();

  /** Selects item (null for none) and brings it into view */
  public void selectItem(FISTuiListItem item);

  /** All items in list order (none for an empty list) */
  public FISTuiListItem[] getAllItems();

  /** The item whose reference object is refObj, or null */
  public FISTuiListItem getItem(Object refObj);

  /** Marks item as the one the next pane follows (null for none) */
  public void forwardLinkItem(FISTuiListItem item);
  /**
   * The item last given to forwardLinkItem, or null for none.
   */
  public FISTuiListItem getForwardLinkedItem();

  /** Draws the items in a fixed-width font */
  public void setListMonospaced(boolean monospaced);
  /**
   * The value last given to setListMonospaced.
   */
  public boolean getListMonospaced();

  /**
   * Asks for the keyboard focus for the list.
   */
  public void listRequestFocus();

  /** Gives item the image made for generation gen (see FISTuiListController.generateItemImage);
   *  a null image means the item has none */
  public void setItemImage(FISTuiListItem item, int gen, pririVex.imaging.FISTraster ras);
}
