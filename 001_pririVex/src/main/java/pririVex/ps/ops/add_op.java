/*
 * Implements add on the reader's operand stack: pops two numbers and pushes their sum. Two
 * Integers give an int sum, which wraps on overflow, so MAX_VALUE + 1 gives MIN_VALUE; any Double
 * operand gives a double result.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

/**
 * Integer plus integer stays int; any Double operand gives a double result.
 */
public class add_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    // o1 is the top operand and o2 the one beneath; the order only steers the type checks, since
    // the sum is the same either way.
    Object o1 = reader.pop();
    Object o2 = reader.pop();
    if (o2 instanceof Integer) {
      if (o1 instanceof Integer)
        reader.push(((Integer) o2).intValue() +
                    ((Integer) o1).intValue());
      else if (o1 instanceof Double)
        reader.push(((Integer) o2).intValue() +
                    ((Double) o1).doubleValue());
    } else if (o2 instanceof Double) {
      if (o1 instanceof Integer)
        reader.push(((Double) o2).doubleValue() +
                    ((Integer) o1).intValue());
      else if (o1 instanceof Double)
        reader.push(((Double) o2).doubleValue() +
                    ((Double) o1).doubleValue());
    } else
      System.out.println("UNKNOWN add o!!!");
  }
}
