/*
 * Pops an index and pushes whatever the reader's peek returns for it, leaving the peeked element
 * in place.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class index_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        int idx = reader.popInt();
        reader.push(reader.peek(idx));
    }
}
