/*
 * Pops two procedures and a condition, then runs the first procedure when the condition is Boolean
 * true and the second otherwise.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class ifelse_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object proc2 = reader.pop();
        Object proc1 = reader.pop();
        Object ocond = reader.pop();

        // Defaulting to proc2 means a non-Boolean condition also takes the else branch.
        Object proc = proc2;
        if(ocond instanceof Boolean){
            boolean cond = ((Boolean)ocond).booleanValue();
            if(cond){
                proc = proc1;
            }
        }
        reader.perform(proc);
    }
}
