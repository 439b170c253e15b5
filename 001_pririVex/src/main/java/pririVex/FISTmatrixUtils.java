package pririVex;

/**
 * Affine transforms held as 3x3 matrices in a double[9], row by row, for row vectors:
 * [x y 1] * m gives x' = m[0]*x + m[3]*y + m[6] and y' = m[1]*x + m[4]*y + m[7]
 * (so a PostScript matrix [a b c d tx ty] sits at 0, 1, 3, 4, 6, 7). A null transform is the
 * identity.
 */
public class FISTmatrixUtils
{
  private FISTmatrixUtils() {}

  private static double[] make(double a,double b,double c,double d,double tx,double ty)
  {
    // The third column stays 0,0,1, so products stay affine.
    return new double[] { a,b,0, c,d,0, tx,ty,1 };
  }
  public static double[] makeIdentityXform() { return make(1,0,0,1,0,0); }
  public static double[] makeTranslateXform(double tx,double ty) { return make(1,0,0,1,tx,ty); }
  public static double[] makeScaleXform(double sx,double sy) { return make(sx,0,0,sy,0,0); }
  /** Rotation by deg degrees, as PostScript's rotate */
  public static double[] makeRotateXform(double deg)
  {
    double a=Math.toRadians(deg),c=Math.cos(a),s=Math.sin(a);
    // Quarter turns are made exact
    if(deg%90.0==0) { c=Math.rint(c); s=Math.rint(s); }
    // For 90 degrees this is [0 1 -1 0], which takes the x direction to +y.
    return make(c,s,-s,c,0,0);
  }
  /**
   * clone copies the nine doubles, so changes to the copy leave m alone.
   */
  public static double[] duplicateXform(double[] m) { return m==null?null:m.clone(); }

  /**
   * The transform that applies x first and then base (x * base), as PostScript's concat does to
   * the current matrix; a new array, or null when both are null.
   */
  public static double[] applyXform(double[] base,double[] x)
  {
    // A null side is the identity, so a copy of the other is the product.
    if(x==null) return duplicateXform(base);
    if(base==null) return duplicateXform(x);
    double[] r=new double[9];
    for(int i=0;i<3;i++)
      for(int j=0;j<3;j++)
        r[3*i+j]=x[3*i]*base[j]+x[3*i+1]*base[3+j]+x[3*i+2]*base[6+j];
    return r;
  }

  /** Transforms the point p[0],p[1] in place */
  public static void xformPoint(double[] m,double[] p)
  {
    if(m==null) return;
    double x=p[0],y=p[1];
    p[0]=m[0]*x+m[3]*y+m[6];
    // x and y are saved first because p[0] changes before p[1] is computed.
    p[1]=m[1]*x+m[4]*y+m[7];
  }
  /** Transforms the distance d[0],d[1] in place (the translation does not apply) */
  public static void xformDelta(double[] m,double[] d)
  {
    if(m==null) return;
    double x=d[0],y=d[1];
    d[0]=m[0]*x+m[3]*y;
    d[1]=m[1]*x+m[4]*y;
  }

  /**
   * Determinant of the 2x2 part; the translation does not change it.
   */
  private static double det(double[] m) { return m[0]*m[4]-m[1]*m[3]; }
  /** x of the distance dx,dy mapped back through the inverse of m */
  public static double getUntransformedDX(double[] m,double dx,double dy)
  {
    if(m==null) return dx;
    double d=det(m);
    // A singular m (determinant 0) gives 0 rather than an infinity.
    return d==0?0:(m[4]*dx-m[3]*dy)/d;
  }
  public static double getUntransformedDY(double[] m,double dx,double dy)
  {
    if(m==null) return dy;
    double d=det(m);
    return d==0?0:(m[0]*dy-m[1]*dx)/d;
  }
  /** x of the point x,y mapped back through the inverse of m */
  public static double getUntransformedX(double[] m,double x,double y)
  {
    // The translation is taken off first, then the 2x2 part is inverted.
    return m==null?x:getUntransformedDX(m,x-m[6],y-m[7]);
  }
  public static double getUntransformedY(double[] m,double x,double y)
  {
    return m==null?y:getUntransformedDY(m,x-m[6],y-m[7]);
  }
  /**
   * The untransformed length of a transformed distance len that runs at deg degrees (as
   * getXformRotation measures); it keeps the sign of len.
   */
  public static double getUntransformedLength(double[] m,double len,double deg)
  {
    if(m==null) return len;
    double a=Math.toRadians(deg),dx=len*Math.cos(a),dy=len*Math.sin(a);
    double ux=getUntransformedDX(m,dx,dy),uy=getUntransformedDY(m,dx,dy);
    double l=Math.sqrt(ux*ux+uy*uy);
    // sqrt is never negative, so the sign of len is put back.
    return len<0?-l:l;
  }

  /** Overall scale: the square root of the area factor, e.g. 2 for a scale by 2 (and any turn) */
  public static double getXformScale(double[] m) { return m==null?1.0:Math.sqrt(Math.abs(det(m))); }
  /** Length that the unit x distance gets */
  public static double getXformXScale(double[] m) { return m==null?1.0:Math.sqrt(m[0]*m[0]+m[1]*m[1]); }
  /** Length that the unit y distance gets */
  public static double getXformYScale(double[] m) { return m==null?1.0:Math.sqrt(m[3]*m[3]+m[4]*m[4]); }
  /** Angle in degrees (0 to 360) by which m turns the x direction */
  public static double getXformRotation(double[] m)
  {
    // atan2 gives -180..180 degrees; e.g. a -90 turn becomes 270.
    return m==null?0.0:FISTgeomUtils.stdDegrees(Math.toDegrees(Math.atan2(m[1],m[0])));
  }
  /** True when m mirrors (its determinant is negative) */
  public static boolean getXformFlipV(double[] m) { return m!=null&&det(m)<0; }
}
