/*
 * Reports whether the popped object is executable.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class xcheck_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.pop();
    boolean b = false;
    // Arrays report their own executable flag, any operator counts as executable, and every other
    // object is false.
    if (o instanceof FISTpsArray)
      b = ((FISTpsArray) o).getExec();
    else if (o instanceof FISTpsOp)
      b = true;
    // what about FISTpdfRef?!?!
    reader.push(b);
  }
}
