/*
 * Pops y then x and makes them the model's current point without drawing anything; with no model,
 * the values are simply discarded.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class moveto_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        double y = reader.popDouble();
        double x = reader.popDouble();
        FISTpsImaging model = reader.getModel();
        if(model != null){
            model.setCurrentPoint(x, y);
        }
    }
}
