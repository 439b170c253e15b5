/*
 * Pops divisor then dividend and pushes their int quotient, truncated toward zero, so -7 / 2 gives
 * -3.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class idiv_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        int denom = reader.popInt();
        int num = reader.popInt();

        reader.push(num/denom); // integer result
    }
}
