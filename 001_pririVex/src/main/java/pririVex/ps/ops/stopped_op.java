/*
 * Runs the popped object through the reader, then always pushes false.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class stopped_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    reader.perform(reader.pop());
    reader.push(false);
  }
}
