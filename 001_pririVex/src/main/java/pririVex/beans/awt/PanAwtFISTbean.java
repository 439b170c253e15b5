/*
 * A display tool that turns pan mode on when pressed. It shows as pressed whenever the display
 * client reports that pan mode is active.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class PanAwtFISTbean
  extends BaseDisplayToolAwtFISTbean
{
  public PanAwtFISTbean()
  {
    setHelpTool("pan");
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("pan"),"Pan").setTooltip("Pan Mode");
  }

  protected boolean toolEnabled(DisplayFISTclient dc) {
    return true;
  }

  /**
   * Only turns pan mode on. Nothing in this class turns it off.
   */
  protected void performTool(DisplayFISTclient dc) {
    dc.setPanMode(true);
  }

  protected void syncTool2(DisplayFISTclient dc) {
    selectTool(dc.getPanMode());
  }

}
