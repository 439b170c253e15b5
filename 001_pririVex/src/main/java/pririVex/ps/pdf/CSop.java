/*
 * Records a new stroke colour state on imaging and then sets the pen colour on dest. The format is
 * always replaced. The lookup table and function are set only when non-null, so earlier ones stay
 * in place, and the pattern flag is only ever set here.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;

public class CSop extends BaseCsOp {
    
    @Override
    protected void perform(final int fmt,
			   final int col,
			   final int[] lut,
			   final boolean ispattern,
			   final FISTpdfFunction function,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        imaging.setCurrentPenFormat(fmt);
        if (lut != null) {
            imaging.setCurrentPenLUT(lut);
        }
        if (ispattern) {
            imaging.setCurrentPenIsPattern();
        }
        if (function != null) {
            imaging.setCurrentPenFunction(function);
        }
        if (dest != null) {
            dest.penColor(fmt, col);
        }
    }
}
