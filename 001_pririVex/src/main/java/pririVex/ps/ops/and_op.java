package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * The type of the top operand decides bitwise or logical AND for both operands.
 */
public class and_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int nu = ((Integer)o).intValue();
            // The lower operand is popped after the top one; 12 10 and gives 8.
            reader.push(reader.popInt() & nu);
        }else if(o instanceof Boolean){
            boolean nu = ((Boolean)o).booleanValue();
            // popBool runs before &&, so the lower operand is popped even when nu is false.
            reader.push(reader.popBool() && nu);
        }else{
            System.out.println("UNIMPL AND " + o);
        }
    }
}
