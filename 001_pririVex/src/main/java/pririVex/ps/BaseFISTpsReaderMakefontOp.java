/*
 * Builds a font whose FontMatrix is the old matrix times the given one; scalefont reuses transform
 * with a pure scale.
 */
package pririVex.ps;

import java.util.Hashtable;

/**
 * font matrix makefont: a copy of the font whose FontMatrix is followed by matrix.
 */
class BaseFISTpsReaderMakefontOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    double[] m = reader.popDoubleArray();
    Hashtable font = reader.popDict();
    reader.push(transform(reader, font, m));
  }

  static Hashtable transform(FISTpsReader reader, Hashtable font, double[] m) {
    if (font == null) {
      return null;
    }
    // The shallow clone keeps the caller's font and its FontMatrix entry unchanged.
    Hashtable nu = (Hashtable)font.clone();
    double[] f = reader.getDoubleArray(font, "FontMatrix");
    if (f == null || f.length < 6) {
      f = new double[] {1, 0, 0, 1, 0, 0};
    }
    if (m != null && m.length >= 6) {
      double[] r = new double[6];
      // Row-vector product of two affine matrices, f then m; e.g. f[0]=0.001 and m[0]=12 give
      // r[0]=0.012.
      r[0] = f[0] * m[0] + f[1] * m[2];
      r[1] = f[0] * m[1] + f[1] * m[3];
      r[2] = f[2] * m[0] + f[3] * m[2];
      r[3] = f[2] * m[1] + f[3] * m[3];
      r[4] = f[4] * m[0] + f[5] * m[2] + m[4];
      r[5] = f[4] * m[1] + f[5] * m[3] + m[5];
      f = r;
    }
    FISTpsArray a = reader.newArray(6);
    for (int i = 0; i < 6; i++) {
      a.set(i, new Double(f[i]));
    }
    nu.put("FontMatrix", a);
    return nu;
  }
}
