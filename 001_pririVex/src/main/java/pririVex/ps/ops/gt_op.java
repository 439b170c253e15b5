/*
 * Pushes true when the first operand exceeds the second, comparing numbers as doubles and
 * StringBuffers by String.compareTo; mixed or other types log a message and push false.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class gt_op implements FISTpsOp
{
    public void perform(FISTpsReader reader)
    {
        // The right operand is on top, so it is popped before the left.
        Object op2 = reader.pop();
        Object op1 = reader.pop();

        boolean nu = false;

        if(op1 instanceof Number && op2 instanceof Number){
            nu = ((Number)op1).doubleValue() > ((Number)op2).doubleValue();
        }else if(op1 instanceof StringBuffer && op2 instanceof StringBuffer){
            String s1 = new String((StringBuffer)op1);
            String s2 = new String((StringBuffer)op2);
            nu = s1.compareTo(s2) > 0;
        }else{
            System.out.println("UNKNOWN GT");
        }

        reader.push(nu);
    }
}
