/*
 * Adapts the generic operator interface for PDF content. Only a PdfReader with a non-null PDF
 * model reaches the three-argument perform, which subclasses override. Any other reader, or a
 * missing model, makes the call a no-op. The graphic destination is passed as given and may be
 * null.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.PdfReader;

public class BaseOp implements FISTpsOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
  }

  public void perform(FISTpsReader reader) {
    if (reader instanceof PdfReader) {
      PdfReader pdfreader = (PdfReader) reader;
      FISTpdfImaging model = pdfreader.getPdfModel();
      if (model != null)
        perform(pdfreader, model, pdfreader.getGraphicDest());
    }
  }
}
