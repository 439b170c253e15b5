package pririVex.beans;

import pririVex.BaseFIST;
import pririVex.FISTtextUtils;
import pririVex.client.FISTclientPrintSpec;
import pririVex.doc.FISTdoc;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.StdFISTgraphic;

import java.net.URL;
import java.util.Hashtable;

/**
 * Print settings kept as plain fields; the basic group carries the client print spec values, the
 * second group adds annotation mode, header and footer text and the document name and URL exposure
 * flags.
 */
public class FISTbeanPrintSpec extends BaseFIST implements FISTclientPrintSpec{

  // default basic values
  private boolean itsPrintCenter = true;
  /**
   * Zero is the starting scale; scale-to-fit is on by default.
   */
  private double itsPrintScale = 0;
  private boolean itsPrintScaleToFit = true;
  private double itsPrintScaleUpToPercent = 0;
  private boolean itsPrintConstantScaling = false;
  private boolean itsPrintAtCurrentOrientation = true;
  private boolean itsPrintRotateToFit = false;
  private boolean itsPrintLayerFilters = true;

  // values of this extension
  private int itsPrintAnnotsMode = 1;
  private String itsHeaderLeft = null;
  private String itsHeaderCenter = null;
  private String itsHeaderRight = null;
  private String itsFooterLeft = null;
  private String itsFooterCenter = null;
  private String itsFooterRight = null;
  private boolean itsExposeDocName = true;
  private boolean itsExposeDocURL = true;

  public FISTbeanPrintSpec() {
    super();
  }

  /**
   * Copy constructor.  A null spec leaves every default in place.  A plain client spec gives only
   * the basic values; the extension values are copied only when the source is also a
   * FISTbeanPrintSpec, so otherwise they keep their defaults.
   */
  public FISTbeanPrintSpec(FISTclientPrintSpec pspec) {
    super();

    if (pspec == null) {
    }
    else {
      // basic
      setPrintCenter(pspec.getPrintCenter());
      setPrintScale(pspec.getPrintScale());
      setPrintScaleToFit(pspec.getPrintScaleToFit());
      setPrintScaleUpToPercent(pspec.getPrintScaleUpToPercent());
      setPrintConstantScaling(pspec.getPrintConstantScaling());
      setPrintAtCurrentOrientation(pspec.getPrintAtCurrentOrientation());
      setPrintRotateToFit(pspec.getPrintRotateToFit());
      setPrintLayerFilters(pspec.getPrintLayerFilters());

      // this extension
      if (pspec instanceof FISTbeanPrintSpec) {
        FISTbeanPrintSpec tp = (FISTbeanPrintSpec) pspec;

        setPrintAnnotsMode(tp.getPrintAnnotsMode());
        setHeaderLeft(tp.getHeaderLeft());
        setHeaderCenter(tp.getHeaderCenter());
        setHeaderRight(tp.getHeaderRight());
        setFooterLeft(tp.getFooterLeft());
        setFooterCenter(tp.getFooterCenter());
        setFooterRight(tp.getFooterRight());
        setExposeDocName(tp.getExposeDocName());
        setExposeDocURL(tp.getExposeDocURL());
      }
    }
  }

  /** Substitute program values into text, based on
  tdoc, context, pageNumber and pageTotal.
  The following items are substituted: PAGENUMBER (page number),
  PAGETOTAL (page total),
  DOCNAME (document name, if exposed),
  DOCURL (document URL, if exposed).
  @param text Text with items to substitute.
  @param tdoc Document for substitution reference.
  @param context Context to use in determining substitution values.
  @param pageNumber Page number.
  @param pageTotal Page total.
  @return Text after substitutions. */
  protected String subText(String text, FISTdoc tdoc, Object context,
  int pageNumber, int pageTotal) {

    // Keys are the item names substituted into the text.  PAGENUMBER and PAGETOTAL are always
    // present; DOCNAME and DOCURL are added only when exposed and non-null.  Hashtable rejects
    // null values, hence the null checks before each put.
    Hashtable table = new Hashtable();

    // For example, page 3 of 10 puts "3" and "10".
    table.put("PAGENUMBER", ""+pageNumber);
    table.put("PAGETOTAL", ""+pageTotal);

    if (itsExposeDocName) {
      // tdoc is dereferenced only when an exposure flag is set, so a null tdoc passes only when
      // both flags are off.
      String docName = tdoc.getDocName();
      if (docName != null) table.put("DOCNAME", docName);
    }

    if (itsExposeDocURL) {
      URL docURL = tdoc.getDocURL();
      if (docURL != null) table.put("DOCURL", docURL.toString());
    }

    String text2 = FISTtextUtils.substitute(text, table, null);

    // The table is local; clearing it just drops the references early.
    table.clear();

    return text2;
  }

  //////////////////////////////////////////
  // bean settings
  //////////////////////////////////////////

  public void setPrintCenter(boolean b) { itsPrintCenter = b; }
  public void setPrintScale(double d) { itsPrintScale = d; }
  public void setPrintScaleToFit(boolean b) { itsPrintScaleToFit = b; }

  public void setPrintScaleUpToPercent(double d) {
    itsPrintScaleUpToPercent = d;
  }

  public void setPrintConstantScaling(boolean b) {
    itsPrintConstantScaling = b;
  }

  public void setPrintAtCurrentOrientation(boolean b) {
    itsPrintAtCurrentOrientation = b;
  }

  public void setPrintRotateToFit(boolean b) { itsPrintRotateToFit = b; }
  public void setPrintLayerFilters(boolean b) { itsPrintLayerFilters = b; }

  public void setPrintAnnotsMode(int i) { itsPrintAnnotsMode = i; }
  public int getPrintAnnotsMode() { return itsPrintAnnotsMode; }

  public void setHeaderLeft(String txt) { itsHeaderLeft = txt; }
  public String getHeaderLeft() { return itsHeaderLeft; }
  public void setHeaderCenter(String txt) { itsHeaderCenter = txt; }
  public String getHeaderCenter() { return itsHeaderCenter; }
  public void setHeaderRight(String txt) { itsHeaderRight = txt; }
  public String getHeaderRight() { return itsHeaderRight; }
  public void setFooterLeft(String txt) { itsFooterLeft = txt; }
  public String getFooterLeft() { return itsFooterLeft; }
  public void setFooterCenter(String txt) { itsFooterCenter = txt; }
  public String getFooterCenter() { return itsFooterCenter; }
  public void setFooterRight(String txt) { itsFooterRight = txt; }
  public String getFooterRight() { return itsFooterRight; }

  public void setExposeDocName(boolean b) { itsExposeDocName = b; }
  public boolean getExposeDocName() { return itsExposeDocName; }
  public void setExposeDocURL(boolean b) { itsExposeDocURL = b; }
  public boolean getExposeDocURL() { return itsExposeDocURL; }

  //////////////////////////////////////////
  // settings - implement clientPrintSpec
  //////////////////////////////////////////

  public boolean getPrintCenter() { return itsPrintCenter; }

  /** Return the printing scale.
  @return Printing scale (default 0.0). */
  public double getPrintScale() { return itsPrintScale; }

  /** Get flag indicating to scale to fit on printed page.
  @return Flag indicating to scale to fit (T). */
  public boolean getPrintScaleToFit() { return itsPrintScaleToFit; }

  /** Get percentage to scale up no more than when printing.
  @return Get scale up maximum percentage. */
  public double getPrintScaleUpToPercent() {
    return itsPrintScaleUpToPercent;
  }

  /** Constant scaling of pages when printing?
  @return Constant scaling flag; default false (F). */
  public boolean getPrintConstantScaling() {
    return itsPrintConstantScaling;
  }

  /** Get flag indicating to print at current page orientation.
  @return Flag indicating to print at current orientation (T). */
  public boolean getPrintAtCurrentOrientation() {
    return itsPrintAtCurrentOrientation;
  }

  /** Get flag indicating to rotate as needed to attempt to fit page.
  @return Fit rotate flag (F). */
  public boolean getPrintRotateToFit() { return itsPrintRotateToFit; }

  /** Print layer filters?
  @return print layer filters flag (T). */
  public boolean getPrintLayerFilters() { return itsPrintLayerFilters; }

  /** Print annotations flag, based on whether we are actually printing.
  Mode 0 never prints annotations, mode 2 always does, any other mode
  prints them only when not printing.
  @param isPrinting If the job is a printing job indicate so with T.
  @return Print annotations flag. True = yes, False = no. */
  public boolean getPrintAnnotations(boolean isPrinting) {
    // The default branch covers mode 1 and any unknown value: annotations appear on screen
    // rendering but not on a printing job.
    switch (itsPrintAnnotsMode) {
    default:
    return !isPrinting;

    case 0:
    return false;

    case 2:
    return true;
    }
  }

  /** Get the page header graphic.  Null means no graphic, which is
  returned when no header text is set.
  @param tdoc Doc, for reference.
  @param context Context, for reference.
  @param pageNumber Page number.
  @param pageTotal Page total.
  @param virtPageWidth Pixel width of rastered virtual page.
  @param virtPageHeight Pixel height of rastered virtual page.
  @param virtPageDPI Pixel dpi of this virtual page.
  @return Graphic header.  Could be null. */
  public FISTgraphic getPageHeader(
  FISTdoc tdoc, Object context, int pageNumber, int pageTotal,
  int virtPageWidth, int virtPageHeight, double virtPageDPI) {

    // With all three header texts null no graphic is built, and callers get null instead of an
    // empty graphic.
    if (itsHeaderLeft == null && itsHeaderCenter == null &&
    itsHeaderRight == null) return null;

    StdFISTgraphic g = new StdFISTgraphic();

    // The DPI must be set before the font size, so the size is computed at this page's resolution.
    g.setDPI(virtPageDPI); // need to set dpi first
    g.fontFace("TimesRoman");  // TODO: should be a bean var
    g.fontSize(1, 12.0);
    // The pen starts at the top-left corner and includePos adds it to the graphic's extent, so the
    // graphic always reaches the top of the page even if the text is short.
    g.moveTo(0,0);
    g.includePos();

    // TODO: change font size when needed.

    // TODO: should consider whether there needs to be some space
    // between text items when they get too close.
    // alignment codes: 1 left, 2 center, 3 right
    if (itsHeaderLeft != null) {
      // Each piece is laid out over the whole virtual page and placed by its alignment code, so
      // left, center and right texts can overlap on a narrow page.
      g.cStrokeStyledText(subText(itsHeaderLeft, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        1, true, false);
    }

    if (itsHeaderCenter != null) {
      g.cStrokeStyledText(subText(itsHeaderCenter, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        2, true, false);
    }

    if (itsHeaderRight != null) {
      g.cStrokeStyledText(subText(itsHeaderRight, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        3, true, false);
    }

    return g;
  }

  /** Get the page footer graphic.  Null means no graphic, which is
  returned when no footer text is set.
  @param tdoc Doc, for reference.
  @param context Context, for reference.
  @param pageNumber Page number.
  @param pageTotal Page total.
  @param virtPageWidth Pixel width of rastered virtual page.
  @param virtPageHeight Pixel height of rastered virtual page.
  @param virtPageDPI Pixel dpi of this virtual page.
  @return Graphic footer.  Could be null. */
  public FISTgraphic getPageFooter(
  FISTdoc tdoc, Object context, int pageNumber, int pageTotal,
  int virtPageWidth, int virtPageHeight, double virtPageDPI) {

    // The footer uses the same layout as the header, starting at the bottom row, virtPageHeight-1,
    // with the bottom alignment codes 7, 8 and 9.
    if (itsFooterLeft == null && itsFooterCenter == null &&
    itsFooterRight == null) return null;

    // NOTE: This code is very similar to the header, so any
    // changes to one should be mirrored in the other.
    StdFISTgraphic g = new StdFISTgraphic();

    g.setDPI(virtPageDPI); // need to set dpi first
    g.fontFace("TimesRoman");  // TODO: should be a bean var
    g.fontSize(1, 12.0);
    // The last pixel row is used because row virtPageHeight is off the page.
    g.moveTo(0,virtPageHeight-1);
    g.includePos();

    // TODO: change font size when needed.

    // TODO: should consider whether there needs to be some space
    // between text items when they get too close.
    // alignment codes: 7 bottom left, 8 bottom center, 9 bottom right
    if (itsFooterLeft != null) {
      g.cStrokeStyledText(subText(itsFooterLeft, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        7, true, false);
    }

    if (itsFooterCenter != null) {
      g.cStrokeStyledText(subText(itsFooterCenter, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        8, true, false);
    }

    if (itsFooterRight != null) {
      g.cStrokeStyledText(subText(itsFooterRight, tdoc, context,
        pageNumber, pageTotal), 0, 0, virtPageWidth, virtPageHeight,
        9, true, false);
    }

    return g;
  }

  //////////////////////////////////////////
  // BaseFIST methods
  //////////////////////////////////////////

  protected void localDestroy() {

    super.localDestroy();
  }

}
