package pririVex.ps.ops;

import pririVex.ByteFISTreader;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * EEXEC Operator 
 * 
 */
public class eexec_op implements FISTpsOp
{

  /**
  * Executes EEXEC
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
    Object o = i.pop();
    if (o instanceof ByteFISTreader)
    {
      // The pivot happens before the decrypting stream is pushed so later reads come through it.
      i.filePivot();
      i.pushFile(new eexec_opFile((ByteFISTreader)o));
    }
    else
    {
      // The operand is consumed but nothing is pushed or executed.
      System.out.println("UNIMPL eexec: "+o);
    }
  }
}
