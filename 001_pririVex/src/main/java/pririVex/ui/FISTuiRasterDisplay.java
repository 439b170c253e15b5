package pririVex.ui;

import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterScreen;
import pririVex.imaging.FISTrasterTransformWriter;

/** A display that shows a raster and lets the user pan, zoom and select on it */
public interface FISTuiRasterDisplay
{
  public void setDisplayController(FISTuiRasterDisplayController controller);

  public double getDisplayDPI();
  public double getDisplayPixelAspectRatio();

  public void setClearColor(int rgb);
  /**
   * width is in pixels; the border takes focusedRGBColor while the display has the focus and
   * unfocusedRGBColor otherwise.
   */
  public void setBorder(int width, int focusedRGBColor, int unfocusedRGBColor);

  /** Raster to show; rasterPending() tells that a new one is on its way */
  public void setRaster(FISTraster raster);
  /**
   * Shows the current raster again.
   */
  public void reloadRaster();
  public void rasterPending();
  /**
   * Removes what is shown.
   */
  public void clearDisplay();

  /** Receives the pans, zooms and rotations the user asks for */
  public void setTransformWriter(FISTrasterTransformWriter writer);

  public void setReverseArrowKeys(boolean reverse);
  public void setDragRectMode(boolean mode);
  public void setClickZoomMode(boolean mode);
  public void setClickZoomScale(double scale);
  public void setSelectMode(int mode);
  public void setWatchCursorPos(boolean watch);
  /**
   * Together with setWatchCursorPos, this decides whether the controller's cursorPosChange and
   * mouseClick calls are made.
   */
  public void setWatchMouseClicks(boolean watch);

  /** Shows a popup menu; an entry starting with "[dis]" is disabled, null is a separator */
  public void displayPopupMenu(String[] items);

  /** True when the display can show a screen of controls over the raster */
  public boolean canScreen();
  /**
   * Only of use when canScreen returns true.
   */
  public void setScreen(FISTrasterScreen screen);
}
