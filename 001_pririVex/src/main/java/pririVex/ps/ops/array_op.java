package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes a new array of the given length, its elements null.
 */
public class array_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The top operand is the length and is consumed before the array is pushed.
        reader.push(reader.newArray(reader.popInt()));
    }
}
