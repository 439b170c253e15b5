/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * Lines, filled polygons, paths and text, drawn with Java 2D into the page image.
 */
package fistx.print;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Polygon;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class XMonoVectorPrintSurface extends XMonoPrintSurface
{ private int itsX, itsY;
  private GeneralPath itsPath;
  private Color itsBrush=Color.black;
  private boolean itsBlendInks;
  private float itsOpacity=1f;

  protected XMonoVectorPrintSurface(int width,int height,double dpi) { super(width,height,dpi); }

  public boolean getSurfaceCanComposite() { return true; }
  public boolean getSurfaceCanScale() { return true; }
  public boolean getSurfaceSupportsPaths() { return true; }
  /** Blended inks darken what is below them instead of covering it. */
  public void blendInks(boolean on) { itsBlendInks=on; }
  /** Mode 1 blends inks; any other mode covers. */
  public void setSurfaceCompositeMode(int mode) { itsBlendInks=(mode==1); }
  public void setSurfaceCompositeOpacity(double opacity) {
    itsOpacity=(float)Math.max(0,Math.min(1,opacity));
    itsG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,itsOpacity));
  }
  public void penColor(int rgb) { itsG.setColor(new Color(rgb&0xffffff)); }
  public void penWidth(int width) { itsG.setStroke(new BasicStroke(Math.max(1,width))); }
  public void brushColor(int rgb) { itsBrush=new Color(rgb&0xffffff); }
  public void moveTo(int x,int y) { itsX=x; itsY=y; }
  public void lineTo(int x,int y) { itsG.drawLine(itsX,itsY,x,y); itsX=x; itsY=y; }
  public void beginPath() { itsPath=new GeneralPath(GeneralPath.WIND_EVEN_ODD); }
  public void endPath() { }
  public void fillPath() {
    if(itsPath!=null) fill(itsPath);
    itsPath=null;
  }
  /** xy holds x,y pairs; inside a path the polygon joins the path. */
  public void fillPoly(int[] xy) {
    Polygon p=new Polygon();
    for(int i=0;i+1<xy.length;i+=2) p.addPoint(xy[i],xy[i+1]);
    if(itsPath!=null) itsPath.append(p,false); else fill(p);
  }
  private void fill(java.awt.Shape s) {
    Color pen=itsG.getColor();
    if(!itsBlendInks) { itsG.setColor(itsBrush); itsG.fill(s); itsG.setColor(pen); return; }
    Rectangle2D r=s.getBounds2D();
    for(int y=(int)r.getMinY();y<=(int)r.getMaxY();y++)
      for(int x=(int)r.getMinX();x<=(int)r.getMaxX();x++)
        if(s.contains(x+0.5,y+0.5) && x>=0 && y>=0 && x<itsImage.getWidth() && y<itsImage.getHeight()) {
          int a=itsImage.getRGB(x,y), b=itsBrush.getRGB();
          setInk(x,y,Math.min(a&0xff0000,b&0xff0000)|Math.min(a&0xff00,b&0xff00)|Math.min(a&0xff,b&0xff));
        }
  }

  public Vector enumFontFaces() {
    Vector v=new Vector();
    String[] f=GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    for(int i=0;i<f.length;i++) v.addElement(f[i]);
    return v;
  }
  public void textFont(String face,boolean bold,boolean italic,boolean underline,double points) {
    textFont(face,bold,italic,underline,false,points);
  }
  public void textFont(String face,boolean bold,boolean italic,boolean underline,boolean strike,double points) {
    Map a=new HashMap();
    a.put(TextAttribute.FAMILY,face);
    a.put(TextAttribute.SIZE,Float.valueOf((float)(points*getSurfaceVerticalDPI()/72)));
    if(bold) a.put(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD);
    if(italic) a.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
    if(underline) a.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
    if(strike) a.put(TextAttribute.STRIKETHROUGH,TextAttribute.STRIKETHROUGH_ON);
    itsG.setFont(new Font(a));
  }
  /** dims[0] gets the width, dims[1] the line height, in surface pixels. */
  public boolean textGetDimensions(String s,double[] dims) {
    Rectangle2D r=itsG.getFontMetrics().getStringBounds(s,itsG);
    dims[0]=r.getWidth();
    if(dims.length>1) dims[1]=itsG.getFontMetrics().getHeight();
    return true;
  }
  /** Draws s with its baseline at x,y, turned by theta degrees counter-clockwise. */
  public void textDraw(String s,int x,int y,boolean opaque,double theta) {
    AffineTransform t=itsG.getTransform();
    itsG.rotate(-Math.toRadians(theta),x,y);
    itsG.drawString(s,x,y);
    itsG.setTransform(t);
  }
}
