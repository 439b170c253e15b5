package pririVex.ps;

/**
 * ]: gathers the operands above the topmost mark into a new array.
 */
class BaseFISTpsReaderEndArrayOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // The cast ties this operator to a BaseFISTpsReader; any other reader gives a
    // ClassCastException.
    reader.push(((BaseFISTpsReader)reader).popArray(false));
  }
}
