package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * ENDCODESPACERANGE Operator 
 * 
 */
public class endcodespacerange_op implements FISTpsOp
{

  /**
  * Ends the codespace range; does nothing.
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
  	
  }
}
