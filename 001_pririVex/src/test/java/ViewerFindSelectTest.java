import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import pririVex.beans.awt.BaseSelectAwtFISTbean;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiRasterAnnotate;
import pririVex.ui.awt.AwtFISTuiWindow;

/**
 * Find text and markers (find dialog, next/previous, hide markers, the markers list, its print
 * and export) and selecting text or an image region and copying it, through the real applet.
 */
public class ViewerFindSelectTest
{ private ViewerHarness h;
  private File dir;

  @After public void tearDown() { if(h!=null) h.stop(); }

  /** A text file of three pages (form feeds) with "apple" on each, and a PNG, red left, blue right. */
  @Before public void setUp() throws Exception {
    dir=Files.createTempDirectory("vfs").toFile();
    // The form feeds split the text into three parts with one "apple" each, so the hits fall on
    // part indexes 0, 1 and 2.
    Files.write(new File(dir,"doc.txt").toPath(),"alpha apple\nbeta\n\fgamma apple\n\fdelta apple tail\n".getBytes("US-ASCII"));
    BufferedImage img=new BufferedImage(200,100,BufferedImage.TYPE_INT_RGB);
    Graphics2D g=img.createGraphics();
    g.setColor(Color.RED); g.fillRect(0,0,100,100); g.setColor(Color.BLUE); g.fillRect(100,0,100,100); g.dispose();
    ImageIO.write(img,"png",new File(dir,"img.png"));
    // Cleared because waitClip ignores an empty string, so only what a test copies is seen.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""),null);
  }

  private void start(String... params) throws Exception {
    h=new ViewerHarness(dir.toURI().toURL(),params).start();
  }

  @Test public void findNextPrevAndMarkersListPrintExport() throws Exception {
    start("doc_url","doc.txt","toolbar_ui","[findtext][findprev][findnext][hidemarkers][flyingmarkers]",
          "findtext_text","apple","findtext_where","current doc",
          "flyingmarkers_marker_format","%PAGENUMBER%: %CONTEXTPRE%[%TITLE%]%CONTEXTPOST%",
          "export_directory",dir.getPath(),"export_filename","found");
    assertEquals("3",h.waitFor("[getcurdocnumparts]","3",10000));
    h.cmd("[tool_apply][findtext]");
    AwtFISTuiOkCancelDialog dialog=waitForComp(AwtFISTuiOkCancelDialog.class);
    assertNotNull("the find dialog opens",dialog);
    dialog.ok();
    // The search leaves the first hit current and closes the dialog.
    for(long end=System.currentTimeMillis()+5000;dialog.getParent()!=null && System.currentTimeMillis()<end;) Thread.sleep(50);
    assertNull("the dialog ends after a search that found something",dialog.getParent());
    assertTrue("the current hit is drawn over the page",waitMarkerPixels(true)>0);
    h.cmd("[tool_apply][hidemarkers]");
    assertEquals("hidden markers are not drawn",0,waitMarkerPixels(false));
    h.cmd("[tool_apply][hidemarkers]");
    assertTrue(waitMarkerPixels(true)>0);

    h.cmd("[tool_apply][findnext]");
    assertEquals("1",h.waitFor("[getcurdocpartindex]","1",5000));
    h.cmd("[tool_apply][findnext]");
    assertEquals("2",h.waitFor("[getcurdocpartindex]","2",5000));
    // The assertion after findprev shows that findnext leaves the index at 2 when there is no
    // later hit.
    h.cmd("[tool_apply][findnext]"); // no hit after the last
    h.cmd("[tool_apply][findprev]");
    assertEquals("1",h.waitFor("[getcurdocpartindex]","1",5000));
    key(KeyEvent.VK_F3,0); // F3 on the page: next hit, Shift-F3: previous
    assertEquals("2",h.waitFor("[getcurdocpartindex]","2",5000));
    key(KeyEvent.VK_F3,InputEvent.SHIFT_DOWN_MASK);
    assertEquals("1",h.waitFor("[getcurdocpartindex]","1",5000));

    h.cmd("[tool_apply][flyingmarkers]");
    AwtFISTuiListPanel panel=waitForComp(AwtFISTuiListPanel.class);
    assertNotNull("the markers list opens",panel);
    List<String> items=new ArrayList<String>();
    // The list may fill in later, so it is re-read until it has three items or 5 s pass.
    for(long end=System.currentTimeMillis()+5000;items.size()<3 && System.currentTimeMillis()<end;Thread.sleep(50)) {
      items.clear();
      for(FISTuiListItem i:panel.getList().getAllItems()) items.add(i.getText());
    }
    assertEquals(Arrays.asList("0: alpha [apple]","1: gamma [apple]","2: delta [apple] tail"),items);
    final Component list=(Component)panel.getList(); // a click on the first hit shows it
    EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),InputEvent.BUTTON1_DOWN_MASK,30,5,1,false,MouseEvent.BUTTON1)));
    assertEquals("0",h.waitFor("[getcurdocpartindex]","0",5000));

    // Print: the second button of the list's window; the FISTX stand-in draws each page into a file.
    AwtFISTuiWindow win=(AwtFISTuiWindow)ancestor(panel,AwtFISTuiWindow.class);
    final List<Component> buttons=all(win,AwtFISTuiButton.class);
    File printed=new File(dir,"print"), page=new File(printed,"Print_Job-1.png");
    printed.mkdir();
    // The earlier value, or its absence, is restored below so other tests are unaffected.
    String was=System.setProperty("fistx.output",printed.getPath());
    try {
      EventQueue.invokeLater(() -> ((AwtFISTuiButton)buttons.get(1)).doAction(0));
      for(long end=System.currentTimeMillis()+5000;!page.exists() && System.currentTimeMillis()<end;) Thread.sleep(50);
    }
    finally { if(was!=null) System.setProperty("fistx.output",was); else System.clearProperty("fistx.output"); }
    BufferedImage p=null;
    for(long end=System.currentTimeMillis()+5000;p==null && System.currentTimeMillis()<end;Thread.sleep(100))
      try { p=ImageIO.read(page); } catch(java.io.IOException e) { } // until it is written whole
    int dark=0; // the lines of the list inside the page's frame (half an inch in at 150 DPI)
    for(int y=60;y<200;y++) for(int x=60;x<500;x++) if((p.getRGB(x,y)&0xff)<128) dark++;
    assertTrue("the list is printed",dark>50);

    // Export: the third button; the file dialog comes up with the folder and name the parameters
    // give, and is closed as a person accepting it would leave it.
    final AwtFISTuiButton export=(AwtFISTuiButton)buttons.get(2);
    // A modal FileDialog blocks its caller while shown, so invokeLater keeps this thread free to
    // find and close it.
    EventQueue.invokeLater(() -> export.doAction(0));
    FileDialog fd=null;
    for(long end=System.currentTimeMillis()+5000;fd==null && System.currentTimeMillis()<end;Thread.sleep(50))
      for(Window w:Window.getWindows()) if(w instanceof FileDialog && w.isShowing()) fd=(FileDialog)w;
    assertNotNull("the export asks for a file",fd);
    assertEquals("found",fd.getFile());
    final FileDialog accepted=fd;
    EventQueue.invokeAndWait(() -> accepted.setVisible(false));
    // The export adds ".txt" to the name "found".
    File out=new File(dir,"found.txt");
    for(long end=System.currentTimeMillis()+5000;!out.exists() && System.currentTimeMillis()<end;) Thread.sleep(50);
    // Gives the writer time to finish after the file first appears.
    Thread.sleep(200);
    assertEquals(items,Files.readAllLines(out.toPath()));
  }

  @Test public void selectTextAndCopy() throws Exception {
    start("doc_url","doc.txt","toolbar_ui","[selecttext]");
    assertEquals("3",h.waitFor("[getcurdocnumparts]","3",10000));
    waitShown();
    h.cmd("[tool_apply][selecttext]");
    waitSelecting();
    // Drag over the right half of the first line, where the viewer draws it: only "apple" lies inside.
    Component d=display();
    int[] line=inkRows(d,d.getWidth()/2,d.getWidth()-5);
    drag(d,d.getWidth()/2,line[0]-3,d.getWidth()-5,line[1]+3);
    h.cmd("[tool_apply][selecttext]"); // pressed again while there is a selection: copy
    assertEquals("apple",waitClip(DataFlavor.stringFlavor));
  }

  @Test public void selectImageRegionAndCopy() throws Exception {
    start("doc_url","doc.txt","doc1_url","img.png","toolbar_ui","[selectimage]");
    assertEquals("3",h.waitFor("[getcurdocnumparts]","3",10000));
    h.cmd("[select][url=img.png]");
    assertEquals("img.png",h.waitFor("[getcurdocname]","img.png",10000));
    waitShown();
    h.cmd("[tool_apply][selectimage]");
    waitSelecting();
    // The page fills the display's width, so its left half is the red half of the image.
    Component d=display();
    int w=d.getWidth(), mid=d.getHeight()/2;
    // Worked example: on a 400-pixel-wide display the 200-pixel image is shown at twice its size.
    // The drag spans display x 50–150, which is image x 25–75, and a height of 50, which is 25
    // image pixels. All of that lies in the red half.
    drag(d,w/8,mid-w/16,w*3/8,mid+w/16);
    // The region is shown tinted over the image while it is selected.
    assertTrue("the selection is shown",waitPixel(d,w/4,mid,false));
    assertTrue(waitPixel(d,w/16,mid,true));
    h.cmd("[tool_apply][selectimage]");
    BufferedImage copied=toBuffered((Image)waitClip(DataFlavor.imageFlavor));
    // A quarter of the 200 pixels' width, at the image's own size: all of it red.
    assertEquals(50,copied.getWidth(),2);
    assertEquals(25,copied.getHeight(),2);
    for(int y=0;y<copied.getHeight();y+=4) for(int x=0;x<copied.getWidth();x+=4)
      assertEquals("pixel "+x+","+y,0xff0000,copied.getRGB(x,y)&0xffffff);
  }

  /** A PDF of three pages, Helvetica 24 pt (not embedded, a face set by name), two lines each. */
  @Test public void findAndSelectInPdf() throws Exception {
    String[][] lines={{"PDF page one","alpha apple one"},{"PDF page two","gamma apple two"},{"PDF page three","delta apple tail"}};
    // Objects are numbered from 1 in list order: 1 catalog, 2 pages, 3 font, then page i at 4+2i
    // and its content at 5+2i. This matches Kids 4, 6 and 8.
    List<String> objs=new ArrayList<String>(Arrays.asList("<</Type/Catalog/Pages 2 0 R>>","<</Type/Pages/Kids[4 0 R 6 0 R 8 0 R]/Count 3>>",
        "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"));
    for(int i=0;i<3;i++) {
      String s="BT /F1 24 Tf 72 700 Td ("+lines[i][0]+") Tj 0 -40 Td ("+lines[i][1]+") Tj ET";
      objs.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 3 0 R>>>>/Contents "+(5+2*i)+" 0 R>>");
      objs.add("<</Length "+s.length()+">>stream\n"+s+"\nendstream");
    }
    // The xref table holds 10 entries: the free object 0, then objects 1 to 9.
    StringBuilder pdf=new StringBuilder("%PDF-1.4\n"), xref=new StringBuilder("xref\n0 10\n0000000000 65535 f \n");
    for(int i=0;i<objs.size();i++) {
      // Each entry is the object's byte offset, taken as the text length before it is appended;
      // this holds because the whole file is ASCII.
      xref.append(String.format("%010d 00000 n \n",pdf.length()));
      pdf.append(i+1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
    }
    // startxref is the offset of the xref table, which is the file's length once all objects are
    // written.
    xref.append("trailer\n<</Size 10/Root 1 0 R>>\nstartxref\n").append(pdf.length()).append("\n%%EOF\n");
    Files.write(new File(dir,"doc.pdf").toPath(),pdf.append(xref).toString().getBytes("US-ASCII"));
    start("doc_url","doc.pdf","toolbar_ui","[findtext][flyingmarkers][selecttext]","findtext_text","apple",
          "findtext_where","current doc","flyingmarkers_marker_format","%PAGENUMBER%: %CONTEXTPRE%[%TITLE%]%CONTEXTPOST%");
    assertEquals("3",h.waitFor("[getcurdocnumpages]","3",10000));
    waitShown();
    h.cmd("[tool_apply][findtext]");
    waitForComp(AwtFISTuiOkCancelDialog.class).ok();
    assertTrue(waitMarkerPixels(true)>0);
    // The marker covers the word: as wide as "apple" is, not a dot at the start of the line.
    int[] m=markerBox();
    // A 24 pt "apple" is several times wider than it is tall. A marker wider than twice its height
    // and over 10 px high covers the word.
    assertTrue("marker "+Arrays.toString(m),m[2]-m[0]>2*(m[3]-m[1]) && m[3]-m[1]>10);

    h.cmd("[tool_apply][flyingmarkers]");
    AwtFISTuiListPanel panel=waitForComp(AwtFISTuiListPanel.class);
    List<String> items=new ArrayList<String>();
    for(long end=System.currentTimeMillis()+5000;items.size()<3 && System.currentTimeMillis()<end;Thread.sleep(50)) {
      items.clear();
      for(FISTuiListItem i:panel.getList().getAllItems()) items.add(i.getText());
    }
    assertEquals(Arrays.asList("0: alpha [apple] one","1: gamma [apple] two","2: delta [apple] tail"),items);

    // Drags over the marked word, then over both lines of the page.
    Component d=display();
    h.cmd("[tool_apply][selecttext]");
    waitSelecting();
    // Inset by 2 px so the drag stays inside the marked word.
    drag(d,m[0]+2,m[1]+2,m[2]-2,m[3]-2);
    h.cmd("[tool_apply][selecttext]");
    assertEquals("apple",waitClip(DataFlavor.stringFlavor));
    // Emptied so the next waitClip cannot return the earlier "apple".
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""),null);
    drag(d,2,Math.max(2,m[1]-3*(m[3]-m[1])),d.getWidth()-2,m[3]+2);
    h.cmd("[tool_apply][selecttext]");
    assertEquals("PDF page one\nalpha apple one",waitClip(DataFlavor.stringFlavor));
  }

  // -- helpers --

  private Component display() { return all(h.itsApplet,AwtFISTuiRasterAnnotate.class).get(0); }

  private static List<Component> all(Component c,Class<?> k) {
    List<Component> l=new ArrayList<Component>();
    // Includes c itself and walks depth first, which fixes the button order indexed above.
    if(k.isInstance(c)) l.add(c);
    if(c instanceof Container) for(Component s:((Container)c).getComponents()) l.addAll(all(s,k));
    return l;
  }

  private static Component ancestor(Component c,Class<?> k) {
    while(c!=null && !k.isInstance(c)) c=c.getParent();
    return c;
  }

  @SuppressWarnings("unchecked")
  private <T> T waitForComp(Class<T> k) throws InterruptedException {
    for(long end=System.currentTimeMillis()+5000;System.currentTimeMillis()<end;Thread.sleep(50)) {
      List<Component> l=all(h.itsApplet,k);
      // Returns the first match only once it is showing. It gives null after 5 s rather than
      // failing, so callers assert.
      if(!l.isEmpty() && l.get(0).isShowing()) return (T)l.get(0);
    }
    return null;
  }

  /** Pixels of the display in the current marker's colour (orange at 0.4 over white or black). */
  private int markerPixels() {
    Component d=display();
    BufferedImage s=h.snapshot();
    java.awt.Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
    int n=0;
    for(int y=0;y<d.getHeight();y+=2) for(int x=0;x<d.getWidth();x+=2) {
      // The snapshot covers the applet, so display coordinates are shifted by the display's screen
      // offset from the applet.
      int p=s.getRGB(o.x-a.x+x,o.y-a.y+y), r=p>>16&255, g=p>>8&255, b=p&255;
      // Orange means red exceeds green by 40 and green exceeds blue by 40. Only every second pixel
      // on each axis is counted.
      if(r>g+40 && g>b+40) n++;
    }
    return n;
  }

  /** The box (x0, y0, x1, y1) of the display's pixels in the current marker's colour. */
  private int[] markerBox() {
    Component d=display();
    BufferedImage s=h.snapshot();
    java.awt.Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
    // Starts inverted; with no marker pixels it stays so, with x1 below x0.
    int[] b={d.getWidth(),d.getHeight(),0,0};
    for(int y=0;y<d.getHeight();y++) for(int x=0;x<d.getWidth();x++) {
      int p=s.getRGB(o.x-a.x+x,o.y-a.y+y), r=p>>16&255, g=p>>8&255, bl=p&255;
      if(r>g+40 && g>bl+40) { b[0]=Math.min(b[0],x); b[1]=Math.min(b[1],y); b[2]=Math.max(b[2],x); b[3]=Math.max(b[3],y); }
    }
    return b;
  }

  private int waitMarkerPixels(boolean some) throws InterruptedException {
    int n=markerPixels();
    for(long end=System.currentTimeMillis()+5000;(n>0)!=some && System.currentTimeMillis()<end;n=markerPixels()) Thread.sleep(50);
    return n;
  }

  /** Waits until the select tool's button shows it pressed (commands run on the viewer's queue). */
  private void waitSelecting() throws InterruptedException {
    for(long end=System.currentTimeMillis()+5000;System.currentTimeMillis()<end;Thread.sleep(50))
      for(Component b:all(all(h.itsApplet,BaseSelectAwtFISTbean.class).get(0),AwtFISTuiButton.class))
        if(((AwtFISTuiButton)b).getPermaPressed()) return;
    fail("the select tool is not on");
  }

  /** Waits until the display's pixel at (x, y) is pure red, or is not; returns whether it got so. */
  private boolean waitPixel(Component d,int x,int y,boolean red) throws InterruptedException {
    for(long end=System.currentTimeMillis()+5000;System.currentTimeMillis()<end;Thread.sleep(50)) {
      java.awt.Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
      if(((h.snapshot().getRGB(o.x-a.x+x,o.y-a.y+y)&0xffffff)==0xff0000)==red) return true;
    }
    return false;
  }

  /** Waits until the display shows something other than its grey background. */
  private void waitShown() throws InterruptedException {
    Component d=display();
    for(long end=System.currentTimeMillis()+5000;System.currentTimeMillis()<end;Thread.sleep(50)) {
      BufferedImage s=h.snapshot();
      java.awt.Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
      int p=s.getRGB(o.x-a.x+d.getWidth()/4,o.y-a.y+d.getHeight()/2)&0xffffff;
      // 0xc0c0c0 is the grey background; the extra 200 ms lets drawing finish.
      if(p!=0xc0c0c0) { Thread.sleep(200); return; }
    }
    fail("nothing is shown");
  }

  /** The first run of the display's rows with ink between x0 and x1: its top and the row below it. */
  private int[] inkRows(Component d,int x0,int x1) {
    BufferedImage s=h.snapshot();
    java.awt.Point o=d.getLocationOnScreen(), a=h.itsApplet.getLocationOnScreen();
    int top=-1;
    for(int y=0;y<d.getHeight();y++) {
      boolean ink=false;
      // Ink means a red channel below 128.
      for(int x=x0;x<x1 && !ink;x++) ink=(s.getRGB(o.x-a.x+x,o.y-a.y+y)>>16&255)<128;
      if(ink && top<0) top=y;
      // Returns the top row and the first row without ink, which is an exclusive end.
      if(!ink && top>=0) return new int[]{top,y};
    }
    fail("no text is drawn there");
    return null;
  }

  private static void drag(final Component d,final int x0,final int y0,final int x1,final int y1) throws Exception {
    // Runs on the event thread and waits, so press, two drags (midpoint, end) and release are
    // handled in order before returning.
    EventQueue.invokeAndWait(() -> {
      long t=System.currentTimeMillis();
      d.dispatchEvent(new MouseEvent(d,MouseEvent.MOUSE_PRESSED,t,InputEvent.BUTTON1_DOWN_MASK,x0,y0,1,false,MouseEvent.BUTTON1));
      d.dispatchEvent(new MouseEvent(d,MouseEvent.MOUSE_DRAGGED,t+10,InputEvent.BUTTON1_DOWN_MASK,(x0+x1)/2,(y0+y1)/2,0,false,MouseEvent.BUTTON1));
      d.dispatchEvent(new MouseEvent(d,MouseEvent.MOUSE_DRAGGED,t+20,InputEvent.BUTTON1_DOWN_MASK,x1,y1,0,false,MouseEvent.BUTTON1));
      d.dispatchEvent(new MouseEvent(d,MouseEvent.MOUSE_RELEASED,t+30,0,x1,y1,1,false,MouseEvent.BUTTON1));
    });
  }

  private void key(final int code,final int mods) throws Exception {
    final Component d=display();
    EventQueue.invokeAndWait(() -> d.dispatchEvent(new KeyEvent(d,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),mods,code,KeyEvent.CHAR_UNDEFINED)));
  }

  /** What the system clipboard holds in that flavour, once it does. */
  private static Object waitClip(DataFlavor f) throws Exception {
    for(long end=System.currentTimeMillis()+5000;System.currentTimeMillis()<end;Thread.sleep(50)) {
      Transferable t=Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      // An empty string counts as nothing copied, matching the clearing in setUp.
      if(t!=null && t.isDataFlavorSupported(f) && !"".equals(t.getTransferData(f))) return t.getTransferData(f);
    }
    fail("nothing copied as "+f.getHumanPresentableName());
    return null;
  }

  private static BufferedImage toBuffered(Image im) {
    // Redrawn into an RGB image so getRGB gives comparable values.
    BufferedImage b=new BufferedImage(im.getWidth(null),im.getHeight(null),BufferedImage.TYPE_INT_RGB);
    b.getGraphics().drawImage(im,0,0,null);
    return b;
  }
}
