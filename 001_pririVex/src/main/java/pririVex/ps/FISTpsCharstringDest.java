/*
 * Takes one call per charstring operator, so an interpreter can pass each decoded command on
 * without building a path itself. getCpX and getCpY report the current point, which the PostScript
 * path output in this package uses to turn absolute points into relative deltas.
 */
package pririVex.ps;

/**
 * Receives the commands of a Type 1 or Type 2 charstring, with the operands in font units and
 * relative to the current point as the charstring gives them.
 */
public interface FISTpsCharstringDest {
  public void hstem(double y, double dy);

  public void vstem(double x, double dx);

  /**
   * Three stem zones are passed at once, each as a start and a width.
   */
  public void hstem3(double y0, double dy0, double y1, double dy1, double y2, double dy2);

  public void vstem3(double x0, double dx0, double x1, double dx1, double x2, double dx2);

  public void dotsection();

  public void hsbw(double sbx, double wx);

  public void sbw(double sbx, double sby, double wx, double wy);

  public void setWidth(double wx);

  /**
   * bchar and achar are the codes of the base and accent glyphs; the accent is placed at offset
   * adx, ady, and asb is its sidebearing.
   */
  public void seac(double asb, double adx, double ady, int bchar, int achar);

  public void rmoveto(double dx, double dy);

  public void hmoveto(double dx);

  public void vmoveto(double dy);

  public void rlineto(double dx, double dy);

  public void hlineto(double dx);

  public void vlineto(double dy);

  /**
   * Each delta is relative to the point before it: the first control point to the current point,
   * the second to the first, and the end point to the second.
   */
  public void rrcurveto(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3);

  public void hhcurveto(double dx1, double dx2, double dy2, double dx3);

  public void vvcurveto(double dy1, double dx2, double dy2, double dy3);

  public void hvcurveto(double dx1, double dx2, double dy2, double dy3);

  public void vhcurveto(double dy1, double dx2, double dy2, double dx3);

  public void rhcurveto(double dx1, double dy1, double dx2, double dy2, double dx3);

  public void rvcurveto(double dx1, double dy1, double dx2, double dy2, double dy3);

  public void flex(double fd, double dx1, double dy1, double dx2, double dy2, double dx3,
                   double dy3, double dx4, double dy4, double dx5, double dy5, double dx6,
                   double dy6);

  public void hflex(double dx1, double dx2, double dy2, double dx3, double dx4, double dx5,
                    double dx6);

  public void hflex1(double dx1, double dy1, double dx2, double dy2, double dx3, double dx4,
                     double dx5, double dy5, double dx6);

  public void flex1(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3,
                    double dx4, double dy4, double dx5, double dy5, double d6);

  public void setcurrentpoint(double x, double y);

  public void closepath();

  public void endchar();

  public double getCpX();

  public double getCpY();
}
