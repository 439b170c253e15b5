package pririVex.ps;

import java.util.Hashtable;

/**
 * key font definefont: registers the font under key, also in FontDirectory, and pushes it.
 */
class BaseFISTpsReaderDefinefontOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // The font is popped first because it was pushed last, after its key.
    Object font = reader.pop();
    Object key = reader.pop();
    // Only a dictionary is registered; anything else is pushed back unchanged and its key is
    // dropped.
    if (font instanceof Hashtable) {
      reader.put((Hashtable)reader.lookup("FontDirectory"), key, font);
      reader.registerFont(key, (Hashtable)font);
    }
    reader.push(font);
  }
}
