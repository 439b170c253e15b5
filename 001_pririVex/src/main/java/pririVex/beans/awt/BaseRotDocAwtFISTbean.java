/*
 * Rotates the current document's view: the rotation now in force is read, passed through
 * getNewViewRot, and written back onto the document spec before the client applies it. The tool is
 * enabled only when the docview client has a current document and its display transform
 * persistence is 0.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewSpec;

public class BaseRotDocAwtFISTbean extends BaseDocviewToolAwtFISTbean {
  protected BaseRotDocAwtFISTbean() {
    return;
  }

  /**
   * Identity by default, so the tool changes nothing until a subclass maps the old rotation to a
   * new one.
   */
  protected int getNewViewRot(int theOldViewRot) {
    return theOldViewRot;
  }

  protected boolean toolEnabled(DocviewFISTclient theClient) {
    if (theClient.hasCurrentDoc() &&
        (theClient.getDisplayXformPersistence() == 0))
      return true;
    return false;
  }

  protected void performTool(DocviewFISTclient theClient) {
    FISTdoc doc = theClient.getCurrentDoc();
    if (doc == null) return;
    FISTdocSpec dspec = theClient.getDocSpec(doc);
    if (dspec == null) return;
    int oldViewRot = 0;
    FISTdocViewPage viewPage = theClient.getCurrentDocViewPage();
    FISTdocPartSpec partSpec = theClient.getCurrentDocPartSpec();
    // A current view page takes precedence over a part spec as the source of the old rotation;
    // with neither, the old rotation stays 0.
    if (viewPage != null)
      oldViewRot = theClient.getDocViewPageSpecViewRot(viewPage);
    else
      if (partSpec != null)
        oldViewRot = partSpec.getViewRot();
    int newViewRot = getNewViewRot(oldViewRot);
    // The new rotation goes onto every page spec of every view spec, not just the current page.
    // Without a view page it goes onto every part spec instead.
    if (viewPage != null) {
      for (int v = 0; v < dspec.getNumViewSpecs(); v++) {
        FISTdocViewSpec vspec = dspec.getViewSpec(v);
        for (int p = 0; p < vspec.getNumPageSpecs(); p++) {
          vspec.getPageSpec(p).setViewRot(newViewRot);
        }
      }
    }
    else
      if (partSpec != null) {
        for (int p = 0; p < dspec.getNumPartSpecs(); p++) {
          FISTdocPartSpec pspec = dspec.getPartSpec(p);
          pspec.setViewRot(newViewRot);
        }
      }
    // The spec is applied even when neither branch above changed anything.
    theClient.applyDocSpec(doc, dspec);
    return;
  }
}
