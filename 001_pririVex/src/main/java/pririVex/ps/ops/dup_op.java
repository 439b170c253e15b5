package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Duplicate the top stack element
 * 
 */
public class dup_op implements FISTpsOp 
{

  /**
   * Duplicate the top stack element
   * @param i FISTpsReader which is evaluating and which stack is used
   */
    public void perform(FISTpsReader i)
    {
      Object o = i.pop();
      // The same reference is pushed twice, so a mutable object is shared by both entries.
      i.push(o);
      i.push(o);
    }
}
