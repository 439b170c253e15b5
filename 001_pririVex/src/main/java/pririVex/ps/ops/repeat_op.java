/*
 * Runs a popped procedure a popped number of times inside a reader loop bracket.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class repeat_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o = reader.pop();
    int repeats = reader.popInt();
    reader.loopBegin();
    for (int i = 0; i < repeats; i++) {
      reader.perform(o);
      // Checked after each pass so an exit stops the remaining repeats.
      if (reader.takeExit())
        break;
    }
    reader.loopEnd();
  }
}
