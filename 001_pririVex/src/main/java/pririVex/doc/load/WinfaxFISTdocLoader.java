/*
 * Loads a single-page fax raster. The header holds a fixed two-byte signature, then a byte that
 * must be 200 or 100, then little-endian width and height words. CCITT-compressed image data
 * starts at offset 100 and is decoded line by line into a bit raster.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.decompress.CcittFISTdecompressor;

public class WinfaxFISTdocLoader extends BaseBitRasterFISTdocLoader {
   private int itsHeaderWidth = -1;
   private int itsHeaderHeight = -1;
   public WinfaxFISTdocLoader() {
      super();
   }
   protected boolean bufIsCompatible(byte[] theBuf, int theStart, int theLen) {
      // The buffer must be longer than the 100-byte header.
      if (theLen <= 100 || theBuf[theStart] != 0x0B ||
          theBuf[theStart + 1] != 0x23 || (theBuf[theStart + 2] != ((byte) 200)
          && theBuf[theStart + 2] != 100))
         return(false);
      else
         return(true);
   }
   protected void mainDocLoad(FISTpropsObj theInfo) {
      setBigEndian(false);
      // The stream must begin with the same two bytes bufIsCompatible checks; otherwise loading
      // stops with no message.
      if (readC() != 0x0B || readC() != 0x23)
         return;
      int theInt = readC();
      if (theInt != 200 && theInt != 100) {
         errorMsg("not a WinFax file");
         return;
      }
      theInfo.addStringProp("File Format", "WinFax");
      FISTprogress theDocProgress = getDocProgress();
      if (theDocProgress != null)
         theDocProgress.start(1);
      FISTprogress theProgress = getPageProgress();
      itsHeaderWidth = readWord();  // -> hdr[0x03]
      itsHeaderHeight = readWord();  // -> hdr[0x05]
      // Skips the rest of the header to the image data at byte 100.
      if (!position(100))
         return;
      createBitRaster(itsHeaderWidth, itsHeaderHeight);
      CcittFISTdecompressor theDcmp = new CcittFISTdecompressor(3,
       true, itsHeaderWidth);
      attachDecompressor(theDcmp);
      int theStartLineNbr = 0;
      if (theProgress != null)
         theProgress.start(itsHeaderHeight);
      int theNbrLinesRead = readRasterLines(theStartLineNbr, itsHeaderHeight, 1,
       theProgress);
      removeDecompressor();
      // A stream that ends early shrinks the raster to the lines actually decoded.
      if (theNbrLinesRead < itsHeaderHeight)
         resizeRasterHeight(theNbrLinesRead);
      double theDPI = 204.0;
      double theAspRatioYX;
      // The vertical resolution is chosen by shape: 1100 lines at width 1728 gives 98/204, about
      // 0.48, while a raster at least as tall as it is wide gives 196/204, about 0.96.
      if (theNbrLinesRead < itsHeaderWidth)
         theAspRatioYX = 98.0 / theDPI;
      else
         theAspRatioYX = 196.0 / theDPI;
      setRasterDPI(theDPI);
      setRasterPixelAspectRatio(theAspRatioYX);
      addCreatedRaster();
      if (theDocProgress != null)
         theDocProgress.increment();
   }
}
