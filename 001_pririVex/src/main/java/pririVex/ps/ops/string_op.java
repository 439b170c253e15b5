/*
 * Pops a length and pushes a string buffer of exactly that many characters.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class string_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    int len = reader.popInt();
    StringBuffer s = new StringBuffer(len);
    s.setLength(len);
    reader.push(s);
  }
}
