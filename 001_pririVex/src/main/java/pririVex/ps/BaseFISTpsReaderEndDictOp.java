package pririVex.ps;

import java.util.Hashtable;

/**
 * >>: gathers the key and value pairs above the topmost mark into a new dictionary.
 */
class BaseFISTpsReaderEndDictOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Hashtable d = new Hashtable();
    while (true) {
      Object value = reader.pop();
      if (value instanceof FISTpsMark) {
        break;
      }
      Object key = reader.pop();
      // A mark in place of a key means an odd operand count: the dictionary ends there and the
      // unpaired value is dropped.
      if (key instanceof FISTpsMark) {
        break;
      }
      reader.put(d, key, value);
    }
    reader.push(d);
  }
}
