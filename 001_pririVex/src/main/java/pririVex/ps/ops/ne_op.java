/*
 * Pushes whether the operands differ by equals, called on whichever one is non-null. Two nulls
 * count as equal and push false, while Integer 1 and Double 1.0 count as different.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class ne_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object op2 = reader.pop();
        Object op1 = reader.pop();

        boolean ok = false;

        if(op1 != null){
            ok = !op1.equals(op2);
        }else if(op2 != null){
            ok = !op2.equals(op1);
        }

        reader.push(ok);
    }
}
