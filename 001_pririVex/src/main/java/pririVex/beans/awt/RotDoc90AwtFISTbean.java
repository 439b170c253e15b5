/*
 * Works out the view rotation that results from turning the document a further 90 degrees, and
 * supplies the button that triggers it.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RotDoc90AwtFISTbean
  extends BaseRotDocAwtFISTbean
{
  public RotDoc90AwtFISTbean()
  {
    setHelpTool("rotdoc90");
  }


  /**
   * Adds 90 modulo 360, e.g. 270 becomes 0. Any value other than 90, 180 or 270, including 0,
   * becomes 90.
   */
  protected int getNewViewRot(int viewRot) {
    return
      (viewRot == 90) ? 180 :
      (viewRot == 180) ? 270 :
      (viewRot == 270) ? 0 :
      90;
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("rotdoc90"),"RotDoc 90").setTooltip("Rotate Entire Document by 90");
  }

}
