package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * ps ge operator.
 * 
 */
public class ge_op implements FISTpsOp
{

 /**
  * perform 
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
    Object o2 = i.pop();
    Object o1 = i.pop();
    // Mismatched or unknown types push false.
    boolean res = false;
    if (o1 instanceof Number && o2 instanceof Number)
    {
      res = ((Number)o1).doubleValue()>=((Number)o2).doubleValue();
    }
    else if (o1 instanceof StringBuffer && o2 instanceof StringBuffer)
      res = (new String((StringBuffer)o1).compareTo(new String((StringBuffer)o2)))>=0;
    else
    System.out.println("UNKNOWN GE");
    i.push(res);
  }
}
