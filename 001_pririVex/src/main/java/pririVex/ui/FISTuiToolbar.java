package pririVex.ui;

/** A toolbar holding FISTuiTools */
public interface FISTuiToolbar
{
  /** Tells the toolbar that the hideability of one of its tools changed */
  public void toolHideability(FISTuiTool tool);
}
