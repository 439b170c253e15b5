/*
 * Begins a text object: marks the model as in text, resets Tx to zero and positions the
 * destination.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BTop extends BaseOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
    model.setInText(true);
    model.setTx(0.0);
    // Destination may be null, so the transform save and moveTo are skipped then.
    if (dest != null) {
      dest.saveTransform(-1);
      dest.moveTo(model.getTx(), 0.0);
    }
  }
}
