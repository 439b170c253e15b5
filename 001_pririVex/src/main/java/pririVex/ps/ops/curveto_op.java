package pririVex.ps.ops;

import pririVex.ps.FISTpsGraphics;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Draws a Bezier curve from the current point through two control points to x3,y3, which
 * becomes the current point.
 */
public class curveto_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // Popped in reverse, y3 first, because x1 y1 x2 y2 x3 y3 were pushed in that order.
        double y3 = reader.popDouble();
        double x3 = reader.popDouble();
        double y2 = reader.popDouble();
        double x2 = reader.popDouble();
        double y1 = reader.popDouble();
        double x1 = reader.popDouble();
        FISTpsImaging model = reader.getModel();
        if(model != null){
            // The old current point is read before setCurrentPoint, as the curve starts there.
            double curx = model.getCurrentPointX();
            double cury = model.getCurrentPointY();
            // The current point moves even when there is no output.
            model.setCurrentPoint(x3, y3);

            FISTpsGraphics out = reader.getOutput();
            if(out != null){
                out.curve(curx, cury, x1, y1, x2, y2, x3, y3);
            }
        }
    }
}
