/*
 * Pops a procedure and a condition and runs the procedure through the reader only when the
 * condition is Boolean true; a non-Boolean condition is skipped without any message.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class if_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object proc = reader.pop();
        Object ocond = reader.pop();

        if(ocond instanceof Boolean){
            boolean cond = ((Boolean)ocond).booleanValue();
            if(cond){
                reader.perform(proc);
            }
        }
    }
}
