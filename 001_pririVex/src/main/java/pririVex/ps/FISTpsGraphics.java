package pririVex.ps;

/**
 * Where the interpreter's path operators draw, in user space.
 */
public interface FISTpsGraphics {
  public void line(double x0, double y0, double x1, double y1);

  /**
   * A cubic Bézier from x0, y0 through control points x1, y1 and x2, y2 to x3, y3.
   */
  public void curve(double x0, double y0, double x1, double y1,
                    double x2, double y2, double x3, double y3);
}
