package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Pushes the allocation mode that setglobal set.
 */
public class currentglobal_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // Pushes whatever getFlag holds for vm_global.
    reader.push(reader.getFlag("vm_global"));
  }
}
