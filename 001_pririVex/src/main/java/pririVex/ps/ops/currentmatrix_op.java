/*
 * Implements currentmatrix: fills a six-element array from the imaging model's transformation
 * matrix, then pushes the array back.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Fills the six-element array with the current transformation matrix [a b c d tx ty].
 */
public class currentmatrix_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        FISTpsArray a = reader.popArray();
        FISTpsImaging model = reader.getModel();
        double[] ctm = (model != null) ? model.getCTM() : null;
        if(a != null){
            // Uses CTM entries 0, 1, 3, 4, 6 and 7, skipping 2 and 5, so the model's array needs
            // at least eight entries; with no model or CTM the identity 1 0 0 1 0 0 is stored.
            a.set(0, ctm != null ? ctm[0] : 1.0);
            a.set(1, ctm != null ? ctm[1] : 0.0);
            a.set(2, ctm != null ? ctm[3] : 0.0);
            a.set(3, ctm != null ? ctm[4] : 1.0);
            a.set(4, ctm != null ? ctm[6] : 0.0);
            a.set(5, ctm != null ? ctm[7] : 0.0);
        }
        // A null array is pushed back as null, with nothing filled.
        reader.push(a);
    }
}
