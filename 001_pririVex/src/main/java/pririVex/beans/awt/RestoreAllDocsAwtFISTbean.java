/*
 * A document tool that restores all documents through the client. It is enabled only while the
 * client reports that it has documents.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class RestoreAllDocsAwtFISTbean
  extends BaseDocviewToolAwtFISTbean
{
  public RestoreAllDocsAwtFISTbean()
  {
    setHelpTool("restorealldocs");
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(new AwtFISTuiIcon("restoredocs")).setTooltip("Restore All Docs");
  }

  protected boolean toolEnabled(DocviewFISTclient dc) {
    return dc.hasDocs();
  }

  protected void performTool(DocviewFISTclient dc) {
    dc.restoreAllDocs();
  }

}
