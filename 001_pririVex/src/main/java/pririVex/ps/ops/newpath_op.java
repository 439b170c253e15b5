/*
 * Does nothing when performed, leaving the stack, model and output unchanged.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class newpath_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
    }
}
