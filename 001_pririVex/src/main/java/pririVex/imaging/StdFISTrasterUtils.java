package pririVex.imaging;

/** <p>Standalone Java Traster Utils class.</p> */
public class StdFISTrasterUtils extends FaxFISTrasterUtils
{
	  /** <p>Standard Java ShortFISTraster drawing implementation.
	    * Creates a color conversion LUT for any source and any destination
	    * color model.</p> */
	  protected short[] makeShortLUT(int src, int dst)
	  {
		short[] lut;
		lut = new short[256];
		for (int i = 0; i < 256; i++)
		  lut[i] = (short) FISTimagingUtils.convertColor(src, i, dst);
		return lut;
	  }

	  /** <p>Standard Java IntFISTraster drawing implementation.
	    * Creates a color conversion LUT for any source and any destination
	    * color model.</p> */
	  protected int[] makeIntLUT(int src, int dst)
	  {
		int[] lut;
		lut = new int[256];
		for (int i = 0; i < 256; i++)
		  lut[i] = FISTimagingUtils.convertColor(src, i, dst);
		return lut;
	  }

	  /** <p>To create a new instance of this TrasterLib.</p> */
	  protected FISTrasterLib newLib()
	  { 
		return new StdFISTrasterLib();
	  }

	  /** <p>To create a new instance of the TrasterWriter for this implementation.</p> */
	  protected FISTrasterWriter newWriter(FISTraster traster)
	  {
		ShortFISTrasterDest shortDest; IntFISTrasterDest intDest; IndexedFISTrasterDest indexedDest;
		if (traster instanceof ShortFISTraster)
		{
		  shortDest = getShortDest(traster); if (shortDest != null) return new StdShortFISTrasterWriter((ShortFISTraster) traster, shortDest);
		}
		else if (traster instanceof IntFISTraster)
		{
		  intDest = getIntDest(traster); if (intDest != null) return new StdIntFISTrasterWriter((IntFISTraster) traster, intDest);
		}
		else if (traster instanceof IndexedFISTraster)
		{
		  indexedDest = getIndexedDest(traster); if (indexedDest != null) return new StdIndexedFISTrasterWriter((IndexedFISTraster) traster, indexedDest);
		}
		// Any traster type not matched above, or one whose destination getter returns null, falls
		// back to the superclass writer.
		return (super.newWriter(traster));
	  }

	  /** <p>To create a new instance of the traster in the best corresponding implementation.</p> */
	  protected FISTraster newRas(int format, int w, int h)
	  {
		// Formats 1 to 5 get an int-backed raster and formats 50, 55 and 60 a short-backed one;
		// every other format goes to the superclass. The three overloads below must keep the same
		// format lists.
		switch (format)
		{
		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5: return (new StdIntFISTraster(format, w, h));
		  case 50:
		  case 55:
		  case 60: return (new StdShortFISTraster(format, w, h));
		  default: return (super.newRas(format, w, h));
		}
	  }

	  /** <p>To create a new instance of the traster in the best corresponding implementation with initial pixel value.</p> */
	  protected FISTraster newRas(int format, int w, int h, int pix)
	  {
		switch (format)
		{
		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5: return (new StdIntFISTraster(format, w, h).clearPix(pix));
		  case 50:
		  case 55:
		  // The pixel value is cast to short, so only its low 16 bits reach the short raster; for
		  // example 0x12345 clears to 0x2345.
		  case 60: return (new StdShortFISTraster(format, w, h).clearPix((short) pix));
		  default: return (super.newRas(format, w, h, pix));
		}
	  }

	  /** <p>To create a new instance of the traster in the best corresponding implementation with resolution information.</p> */
	  protected FISTraster newRas(int format, int w, int h, double dpi, double aspectRatio)
	  {
		switch (format)
		{
		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5: return (new StdIntFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio));
		  case 50:
		  case 55:
		  case 60: return (new StdShortFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio));
		  default: return (super.newRas(format, w, h, dpi, aspectRatio));
		}
	  }

	  /** <p>To create a new instance of the traster in the best corresponding implementation with initial pixel value and with resolution information.</p> */
	  protected FISTraster newRas(int format, int w, int h, double dpi, double aspectRatio, int pix)
	  {
		switch (format)
		{
		  case 1:
		  case 2:
		  case 3:
		  case 4:
		  case 5: return (new StdIntFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio).clearPix(pix));
		  case 50:
		  case 55:
		  case 60: return (new StdShortFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio).clearPix((short) pix));
		  default: return (super.newRas(format, w, h, dpi, aspectRatio, pix));
		}
	  }

	  /** <p>To create a new instance of the traster based on an existing traster.</p> */
	  protected FISTraster newCompatRas(FISTraster ras, int format, int w, int h, double dpi, double aspectRatio)
	  {
		// Indexed sources also get an int-backed raster here, while short sources keep a
		// short-backed one.
		if ((ras instanceof IntFISTraster) || (ras instanceof IndexedFISTraster)) return (new StdIntFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio));
		else if (ras instanceof ShortFISTraster) return (new StdShortFISTraster(format, w, h).setDPI(dpi).setPixelAspectRatio(aspectRatio));
		else return (super.newCompatRas(ras, format, w, h, dpi, aspectRatio));
	  }

	  /** <p>To create a new instance of the TrasterSub for the current implementation.
	    * The TrasterSub contains a Traster and a rectangle.</p> */
	  protected FISTraster newSubRas(FISTraster ras, int x, int y, int w, int h)
	  {
		if (ras instanceof ShortFISTraster) return (new StdShortFISTraster((ShortFISTraster) ras, x, y, w, h));
		else if (ras instanceof IntFISTraster) return (new StdIntFISTraster((IntFISTraster) ras, x, y, w, h));
		else if (ras instanceof IndexedFISTraster) return (new StdIndexedFISTraster((IndexedFISTraster) ras, x, y, w, h));
		// Only short, int and indexed rasters get a sub-raster here; any other type goes to the
		// superclass.
		return (super.newSubRas(ras, x, y, w, h));
	  }

	  /** <p>To create a new instance of the TrasterClip for the current implementation.
	    * The TrasterClip contains a Traster clipped using a region.</p> */
	  protected FISTraster newClippedRas(FISTraster ras, FISTregion clip)
	  {
		if (ras instanceof ShortFISTraster) return (new ClippedShortFISTraster((ShortFISTraster) ras, clip));
		else if (ras instanceof IntFISTraster) return (new ClippedIntFISTraster((IntFISTraster) ras, clip));
		// Indexed rasters have no clipped form here and go to the superclass.
		return (super.newClippedRas(ras, clip));
	  }

	  /** <p>To scroll the traster content inside itself.</p> */
	  protected boolean scrollRas(FISTraster ras, int dx, int dy, FISTrasterLib libRef)
	  {
		// Scrolling is done in place by blitting the int buffer onto itself with the same offset
		// and line increment, shifted by dx and dy. Short rasters and int rasters without a buffer
		// go to the superclass.
		int[] buffer;
		int bufferOff, bufferIncr, w, h;
		if (ras instanceof IntFISTraster)
		{
		  if ((buffer = ((IntFISTraster) ras).getIntBuffer()) != null)
		  {
			bufferOff = ((IntFISTraster) ras).getIntBufferOffset();
			bufferIncr = ((IntFISTraster) ras).getIntBufferLineIncr();
			w = ras.getWidth();
			h = ras.getHeight();
			// Source and destination are the same array, so the blit has to handle overlapping
			// regions.
			libRef.intBlt(buffer, bufferOff, bufferIncr, w, h, buffer, bufferOff, bufferIncr, w, h, dx, dy, null);
			return (true);
		  }
		}
		return (super.scrollRas(ras, dx, dy, libRef));
	  }

	  /** <p>To shear the traster content inside itself. Horizontal shearing.</p> */
	  protected boolean shearRasH(FISTraster ras, int offStart, int offEnd, int altOffStart, FISTrasterLib libRef)
	  {
		// Shearing works in place in the raster's own buffer. The component bits, shifts and clear
		// pixel value come from the raster's format, so uncovered pixels get the clear value.
		short[] shortBuffer; int[] buffer;
		int bufferOff, bufferIncr, w, h;
		if (ras instanceof ShortFISTraster)
		{
		  if ((shortBuffer = ((ShortFISTraster) ras).getShortBuffer()) != null)
		  {
			bufferOff = ((ShortFISTraster) ras).getShortBufferOffset();
			bufferIncr = ((ShortFISTraster) ras).getShortBufferLineIncr();
			w = ras.getWidth();
			h = ras.getHeight();
			// The clear pixel value is cast to short, so only its low 16 bits are used for short
			// rasters.
			libRef.shortShearH(shortBuffer, bufferOff, bufferIncr, w, h, FISTimagingUtils.getComponentBits(ras.getFormat()), FISTimagingUtils.getComponentShifts(ras.getFormat()), (short) ras.getClearPixVal(), shortBuffer, bufferOff, bufferIncr, w, h, offStart, offEnd, altOffStart);
			return (true);
		  }
		}
		else if (ras instanceof IntFISTraster)
		{
		  if ((buffer = ((IntFISTraster) ras).getIntBuffer()) != null)
		  {
			bufferOff = ((IntFISTraster) ras).getIntBufferOffset();
			bufferIncr = ((IntFISTraster) ras).getIntBufferLineIncr();
			w = ras.getWidth();
			h = ras.getHeight();
			libRef.intShearH(buffer, bufferOff, bufferIncr, w, h, FISTimagingUtils.getComponentBits(ras.getFormat()), FISTimagingUtils.getComponentShifts(ras.getFormat()), ras.getClearPixVal(), buffer, bufferOff, bufferIncr, w, h, offStart, offEnd, altOffStart);
			return (true);
		  }
		}
		// Rasters with no short or int buffer go to the superclass.
		return (super.shearRasH(ras, offStart, offEnd, altOffStart, libRef));
	  }

	  /** <p>To shear the traster content inside itself. Vertical shearing.</p> */
	  protected boolean shearRasV(FISTraster ras, int offStart, int offEnd, int altOffStart, FISTrasterLib libRef)
	  {
		short[] shortBuffer; int[] buffer;
		int bufferOff, bufferIncr, w, h;
		if (ras instanceof ShortFISTraster)
		{
		  if ((shortBuffer = ((ShortFISTraster) ras).getShortBuffer()) != null)
		  {
			bufferOff = ((ShortFISTraster) ras).getShortBufferOffset();
			bufferIncr = ((ShortFISTraster) ras).getShortBufferLineIncr();
			w = ras.getWidth();
			h = ras.getHeight();
			libRef.shortShearV(shortBuffer, bufferOff, bufferIncr, w, h, FISTimagingUtils.getComponentBits(ras.getFormat()), FISTimagingUtils.getComponentShifts(ras.getFormat()), (short) ras.getClearPixVal(), shortBuffer, bufferOff, bufferIncr, w, h, offStart, offEnd, altOffStart);
			return (true);
		  }
		}
		else if (ras instanceof IntFISTraster)
		{
		  if ((buffer = ((IntFISTraster) ras).getIntBuffer()) != null)
		  {
			bufferOff = ((IntFISTraster) ras).getIntBufferOffset();
			bufferIncr = ((IntFISTraster) ras).getIntBufferLineIncr();
			w = ras.getWidth();
			h = ras.getHeight();
			libRef.intShearV(buffer, bufferOff, bufferIncr, w, h, FISTimagingUtils.getComponentBits(ras.getFormat()), FISTimagingUtils.getComponentShifts(ras.getFormat()), ras.getClearPixVal(), buffer, bufferOff, bufferIncr, w, h, offStart, offEnd, altOffStart);
			return (true);
		  }
		}
		// Rasters with no short or int buffer go to the superclass.
		return (super.shearRasV(ras, offStart, offEnd, altOffStart, libRef));
	  }

	  /** <p>To create a new instance of the FISTrasterOpDest taking the best
	    * corresponding implementation to handle the operation and return
	    * the selected fastest supported color model.</p> */
	  protected FISTrasterOpDest newRasConv(int rasType, int options, FISTrasterDest dst, int defaultCol, int[] selectedCol)
	  {
		FISTrasterOpDest rasOp;
		// Converters from the superclass take priority; the branches below run only when it
		// returns null.
		rasOp = super.newRasConv(rasType, options, dst, defaultCol, selectedCol);
		if (rasOp != null) return (rasOp);

		// The destination checks run in a fixed order and the first match returns. The LUT
		// destination checks must stay ahead of the plain short and int ones, or those would take
		// LUT destinations first.
		if (dst instanceof BitFISTrasterDest)
		{
		  // Within each destination, bit 4 is tested before bit 8, so a rasType with both bits set
		  // gets the short converter.
		  if ((rasType & 4) != 0)
		  {
			// Every converter path writes defaultCol into selectedCol[0], so the caller needs an
			// array of at least one element.
			selectedCol[0] = defaultCol; return (new StdShort2BitFISTrasterConverter(options, defaultCol, (BitFISTrasterDest) dst));
		  }
		  else if ((rasType & 8) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdInt2BitFISTrasterConverter(options, defaultCol, (BitFISTrasterDest) dst));
		  }
		}
		if (dst instanceof ByteFISTrasterDest)
		{
		  if ((rasType & 4) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdShort2ByteFISTrasterConverter(options, defaultCol, (ByteFISTrasterDest) dst));
		  }
		  else if ((rasType & 8) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdInt2ByteFISTrasterConverter(options, defaultCol, (ByteFISTrasterDest) dst));
		  }
		}
		if (dst instanceof LUTShortFISTrasterDest)
		{
		  if ((rasType & 0x40) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdLUTShortFISTrasterConverter(options, defaultCol, (LUTShortFISTrasterDest) dst));
		  }
		  else if ((rasType & 2) != 0)
		  {
			short[] shortLut;
			// Here options is passed as the source color model of the 256-entry lookup table.
			if ((shortLut = makeShortLUT(options, defaultCol)) != null)
			{
			  selectedCol[0] = defaultCol; return (new StdByte2ShortFISTrasterConverter(shortLut, (LUTShortFISTrasterDest) dst));
		    }
		  }
		}
		if (dst instanceof LUTIntFISTrasterDest)
		{
		  if ((rasType & 0x40) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdLUTIntFISTrasterConverter(options, defaultCol, (LUTIntFISTrasterDest) dst));
		  }
		  else if ((rasType & 2) != 0)
		  {
			int[] intLut;
			if ((intLut = makeIntLUT(options, defaultCol)) != null)
			{
			  selectedCol[0] = defaultCol; return (new StdByte2IntFISTrasterConverter(intLut, (LUTIntFISTrasterDest) dst));
		    }
		  }
		}
		if (dst instanceof ShortFISTrasterDest)
		{
		  if ((rasType & 4) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdShortFISTrasterConverter(options, defaultCol, (ShortFISTrasterDest) dst));
		  }
		  else if ((rasType & 8) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdInt2ShortFISTrasterConverter(options, defaultCol, (ShortFISTrasterDest) dst));
		  }
		}
		if (dst instanceof IntFISTrasterDest)
		{
		  if ((rasType & 8) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdIntFISTrasterConverter(options, defaultCol, (IntFISTrasterDest) dst));
		  }
		  else if ((rasType & 4) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdShort2IntFISTrasterConverter(options, defaultCol, (IntFISTrasterDest) dst));
		  }
		}
		// Returns null when no converter matches; selectedCol is then left unchanged.
		return (null);
	  }

	  /** <p>To create a new instance of the BaseFISTrasterReducer taking the best
	    * corresponding implementation to handle the reduction and return
	    * the selected fastest supported source color model.</p> */
	  protected BaseFISTrasterReducer newRasReduc(int rasType, int options, FISTrasterDest dst, int defaultCol, int[] selectedCol, int zoomFactor)
	  {
		// Bits are tested in priority order: 0x200, then 0x80, then 0x40 (int only), then the
		// destination's own type. The plain same-type reducer does not set selectedCol.
		if (dst instanceof IntFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2IntFISTrasterReducer(options, defaultCol, (IntFISTrasterDest) dst, zoomFactor));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2IntFISTrasterReducer(options, defaultCol, (IntFISTrasterDest) dst, zoomFactor));
		  }
		  else if ((rasType & 0x40) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdByte2IntFISTrasterReducer(options, defaultCol, (IntFISTrasterDest) dst, zoomFactor));
		  }
		  else if ((rasType & 8) != 0)
		  {
			return (new StdIntFISTrasterReducer(options, (IntFISTrasterDest) dst, zoomFactor));
		  }
		}
		else if (dst instanceof ShortFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2ShortFISTrasterReducer(options, defaultCol, (ShortFISTrasterDest) dst, zoomFactor));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2ShortFISTrasterReducer(options, defaultCol, (ShortFISTrasterDest) dst, zoomFactor));
		  }
		  else if ((rasType & 4) != 0)
		  {
			return (new StdShortFISTrasterReducer(options, (ShortFISTrasterDest) dst, zoomFactor));
		  }
		}
		return (super.newRasReduc(rasType, options, dst, defaultCol, selectedCol, zoomFactor));
	  }

	  /** <p>To create a new instance of the BaseTrasterRotater taking the best
	    * corresponding implementation to handle the rotation and return
	    * the selected fastest supported source color model.</p> */
	  protected BaseFISTrasterRotater newRasRotat(int rasType, int options, FISTrasterDest dst, int defaultCol, int[] selectedCol, int rotation)
	  {
		// Uses the same bit priority as the reducer. The same-type rotater takes no options and
		// does not set selectedCol.
		if (dst instanceof IntFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2IntFISTrasterRotater(options, defaultCol, (IntFISTrasterDest) dst, rotation));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2IntFISTrasterRotater(options, defaultCol, (IntFISTrasterDest) dst, rotation));
		  }
		  else if ((rasType & 0x40) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdByte2IntFISTrasterRotater(options, defaultCol, (IntFISTrasterDest) dst, rotation));
		  }
		  else if ((rasType & 8) != 0)
		  {
			return (new StdIntFISTrasterRotater((IntFISTrasterDest) dst, rotation));
		  }
		}
		else if (dst instanceof ShortFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2ShortFISTrasterRotater(options, defaultCol, (ShortFISTrasterDest) dst, rotation));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2ShortFISTrasterRotater(options, defaultCol, (ShortFISTrasterDest) dst, rotation));
		  }
		  else if ((rasType & 4) != 0)
		  {
			return (new StdShortFISTrasterRotater((ShortFISTrasterDest) dst, rotation));
		  }
		}
		return (super.newRasRotat(rasType, options, dst, defaultCol, selectedCol, rotation));
	  }

	  /** <p>To create a new instance of the BaseFISTrasterFlipper taking the best
	    * corresponding implementation to handle the flipping and return
	    * the selected fastest supported source color model.</p> */
	  protected BaseFISTrasterFlipper newRasFlip(int rasType, int options, FISTrasterDest dst, int defaultCol, int[] selectedCol, boolean flipH, boolean flipV)
	  {
		// Uses the same bit priority as the reducer. The same-type flipper takes no options and
		// does not set selectedCol.
		if (dst instanceof IntFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2IntFISTrasterFlipper(options, defaultCol, (IntFISTrasterDest) dst, flipH, flipV));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2IntFISTrasterFlipper(options, defaultCol, (IntFISTrasterDest) dst, flipH, flipV));
		  }
		  else if ((rasType & 0x40) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdByte2IntFISTrasterFlipper(options, defaultCol, (IntFISTrasterDest) dst, flipH, flipV));
		  }
		  else if ((rasType & 8) != 0)
		  {
			return (new StdIntFISTrasterFlipper((IntFISTrasterDest) dst, flipH, flipV));
		  }
		}
		else if (dst instanceof ShortFISTrasterDest)
		{
		  if ((rasType & 0x200) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdRLEBit2ShortFISTrasterFlipper(options, defaultCol, (ShortFISTrasterDest) dst, flipH, flipV));
		  }
		  else if ((rasType & 0x80) != 0)
		  {
			selectedCol[0] = defaultCol; return (new StdBit2ShortFISTrasterFlipper(options, defaultCol, (ShortFISTrasterDest) dst, flipH, flipV));
		  }
		  else if ((rasType & 4) != 0)
		  {
			return (new StdShortFISTrasterFlipper((ShortFISTrasterDest) dst, flipH, flipV));
		  }
		}
		return (super.newRasFlip(rasType, options, dst, defaultCol, selectedCol, flipH, flipV));
	  }

	  /** <p>To create a new instance of the BaseFISTrasterZoom for the current implementation.</p> */
	  protected BaseFISTrasterZoom newRasZoom()
	  {
		return (new StdFISTrasterZoom());
	  }

	  /** <p>To create a new instance of a traster from an icon image.</p> */
	  protected FISTraster newIcn(int format, int width, int height, int[] image, int[] colorMap)
	  {
		byte[] bitmap;
		switch (format)
		{
		  // Only format 11 is decoded here, into one byte per pixel (width*height entries). If
		  // decoding fails it falls through to the superclass.
		  case 11: if ((bitmap = decodePixels(image, width*height)) != null) return (new StdIndexedFISTraster(format, width, height, colorMap, bitmap, 0, 0));
		}
		return (super.newIcn(format, width, height, image, colorMap));
	  }

}
