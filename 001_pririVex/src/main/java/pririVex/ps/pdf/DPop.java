/*
 * Discards the top operand, pops the name beneath it and only prints that name; no drawing or
 * imaging state changes.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class DPop extends BaseOp {
    
    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        reader.pop();
        final String name = reader.popName();
        System.out.println("DP "+name);
    }
}
