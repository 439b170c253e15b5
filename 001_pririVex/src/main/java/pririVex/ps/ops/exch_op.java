package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS exch operator.  Exchanges two values. 
 * 
 */
public class exch_op implements FISTpsOp 
{

  
  /**
   * Exchanges two values
   * perform(FISTpsReader i)
   * @param i FISTpsReader which is evaluating and which stack is used
   */
    public void perform(FISTpsReader i) 
    {
      // The top value is pushed first, so the two end up in swapped order.
      Object a = i.pop();
      Object b = i.pop();
      i.push(a);
      i.push(b);
    }
}
