package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * cvr operator.  Convert to a real
 * 
 */
public class cvr_op implements FISTpsOp 
{

/**
 * PS cvr operator  Converts to a real number
 * perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
      // Types not handled below are consumed and nothing is pushed.
      Object o = i.pop();
      if (o instanceof Integer)
      {
        // An int widens to double exactly, so 7 becomes 7.0.
        double d = ((Integer)o).intValue();
        i.push(d);
      }
      else if (o instanceof Double)
      {
        i.push(o);
      }
      else if (o instanceof StringBuffer)
      {
     	double num = 0.0;
        try
        {
         // Unparsable text silently yields 0.0 rather than an error.
         num = Double.valueOf(new String((StringBuffer)o));
        }
        catch (NumberFormatException e) {}
        i.push(num);
      }
      else
      {
        System.out.println("UNIMPL cvr: "+o);
      }
    }
}
