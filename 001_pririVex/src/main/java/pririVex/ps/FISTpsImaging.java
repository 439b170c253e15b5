package pririVex.ps;

/**
 * The graphics state of the interpreter: current point, transformation matrix (3x3, as
 * {a b 0 c d 0 tx ty 1}) and the colour formats of pen and brush. gsave copies it.
 */
public class FISTpsImaging {
  private double itsCurrentPointX = 0.0;
  private double itsCurrentPointY = 0.0;
  /**
   * Row-major with the translation in the third row; this is the identity.
   */
  private double[] itsCTM = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};
  /**
   * Pen and brush start at format 2, the format the g and G operators set.
   */
  private int itsCurrentPenFormat = 2;
  private int itsCurrentBrushFormat = 2;

  public FISTpsImaging() {
  }

  public FISTpsImaging(FISTpsImaging parent) {
    // A null parent gives the default state.
    if (parent != null) {
      itsCurrentPointX = parent.itsCurrentPointX;
      itsCurrentPointY = parent.itsCurrentPointY;
      // The matrix is cloned so transforms applied to the copy leave the saved state intact.
      itsCTM = parent.itsCTM.clone();
      itsCurrentPenFormat = parent.itsCurrentPenFormat;
      itsCurrentBrushFormat = parent.itsCurrentBrushFormat;
    }
  }

  public void setCurrentPoint(double x, double y) {
    itsCurrentPointX = x;
    itsCurrentPointY = y;
  }

  public double getCurrentPointX() {
    return itsCurrentPointX;
  }

  public double getCurrentPointY() {
    return itsCurrentPointY;
  }

  /**
   * Returns the live array; writing to it changes this state.
   */
  public double[] getCTM() {
    return itsCTM;
  }

  public int getCurrentPenFormat() {
    return itsCurrentPenFormat;
  }

  public void setCurrentPenFormat(int af) {
    itsCurrentPenFormat = af;
  }

  public int getCurrentBrushFormat() {
    return itsCurrentBrushFormat;
  }

  public void setCurrentBrushFormat(int af) {
    itsCurrentBrushFormat = af;
  }
}
