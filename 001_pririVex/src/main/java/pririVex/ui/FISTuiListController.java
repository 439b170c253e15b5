package pririVex.ui;

/** Reacts to what the user does in a FISTuiList */
public interface FISTuiListController
{
  /**
   * The list calls this so the controller can react to a change of language.
   */
  public void languageChanged(FISTuiList list);
  public void itemClicked(FISTuiList list, FISTuiListItem item);
  public void itemDoubleClicked(FISTuiList list, FISTuiListItem item);
  public void itemSelected(FISTuiList list, FISTuiListItem item);
  public void itemCollapsedOrExpanded(FISTuiList list, FISTuiListItem item);
  /** Object to keep for an item that is about to be removed */
  public Object getItemReclaim(FISTuiList list, FISTuiListItem item);
  public void itemNotesClicked(FISTuiList list, FISTuiListItem item);
  public void itemWarningErrorClicked(FISTuiList list, FISTuiListItem item);
  public void itemBookmarkClicked(FISTuiList list, FISTuiListItem item);
  /**
   * reason tells what kind of change touched the given items.
   */
  public void itemsChanged(FISTuiList list, int reason, FISTuiListItem[] items);
  /** Returns the generation of the image started for the item, or -1 for none */
  public int generateItemImage(FISTuiList list, FISTuiListItem item, int x, int y, int mode);
  /**
   * Stops the image generation for item that generateItemImage started.
   */
  public void cancelImageGeneration(FISTuiList list, FISTuiListItem item);
  public void itemImageRect(FISTuiList list, FISTuiListItem item, int x, int y, int w, int h,
                            int left, int top, boolean clipped);
  public boolean canReorder(FISTuiList list, FISTuiListItem next, FISTuiListItem first,
                            FISTuiListItem last);
  public void reorder(FISTuiList list, FISTuiListItem next, FISTuiListItem first,
                      FISTuiListItem last, boolean keepOld);
  public void rightClick(FISTuiList list, FISTuiListItem next, FISTuiListItem first,
                         FISTuiListItem last);
  /**
   * path names the menu and index is the entry chosen in it.
   */
  public void menuChoice(FISTuiList list, String[] path, int index);
  /** Asks to move the focus out of the list; side 4 is left, 6 is right (as on a keypad) */
  public void focusToExternal(FISTuiList list, int side);
}
