package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes the number of operands on the stack.
 */
public class count_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The depth is read before the push, so the count leaves itself out.
        reader.push(reader.getDepth());
    }
}
