/*
 * Pushes a new PDF mark object onto the operand stack when an inline image begins.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BIop extends BaseOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
    reader.push(new FISTpdfMark());
  }
}
