package pririVex;

/**
 * Plane geometry on integer coordinates: hit tests for points on or in lines, ovals and
 * polygons (given as x,y pairs), rectangle tests and angle helpers.
 */
public class FISTgeomUtils
{
  private FISTgeomUtils() {}

  /** The angle brought into 0 (inclusive) to 360 (exclusive) degrees, e.g. -90 gives 270 */
  public static double stdDegrees(double deg)
  {
    deg%=360.0;
    if(deg<0) deg+=360.0;
    // For a tiny negative angle, adding 360 rounds to exactly 360 (e.g. -1e-20); this keeps the
    // result below 360.
    return deg>=360.0?0.0:deg;
  }

  /**
   * Replaces dims[0] and dims[1] (width, height) by the size of the box that holds a width x
   * height box turned by deg degrees; a quarter turn swaps them.
   */
  public static void rotateDims(double deg,int[] dims)
  {
    double a=Math.toRadians(stdDegrees(deg));
    double c=Math.abs(Math.cos(a)),s=Math.abs(Math.sin(a));
    double w=dims[0],h=dims[1];
    // A 100x50 box turned 90 degrees gives 50x100; turned 45 it gives 106x106.
    dims[0]=(int)Math.round(w*c+h*s);
    dims[1]=(int)Math.round(w*s+h*c);
  }

  /** Distance of (px,py) from the segment (x1,y1)-(x2,y2) */
  private static double segDist(double x1,double y1,double x2,double y2,double px,double py)
  {
    double dx=x2-x1,dy=y2-y1,l=dx*dx+dy*dy,t=0;
    // t is clamped to 0..1 so that the nearest point stays on the segment; a zero-length segment
    // measures to its one point.
    if(l>0) t=Math.max(0,Math.min(1,((px-x1)*dx+(py-y1)*dy)/l));
    double ex=x1+t*dx-px,ey=y1+t*dy-py;
    return Math.sqrt(ex*ex+ey*ey);
  }

  /** True when (px,py) lies on the line (x1,y1)-(x2,y2) drawn wide pixels thick */
  public static boolean ptOnThickLine(int x1,int y1,int x2,int y2,int px,int py,int wide)
  {
    // A width below 1 counts as 1, so the half-width is at least 0.5.
    return segDist(x1,y1,x2,y2,px,py)<=Math.max(wide,1)/2.0;
  }

  /** True when (px,py) lies on the open polyline through the points of pts, wide pixels thick */
  public static boolean ptOnThickPoly(int[] pts,int px,int py,int wide)
  {
    int n=pts.length/2;
    // A single point is tested as a zero-length line. No points gives false, and an odd last value
    // is ignored.
    if(n==1) return ptOnThickLine(pts[0],pts[1],pts[0],pts[1],px,py,wide);
    for(int i=0;i+1<n;i++)
      if(ptOnThickLine(pts[2*i],pts[2*i+1],pts[2*i+2],pts[2*i+3],px,py,wide)) return true;
    return false;
  }

  /** Even-odd test of (px,py) against the polygon of the first nPoints points of poly */
  public static boolean ptInPoly(int[] poly,int nPoints,int px,int py)
  {
    boolean in=false;
    // j trails i, so the first edge runs from the last point to the first and closes the polygon.
    for(int i=0,j=nPoints-1;i<nPoints;j=i++)
    {
      int xi=poly[2*i],yi=poly[2*i+1],xj=poly[2*j],yj=poly[2*j+1];
      // The straddle test makes yj differ from yi before the division, so horizontal edges never
      // divide by zero.
      if((yi>py)!=(yj>py)&&px<(double)(xj-xi)*(py-yi)/(yj-yi)+xi) in=!in;
    }
    return in;
  }

  public static boolean ptInPoly(int[] poly,int px,int py) { return ptInPoly(poly,poly.length/2,px,py); }

  /** ((px-cx)/rx)^2+((py-cy)/ry)^2 for the oval in the box x,y,w,h */
  private static double ovalVal(double cx,double cy,double rx,double ry,int px,int py)
  {
    double u=(px-cx)/rx,v=(py-cy)/ry;
    return u*u+v*v;
  }

  /** True when (px,py) lies inside the oval that fills the box x,y,w,h */
  public static boolean ptInOval(int x,int y,int w,int h,int px,int py)
  {
    if(w<=0||h<=0) return false;
    // Points on the boundary count as inside.
    return ovalVal(x+w/2.0,y+h/2.0,w/2.0,h/2.0,px,py)<=1.0;
  }

  /** True when (px,py) lies on the outline of the oval in box x,y,w,h drawn wide pixels thick */
  public static boolean ptOnThickOval(int x,int y,int w,int h,int px,int py,int wide)
  {
    double half=Math.max(wide,1)/2.0,cx=x+w/2.0,cy=y+h/2.0,rx=w/2.0,ry=h/2.0;
    // Outside the oval grown by half the thickness means off the outline.
    if(ovalVal(cx,cy,rx+half,ry+half,px,py)>1.0) return false;
    // When the inner oval would vanish, all of the outer oval is outline.
    if(rx-half<=0||ry-half<=0) return true;
    return ovalVal(cx,cy,rx-half,ry-half,px,py)>=1.0;
  }

  /**
   * True when the points of poly (x,y pairs) trace an axis-parallel rectangle: four corners, with
   * a fifth point equal to the first allowed. closed tells that the outline is closed by itself;
   * otherwise the fifth, closing point is required.
   */
  public static boolean polyIsRect(int[] poly,boolean closed)
  {
    if(poly==null) return false;
    int n=poly.length/2;
    // A fifth point equal to the first is dropped. Without it, only an outline flagged closed can
    // pass, and then only with four points.
    if(n==5&&poly[8]==poly[0]&&poly[9]==poly[1]) n=4;
    else if(!closed) return false;
    if(n!=4) return false;
    int[] p=poly;
    // The two corner orders: first edge vertical, or first edge horizontal.
    return (p[0]==p[2]&&p[3]==p[5]&&p[4]==p[6]&&p[7]==p[1])
        || (p[1]==p[3]&&p[2]==p[4]&&p[5]==p[7]&&p[6]==p[0]);
  }

  /** Outcode of (x,y) against the box l..r, t..b */
  private static int code(double x,double y,double l,double t,double r,double b)
  {
    return (x<l?1:0)|(x>r?2:0)|(y<t?4:0)|(y>b?8:0);
  }

  /**
   * True when any part of the segment (x1,y1)-(x2,y2) falls within the pixels of the rectangle
   * at rx,ry of size rw x rh (Cohen-Sutherland clipping).
   */
  public static boolean lineIntersectsRect(int x1,int y1,int x2,int y2,int rx,int ry,int rw,int rh)
  {
    if(rw<=0||rh<=0) return false;
    // r and b are the last pixel inside, inclusive; e.g. rx 10 and rw 5 give 10..14.
    double l=rx,t=ry,r=rx+rw-1,b=ry+rh-1;
    double ax=x1,ay=y1,bx=x2,by=y2;
    for(;;)
    {
      int c1=code(ax,ay,l,t,r,b),c2=code(bx,by,l,t,r,b);
      if((c1|c2)==0) return true;
      if((c1&c2)!=0) return false;
      // The tests above mean the other end is not outside on the same side, so the divisor below
      // is never zero.
      int c=c1!=0?c1:c2;
      double x,y;
      if((c&1)!=0) { y=ay+(by-ay)*(l-ax)/(bx-ax); x=l; }
      else if((c&2)!=0) { y=ay+(by-ay)*(r-ax)/(bx-ax); x=r; }
      else if((c&4)!=0) { x=ax+(bx-ax)*(t-ay)/(by-ay); y=t; }
      else { x=ax+(bx-ax)*(b-ay)/(by-ay); y=b; }
      // The moved end lies on the box edge, so that side's bit clears on the next pass.
      if(c==c1) { ax=x; ay=y; } else { bx=x; by=y; }
    }
  }
}
