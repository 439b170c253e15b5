/*
 * Negates an Integer or Double and pushes the result; any other value logs a message and pushes
 * nothing.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class neg_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object o = reader.pop();
        if(o instanceof Integer){
            int v = ((Integer)o).intValue();
            // Negating Integer.MIN_VALUE overflows int, so this one case pushes the double
            // 2147483648.0 instead.
            if(v == Integer.MIN_VALUE){
                reader.push(0.0 - v);
            }else{
                reader.push(0 - v);
            }
        }else if(o instanceof Double){
            reader.push(-((Double)o).doubleValue());
        }else{
            System.out.println("UNKNOWN neg o!!!");
        }
    }
}
