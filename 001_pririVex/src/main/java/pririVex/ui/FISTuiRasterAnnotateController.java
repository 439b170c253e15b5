package pririVex.ui;

/** Reacts to the points the user gives a FISTuiRasterAnnotate in points mode; display
 *  coordinates as for FISTuiRasterDisplayController */
public interface FISTuiRasterAnnotateController
  extends FISTuiRasterDisplayController
{
  /** A button press; clickCount 2 or more for a double-click */
  public void pointPress(FISTuiRasterAnnotate display, int x, int y, int clickCount);

  /**
   * Moves with the button held, between pointPress and pointRelease.
   */
  public void pointDrag(FISTuiRasterAnnotate display, int x, int y);

  /**
   * Ends the gesture that pointPress began.
   */
  public void pointRelease(FISTuiRasterAnnotate display, int x, int y);
}
