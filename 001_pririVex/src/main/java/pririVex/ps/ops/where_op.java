/*
 * Finds which dictionary defines a popped key through the reader's lookup.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class where_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Hashtable h = reader.lookupDict(reader.pop());
    if (h != null) {
      reader.push(h);
      // Pushes the dictionary, then true, when found; otherwise pushes only false.
      reader.push(true);
    } else
      reader.push(false);
  }
}
