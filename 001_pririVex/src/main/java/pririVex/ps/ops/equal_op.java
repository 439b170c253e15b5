package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS equal operator prints the top element.
 * 
 */
public class equal_op implements FISTpsOp 
{
    
	/**
	 * Prints the top element
	 * perform(FISTpsReader i) 
	 * @param i FISTpsReader which is evaluating and which stack is used
	 */
    public void perform(FISTpsReader i)
    {
      Object o = i.pop();
      // Any value prints, including null, and it is always removed from the stack.
      System.out.println(""+o);
    }
}
