/*
 * Pops and discards the operand that save pushed.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class restore_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    reader.pop();
  }
}
