/*
 * Writes a two-page TIFF into a temporary folder (one all-black page, one all-white page) and
 * starts the viewer on it through ViewerHarness with a thumbnail width of 60. Once the viewer
 * reports two pages, it finds the showing AwtFISTuiList in the applet's component tree. It then
 * paints that list offscreen over and over and counts the rows holding a 40 to 60 pixel run of
 * black or of white. Both thumbnails must fill 60 rows, with the black one above the white one.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import pririVex.ui.awt.AwtFISTuiList;

/** The document list shows a small image of each page, drawn from the page. */
public class ViewerThumbnailsTest
{ @Rule public TemporaryFolder itsDir=new TemporaryFolder();

  @Test public void thumbnailsShowPages() throws Exception {
    // a black page and a white page, 400 x 520: within 60 x 60 each shows 46 x 60
    BufferedImage black=new BufferedImage(400,520,BufferedImage.TYPE_BYTE_BINARY), white=new BufferedImage(400,520,BufferedImage.TYPE_BYTE_BINARY);
    // A new TYPE_BYTE_BINARY image starts with every pixel 0, which is black, so only the second
    // page needs filling.
    Graphics g=white.getGraphics(); g.setColor(Color.white); g.fillRect(0,0,400,520); g.dispose();
    // next() throws if no TIFF writer is registered with ImageIO.
    ImageWriter w=ImageIO.getImageWritersByFormatName("tiff").next();
    ImageOutputStream o=ImageIO.createImageOutputStream(itsDir.newFile("p.tif"));
    // prepareWriteSequence must come before writeToSequence, and endWriteSequence and close must
    // finish the file before the viewer opens it.
    w.setOutput(o); w.prepareWriteSequence(null);
    w.writeToSequence(new IIOImage(black,null,null),null); w.writeToSequence(new IIOImage(white,null,null),null);
    w.endWriteSequence(); o.close();
    // The folder is passed as the base URL, with doc_url=p.tif and pref_thumb_w=60; the 60 is the
    // row count the asserts below expect.
    ViewerHarness h=new ViewerHarness(itsDir.getRoot().toURI().toURL(),"doc_url","p.tif","pref_thumb_w","60").start();
    try {
      // Waits up to 5000 ms for the page-count query to answer 2, so that both pages exist before
      // the list is painted.
      assertEquals("2",h.waitFor("[getcurdocnumparts]","2",5000));
      AwtFISTuiList list=(AwtFISTuiList)find(h.itsApplet);
      int[] dark=null,light=null;
      // Thumbnails can appear after the pages load, so the list is repainted every 100 ms for up
      // to 4 s; on timeout the last counts go to the asserts.
      for (long end=System.currentTimeMillis()+4000;System.currentTimeMillis()<end;Thread.sleep(100)) {
        BufferedImage img=new BufferedImage(list.getWidth(),list.getHeight(),BufferedImage.TYPE_INT_RGB);
        g=img.getGraphics(); list.paint(g); g.dispose();
        dark=rows(img,0x000000); light=rows(img,0xffffff);
        if (dark[1]==60&&light[1]==60) break;
      }
      assertEquals("the black page's thumbnail: 60 dark rows",60,dark[1]);
      assertEquals("the white page's thumbnail: 60 white rows",60,light[1]);
      // The black rows must end before the white ones start: if black is first at row 10, white
      // must be first at row 70 or later.
      assertTrue("page 1 above page 2",dark[0]+60<=light[0]);
    }
    finally { h.stop(); }
  }

  /** The first row and the number of rows with a run of 40 to 60 pixels of rgb. */
  private static int[] rows(BufferedImage img,int rgb) {
    int first=-1,n=0;
    for (int y=0;y<img.getHeight();y++) {
      int run=0,best=0;
      // getRGB returns ARGB, so the mask drops alpha; any other colour resets the run. A 46-pixel
      // thumbnail row qualifies, but a run wider than 60 does not.
      for (int x=0;x<img.getWidth();x++) { run=(img.getRGB(x,y)&0xffffff)==rgb?run+1:0; best=Math.max(best,run); }
      if (best>=40&&best<=60) { n++; if (first<0) first=y; }
    }
    return new int[] {first,n};
  }

  /**
   * Searches depth-first and returns the first showing list. A list that isn't showing is skipped,
   * but its children are still searched.
   */
  private static Component find(Container c) {
    for (Component k:c.getComponents()) {
      if (k instanceof AwtFISTuiList&&k.isShowing()) return k;
      Component r=k instanceof Container?find((Container)k):null;
      if (r!=null) return r;
    }
    return null;
  }
}
