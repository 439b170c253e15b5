/*
 * Pops y then x, moves the model's current point there, and sends a segment from the previous
 * point to the reader's output when one exists.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsGraphics;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class lineto_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        double y = reader.popDouble();
        double x = reader.popDouble();
        FISTpsImaging model = reader.getModel();
        if(model != null){
            // The old point must be read before setCurrentPoint overwrites it, or the line would
            // start at its own end.
            double curx = model.getCurrentPointX();
            double cury = model.getCurrentPointY();
            model.setCurrentPoint(x, y);

            FISTpsGraphics out = reader.getOutput();
            if(out != null){
                out.line(curx, cury, x, y);
            }
        }
    }
}
