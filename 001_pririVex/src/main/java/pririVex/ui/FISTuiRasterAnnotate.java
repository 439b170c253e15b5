package pririVex.ui;

/** The raster display that annotations are made on */
public interface FISTuiRasterAnnotate
  extends FISTuiRasterDisplay
{
  /** In points mode a plain press, the drag and the release go to the points calls of the
   *  controller (a FISTuiRasterAnnotateController) instead of panning or dragging a rectangle */
  public void setPointsMode(boolean mode);
}
