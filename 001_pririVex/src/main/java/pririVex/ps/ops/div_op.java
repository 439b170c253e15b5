package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS div operator. Divides the two top elements
 * 
 */
public class div_op implements FISTpsOp 
{
/**
 *  perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
      Object b = i.pop();
      Object a = i.pop();
      // The result is always a double, so 6 4 gives 1.5; dividing by zero gives infinity or NaN
      // instead of an error.
      if (a instanceof Number && b instanceof Number)
        i.push(((Number)a).doubleValue()/((Number)b).doubleValue());
      else
        System.out.println("UNKNOWN div o1/2!!!");
    }
}
