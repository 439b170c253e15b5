package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pops every dictionary that begin pushed; the permanent ones stay.
 */
public class cleardictstack_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The loop stops at the first null from popDictStack.
        while(reader.popDictStack() != null){
        }
    }
}
