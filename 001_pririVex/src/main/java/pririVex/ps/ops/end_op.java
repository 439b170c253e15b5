package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
* End Operator 
* 
*/
public class end_op implements FISTpsOp
{
  /**
  * Pop the dictionary stack
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
     // Only the dictionary stack is popped; the operand stack is untouched.
     i.popDictStack();
  }

}
