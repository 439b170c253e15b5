package pririVex.ps;

/**
 * Makes the font on top the current font.
 */
class BaseFISTpsReaderSetfontOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // Any object is taken as the font; nothing here checks that it is a dictionary.
    reader.setCurrent("font", reader.pop());
  }
}
