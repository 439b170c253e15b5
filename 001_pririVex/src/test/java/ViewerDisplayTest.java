import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/**
 * Display jobs of the viewer (zoom, fit, pan, rotate, colour maps, layers) through the real applet:
 * commands through ExtCmd, results through ExtQuery and the raster the display shows.
 */
public class ViewerDisplayTest
{ private ViewerHarness h;

  @After public void tearDown() { if(h!=null) h.stop(); }

  /** A 200x100 page: white, a black L (bars 20x80 and 120x20, so its box is 120x80 at (10,10)), a red square. */
  private ViewerHarness start(String... params) throws Exception {
    File dir=Files.createTempDirectory("vdt").toFile();
    BufferedImage img=new BufferedImage(200,100,BufferedImage.TYPE_INT_RGB);
    Graphics2D g=img.createGraphics();
    g.setColor(Color.WHITE); g.fillRect(0,0,200,100);
    g.setColor(Color.BLACK); g.fillRect(10,10,20,80); g.fillRect(10,70,120,20);
    g.setColor(Color.RED); g.fillRect(160,10,30,30); g.dispose();
    ImageIO.write(img,"png",new File(dir,"l.png"));
    String[] p=new String[params.length+4];
    p[0]="doc_url"; p[1]="l.png"; p[2]="auto_display"; p[3]="yes";
    System.arraycopy(params,0,p,4,params.length);
    h=new ViewerHarness(dir.toURI().toURL(),p).start();
    shot(r -> box(r,0)!=null);
    return h;
  }

  interface Check { boolean ok(BufferedImage r); }

  /** The display's raster once the check holds and the raster stops changing; fails after 5 s. */
  private BufferedImage shot(Check c) throws Exception {
    Component d=find(h.itsApplet,pririVex.ui.awt.AwtFISTuiRasterAnnotate.class);
    long end=System.currentTimeMillis()+5000;
    BufferedImage last=null;
    while(true) {
      Thread.sleep(150);
      BufferedImage s;
      // The check below runs on every pass, so a bad crop shows up as a failed check rather than
      // as an exception.
      try { s=h.snapshot(); } catch(NullPointerException e) { continue; }  // a part without its peer yet
      Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
      // The snapshot covers the whole applet, so the display's screen position minus the applet's
      // gives its offset in the snapshot.
      BufferedImage r=s.getSubimage(o.x-a.x,o.y-a.y,d.getWidth(),d.getHeight());
      boolean ok=ok(c,r);
      // Past the 5 s deadline the last raster is returned if it passes, otherwise the test fails;
      // it no longer waits for the raster to settle.
      if(System.currentTimeMillis()>end) { assertTrue("the display shows what is expected",ok); return r; }
      // The raster is only returned once two passing shots in a row match, so a half-drawn frame
      // that happens to pass is not taken.
      if(last!=null && same(last,r) && ok) return r;
      // A failing shot clears the baseline, so settling is only counted between passing shots.
      last=ok?r:null;
    }
  }

  /** A check on a raster that is still being drawn (no L on it yet) does not hold. */
  private static boolean ok(Check c,BufferedImage r) {
    // box() returns null when no solid black is shown, so checks that index into it throw here;
    // that counts as not holding yet.
    try { return c.ok(r); } catch(NullPointerException e) { return false; }
  }

  private static boolean same(BufferedImage a,BufferedImage b) {
    // Only every third pixel in each direction is compared, which keeps polling cheap; both
    // rasters come from the same display size.
    for(int y=0;y<a.getHeight();y+=3) for(int x=0;x<a.getWidth();x+=3) if(a.getRGB(x,y)!=b.getRGB(x,y)) return false;
    return true;
  }

  static Component find(Container c,Class k) {
    for(Component x:c.getComponents()) {
      if(k.isInstance(x)) return x;
      if(x instanceof Container) { Component f=find((Container)x,k); if(f!=null) return f; }
    }
    return null;
  }

  /** Bounding box {x,y,w,h} of the solid (4x4) areas of colour rgb: the L without the licence text. */
  static int[] box(BufferedImage r,int rgb) {
    // The start values exceed any raster, so the first solid block found sets the box.
    int x0=1<<20,y0=1<<20,x1=-1,y1=-1;
    // Only 4x4 blocks count, so thin strokes such as text are left out. At 100% the L runs from
    // (10,10) to (129,89), giving {10,10,120,80} relative to the image.
    for(int y=0;y+3<r.getHeight();y++) for(int x=0;x+3<r.getWidth();x++)
      if(solid(r,x,y,rgb)) {
        x0=Math.min(x0,x); y0=Math.min(y0,y); x1=Math.max(x1,x+3); y1=Math.max(y1,y+3); }
    return x1<0?null:new int[] {x0,y0,x1-x0+1,y1-y0+1};
  }
  static boolean solid(BufferedImage r,int x,int y,int rgb) {
    for(int i=0;i<16;i++) if(!is(r,x+i%4,y+i/4,rgb)) return false;
    return true;
  }
  static boolean is(BufferedImage r,int x,int y,int rgb) { return (r.getRGB(x,y)&0xffffff)==rgb; }

  /**
   * The tolerance is 3 pixels or 3% of the expected value, whichever is larger; expected 250
   * allows 7.5.
   */
  static void near(String what,double expected,double actual) { assertEquals(what,expected,actual,Math.max(3,expected*0.03)); }

  /** Which corners of the L's box are black: top-left, top-right, bottom-left, bottom-right. */
  static String corners(BufferedImage r) {
    int[] b=box(r,0);
    // The corners are sampled 2 pixels inside the box. The upright L gives "BWBB": only the top
    // right is white.
    int[][] c={{b[0]+2,b[1]+2},{b[0]+b[2]-3,b[1]+2},{b[0]+2,b[1]+b[3]-3},{b[0]+b[2]-3,b[1]+b[3]-3}};
    String s="";
    for(int[] p:c) s+=is(r,p[0],p[1],0)?"B":"W";
    return s;
  }

  @Test public void zoomFitZoomBackPan() throws Exception {
    start("display_menu_item_name","Back","display_menu_item_cmd","[zoomback]",
      "toolbar_ui","[fittowidth][dragzoom][flyingmag][horizpanscroll][vertpanscroll]","flyingmag_initial_zoom","400%");
    Component d=find(h.itsApplet,pririVex.ui.awt.AwtFISTuiRasterAnnotate.class);
    int vw=d.getWidth(), vh=d.getHeight();
    h.cmd("[setdisplayzoom][100%]");
    int[] b=box(shot(r -> zoom()==100),0);
    assertEquals(100,zoom(),0.01);
    assertEquals(120,b[2]); assertEquals(80,b[3]);
    h.cmd("[zoomdisplay][200]");
    int[] b2=box(shot(r -> zoom()==200),0);
    assertEquals(240,b2[2]); assertEquals(160,b2[3]);
    assertEquals("yes",h.query("[canzoomback]"));
    h.cmd("[zoomback]");
    b=box(shot(r -> zoom()==100),0);
    assertEquals(120,b[2]);
    // the magnifier follows the pointer: red square, white, the L's foot
    h.cmd("[tool_apply][flyingmag]");
    Component m=null;
    // The magnifier is placed outside the applet, in its parent, and may take up to 3 s to appear.
    for(int i=0;i<60 && m==null;i++,Thread.sleep(50)) m=find(h.itsApplet.getParent(),pririVex.ui.awt.AwtFISTuiSuperRasterDisplay.class);
    int[][] pts={{60,40},{175,25},{100,40},{100,80}};
    for(int i=0;i<4;i++) {  // the first move brings the pointer onto the image
      int[] p=pts[i];
      // b[0]-10, b[1]-10 is the image's origin on the display, so each point is given in image
      // coordinates.
      d.dispatchEvent(new MouseEvent(d,MouseEvent.MOUSE_MOVED,System.currentTimeMillis(),0,b[0]-10+p[0],b[1]-10+p[1],0,false));
      if(i==0) { Thread.sleep(300); continue; }
      // Index 0 is never checked. (175,25) lies in the red square, (100,40) is white, and (100,80)
      // is on the L's foot, which covers y 70 to 89.
      int want=new int[] {0,0xff0000,0xffffff,0}[i];
      long end=System.currentTimeMillis()+3000;
      while(center(m)!=want && System.currentTimeMillis()<end) Thread.sleep(50);
      assertEquals("magnifier at "+p[0]+","+p[1],want,center(m));
    }
    h.cmd("[tool_apply][flyingmag]");
    // the fit-width tool and fitting the window; the image is twice as wide as high
    h.cmd("[tool_apply][fittowidth]");
    b=box(shot(r -> zoom()!=100),0);
    // The image is 200 wide, so fitting the width is vw/200 pixels per pixel, that is vw/2
    // percent.
    near("fit width",vw/2.0,zoom());
    near("fitted L",120*vw/200.0,b[2]);
    h.cmd("[fitdisplay][window]");
    shot(r -> true);
    // Fitting the window takes the smaller of the width fit and the height fit; the height fit is
    // vh/100*100 = vh percent.
    near("fit window",Math.min(vw/2.0,vh),zoom());
    // a zoomed-in image pans: absolute, then relative
    h.cmd("[setdisplayzoom][800%]");
    int x0=right(shot(r -> zoom()==800));
    h.cmd("[setdisplaypan][100][0]");
    int x1=right(shot(r -> right(r)!=x0));
    h.cmd("[pandisplay][-40][0]");
    int x2=right(shot(r -> right(r)!=x1));
    // At 800% an absolute pan of 100 and a relative pan of -40 move the L by exactly those display
    // pixels.
    assertEquals(100,x1-x0); assertEquals(-40,x2-x1);
    // the horizontal scroll bar, turned as with the mouse wheel, scrolls the image left
    ((pririVex.ui.awt.AwtFISTuiScrollbar)find((Container)find(h.itsApplet,pririVex.beans.awt.HorizPanScrollAwtFISTbean.class),
      pririVex.ui.awt.AwtFISTuiScrollbar.class)).wheelRot(1);
    assertTrue(right(shot(r -> right(r)!=x2))<x2);
    // drag zoom: the rectangle dragged round the L fills the view
    h.cmd("[setdisplayzoom][100%]");
    b=box(shot(r -> zoom()==100),0);
    h.cmd("[tool_apply][dragzoom]");
    Thread.sleep(300);
    drag(d,b[0],b[1],b[0]+120,b[1]+80);
    b=box(shot(r -> zoom()>200),0);
    // The dragged 120x80 rectangle is scaled to fill the view, so the zoom is the smaller ratio;
    // for a view 600x300 that is 375%.
    near("drag zoom",Math.min(vw/120.0,vh/80.0)*100,zoom());
    near("L centred",vw/2.0,b[0]+b[2]/2.0); near("L centred",vh/2.0,b[1]+b[3]/2.0);
  }

  @Test public void zoomSliderWithoutAZoomRange() throws Exception {
    start("viewer_left_ui","[zoomslider]");  // no min_zoom, max_zoom: the client's default range
    pririVex.ui.awt.AwtFISTuiSlider s=(pririVex.ui.awt.AwtFISTuiSlider)find((Container)find(h.itsApplet,
      pririVex.beans.awt.ZoomSliderAwtFISTbean.class),pririVex.ui.awt.AwtFISTuiSlider.class);
    h.cmd("[setdisplayzoom][100%]");
    shot(r -> zoom()==100);
    int at100=s.getValue();
    assertTrue("the thumb within the slider",s.getMinimum()<at100 && at100<s.getMaximum());
    s.wheelRot(-1);  // up: the top holds the largest zoom
    shot(r -> zoom()>100);
    assertTrue("the thumb follows the zoom",s.getValue()<at100);
    s.wheelRot(3);
    shot(r -> zoom()<100);
  }

  @Test public void rotateDisplayAndDocument() throws Exception {
    start("toolbar_ui","[rotdoc90][rotdoc180]");
    Component d=find(h.itsApplet,pririVex.ui.awt.AwtFISTuiRasterAnnotate.class);
    h.cmd("[setdisplayzoom][100%]");
    assertEquals("BWBB",corners(shot(r -> zoom()==100)));
    h.cmd("[rotatedisplay][90]");
    BufferedImage r=shot(x -> box(x,0)[2]==80);
    assertArrayEquals(new int[] {80,120},new int[] {box(r,0)[2],box(r,0)[3]});
    assertEquals("BBBW",corners(r));
    h.cmd("[setdisplayrotation][180]");
    assertEquals("BBWB",corners(shot(x -> box(x,0)[2]==120)));
    h.cmd("[rotatedisplay][90]");
    assertEquals("WBBB",corners(shot(x -> box(x,0)[2]==80)));
    // a fit is kept through a turn: the turned image is fitted again
    h.cmd("[setdisplayrotation][0]");
    h.cmd("[fitdisplay][width]");
    shot(x -> zoom()!=100);
    near("fit width",d.getWidth()/2.0,zoom());
    h.cmd("[rotatedisplay][90]");
    shot(x -> box(x,0)[2]<box(x,0)[3]);
    // Turned, the image is 100 wide, so the width fit becomes vw/100*100 = vw percent.
    near("fit width turned",d.getWidth(),zoom());
    // turning the document changes its spec and shows it turned
    h.cmd("[setdisplayrotation][0]");
    h.cmd("[setdisplayzoom][100%]");
    shot(x -> zoom()==100 && box(x,0)[2]==120);
    assertEquals("no",h.query("[getcurdocspecchanged]"));
    h.cmd("[tool_apply][rotdoc90]");
    shot(x -> "BBBW".equals(corners(x)));
    assertEquals("yes",h.query("[getcurdocspecchanged]"));
    h.cmd("[tool_apply][rotdoc180]");
    shot(x -> "WBBB".equals(corners(x)));
  }

  @Test public void invertGreyBitmapBrightnessContrast() throws Exception {
    start("toolbar_ui","[invertimage][grayscale][bitmap][brightcontrast]");
    h.cmd("[setdisplayzoom][100%]");
    int[] b=box(shot(x -> zoom()==100),0);
    // image point -> colour shown: the L (20,50), white (100,30), red (175,25); the view's corner
    int[][] at={{b[0]+10,b[1]+40},{b[0]+90,b[1]+20},{b[0]+165,b[1]+15}};
    Check normal=x -> px(x,at).equals("000000 ffffff ff0000 c0c0c0");
    h.cmd("[tool_apply][invertimage]");
    // Inverting the image leaves the view's background alone; inverting the display below also
    // turns the background to 3f3f3f.
    shot(x -> px(x,at).equals("ffffff 000000 00ffff c0c0c0"));
    h.cmd("[tool_apply][invertimage]");
    shot(normal);
    h.cmd("[invertdisplay]");
    shot(x -> px(x,at).equals("ffffff 000000 00ffff 3f3f3f"));
    h.cmd("[setdisplayinverted][no]");
    shot(normal);
    h.cmd("[tool_apply][grayscale]");
    // The red point must come out as a grey whose three bytes are equal.
    shot(x -> px(x,at).matches("000000 ffffff (..)\\1\\1 c0c0c0") && !px(x,at).contains("ff0000"));
    h.cmd("[tool_apply][grayscale]");
    h.cmd("[tool_apply][bitmap]");
    shot(x -> px(x,at).startsWith("000000 ffffff 000000 "));
    h.cmd("[tool_apply][bitmap]");
    shot(normal);
    // the brightness / contrast window and its sliders, turned as with the mouse wheel
    h.cmd("[tool_apply][brightcontrast]");
    Container w=null;
    for(long end=System.currentTimeMillis()+3000;w==null && System.currentTimeMillis()<end;Thread.sleep(50))
      for(java.awt.Window x:java.awt.Window.getWindows())
        if(x.isShowing() && find(x,pririVex.beans.awt.BrightnessSliderAwtFISTbean.class)!=null) w=x;
    assertNotNull("brightness / contrast window",w);
    pririVex.ui.awt.AwtFISTuiSlider bs=(pririVex.ui.awt.AwtFISTuiSlider)find((Container)find(w,pririVex.beans.awt.BrightnessSliderAwtFISTbean.class),pririVex.ui.awt.AwtFISTuiSlider.class);
    pririVex.ui.awt.AwtFISTuiSlider cs=(pririVex.ui.awt.AwtFISTuiSlider)find((Container)find(w,pririVex.beans.awt.ContrastSliderAwtFISTbean.class),pririVex.ui.awt.AwtFISTuiSlider.class);
    bs.wheelRot(2);   // +40: black shows as 102 grey, white stays white
    shot(x -> px(x,at).equals("666666 ffffff ff6666 c0c0c0"));
    bs.wheelRot(-2);
    cs.wheelRot(-2);  // -40: black 52, white 204
    shot(x -> px(x,at).equals("343434 cccccc cc3434 c0c0c0"));
  }

  @Test public void layersAndOverlay() throws Exception {
    File dir=Files.createTempDirectory("vdt").toFile();
    Files.write(new File(dir,"t.txt").toPath(),"OVERLAY TEXT\nsecond line\n".getBytes());
    start("doc_overlay_url",new File(dir,"t.txt").toURI().toString(),
      "toolbar_ui","[hidelayers][colorizelayer][transparentoverlay]","ap_ui","[annotfilledrecttool]");
    BufferedImage r=shot(x -> true);
    int black=count(r,0), red=count(r,0xff0000);
    assertTrue(red>1000 && black>1000);   // the red square; the L and the overlay's text
    // hiding the raster layers leaves the overlay's text alone
    h.cmd("[tool_apply][hidelayers]");
    r=shot(x -> count(x,0xff0000)==0);
    // Black drops because the L is gone, but the overlay's text keeps more than 500 black pixels.
    assertTrue(count(r,0)>500 && count(r,0)<black*0.8);
    h.cmd("[tool_apply][hidelayers]");
    shot(x -> count(x,0xff0000)==red);
    // the overlay's layer coloured red: its text turns red, the image keeps its colours
    ((pririVex.ui.awt.AwtFISTuiChoice)find((Container)find(h.itsApplet,pririVex.beans.awt.ColorizeLayerAwtFISTbean.class),
      pririVex.ui.awt.AwtFISTuiChoice.class)).select("Red");
    h.cmd("[tool_apply][colorizelayer]");
    r=shot(x -> count(x,0xff0000)>red+500);
    assertTrue(count(r,0)>500 && count(r,0)<black*0.8);
    // an annotation on the page, then made transparent
    int[] b=box(r,0xff0000);
    // The centre of the red area, which the annotation is then drawn over.
    int x0=b[0]+b[2]/2, y0=b[1]+b[3]/2;
    h.cmd("[tool_apply][annotfilledrecttool]");
    Thread.sleep(300);
    Component d=find(h.itsApplet,pririVex.ui.awt.AwtFISTuiRasterAnnotate.class);
    drag(d,x0-9,y0-9,x0+9,y0+9);
    int under=r.getRGB(x0,y0)&0xffffff;
    r=shot(x -> (x.getRGB(x0,y0)&0xffffff)!=under);
    int full=r.getRGB(x0,y0)&0xffffff;
    h.cmd("[tool_apply][transparentoverlay]");
    r=shot(x -> (x.getRGB(x0,y0)&0xffffff)!=full);
    // Each of blue, green and red, at shifts 0, 8 and 16, must be within 3 of the mean of the
    // opaque colour and the colour below it.
    for(int s=0;s<24;s+=8) assertEquals((((full>>s)&255)+((under>>s)&255))/2.0,(r.getRGB(x0,y0)>>s)&255,3);
  }

  @Test public void overlayComposedByPlacement() throws Exception {
    // page 2 of a colour TIFF, its left half red, under a 1-bit TIFF with a black bar across
    File dir=Files.createTempDirectory("vdt").toFile();
    BufferedImage p=new BufferedImage(200,100,BufferedImage.TYPE_INT_RGB), o=new BufferedImage(200,100,BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g=p.createGraphics();
    g.setColor(Color.WHITE); g.fillRect(0,0,200,100); g.setColor(Color.RED); g.fillRect(0,0,100,100); g.dispose();
    g=o.createGraphics();
    g.setColor(Color.WHITE); g.fillRect(0,0,200,100); g.setColor(Color.BLACK); g.fillRect(0,40,200,20); g.dispose();
    tiff(new File(dir,"p.tif"),p,p); tiff(new File(dir,"o.tif"),o);
    h=new ViewerHarness(dir.toURI().toURL(),"doc_url","p.tif","auto_display","yes","doc_overlay_null_pages","1",
      "doc_overlay1_url","o.tif","doc_overlay1_placement","composite_mode=multiply composite_opacity=0.5").start();
    assertEquals("2",h.waitFor("[getcurdocnumpages]","2",5000));
    h.cmd("[selectcurdocpage][1]");
    // multiplied at half: the red half stays, the bar darkens the red and greys the white
    Check composed=x -> count(x,0xff0000)>1000 && count(x,0x7f0000)>200 && count(x,0x7f7f7f)>200;
    shot(composed);
    // and so on the page's thumbnail
    Component list=find(h.itsApplet,pririVex.ui.awt.AwtFISTuiList.class);
    BufferedImage t=null;
    // With t still null the check throws, ok() returns false, so the list is always painted at
    // least once.
    for(long end=System.currentTimeMillis()+4000;System.currentTimeMillis()<end && !ok(composed,t);Thread.sleep(100)) {
      t=new BufferedImage(list.getWidth(),list.getHeight(),BufferedImage.TYPE_INT_RGB);
      java.awt.Graphics tg=t.getGraphics(); list.paint(tg); tg.dispose();
    }
    assertTrue("the thumbnail shows the page under the overlay",ok(composed,t));
  }

  static void tiff(File f,BufferedImage... pages) throws Exception {
    // The writer is used in sequence mode, so each image passed becomes one page of the file.
    javax.imageio.ImageWriter w=ImageIO.getImageWritersByFormatName("tiff").next();
    javax.imageio.stream.ImageOutputStream o=ImageIO.createImageOutputStream(f);
    w.setOutput(o); w.prepareWriteSequence(null);
    for(BufferedImage i:pages) w.writeToSequence(new javax.imageio.IIOImage(i,null,null),null);
    w.endWriteSequence(); o.close();
  }

  /** The colour at the middle of what a component shows. */
  static int center(Component c) {
    BufferedImage img=new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_RGB);
    // The component is painted off screen, so the reading does not depend on what covers it on
    // screen.
    java.awt.Graphics g=img.getGraphics(); c.printAll(g); g.dispose();
    return img.getRGB(c.getWidth()/2,c.getHeight()/2)&0xffffff;
  }

  /** The mouse pressed at one point of the display, dragged and released at another. */
  static void drag(Component d,int x0,int y0,int x1,int y1) {
    // A drag at the midpoint comes between the press and the end point. The button mask is held on
    // every event except the release.
    int[][] m={{MouseEvent.MOUSE_PRESSED,x0,y0},{MouseEvent.MOUSE_DRAGGED,(x0+x1)/2,(y0+y1)/2},{MouseEvent.MOUSE_DRAGGED,x1,y1},{MouseEvent.MOUSE_RELEASED,x1,y1}};
    for(int[] e:m) d.dispatchEvent(new MouseEvent(d,e[0],System.currentTimeMillis(),
      e[0]==MouseEvent.MOUSE_RELEASED?0:InputEvent.BUTTON1_DOWN_MASK,e[1],e[2],1,false,MouseEvent.BUTTON1));
  }

  static int count(BufferedImage r,int rgb) {
    int n=0;
    for(int y=0;y<r.getHeight();y++) for(int x=0;x<r.getWidth();x++) if(is(r,x,y,rgb)) n++;
    return n;
  }

  /** The colours at the points and at the view's bottom right corner. */
  static String px(BufferedImage r,int[][] at) {
    String s="";
    for(int[] p:at) s+=String.format("%06x ",r.getRGB(p[0],p[1])&0xffffff);
    return s+String.format("%06x",r.getRGB(r.getWidth()-1,r.getHeight()-1)&0xffffff);
  }

  /** Right edge of the L. */
  static int right(BufferedImage r) { int[] b=box(r,0); return b[0]+b[2]; }

  private double zoom() { return Double.parseDouble(h.query("[getdisplayzoom]")); }
}
