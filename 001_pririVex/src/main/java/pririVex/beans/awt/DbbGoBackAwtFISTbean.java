package pririVex.beans.awt;

import pririVex.client.DbbrowseFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that takes the database browser back to the context it showed before.
 */
public class DbbGoBackAwtFISTbean extends BaseDbbrowseToolAwtFISTbean
{
  public DbbGoBackAwtFISTbean()
  {
    setHelpTool("dbb_goback");
  }

  protected AwtFISTuiButton makeButton()
  {
    return new AwtFISTuiButton(new AwtFISTuiIcon("goback"),"Back").setTooltip("Go Back");
  }

  /**
   * Disabled while there is no earlier context to return to.
   */
  protected boolean toolEnabled(DbbrowseFISTclient tclient)
    { return tclient.canGoBack(); }

  protected void performTool(DbbrowseFISTclient tclient)
    { tclient.goBack(); }
}
