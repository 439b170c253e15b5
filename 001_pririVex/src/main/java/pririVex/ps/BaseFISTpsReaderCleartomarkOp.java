package pririVex.ps;

/**
 * Pops operands down to and including the topmost mark.
 */
class BaseFISTpsReaderCleartomarkOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // An empty stack stops the loop, so with no mark every operand is cleared.
    while (reader.getDepth() > 0 && !(reader.pop() instanceof FISTpsMark)) {
    }
  }
}
