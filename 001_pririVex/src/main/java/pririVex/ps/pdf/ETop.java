/*
 * Leaves text mode and, when drawing, restores the transform that was in effect before the text
 * block began.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class ETop extends BaseOp {

    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        imaging.setInText(false);
        if (dest != null) {
            dest.loadTransform(-2);
        }
    }
}
