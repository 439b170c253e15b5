/*
 * Shows a drop-down of the document's selectable names and turns the user's pick into a selection
 * on the document client. The first entry is a header ("Page Menu", and "Select:" once names are
 * loaded), so choice positions are one higher than selection indexes. syncTool2 rebuilds the list
 * only when the client's names iteration changes, and otherwise just re-marks the current
 * selection.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiChoice;

public class PageMenuAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  private String itsFormat = null;
  /**
   * Names iteration last loaded into the choice; -1 forces a rebuild on the first sync.
   */
  private int itsSelectNamesIter = -1;

  public PageMenuAwtFISTbean()
  {
    setHelpTool("pagemenu");
  }

  public PageMenuAwtFISTbean(String format)
  {
    this();
    itsFormat = format;
  }

  protected AwtFISTuiChoice makeChoice()
  {
    AwtFISTuiChoice c = new AwtFISTuiChoice();
    c.addItem("Page Menu");
    return c;
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return true;
  }

  protected void performTool(DocviewFISTclient dc) {
    AwtFISTuiChoice c = getChoice();
    if (c == null) return;
    // The header sits at position 0 and is not a selection, so names selected in the list map to
    // index-1, e.g. choosing the item at position 2 selects index 1.
    int index = c.getSelectedIndex();
    if (index >= 1)
      dc.select(index-1);
  }

  protected void syncTool2(DocviewFISTclient dc) {
    AwtFISTuiChoice c = getChoice();
    if (c == null) return;
    int iter = dc.getSelectNamesIter();
    if (iter != itsSelectNamesIter) {
      // If getSelectNames returns null, the choice stays empty with no header.
      c.removeAll();
      String[] names = dc.getSelectNames(itsFormat,getCurrentLanguage());
      if (names != null) {
        c.addItem("Select:");
        for (int i=0; i<names.length; i++)
          c.addItem(names[i]);
      }
      int si = dc.getSelected();
      // The si+1 bound keeps select in range when the list is empty or shorter than the selection
      // index.
      if (si >= 0 && si+1 < c.countItems())
        c.select(si+1);
      itsSelectNamesIter = iter;
    }
    else {
      int si = dc.getSelected();
      if (si >= 0 && si+1 < c.countItems())
        c.select(si+1);
    }
  }

  public void setFormat(String f)
  {
    itsFormat = f;
  }


}
