/*
 * Maps a point through a matrix and pushes the resulting x and y. Two operand forms are accepted:
 * x y, which uses the imaging model's current transform, or x y matrix, which uses the popped
 * array.
 */
package pririVex.ps.ops;

import pririVex.FISTmatrixUtils;
import pririVex.ps.FISTpsArray;
import pririVex.ps.FISTpsImaging;
import pririVex.ps.FISTpsOp;
import pririVex.ps.FISTpsReader;
import pririVex.ps.FISTpsUtils;

public class transform_op implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    double[] matrix;
    double[] s = new double[2];
    Object o = reader.pop();
    // A number on top is y itself, so only x remains to pop.
    if (o instanceof Number) {
      s[1] = ((Number) o).doubleValue();
      s[0] = reader.popDouble();
      // Without a model, the matrix passed on is null.
      matrix = null;
      FISTpsImaging model = reader.getModel();
      if (model != null)
        matrix = model.getCTM();
      // transforms s in place
      FISTmatrixUtils.xformPoint(matrix, s);
    } else if (o instanceof FISTpsArray) {
      // The matrix array sits above y and x, so it is popped first.
      matrix = FISTpsUtils.getXform((FISTpsArray) o);
      s[1] = reader.popDouble();
      s[0] = reader.popDouble();
      FISTmatrixUtils.xformPoint(matrix, s);
    } else {
      System.out.println("UNIMPL transform: " + o);
    }
    // On the unimplemented path s still holds its initial zeros, and those are what get pushed.
    reader.push(s[0]);
    reader.push(s[1]);
  }
}
