/*
 * Pushes a fresh six-element identity matrix onto the reader's operand stack.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes a new identity matrix [1 0 0 1 0 0].
 */
public class matrix_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // Built anew on each call, so no two results share one array.
        double[] m = {1.0, 0.0, 0.0, 1.0, 0.0, 0.0};
        reader.push(m);
    }
}
