/*
 * Works out the view rotation that results from turning the document a further 180 degrees, and
 * supplies the button that triggers it.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RotDoc180AwtFISTbean
  extends BaseRotDocAwtFISTbean
{
  public RotDoc180AwtFISTbean()
  {
    setHelpTool("rotdoc180");
  }

  /**
   * Adds 180 modulo 360, e.g. 90 becomes 270. Any value other than 90, 180 or 270, including 0,
   * becomes 180.
   */
  protected int getNewViewRot(int viewRot) {
    return
      (viewRot == 90) ? 270 :
      (viewRot == 180) ? 0 :
      (viewRot == 270) ? 90 :
      180;
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("rotdoc180"),"RotDoc 180").setTooltip("Rotate Entire Document by 180");
  }

}
