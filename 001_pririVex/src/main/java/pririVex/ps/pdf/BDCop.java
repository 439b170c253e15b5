/*
 * Handles a tagged marked-content start by consuming the property operand and tag, only printing
 * the tag.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BDCop extends BaseOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
    // The property operand sits above the tag and is discarded.
    reader.pop();
    String name = reader.popName(); // tag
    System.out.println("BDC " + name);
  }
}
