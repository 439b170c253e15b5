package pririVex.ps;

/**
 * A PostScript operator: performs itself on the reader's stacks.
 */
public interface FISTpsOp {
  /**
   * Takes its operands from the reader's operand stack and leaves its results there.
   */
  public void perform(FISTpsReader reader);
}
