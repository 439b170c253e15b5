package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes the dictionary on top of the dictionary stack.
 */
public class currentdict_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The dictionary stays on the dictionary stack; the same object is pushed.
        reader.push(reader.getCurrentDict());
    }
}
