/*
 * A document tool that removes every document from the viewer. It is enabled only while the client
 * reports that it has documents.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RemoveAllDocsAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  public RemoveAllDocsAwtFISTbean()
  {
    setHelpTool("removealldocs");
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("removedocs")).setTooltip("Remove All Docs");
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return dc.hasDocs();
  }

  protected void performTool(DocviewFISTclient dc) {
    // The false argument is passed through to the client unchanged.
    dc.removeAllDocs(false);
  }

}
