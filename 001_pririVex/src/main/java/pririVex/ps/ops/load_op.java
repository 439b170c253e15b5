/*
 * Pops a key and pushes the value the reader's lookup finds; a null result logs a message and
 * pushes nothing, so the stack shrinks by one.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class load_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object key = reader.pop();
        Object val = reader.lookup(key);
        if(val != null){
            reader.push(val);
        }else{
            System.out.println("LOAD NO VAL for " + key);
        }
    }
}
