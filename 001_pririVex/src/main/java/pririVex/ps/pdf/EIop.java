/*
 * Pops and discards operands until a FISTpdfMark has been popped, leaving the stack as it was
 * before that mark was pushed.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class EIop extends BaseOp {
    
    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        Object o;
        do {
            o = reader.pop();
        } while (!(o instanceof FISTpdfMark));
    }
}
