/*
 * Pops a key and then a container, then looks the key up as an array index, a dictionary entry
 * through the reader, or a string index giving a character code, and pushes the result.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

/**
 * get operator.
 * 
 */
public class get_op implements FISTpsOp
{

  /**
  * perform(FISTpsReader psi) 
  * @param psi FISTpsReader which is evaluating and which stack is used.
  */
  public void perform(FISTpsReader psi)
  {
  Object key = psi.pop();
  Object tbl = psi.pop();
  Object val = null;

  if (tbl instanceof FISTpsArray)
  {
    // The key must be an Integer here, or the cast throws.
    int idx = ((Integer)key).intValue();
    val = ((FISTpsArray)tbl).get(idx);
  }
  else if (tbl instanceof Hashtable)
  {
    val = psi.get((Hashtable)tbl,key);
  }
  else if (tbl instanceof StringBuffer)
  {
    int idx = ((Integer)key).intValue();
    StringBuffer sb = (StringBuffer)tbl;
    // The char widens to its code, so 'A' yields 65.
    val = new Integer(sb.charAt(idx));
  }
  else
  {
    System.out.println("UNIMPL get "+key+" in "+tbl);
  }
  // Pushes null for an unsupported container.
  psi.push(val);
  }
}
