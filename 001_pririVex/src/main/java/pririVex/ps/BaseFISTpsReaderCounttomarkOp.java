package pririVex.ps;

/**
 * Pushes the number of operands above the topmost mark.
 */
class BaseFISTpsReaderCounttomarkOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    int n = 0;
    // With no mark this counts, and pushes, the whole stack depth.
    while (n < reader.getDepth() && !(reader.peek(n) instanceof FISTpsMark)) {
      n++;
    }
    reader.push(n);
  }
}
