package pririVex.ui;

/** A tool that a toolbar sizes and lays out */
public interface FISTuiTool
{
  /** Preferred size the toolbar asks the tool to take */
  public void setToolPrefSize(int width, int height);

  /** Size of the tool in a horizontal bar of the given height: size[0] = width, size[1] = height.
   *  Returns false when the tool has no size. */
  public boolean getPreferredSizeForH(int height, int[] size);

  /** Size of the tool in a vertical bar of the given width */
  public boolean getPreferredSizeForW(int width, int[] size);

  /** Whether the tool shows its text label beside its icon */
  public void setShowLabels(boolean show);

  /** True when the toolbar may hide the tool for want of room */
  public boolean getToolHideable();
}
