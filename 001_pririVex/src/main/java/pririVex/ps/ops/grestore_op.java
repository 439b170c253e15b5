/*
 * Calls the reader's popModel, undoing the state saved by a matching gsave.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class grestore_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        reader.popModel();
    }
}
