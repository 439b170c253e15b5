package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * CMAP END Operator 
 * 
 */
public class endcmap_op implements FISTpsOp
{

  /**
  * Ends the CMAP operator
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
    // Taking removes the current cmap, so a second endcmap registers nothing.
    Object cmap = i.takeCurrent("cmap");
    if (cmap!=null)
    {
      i.register(cmap);
    }
  }

}
