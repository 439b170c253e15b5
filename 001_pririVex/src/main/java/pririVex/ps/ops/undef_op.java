/*
 * Removes a key from a dictionary, with the key popped above the dictionary.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

import java.util.Hashtable;

public class undef_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    Object o2 = reader.pop();
    // A non-Hashtable operand makes this cast throw.
    Hashtable h = (Hashtable) reader.pop();
    // A missing key leaves the table unchanged, while a null key throws.
    h.remove(o2);
  }
}
