/*
 * Accepts the operator and ignores it, touching neither the operand stack nor any imaging state.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class EXop extends BaseOp {

    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
    }
}
