/*
 * Combines the top two operands with bitwise or for integers and logical or for booleans, so 6 and
 * 3 give 7. The top operand's type picks the branch.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class or_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int nu = ((Integer)o).intValue();
            reader.push(reader.popInt() | nu);
        }else if(o instanceof Boolean){
            boolean nu = ((Boolean)o).booleanValue();
            // popBool is the left side of ||, so it always runs and the lower operand is consumed
            // even when nu is true.
            reader.push(reader.popBool() || nu);
        }else{
            System.out.println("UNIMPL OR " + o);
        }
    }
}
