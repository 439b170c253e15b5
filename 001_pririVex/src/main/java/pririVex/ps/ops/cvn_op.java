package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Convert to a name from a string
 * 
 */
public class cvn_op implements FISTpsOp 
{

/**
 * PS cvn operator.  Converts a string to a name string.
 * perform(FISTpsReader i) 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
      // A name is represented as an immutable String, while PS strings are StringBuffers.
      Object o = i.pop();
      if (o instanceof StringBuffer)
        i.push(new String((StringBuffer)o));


	      else
      {
        // Nothing is pushed here, so the operand is lost.
        System.out.println("UNIMPL cvn not str: "+o);
      }
    }
    
}
