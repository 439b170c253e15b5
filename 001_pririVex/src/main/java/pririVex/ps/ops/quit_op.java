/*
 * Only logs that quit is unhandled; it consumes no operands and does not stop the reader.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class quit_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)   
    {
        System.out.println("UNHANDLED quit!!!");
    }
}
