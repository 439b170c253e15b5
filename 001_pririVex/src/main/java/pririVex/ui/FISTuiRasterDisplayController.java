package pririVex.ui;

/** Reacts to what the user does in a FISTuiRasterDisplay; display coordinates are inside the
 *  display's border */
public interface FISTuiRasterDisplayController
{
  /** The raster area of the display now has the given size */
  public void displayResized(FISTuiRasterDisplay display, int width, int height);

  /**
   * x and y lie inside the border, as in every call here.
   */
  public void cursorPosChange(FISTuiRasterDisplay display, int x, int y);

  /**
   * shift and ctrl tell which modifier keys were held.
   */
  public void mouseClick(FISTuiRasterDisplay display, int x, int y, boolean shift, boolean ctrl);

  /** A rectangle dragged out by the user (with ctrl, or in drag-rect mode) */
  public void displayRect(FISTuiRasterDisplay display, int x, int y, int w, int h);

  /** The live selection rectangle while the user drags in select mode */
  public void selectRect(FISTuiRasterDisplay display, int x, int y, int w, int h);

  /**
   * Ends the drag that selectRect reported.
   */
  public void finishSelectingRect(FISTuiRasterDisplay display);

  /** A key: special is 1 when key is one of the mapped special key codes, modifiers are
   *  shift 1, ctrl 2, alt 4. Returns true when the key was used. */
  public boolean keyClick(FISTuiRasterDisplay display, int special, int key, int modifiers);

  /** Entry index of items chosen from the display's popup menu */
  public void menuChoice(FISTuiRasterDisplay display, String[] items, int index);

  /**
   * The user asks to undo the last change.
   */
  public void requestUndo(FISTuiRasterDisplay display);

  public void requestRedo(FISTuiRasterDisplay display);
}
