package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * num den atan: the angle in degrees, from 0 up to 360.
 */
public class atan_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // den is on top, so it is popped first.
        double den = reader.popDouble();
        double num = reader.popDouble();
        double deg = Math.toDegrees(Math.atan2(num, den));
        // atan2 gives -180 up to 180; -1 0 atan gives -90, which plus 360 is 270.
        if(deg < 0){
            deg += 360.0;
        }
        reader.push(deg);
    }
}
