/*
 * Rotates the top num operands by amt positions, popping them into an array and pushing them back
 * in shifted order.
 */
package pririVex.ps.ops;

import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;

public class roll_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    int amt = reader.popInt();
    int num = reader.popInt();
    if (num > 0) {
      // Normalises amt into 0..num-1, so -1 with num 3 becomes 2.
      int start = amt % num;
      if (start < 0)
        start += num;
      Object[] arr = new Object[num];
      for (int i = 0; i < num; i++)
        arr[i] = reader.pop();
      // Trace for a b c, 3 1 roll: arr is c b a, start 1, pushes c, a, b.
      for (int i = start - 1; ; i--) {
        if (i < 0)
          i = num - 1;
        reader.push(arr[i]);
        arr[i] = null;
        if (i == start)
          break;
      }
    }
  }
}
