/*
 * A document tool that restores the client's current document. It is enabled only while the client
 * reports a current document.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RestoreCurrentDocAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  public RestoreCurrentDocAwtFISTbean()
  {
    setHelpTool("restorecurdoc");
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("restoredoc")).setTooltip("Restore Current Doc");
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return dc.hasCurrentDoc();
  }

  protected void performTool(DocviewFISTclient dc) {
    dc.restoreDoc(dc.getCurrentDoc());
  }

}
