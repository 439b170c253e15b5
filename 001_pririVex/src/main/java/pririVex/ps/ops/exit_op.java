package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * The exit operator
 * 
 */
public class exit_op implements FISTpsOp 
{

    /**
     * perform(FISTpsReader i) 
     * @param i FISTpsReader which is evaluating and which stack is used
     */
    public void perform(FISTpsReader i) 
    {
      // This sets a flag that the innermost loop consumes through takeExit.
      i.setExit();
    }

}
