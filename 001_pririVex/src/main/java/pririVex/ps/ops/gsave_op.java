/*
 * Saves graphics state through the reader's pushModel, which grestore's popModel undoes.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class gsave_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        reader.pushModel();
    }
}
