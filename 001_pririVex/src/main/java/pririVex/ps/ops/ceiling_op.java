package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Integers are left as they are; a Double stays Double, so 1.2 becomes 2.0.
 */
public class ceiling_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            // An Integer is already whole, so the same object is pushed back.
            reader.push(o);
        }else if(o instanceof Double){
            // Math.ceil rounds toward positive infinity, so -1.2 gives -1.0.
            reader.push(Math.ceil(((Double)o).doubleValue()));
        }else{
            System.out.println("UNKNOWN ceiling o!!!");
        }
    }
}
