/*
 * Pushes the reader's internal dictionary only when the popped level equals the single fixed value
 * checked below; any other value logs a message and pushes nothing.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class internaldict_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        int level = reader.popInt();
        if(level == 1183615869){
            reader.push(reader.getInternalDict());
        }else{
            System.out.println("BAD internaldict " + level);
        }
    }
}
