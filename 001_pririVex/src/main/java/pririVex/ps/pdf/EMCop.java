/*
 * Only prints a trace line; it consumes no operands and changes no imaging or destination state.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class EMCop extends BaseOp {

    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        System.out.println("EMC");
    }
    
}
