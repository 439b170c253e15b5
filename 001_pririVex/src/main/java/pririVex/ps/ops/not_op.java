/*
 * Pushes the bitwise complement of an Integer, so 5 gives -6, or the logical negation of a
 * Boolean.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class not_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int nu = ~((Integer)o).intValue();
            reader.push(nu);
        }else{
            // An operand that is neither Boolean nor Integer logs a message and is treated as
            // false, so true is pushed.
            boolean cond = false;
    
            if(o instanceof Boolean){
                cond = ((Boolean)o).booleanValue();
            }else{
                System.out.println("UNKNOWN NOT " + o);
            }
    
            reader.push(!cond);
        }
    }
}
