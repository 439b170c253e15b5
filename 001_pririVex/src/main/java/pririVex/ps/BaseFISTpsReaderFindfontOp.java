package pririVex.ps;

import java.util.Hashtable;

/**
 * key findfont: the reader's font of that name, else the one in FontDirectory; an unknown font
 * pushes an empty font dictionary.
 */
class BaseFISTpsReaderFindfontOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object key = reader.pop();
    Hashtable font = reader.findFont(key);
    // The reader's own registered fonts win over FontDirectory.
    if (font == null) {
      font = reader.getDict((Hashtable)reader.lookup("FontDirectory"), key);
    }
    // An unknown font still pushes a dictionary, so the stack keeps the shape the next operator
    // expects.
    if (font == null) {
      System.out.println("FONT NOT FOUND: " + key);
      font = new Hashtable();
    }
    reader.push(font);
  }
}
