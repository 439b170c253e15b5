package pririVex.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.imaging.FISTgraphic;

/** A PDF opened as the applet opens a document: pages, their size, rotation and marks. */
public class PdfFISTdocLoadTest {
  /**
   * Every page of this document is one picture part.
   */
  private static FISTgraphic graphic(FISTdocViewPage page) {
    assertEquals(1, page.getNumPageParts());
    return ((FISTdocPicture)page.getPagePart(0)).getPictureGraphic();
  }

  @Test
  public void twoPagesWithTextPathAndImage() {
    byte[] pdf = PdfReaderTest.pdf(false, 0);
    FISTdoc doc = FISTdocLoadUtils.loadDoc(pdf, 0, pdf.length, null, null);
    FISTdocView view = doc.getDocView(0);
    assertEquals(2, view.getNumViewPages());

    FISTdocViewPage first = view.getViewPage(0);
    // Page sizes are in tenths of a point: the 200 x 100 MediaBox gives 2000 x 1000.
    assertEquals(2000, first.getPageDim().getWidth());
    assertEquals(1000, first.getPageDim().getHeight());
    FISTgraphic g = graphic(first);
    assertTrue(g.hasText());
    assertTrue(g.hasRasters());
    // the filled rectangle from x 20 and the image up to x 140, in tenths of a point
    assertTrue(g.getX() <= 200 && g.getX() + g.getWidth() >= 1400);

    FISTdocViewPage second = view.getViewPage(1);
    assertEquals(1000, second.getPageDim().getWidth());
    // With /Rotate 90, the page's 100-point height becomes its 1000-tenths width, and the
    // placement carries the 90.
    assertEquals(90, second.getPagePartPlacement(0).getPlacementRot());
    // From x 10 to x 150 is 100 to 1500 tenths, 1400 wide. The tolerances leave room for the
    // 2-point line width.
    FISTgraphic line = graphic(second);
    // the stroke from (10,10) to (150,80)
    assertTrue(Math.abs(line.getX() - 100) <= 20 && Math.abs(line.getWidth() - 1400) <= 40);
  }
}
