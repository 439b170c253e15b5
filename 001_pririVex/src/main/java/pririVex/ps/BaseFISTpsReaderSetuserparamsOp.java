package pririVex.ps;

/**
 * Consumes the parameter dictionary; no user parameter applies here.
 */
class BaseFISTpsReaderSetuserparamsOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // Pops exactly one operand whatever its type, keeping the stack balanced.
    reader.pop();
  }
}
