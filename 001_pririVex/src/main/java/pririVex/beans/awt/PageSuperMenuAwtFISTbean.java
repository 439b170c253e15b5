/*
 * Shows the document's selectable names in a choice that also serves as the tool button, and turns
 * the user's pick into a selection. Here there is no header item, so choice positions equal
 * selection indexes. syncTool2 reloads the items only when the client's names iteration changes,
 * and it re-marks the client's current selection on every call.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiUtils;

public class PageSuperMenuAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  private String itsFormat = null;
  /**
   * Names iteration last loaded; starts at -1 so the first sync always fills the list.
   */
  private int itsSelectNamesIter = -1;

  public PageSuperMenuAwtFISTbean()
  {
    setHelpTool("pagemenu");
  }

  public PageSuperMenuAwtFISTbean(String format)
  {
    this();
    itsFormat = format;
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiChoice(6,2,"Page Menu").setTooltip("Page Menu");
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return true;
  }

  protected void performTool(DocviewFISTclient dc) {
    AwtFISTuiButton b = getButton();
    // getButton returns the base button type, so the choice is used only when it really is a
    // choice.
    if (b instanceof AwtFISTuiChoice) {
      int index =
        ((AwtFISTuiChoice)b).getSelectedIndex();
      if (index >= 0)
        dc.select(index);
    }
  }

  protected void syncTool2(DocviewFISTclient dc) {
    AwtFISTuiButton b = getButton();
    if (b instanceof AwtFISTuiChoice) {
      AwtFISTuiChoice c = (AwtFISTuiChoice)b;
      int iter = dc.getSelectNamesIter();
      if (iter != itsSelectNamesIter) {
        c.removeAll();
        String[] names = dc.getSelectNames(itsFormat,getCurrentLanguage());
        if (names != null) {
          for (int i=0; i<names.length; i++)
            c.addItem(names[i]);
        }
        // A new set of items can change the choice's preferred size, so the parent container is
        // laid out again.
        if (AwtFISTuiUtils.needsResizing(c))
          revalidateParent();
        itsSelectNamesIter = iter;
      }
      c.select(dc.getSelected());
    }
  }

  public void setFormat(String f)
  {
    itsFormat = f;
  }


}
