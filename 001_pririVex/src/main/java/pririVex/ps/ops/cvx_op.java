package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * cvx operator.  Converts an object to an executable type
 * 
 */
public class cvx_op implements FISTpsOp 
{

 /**
  * PS cvx operator.  Converts an object to an executable type
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
    public void perform(FISTpsReader i) 
    {
      // Every path below pushes o back, including unhandled types.
      Object o = i.pop();
      if (o instanceof String)
      {
        // A name bound in the dictionaries is replaced by its value; an unbound name is pushed
        // unchanged.
        Object nO = i.lookup(o);
        if (nO!=null)
          o = nO;
      }
      else if (o instanceof FISTpsArray)
      {
       ((FISTpsArray)o).setExec(true);
      }
      else
      {
        System.out.println("UNIMPL cvx: "+o);
      }
      i.push(o);
    }
    
}
