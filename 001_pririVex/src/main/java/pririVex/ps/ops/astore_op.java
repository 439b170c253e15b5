package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Fills the array from the operands beneath it, the topmost going into the last slot.
 */
public class astore_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        FISTpsArray a = reader.popArray();
        if(a != null){
            // The top operand goes into the last slot: 1 2 3 and a three-slot array give [1 2 3].
            for(int i = a.length() - 1; i >= 0; i--){
                a.set(i, reader.pop());
            }
        }
        // A null from popArray is pushed back as null, with no operands taken.
        reader.push(a);
    }
}
