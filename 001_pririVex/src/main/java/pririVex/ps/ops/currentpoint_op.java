package pririVex.ps.ops;

import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes x and y of the current point; 0 0 without a model.
 */
public class currentpoint_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        FISTpsImaging model = reader.getModel();
        // x is pushed before y, so y ends on top.
        reader.push(model != null ? model.getCurrentPointX() : 0.0);
        reader.push(model != null ? model.getCurrentPointY() : 0.0);
    }
}
