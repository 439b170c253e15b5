/*
 * Reads a byte stream as plain text and draws it onto StdFISTgraphic pages in a configured font,
 * one page per form feed. The constructor turns environment properties into a font, a style bit
 * mask and page sizes, each size multiplied by itsDPI. When a maximum page width or height is set,
 * mainDocLoad measures text with a font renderer, wraps lines that grow too wide and ends a page
 * after a computed number of lines. finishPage stores each graphic and, when a margin or minimum
 * size is set, also wraps it in a page.
 */
package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.StdFISTdocViewPage;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTfontFamilyContext;
import pririVex.imaging.FISTfontRenderer;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTrasterUtils;
import pririVex.imaging.StdFISTgraphic;

public class TextFISTdocLoader extends BaseFISTdocLoader {
   /**
    * Resolution the font renderer measures at; its widths and line heights are scaled by itsDPI /
    * itsFontDPI before being compared with page sizes.
    */
   private double itsFontDPI = 96.0;
   private double itsDPI;
   private String itsFontFace;
   private int itsFontSize;
   private int itsFontStyle;
   /**
    * The page sizes below stay -1 while their property is absent or not positive, and -1 switches
    * the matching limit off.
    */
   private int itsPageMargin = -1;
   private int itsMinPageWidth = -1;
   private int itsMinPageHeight = -1;
   private int itsMaxPageGrWidth = -1;
   private int itsMaxPageGrHeight = -1;
   private int itsDefaultPrintLandscapeColumns = -1;
   public TextFISTdocLoader() {
      super();
      itsDPI = getEnvPropDouble("doc.load.text.dpi", 300.0);
      itsFontFace = getEnvProp("doc.load.text.font_face");
      if (itsFontFace == null)
         itsFontFace = "Courier";
      itsFontSize = getEnvPropInt("doc.load.text.font_size", 10);
      itsFontStyle = 0;
      // Words are found as substrings, so "Bold Italic" gives 1 + 2 = 3 and "underline,strikeout"
      // gives 4 + 8 = 12.
      String theStr = getEnvProp("doc.load.text.font_style");
      if (theStr != null) {
         theStr = theStr.toLowerCase();
         if (theStr.indexOf("bold") >= 0)
            itsFontStyle++;
         if (theStr.indexOf("italic") >= 0)
            itsFontStyle += 2;
         if (theStr.indexOf("underline") >= 0)
            itsFontStyle += 4;
         if (theStr.indexOf("strikeout") >= 0)
            itsFontStyle += 8;
      }
      double theDbl = getEnvPropDouble("doc.load.text.page_margin", -1.0);
      if (theDbl >= 0.0)
         itsPageMargin = (int) (theDbl * itsDPI + 0.5);
      theDbl = getEnvPropDouble("doc.load.text.min_page_width", 0.0);
      if (theDbl > 0.0)
         itsMinPageWidth = (int) (theDbl * itsDPI + 0.5);
      theDbl = getEnvPropDouble("doc.load.text.min_page_height", 0.0);
      if (theDbl > 0.0)
         itsMinPageHeight = (int) (theDbl * itsDPI + 0.5);
      theDbl = getEnvPropDouble("doc.load.text.max_page_width", 0.0);
      if (theDbl > 0.0) {
         // The usable drawing width leaves room for a margin on both sides, so 8.5 at 300 DPI is
         // 2550, which a 150 margin reduces to 2250.
         itsMaxPageGrWidth = (int) (theDbl * itsDPI + 0.5);
         if (itsPageMargin > 0)
            itsMaxPageGrWidth -= (2 * itsPageMargin);
      }
      theDbl = getEnvPropDouble("doc.load.text.max_page_height", 0.0);
      if (theDbl > 0.0) {
         itsMaxPageGrHeight = (int) (theDbl * itsDPI + 0.5);
         if (itsPageMargin > 0)
            itsMaxPageGrHeight -= (2 * itsPageMargin);
      }
      itsDefaultPrintLandscapeColumns = getEnvPropInt("doc.load.text.default_print_landscape_auto_columns", -1);
   }
   /**
    * Builds an empty page graphic at the loader DPI, preferring a resolved font family and
    * otherwise falling back to the face name, then places the text origin at 0,0.
    */
   protected StdFISTgraphic newPage(FISTfontFamily theFontFamily) {
      StdFISTgraphic theGr = new StdFISTgraphic();
      theGr.setDPI(itsDPI);
      if (theFontFamily != null)
         theGr.fontFamily(theFontFamily);
      else
         theGr.fontFace(itsFontFace);
      theGr.fontSize(1, itsFontSize);
      theGr.fontStyle(itsFontStyle);
      theGr.moveTo(0, 0);
      theGr.textAF();
      return(theGr);
   }
   /**
    * Adds the graphic as a picture; a page record is built only when a margin or minimum size is
    * configured.
    */
   protected void finishPage(FISTgraphic theGr) {
      FISTdocPicture thePicture = addGraphic(theGr);
      if (thePicture == null)
         return;
      if (itsPageMargin >= 0 || itsMinPageWidth > 0 || itsMinPageHeight > 0) {
         int theLMargin = 0;
         int theTMargin = 0;
         int theWidth = theGr.getWidth();
         int theHeight = theGr.getHeight();
         // A margin of exactly 0 still builds a page, but nothing is added and the picture sits at
         // 0,0.
         if (itsPageMargin > 0) {
            theLMargin = itsPageMargin;
            theTMargin = itsPageMargin;
            theWidth += (2 * itsPageMargin);
            theHeight += (2 * itsPageMargin);
         }
         // For example, a 2000 by 1000 graphic with a 150 margin becomes 2300 by 1300, and a
         // minimum height of 3300 then raises the height to 3300.
         if (itsMinPageWidth > theWidth)
            theWidth = itsMinPageWidth;
         if (itsMinPageHeight > theHeight)
            theHeight = itsMinPageHeight;
         StdFISTdocViewPage thePage = new StdFISTdocViewPage();
         thePage.setPageDPI(itsDPI);
         thePage.setPageDim(new FISTdimension(theWidth, theHeight));
         StdFISTdocViewPlacement thePlacePos = new StdFISTdocViewPlacement();
         thePlacePos.setPlacementPos(new FISTposition(theLMargin, theTMargin));
         thePage.addPagePart(thePicture, thePlacePos);
         addPage(thePage);
      }
   }
   protected boolean bufIsCompatible(byte[] theBuf, int theStart, int theLen) {
      // Accepts any buffer.
      return(true);
   }
   protected void mainDocLoad(FISTpropsObj theInfo) {
      theInfo.addStringProp("File Format", "Text");
      setFileExt("TXT");
      FISTfontFamily theFontFamily = getFontFamily(itsFontFace);
      int theMaxLinesPerPg = 0;
      FISTfontRenderer theFontRenderer = null;
      // A renderer is needed only to measure text against a maximum page width or height; with
      // neither limit set, lines are never wrapped and pages break only on form feeds.
      if (itsMaxPageGrWidth > 0 || itsMaxPageGrHeight > 0) {
         theFontRenderer = FISTrasterUtils.newFontRenderer(itsFontDPI);
      }
      if (theFontRenderer != null) {
         // This reference is released by the deref call after the read loop.
         ref(theFontRenderer);
         if (theFontFamily != null) {
            FISTfontFamilyContext theFontCtx = theFontFamily.newContext(itsFontDPI);
            theFontCtx.setFontSize(1, itsFontSize);
            theFontCtx.setFontStyle(itsFontStyle);
            theFontRenderer.setFont(theFontFamily.getFont(theFontCtx));
         }
         else {
            theFontRenderer.setFontFace(itsFontFace);
            theFontRenderer.setPointSize(itsFontSize, 1.0);
            theFontRenderer.setFontStyle(itsFontStyle);
         }
         if (itsMaxPageGrHeight > 0) {
            double theLineHt = theFontRenderer.getLineHeight();
            // A 16 pixel line height at 96 DPI becomes 16 * 300 / 96 = 50 at 300 DPI; with a 2250
            // pixel height limit that allows 45 lines per page.
            if (itsDPI != itsFontDPI)
               theLineHt = (theLineHt * itsDPI) / itsFontDPI;
            if (theLineHt > 0.0) {
               theMaxLinesPerPg = (int) (itsMaxPageGrHeight / theLineHt);
               if (theMaxLinesPerPg * theLineHt > itsMaxPageGrHeight) {
                  theMaxLinesPerPg--;
               }
            }
         }
      }
      boolean askedForLandscapePrint = false;
      int theLineNbr = 0;
      // theStr collects the characters of the current line segment until a control character or a
      // wrap forces them out.
      StdFISTgraphic theGr = newPage(theFontFamily);
      StringBuffer theStr = new StringBuffer();
      while (true) {
         // flushStr: output pending text; putCF: return to the line start
         boolean flushStr = false;
         boolean putCF = false;
         boolean putLF = false;
         boolean putFF = false;
         int theInt = readC();
         if (theInt < 0)
            break;
         boolean writeIntValue = false;
         boolean writeTheChar = false;
         // CR, LF and FF each flush the pending text; CR then LF runs the CR step and the LF step
         // in turn.
         switch (theInt) {
            case 10:   // LF
               flushStr = true;
               putLF = true;
               break;
            case 12:   // FF
               flushStr = true;
               putFF = true;
               break;
            case 13:   // CR
               flushStr = true;
               putCF = true;
               break;
            default:
               writeIntValue = true;
               break;
         }
         if (writeIntValue) {
            // The character is appended first so that the width measured below includes it.
            theStr.append((char) theInt);
            if (itsMaxPageGrWidth > 0 && theFontRenderer != null) {
               double theWidth = theFontRenderer.getStringWidth(new String(theStr));
               if (itsDPI != itsFontDPI)
                  theWidth = (theWidth * itsDPI) / itsFontDPI;
               // When the line would overflow, the last character is taken back out, the rest is
               // drawn, and the character is appended again after the flush to start the next
               // line. A single character wider than the limit is drawn alone.
               if (theWidth > itsMaxPageGrWidth) {
                  flushStr = true;
                  putCF = true;
                  putLF = true;
                  int theStrLen = theStr.length();
                  if (theStrLen > 1) {
                     writeTheChar = true;
                     theStr.setLength(theStrLen - 1);
                  }
               }
            }
         }
         // After a form feed theGr is null, so a page is created only once something needs
         // drawing; a form feed at the end of input therefore leaves no empty page.
         if (theGr == null && (flushStr || putLF || putFF))
            theGr = newPage(theFontFamily);
         if (flushStr && theStr.length() > 0) {
            theGr.strokeText(new String(theStr), false);
            // A drawn segment at least as long as the configured column count requests landscape
            // printing.
            if (itsDefaultPrintLandscapeColumns > 0 && theStr.length() >=
                   itsDefaultPrintLandscapeColumns)
               askedForLandscapePrint = true;
            theStr.setLength(0);
         }
         if (writeTheChar)
            theStr.append((char) theInt);
         if (putCF && theGr != null)
            theGr.moveToX(0);
         if (putLF) {
            theLineNbr++;
            // When the line count reaches the per-page limit, the page ends in place of a line
            // feed, and theLineNbr restarts at 0.
            if (theMaxLinesPerPg > 0 && theLineNbr >= theMaxLinesPerPg)
               putFF = true;
            else
               theGr.textLF();
         }
         if (putFF) {
            finishPage(theGr);
            theGr = null;
            theLineNbr = 0;
         }
      }
      // Text left after end of input had no closing line break and is drawn here.
      if (theStr.length() > 0) {
         if (theGr == null)
            theGr = newPage(theFontFamily);
         theGr.strokeText(new String(theStr), false);
         if (itsDefaultPrintLandscapeColumns > 0 && theStr.length() >=
                   itsDefaultPrintLandscapeColumns)
            askedForLandscapePrint = true;
      }
      if (theGr != null)
         finishPage(theGr);
      deref(theFontRenderer);
      if (askedForLandscapePrint)
         setDefaultPrintOrientation("Landscape");
   }
}
