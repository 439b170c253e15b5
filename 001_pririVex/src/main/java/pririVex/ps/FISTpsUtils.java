package pririVex.ps;

/**
 * Character classes and matrix conversion shared by the interpreter and its operators.
 */
public class FISTpsUtils {
  /**
   * The value of a hex digit, -1 for any other byte.
   */
  public static int hexNybble(int c) {
    if (c >= '0' && c <= '9') {
      // '7' gives 7, 'c' and 'C' give 12.
      return c - '0';
    } else if (c >= 'a' && c <= 'f') {
      return c - 'a' + 10;
    } else if (c >= 'A' && c <= 'F') {
      return c - 'A' + 10;
    }
    return -1;
  }

  public static boolean isWhitespace(int c) {
    // NUL counts as white space, as in PostScript.
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0;
  }

  /**
   * A PostScript matrix [a b c d tx ty] as the 3x3 transform {a b 0 c d 0 tx ty 1}; null when the
   * array does not hold six numbers.
   */
  public static double[] getXform(FISTpsArray a) {
    if (a == null || a.length() < 6) {
      return null;
    }
    double[] m = new double[9];
    // Target slots of a, b, c, d, tx and ty; slots 2 and 5 stay 0. [2 0 0 2 5 7] gives {2 0 0 0 2
    // 0 5 7 1}.
    int[] idx = {0, 1, 3, 4, 6, 7};
    for (int i = 0; i < 6; i++) {
      Object o = a.get(i);
      // A single non-number entry makes the whole result null.
      if (!(o instanceof Number)) {
        return null;
      }
      m[idx[i]] = ((Number)o).doubleValue();
    }
    m[8] = 1.0;
    return m;
  }
}
