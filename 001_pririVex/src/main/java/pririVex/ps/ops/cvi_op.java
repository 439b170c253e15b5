package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Convert to an integer 
 * 
 */
public class cvi_op implements FISTpsOp 
{

/**
 * PS cvi operator.  Convert to integer.
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
      // Any type not handled below is consumed but nothing is pushed, so the stack shrinks by one.
      Object o = i.pop();
      if (o instanceof Integer)
      {
        i.push(o);
      }
      else if (o instanceof Double)
      {
        // The cast truncates toward zero, so -2.7 becomes -2 and 2.7 becomes 2.
        int d = (int) ((Double)o).doubleValue();
        i.push(d);
      }
      else if (o instanceof StringBuffer)
      {
        int num = 0;
        try
        {
         // Text that does not parse as an integer silently yields 0 rather than an error.
         num = Integer.parseInt(new String((StringBuffer)o));
        }
        catch (NumberFormatException e) {}
        
        i.push(num);
      }
      else
      {
        System.out.println("UNIMPL cvi: "+o);
      }
    }
    
}
