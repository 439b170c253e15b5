/*
 * Accepts the operator but has no effect.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BXop extends BaseOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
  }
}
