/*
 * Pops a vector and an optional matrix, converts the vector with FISTmatrixUtils' DX and DY
 * untransform helpers, and pushes x then y. Without an array on top, the model's CTM is used as
 * the matrix.
 */
package pririVex.ps.ops;

import pririVex.FISTmatrixUtils;
import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.FISTpsUtils;

public class idtransform_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        FISTpsArray parray = null;
        double val1 = 0.0;
        double val2 = 0.0;

        double[] mtx = null;

        // A number on top means no matrix operand was given, so that number is already the second
        // value and the first lies just below it.
        Object o = reader.pop();
        if(o instanceof Number){
            val2 = ((Number)o).doubleValue();
            val1 = reader.popDouble();
            FISTpsImaging model = reader.getModel();
            if(model != null){
                mtx = model.getCTM();
            }
        }else if(o instanceof FISTpsArray){ 
            parray = (FISTpsArray)o;
            mtx = FISTpsUtils.getXform(parray);
            val2 = reader.popDouble();
            val1 = reader.popDouble();
        }else{
            System.out.println("UNIMPL idtransform: " + o);
        }

        double x = FISTmatrixUtils.getUntransformedDX(mtx, val1, val2);
        double y = FISTmatrixUtils.getUntransformedDY(mtx, val1, val2);

        reader.push(x);
        reader.push(y);
    }
}
