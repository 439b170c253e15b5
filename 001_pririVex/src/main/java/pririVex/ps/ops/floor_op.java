package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS  Floor Operator 
 * 
 */
public class floor_op implements FISTpsOp 
{
 /**
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used.
  */
    public void perform(FISTpsReader i) 
   {
     // Types not handled below are consumed and nothing is pushed.
     Object o = i.pop();
     if (o instanceof Integer) 
    {
        i.push(o);
     }
      else if (o instanceof Double) 
     {
        // The result stays a Double, so -1.5 becomes -2.0.
        i.push(Math.floor(((Double)o).doubleValue()));
     } 
     else
    {
        System.out.println("UNKNOWN floor o!!!");
     }
   }
}
