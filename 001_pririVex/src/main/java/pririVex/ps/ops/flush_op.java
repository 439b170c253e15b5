package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS Flush Operator.
 * 
 */
public class flush_op implements FISTpsOp 
{

	/**
	 * Does nothing.
	 * perform(FISTpsReader psi) 
	 * @param psi FISTpsReader which is evaluating and which stack is used.
	 */
    public void perform(FISTpsReader psi)
    {
    	
    }
}
