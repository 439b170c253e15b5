/*
 * Implements clear by popping operands one by one until getDepth reports zero.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Empties the operand stack.
 */
public class clear_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        while(reader.getDepth() > 0){
            reader.pop();
        }
    }
}
