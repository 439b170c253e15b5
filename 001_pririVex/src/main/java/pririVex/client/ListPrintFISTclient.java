/*
 * Lays out the text of a list's items onto page graphics and sends them to a print job. print sets
 * up the job and picks the orientation from the longest line. makePages then breaks the text into
 * lines and pages, measuring it either with the job's query graphic or with a raster font renderer
 * at 96 DPI. The pages reach the printer one of two ways: the job pulls them through the
 * calcPageDPI and printPage callbacks while itsDestPages holds them, or print draws each one onto
 * the job's page graphic itself. cancel sets a flag that makes both callbacks refuse further
 * pages.
 */
package pririVex.client;

import pririVex.FISTtextUtils;
import pririVex.imaging.ComplexFISTgraphicDest;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTfontFamilyContext;
import pririVex.imaging.FISTfontRenderer;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTprintJob;
import pririVex.imaging.FISTprintJobDest;
import pririVex.imaging.FISTprintUtils;
import pririVex.imaging.FISTrasterUtils;
import pririVex.imaging.QueryFISTgraphicDest;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.StdFISTfontFamily;
import pririVex.imaging.StdFISTgraphic;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListItem;

import java.util.Vector;

public class ListPrintFISTclient extends BaseFISTclient implements FISTprintJobDest {
  /**
   * Length of a trimmed, unstyled line above which print requests the other orientation; it comes
   * from an environment property and defaults to 90.
   */
  private int itsLandscapeColumns;
  private boolean itsCancelled;
  private boolean itsNoDialogs = false;
  private FISTgraphic[] itsDestPages;
  private SharedFISTfonts itsSharedFonts = null;
  private String itsTitle = null;

  public ListPrintFISTclient() {
    itsLandscapeColumns = getEnvPropInt("client.list_print_landscape_columns", 90);
  }

  /**
   * Returns true at the first line longer than itsLandscapeColumns; with the default, a line of
   * exactly 90 characters does not count.
   */
  private boolean shouldLandscape(FISTuiList uiList) {
    FISTuiListItem[] items = uiList.getAllItems();
    if (items != null) {
      for (int ix = 0; ix < items.length; ix++) {
        if (items[ix] != null) {
          String line = FISTtextUtils.deStyle(items[ix].getText());
          line = FISTtextUtils.trimEnd(line);
          if ((line != null) && (line.length() > itsLandscapeColumns)) return true;
        }
      }
    }
    return false;
  }

  private StdFISTgraphic newPage(double requestedDPI, String fontFace, FISTfontFamily fontFamily, int pointSize) {
    StdFISTgraphic graphic = new StdFISTgraphic();
    graphic.setDPI(requestedDPI);
    if (fontFamily != null) graphic.fontFamily(fontFamily);
    else graphic.fontFace(fontFace);
    graphic.fontSize(1, pointSize);
    graphic.moveTo(0, 0);
    graphic.includePos();
    return graphic;
  }

  private void startPage(FISTgraphicDest pageDest, int pageWidth, int pageHeight, int inset, String title,
                         int pageNo, String endPgNoVar) {
    // The frame and its 4-unit shadow sit at three quarters of the inset, for example offset 112
    // for inset 150, leaving a band between the border and where text starts at the inset.
    int offset = (inset * 3) / 4;
    pageDest.strokeRect(offset, offset, pageWidth - 2 * offset, pageHeight - 2 * offset); // full width and height
    pageDest.fillRect(offset + 2, pageHeight - offset, pageWidth - 2 * offset, 4); // drop side of shadow
    pageDest.fillRect(pageWidth - offset, offset + 2, 4, pageHeight - 2 * offset); // vert side of shadow

    // Title and page number are drawn only on destinations that support styled text; other
    // destinations get just the border.
    if (pageDest instanceof ComplexFISTgraphicDest) {
      if (title != null) {
        pageDest.moveTo(offset, offset);
        ((ComplexFISTgraphicDest)pageDest).cStrokeStyledText(title, 7, false);
      }
      if (pageNo > 0) {
        String pageNoText = "Page " + pageNo;
        boolean endPageNo = false;
        // The total is unknown while pages are still being laid out, so the text refers to a
        // variable that makePages sets on every page once the count is final.
        if (endPgNoVar != null) {
          pageNoText += " of %%" + endPgNoVar + "%%";
          endPageNo = true;
        }
        pageDest.moveTo(pageWidth - offset, pageHeight - offset);
        if (endPageNo) ((ComplexFISTgraphicDest)pageDest).cStrokeStyledVarText(pageNoText, 3, false);
        else ((ComplexFISTgraphicDest)pageDest).cStrokeStyledText(pageNoText, 3, false);
      }
    }

    pageDest.moveTo(inset, inset); // leave room for border and drop shadow
  }

  protected FISTgraphic[] makePages(FISTuiList uiList, double requestedDPI, int pageWidth, int pageHeight,
                                    String fontFace, int pointSize, String title, FISTgraphicDest queryDest) {
    if (uiList == null) return null;
    FISTuiListItem[] items = uiList.getAllItems();
    if (items == null) return null;
    // Finds the first item with text; from here ix and line act as the read cursor for the whole
    // layout loop, with jx as the character position in line.
    int ix = 0;
    String line = null;
    while (ix < items.length) {
      if (items[ix] != null) {
        line = FISTtextUtils.deStyle(items[ix].getText());
        line = FISTtextUtils.trimEnd(line);
        if (line != null) break;
      }
      ix++;
    }
    if (line == null) return null;
    int jx = 0;
    // Half-inch margin rounded to device units: at 300 DPI it is 150, so text may use pageWidth
    // minus 300.
    int inset = (int)((requestedDPI / 2) + 0.5); // 1/2"
    int widthLimit = pageWidth - 2 * inset;
    int heightAvail = pageHeight - 2 * inset;

    FISTfontFamily printFontFamily = null;
    // Styles 0 to 3 feed regular, bold, italic and bold italic; if the regular font cannot be made
    // the family stays null and only the face name is used.
    if (itsSharedFonts != null) {
      FISTfont theFont = itsSharedFonts.getMakeSystemFont(null, fontFace, false, 0);
      if (theFont != null) {
        StdFISTfontFamily newFontFamily = new StdFISTfontFamily(true, theFont);
        theFont = itsSharedFonts.getMakeSystemFont(null, fontFace, false, 1);
        if (theFont != null) newFontFamily.setBold(theFont);
        theFont = itsSharedFonts.getMakeSystemFont(null, fontFace, false, 2);
        if (theFont != null) newFontFamily.setItalic(theFont);
        theFont = itsSharedFonts.getMakeSystemFont(null, fontFace, false, 3);
        if (theFont != null) newFontFamily.setBoldItalic(theFont);
        printFontFamily = newFontFamily;
      }
    }

    Vector pageVector = new Vector();
    StdFISTgraphic currPage = null;
    FISTfontRenderer fontRenderer = null;
    double fontDPI = 96;
    // Fallback of 50 lines per page when the line height cannot be measured.
    int textLinesLimit = 50;
    if (queryDest instanceof QueryFISTgraphicDest) {
      QueryFISTgraphicDest queryGraphic = (QueryFISTgraphicDest)queryDest;
      if (printFontFamily != null) queryGraphic.fontFamily(printFontFamily);
      else queryGraphic.fontFace(fontFace);
      queryGraphic.fontSize(1, pointSize);
      // The height of a sample with tall and descending letters sets the line spacing: heightAvail
      // 900 and h 14 give 64 lines, since 64 × 14 = 896 fits.
      double[] dims = queryGraphic.queryGetTextDimensions("WIyg");
      if (dims != null) {
        double h = dims[1];
        if (h > 0) {
          textLinesLimit = (int)(heightAvail / h);
          if (textLinesLimit * h > heightAvail) textLinesLimit--;
        }
      }
    } else {
      fontRenderer = FISTrasterUtils.newFontRenderer(fontDPI);
      if (fontRenderer != null) {
        ref(fontRenderer);
        if (printFontFamily != null) {
          FISTfontFamilyContext familyCtx = printFontFamily.newContext(fontDPI);
          familyCtx.setFontSize(1, pointSize);
          fontRenderer.setFont(printFontFamily.getFont(familyCtx));
        } else {
          fontRenderer.setFontFace(fontFace);
          fontRenderer.setPointSize(pointSize, 1.0);
        }
        double h = fontRenderer.getLineHeight();
        // The renderer measures at 96 DPI, so heights and widths are scaled to the page: a 16-unit
        // line becomes 50 at 300 DPI.
        if (requestedDPI != fontDPI) h = h * requestedDPI / fontDPI;
        if (h > 0) {
          textLinesLimit = (int)(heightAvail / h);
          if (textLinesLimit * h > heightAvail) textLinesLimit--;
        }
      }
    }
    int pageNo = 1;
    String endPageNoVar = "NUMPAGES";
    currPage = newPage(requestedDPI, fontFace, printFontFamily, pointSize);
    pageVector.addElement(currPage);
    // The first page is made up front, so a list whose lines are all empty still yields one page
    // with its border and header.
    startPage(currPage, pageWidth, pageHeight, inset, title, pageNo++, endPageNoVar);
    int pageLines = 0;
    StringBuffer lineBuffer = new StringBuffer();
    // Each pass consumes one character or moves to the next item, sets flags for what that
    // requires, and then applies them in a fixed order. It opens a page if needed, draws the
    // buffered line, carries a character over, returns to the left inset, advances a line, and
    // finally drops the page on a feed.
    while (true) {
      int nextChar = -1;
      boolean pausedOnItem = false;
      if (jx < line.length()) {
        nextChar = line.charAt(jx++);
      } else {
        // Skips null items and items whose text is null; if none remain, nextChar stays -1 and
        // layout finishes.
        while (++ix < items.length) {
          if (items[ix] != null) {
            line = FISTtextUtils.deStyle(items[ix].getText());
            line = FISTtextUtils.trimEnd(line);
            if (line != null) {
              jx = 0;
              pausedOnItem = true;
              break;
            }
          }
        }
      }

      boolean flushLine = false;
      int endChar = -1; // char carried over to the next line
      boolean nextColumn = false;
      boolean nextLine = false;
      boolean feedPage = false;

      if (pausedOnItem) {
        // each list item starts on a new line
        flushLine = true;
        nextColumn = true;
        nextLine = true;
      } else if (nextChar < 0) {
        // no more text: flush the last line and finish
        if (lineBuffer.length() > 0) {
          // currPage is null here after a page feed, so trailing text still gets its own page.
          if (currPage == null) {
            pageVector.addElement(currPage = newPage(requestedDPI, fontFace, printFontFamily, pointSize));
            startPage(currPage, pageWidth, pageHeight, inset, title, pageNo++, endPageNoVar);
          }
          currPage.cStrokeText(new String(lineBuffer), 1, false);
        }
        if (fontRenderer != null) deref(fontRenderer);
        if (pageVector.size() > 0) {
          FISTgraphic[] pages = new FISTgraphic[pageVector.size()];
          pageVector.copyInto(pages);
          // Once the count is known, NUMPAGES is set on every page that supports text variables,
          // completing the page-number footers.
          for (ix = 0; ix < pages.length; ix++) {
            if (pages[ix] instanceof ComplexFISTgraphicDest) {
              ((ComplexFISTgraphicDest)pages[ix]).cSetTextVar(endPageNoVar, "" + pages.length);
            }
          }
          return pages;
        } else return null;
      } else {
        // 10 advances a line without returning left, 13 returns left without advancing, and 12
        // ends the page, so a 13-10 pair gives both.
        switch (nextChar) {
          case 10: {
            flushLine = true;
            nextLine = true;
            break;
          }
          case 13: {
            flushLine = true;
            nextColumn = true;
            break;
          }
          case 12: {
            flushLine = true;
            feedPage = true;
            break;
          }
          default: {
            lineBuffer.append((char)nextChar);
            if (widthLimit > 0) {
              double width = 0;
              if (queryDest instanceof QueryFISTgraphicDest) {
                double[] dims = ((QueryFISTgraphicDest)queryDest).queryGetTextDimensions(new String(lineBuffer));
                if (dims != null) {
                  width = dims[0];
                }
              } else if (fontRenderer != null) {
                width = fontRenderer.getStringWidth(new String(lineBuffer));
                if (requestedDPI != fontDPI) width = width * requestedDPI / fontDPI;
              }
              // On overflow, the character that broke the limit moves to the next line: if "abc"
              // fits and "abcd" does not, "abc" is drawn and "d" starts the next line. A lone
              // character wider than the limit stays in the buffer and is drawn by itself, so the
              // loop cannot re-add the same character forever.
              if (width > widthLimit) {
                flushLine = true;
                nextColumn = true;
                nextLine = true;
                int len = lineBuffer.length();
                if (len > 1) {
                  lineBuffer.setLength(len - 1);
                  endChar = nextChar;
                }
              }
            }
            break;
          }
        }
      }

      // a new page is only started once there is something to put on it
      if ((currPage == null) && (flushLine || nextLine || feedPage)) {
        pageVector.addElement(currPage = newPage(requestedDPI, fontFace, printFontFamily, pointSize));
        startPage(currPage, pageWidth, pageHeight, inset, title, pageNo++, endPageNoVar);
        pageLines = 0;
      }
      if (flushLine && (lineBuffer.length() > 0)) {
        currPage.cStrokeText(new String(lineBuffer), 1, false);
        lineBuffer.setLength(0);
      }
      if (endChar >= 0) {
        lineBuffer.append((char)endChar);
      }
      if (nextColumn && (currPage != null)) {
        currPage.moveToX(inset);
      }
      if (nextLine) {
        pageLines++;
        // A limit of zero or less disables line-count page breaks. Otherwise the advance that
        // reaches the limit feeds the page instead, so a limit of 64 puts 64 lines on each page.
        if ((textLinesLimit <= 0) || (pageLines < textLinesLimit)) {
          currPage.textLF();
        } else {
          feedPage = true;
        }
      }
      if (feedPage) {
        // Dropping currPage defers the next page until content arrives, so a trailing form feed
        // adds no blank page.
        currPage = null;
      }
    }
  }

  public void setNoDialogs(boolean value) {
    itsNoDialogs = value;
  }

  public void setSharedFonts(SharedFISTfonts fonts) {
    itsSharedFonts = fonts;
  }

  public void setTitle(String title) {
    itsTitle = title;
  }

  public void print(FISTuiList uiList) {
    // Reset so that an earlier cancel does not stop this job.
    itsCancelled = false;
    if (uiList == null) return;
    FISTprintJob printJob = FISTprintUtils.newPrintJob();
    if (printJob != null) {
      ref(printJob);
      if (printJob.getJobInfo() != null) {

      }
      printJob.setJobName("Print Job");
      if (shouldLandscape(uiList)) printJob.setDefaultOrientation(2);
      if (itsNoDialogs) printJob.setNoDialogs();
      if (printJob.setup()) {
        // Courier for monospaced lists, otherwise TimesRoman, both at 10 points.
        String fontFace = "TimesRoman";
        if (uiList.getListMonospaced()) fontFace = "Courier";
        FISTgraphic[] pages = makePages(uiList, printJob.getPageDPI(), printJob.getPageWidth(),
                                        printJob.getPageHeight(), fontFace, 10, itsTitle, printJob.getPageGraphicDest());
        Exception exception = null;
        Error error = null;
        if (pages != null) {
          if (printJob.controlsPrinting()) {
            printJob.setMaxPages(pages.length);
            itsDestPages = pages;
            // Exceptions and errors from printTo are held, so itsDestPages is still cleared and
            // the pages destroyed before the message is shown.
            try {
              printJob.printTo(this); // should call calcPageDPI(pageIx, ...) and printPage(pageIx, ...) per page
            } catch (Exception e) {
              exception = e;
            } catch (Error e) {
              error = e;
            }
            itsDestPages = null;
            for (int ix = 0; ix < pages.length; ix++) {
              FISTgraphic page = pages[ix];
              if (page != null) page.destroy();
            }
          } else {
            // Calls nextPage only between drawn pages and skips null pages without advancing.
            boolean firstPage = true;
            for (int ix = 0; ix < pages.length; ix++) {
              FISTgraphic page = pages[ix];
              if (page != null) {
                if (firstPage) firstPage = false;
                else printJob.nextPage();
                page.getGraphic(printJob.getPageGraphicDest());
                page.destroy();
              }
            }
          }
        }

        if ((exception != null) || (error != null)) {
          String errorText = "";
          if (exception != null) errorText += "" + exception;
          if (error != null) errorText += "" + error;
          errorMsg(errorText);
        }
        printJob.end();
      } else {
        if (printJob.getSetupError() != null) {
          errorMsg(printJob.getSetupError());
        }
      }
      deref(printJob);
    }
  }

  public void cancel() {
    itsCancelled = true;
  }

  /**
   * Reports the DPI each page was laid out at; returns 0 when cancelled, when no print is under
   * way, or for an index out of range.
   */
  public double calcPageDPI(int pageIx, double reqXDPI, double reqYDPI, boolean matchAspect, double maxDPI) {
    if (itsCancelled) return 0;
    // Reads the field once into a local, so the null check and the indexing use the same array
    // even if print clears the field meanwhile.
    FISTgraphic[] itsDestPages = this.itsDestPages;
    if ((itsDestPages == null) || (pageIx < 0) || (pageIx >= itsDestPages.length)) return 0;
    FISTgraphic page = itsDestPages[pageIx];
    if (page != null) return page.getActualDPI();
    return 0;
  }

  public boolean printPage(int pageIx, FISTgraphicDest pageDest, double xDPI, double yDPI, int pageWidth,
                           int pageHeight, boolean matchAspect, boolean clipRect) {
    // Returns false when cancelled, when no print is under way, or for an out-of-range index;
    // otherwise draws the page onto the job's destination and returns true, even for a null page.
    if (itsCancelled) return false;
    FISTgraphic[] itsDestPages = this.itsDestPages;
    if (itsDestPages == null) return false;
    if ((pageIx < 0) || (pageIx >= itsDestPages.length)) return false;
    int nextPage = pageIx + 1;
    int pageCount = itsDestPages.length;
    FISTgraphic page = itsDestPages[pageIx];
    if (page != null) page.getGraphic(pageDest);
    return true;
  }

  protected void localDestroy() {
    // Drops any pages still held from a print before the base cleanup.
    itsDestPages = null;
    super.localDestroy();
  }
}
