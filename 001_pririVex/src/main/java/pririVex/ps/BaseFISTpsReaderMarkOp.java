package pririVex.ps;

/**
 * mark, [ and <<: push a mark.
 */
class BaseFISTpsReaderMarkOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // A fresh mark each time; the closing operators find the topmost one by its type.
    reader.push(new BaseFISTpsReaderMark());
  }
}
