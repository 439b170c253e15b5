package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes the number of dictionaries on the dictionary stack.
 */
public class countdictstack_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // Counts dictionaries only; the operand stack plays no part.
        reader.push(reader.getDictStackDepth());
    }
}
