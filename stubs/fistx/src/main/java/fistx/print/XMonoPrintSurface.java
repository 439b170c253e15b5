/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * A page surface drawn into an RGB image; set bits of a bitmap print in black.
 */
package fistx.print;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class XMonoPrintSurface
{ protected BufferedImage itsImage;
  protected Graphics2D itsG;
  private double itsDPI;

  protected XMonoPrintSurface(int width,int height,double dpi) {
    itsImage=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB); itsDPI=dpi;
    itsG=itsImage.createGraphics();
    itsG.setColor(Color.white); itsG.fillRect(0,0,width,height); itsG.setColor(Color.black);
    itsG.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
  }
  public BufferedImage getImage() { return itsImage; }
  /** A new page: the image is white again; pen, font and the rest stay as they were. */
  public void clearPage() {
    Graphics2D g=(Graphics2D)itsG.create();
    g.setComposite(AlphaComposite.Src); g.setColor(Color.white); g.fillRect(0,0,itsImage.getWidth(),itsImage.getHeight()); g.dispose();
  }
  public int getSurfaceWidth() { return itsImage.getWidth(); }
  public int getSurfaceHeight() { return itsImage.getHeight(); }
  public double getSurfaceHorizontalDPI() { return itsDPI; }
  public double getSurfaceVerticalDPI() { return itsDPI; }
  /** 0: black and white only */
  public int getSurfaceColorFormat() { return 0; }

  public void drawBitmap(int x,int y,int width,int height,int[] buf,int offs,int lineInts) {
    drawScaledBitmap(x,y,width,height,buf,offs,lineInts,width,height);
  }
  public void drawScaledBitmap(int x,int y,int iw,int ih,int[] buf,int offs,int lineInts,int ow,int oh) {
    for(int j=0;j<oh;j++) {
      int sy=(int)((long)j*ih/oh), row=offs+sy*lineInts;
      for(int i=0;i<ow;i++) {
        int sx=(int)((long)i*iw/ow);
        if((buf[row+(sx>>5)]&(Integer.MIN_VALUE>>>(sx&31)))!=0) setInk(x+i,y+j,0);
      }
    }
  }
  protected void setInk(int x,int y,int rgb) {
    if(x>=0 && y>=0 && x<itsImage.getWidth() && y<itsImage.getHeight()) itsImage.setRGB(x,y,rgb);
  }
}
