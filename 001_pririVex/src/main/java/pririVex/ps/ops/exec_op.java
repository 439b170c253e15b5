package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS exec operator.  Executes the top stack object
 * 
 */
public class exec_op implements FISTpsOp 
{

 /**
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
    public void perform(FISTpsReader i) 
    {
      // The object is removed before it runs, so the executed code sees the stack without it.
      i.perform(i.pop());
    }
}
