/*
 * Computes exclusive or, where the type of the top operand picks integer or boolean form.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class xor_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.pop();
    if (o instanceof Integer) {
      int i = ((Integer) o).intValue();
      // The bitwise form makes 6 3 xor yield 5.
      reader.push(reader.popInt() ^ i);
    } else if (o instanceof Boolean) {
      boolean b = ((Boolean) o).booleanValue();
      // Inequality of two booleans is their exclusive or.
      reader.push(reader.popBool() != b);
    } else
      System.out.println("UNIMPL XOR");
  }
}
