package pririVex.ui;

import pririVex.FISTprogress;

/** Shows the state of a progress object */
public interface FISTuiProgressPanel
{
  /** Progress to show, null for none */
  public void setProgress(FISTprogress progress);
}
