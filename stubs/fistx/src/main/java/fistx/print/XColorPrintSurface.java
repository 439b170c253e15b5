/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * The colour surface: RGB pens and brushes, and pixmaps of RGB ints (format 1) or grey bytes
 * (format 100), each row lineIncr beyond its width, as the rasters that FistxFISTprintJob hands on.
 */
package fistx.print;

public class XColorPrintSurface extends XMonoVectorPrintSurface
{ public XColorPrintSurface(int width,int height,double dpi) { super(width,height,dpi); }

  /** 1: RGB */
  public int getSurfaceColorFormat() { return 1; }
  public boolean getSurfaceSupportsPixmaps() { return true; }
  public int[] getSurfacePixmapFormats() { return new int[] { 1, 100 }; }

  public void drawPixmap(int format,int x,int y,int width,int height,byte[] buf,int offs,int lineIncr,int[] palette) {
    drawScaledPixmap(format,x,y,width,height,buf,offs,lineIncr,palette,width,height);
  }
  public void drawPixmap(int format,int x,int y,int width,int height,int[] buf,int offs,int lineIncr) {
    drawScaledPixmap(format,x,y,width,height,buf,offs,lineIncr,width,height);
  }
  public void drawScaledPixmap(int format,int x,int y,int iw,int ih,byte[] buf,int offs,int lineIncr,int[] palette,int ow,int oh) {
    for(int j=0;j<oh;j++)
      for(int i=0;i<ow;i++) {
        int v=buf[offs+(int)((long)j*ih/oh)*(iw+lineIncr)+(int)((long)i*iw/ow)]&0xff;
        setInk(x+i,y+j,palette!=null ? palette[v] : (v<<16)|(v<<8)|v);
      }
  }
  public void drawScaledPixmap(int format,int x,int y,int iw,int ih,int[] buf,int offs,int lineIncr,int ow,int oh) {
    for(int j=0;j<oh;j++)
      for(int i=0;i<ow;i++)
        setInk(x+i,y+j,buf[offs+(int)((long)j*ih/oh)*(iw+lineIncr)+(int)((long)i*iw/ow)]&0xffffff);
  }
}
