package pririVex.ps;

import java.util.Hashtable;

/**
 * font scale scalefont: a copy of the font whose FontMatrix is scaled by scale.
 */
class BaseFISTpsReaderScalefontOp implements FISTpsOp {
  public void perform(FISTpsReader reader) {
    double s = reader.popDouble();
    Hashtable font = reader.popDict();
    // The same as makefont with [s 0 0 s 0 0]: FontMatrix 0.001 and scale 12 give 0.012.
    reader.push(BaseFISTpsReaderMakefontOp.transform(reader, font,
                                                     new double[] {s, 0, 0, s, 0, 0}));
  }
}
