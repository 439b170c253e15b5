/*
 * Consumes a marked-content tag name and prints it, drawing nothing.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BMCop extends BaseOp {
  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
    String name = reader.popName(); // tag
    System.out.println("BMC " + name);
  }
}
