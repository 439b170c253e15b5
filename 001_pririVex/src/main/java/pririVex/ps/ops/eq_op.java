package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * PS eq operator. Tests for equality
 * 
 */
public class eq_op implements FISTpsOp
{

 /**
  * Tests for equality.
  * perform(FISTpsReader i) 
  * @param i FISTpsReader which is evaluating and which stack is used
  */
  public void perform(FISTpsReader i)
  {
  	Object o2 = i.pop();
  	Object o1 = i.pop();
  	
  	boolean result = true;
  	// Two nulls compare equal; equality uses equals, so Integer 1 and Double 1.0 are unequal.
  	if(o1!=null)
  	  result = o1.equals(o2);
  	else if(o2!=null)
  	  result = o2.equals(o1);
  	else
  	  result=true;
  	
  	i.push(result);
  }
}
