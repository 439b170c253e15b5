package pririVex.ps;

/**
 * Accepts an operator that has no effect here (readonly, executeonly, noaccess).
 */
class BaseFISTpsReaderNoopOp implements FISTpsOp {
  /**
   * Leaves the operand stack untouched, so the operand of readonly and the like stays pushed.
   */
  public void perform(FISTpsReader reader) {
  }
}
