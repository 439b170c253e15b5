package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * cvs operator.  Converts to a string
 * 
 */
public class cvs_op implements FISTpsOp 
{

/**
 * PS cvs operator.  Converts to a string 
 * @param i FISTpsReader which is evaluating and which stack is used
 */
    public void perform(FISTpsReader i) 
    {
      // The target string is on top and the value to convert sits below it.
      StringBuffer target = (StringBuffer)i.pop();
      Object source = i.pop();	    
      String s = ""+source;
      // Only the first s.length() characters of target are overwritten; setCharAt throws if target
      // is shorter than the text.
      for (int j=0; j<s.length(); j++)
        target.setCharAt(j,s.charAt(j));

      // The result is a new buffer of exactly the text's length, not the target itself.
      StringBuffer sb = new StringBuffer();
      sb.append(s);
     i.push(sb);
    }
    
}
