/*
 * A document tool that removes the client's current document. It is enabled only while the client
 * reports a current document.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RemoveCurrentDocAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  public RemoveCurrentDocAwtFISTbean()
  {
    setHelpTool("removecurdoc");
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("removedoc")).setTooltip("Remove Current Doc");
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return dc.hasCurrentDoc();
  }

  protected void performTool(DocviewFISTclient dc) {
    dc.removeDoc(dc.getCurrentDoc());
  }

}
