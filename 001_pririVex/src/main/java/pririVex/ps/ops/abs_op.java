package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Integer operands stay Integer and Double operands stay Double.
 */
public class abs_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int v = ((Integer)o).intValue();
            // MIN_VALUE has no positive int, so it is widened to double.
            if(v == Integer.MIN_VALUE){
                reader.push(-(double)v);
            }else{
                reader.push(Math.abs(v));
            }
        }else if(o instanceof Double){
            // A Double operand stays a Double; only an Integer MIN_VALUE is widened.
            reader.push(Math.abs(((Double)o).doubleValue()));
        }else{
            // Any other operand is consumed and nothing is pushed in its place.
            System.out.println("UNKNOWN abs o!!!");
        }
    }
}
