/*
 * Multiplies the two popped operands. The result stays an int only when both are Integer; a double
 * is pushed whenever either one is Double.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class mul_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        Object op2 = reader.pop();
        Object op1 = reader.pop();

        // Integer times Integer uses int arithmetic, which wraps on overflow, so 65536 * 65536
        // pushes 0.
        if(op1 instanceof Integer){
            if(op2 instanceof Integer){
                reader.push(((Integer)op1).intValue() * ((Integer)op2).intValue());
            }else if(op2 instanceof Double){
                reader.push(((Integer)op1).intValue() * ((Double)op2).doubleValue());
            }
        }else if(op1 instanceof Double){
            if(op2 instanceof Integer){
                reader.push(((Double)op1).doubleValue() * ((Integer)op2).intValue());
            }else if(op2 instanceof Double){
                reader.push(((Double)op1).doubleValue() * ((Double)op2).doubleValue());
            }
        }else{
            System.out.println("UNKNOWN mul o!!!");
        }
    }
}
