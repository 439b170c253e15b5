package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.decompress.CcittFISTdecompressor;
import pririVex.decompress.FISTdecompressor;
import pririVex.decompress.JpegFISTdecompressor;
import pririVex.decompress.TiffLzwFISTdecompressor;

//=====================================================================================================
// CLASS:       IocaFISTdocLoader
/**
 * Loads IOCA image data, either as a stand-alone stream or for the ModcaFISTdocLoader class.
 */
public class IocaFISTdocLoader extends BaseRasterFISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// READ DESCRIPTOR
	public static Object readDescriptor (BaseFISTdocLoader loader, int len) {
		IocaFISTdocLoaderDesc iocaDesc = new IocaFISTdocLoaderDesc();
		
		// unit base, resolutions and sizes are read past here, setDescriptor() gets them again
		loader.readC();
		loader.readWord();
		loader.readWord();
		loader.readWord();
		loader.readWord();
		
		if (len > 9) {
			// keep the remaining self-defining fields for setDescriptor()
			iocaDesc.buf = new byte[(len - 9)];
			for (int i = 0; i < iocaDesc.buf.length; i++) {
				iocaDesc.buf[i] = (byte) (loader.readC());
			}
		}
		
		return iocaDesc;
	}

	
	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private int			itsImageSegmentName 		= -1;		// Image segment name
	private int			itsUnitBase 				= -1;		// Units of resolution (below)
// UNITBASE VALUE
// ------------------------
// 0000 0000	PER TEN INCHES
// 0000 0001	PER TEN CENTIMETERS
	private int			itsHResolution 				= -1;		// Pixel resolution in units 
	private int			itsVResolution 				= -1;		//  (horizontal and vertical)
	private int			itsHSize 					= -1;		// Image size in pixels 
	private int			itsVSize 					= -1;		//  (horizontal and vertical)
	private int			itsCompressionAlgorithm 	= -1;		// Compression algorithm
	private int			itsRecordingAlgorithm 		= -1;		// Recording algorithm
	private int			itsBitOrderWithinByte 		= -1;		// 1 when bits are reversed within bytes
	private int			itsPixelBits 				= -1;		// Bits per pixel
	private int			itsLutId 					= -1;		// Local look-up table id
	private int 		itsNumBands 				= -1;		// Num image segment bands
	private int[]		itsBandBits;							// Bits/pixel in each band
	
	private int			itsPixelFlags 				= -1;		// Pixel
	private int			itsPixelFormat 				= -1;		//  format and
	private int			itsPixelComp1Bits 			= -1;		//  bits/component,
	private int			itsPixelComp2Bits 			= -1;		//  each field
	private int			itsPixelComp3Bits 			= -1;		//  possible only
	private int			itsPixelComp4Bits 			= -1;		//  if prev present
	
	private int			itsHTileSize 				= -1;		// Tiling parameters
	private int			itsVTileSize 				= -1;		//  if present
	private int			itsHNumTiles 				= -1;
	private int			itsVNumTiles 				= -1;
	private int			itsTileOrders 				= -1;
	private int			itsTileClippedHOffset 		= -1;		//  Tiling offset 
	private int			itsTileClippedVOffset 		= -1;		//   and size
	private int			itsTileClippedHSize 		= -1;		//    for clipped
	private int			itsTileClippedVSize 		= -1;		//     tiles

	private boolean		itsInTile				= false;	// Inside a tile
	private int			itsTileXoffset 				= -1;		// Position
	private int			itsTileYoffset 				= -1;		//  and size
	private int			itsTileHsize 				= -1;		//   of the
	private int			itsTileVsize 				= -1;		//    current tile
	private int			itsTileRelRes 				= -1;		// Tile relative resolution
	
	private int			itsBilevelImageColor 		= -1;		// Color id used
															// for bilevel raster
	
	private int			itsRecordingDirection 		= -1;
	private int			itsRecordingPadBound 		= -1;
	private int			itsRecordingPadAlign 		= -1;
	private int			itsJPEGmarker				= -1;		// JPEG marker indicator

	private boolean		itsSawEndSeg;							// Saw End-of-Segment
	private int			itsBandY;								// Top of current band row
	private int			itsBandH;								// Height of current band row


//-----------------------------------------------------------------------------------------
// CONSTRUCT
public IocaFISTdocLoader () {}


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT (INHERIT)
	public IocaFISTdocLoader (IocaFISTdocLoader toInheritFrom) {
		super(toInheritFrom);
	}


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT (INHERIT)
	public IocaFISTdocLoader (ModcaFISTdocLoader toInheritFrom) {
		super(toInheritFrom);
	}

public void setDescriptor (Object descObj) {
	if (!(descObj instanceof IocaFISTdocLoaderDesc)) return;
	byte[] buf = ((IocaFISTdocLoaderDesc)descObj).buf;
	if (buf == null) return;
	
	setBigEndian (true);
	
	int i = 0;
	// Each entry needs a code byte and a length byte, so a single trailing byte is ignored. A
	// length that runs past the end is cut to the bytes left.
	for ( ; i < buf.length - 1; ) {
		int code = (int)(buf[i++]) & 0xff;
		int len = (int)(buf[i++]) & 0xff;
		if (i + len > buf.length) len = buf.length - i;
		for (int j = 0; j < len; j++) {
			pushByte (buf[i++]);
		}
		setMaxRead (len);
		processField (code, len);
		finishMaxRead (true);
	}
}


//-----------------------------------------------------------------------------------------
// PROCESS FIELD
private boolean processField (int code, int len) {
	switch (code) {
	case 0x70:		// Begin segment, image segment name
		// A zero-length begin segment leaves the name at -1.
		if (len != 4) break;
		itsImageSegmentName = readDWord();
		break;
	case 0x71:		// End of segment
		itsSawEndSeg = true;
		break;
	case 0x8C:		// Begin tile
		itsInTile = true;
		break;
	case 0x8D:		// End tile
		addCreatedRaster();
		itsInTile = false;
		break;
	case 0x91:
		readC();
		break;
	case 0x93:		// End image content
		break;
	case 0x94:		// Image Descriptor
		itsUnitBase = readC();
		itsHResolution = readWord();
		itsVResolution = readWord();
		itsHSize = readWord();
		itsVSize = readWord();
		break;
	case 0x95:		// Image Encoding
		itsCompressionAlgorithm = readC();
		itsRecordingAlgorithm = readC();
		if (len == 3)
			itsBitOrderWithinByte = readC();
		break;
	case 0x96:		// IDE Size
		itsPixelBits = readC();
		break;
	case 0x97:		// Local LUT Id
		itsLutId = readC();
		break;
	case 0x98:		// Bands
		itsNumBands = readC();
		itsBandBits = new int[itsNumBands];
		for (int i = 0; i < itsNumBands; i++) {
			itsBandBits[i] = readC();
		}
		break;
	case 0x9B:		// Color Models
		itsPixelFlags = readC();
		itsPixelFormat = readC();
		for (int i = 0; i < 3; i++) {
			readC();
		}
		itsPixelComp1Bits = readC();
		// Flags, format, three skipped bytes and the first component take 6 bytes. Each further
		// component needs one more byte, hence 7, 8 and 9.
		if (len >= 7) {
			itsPixelComp2Bits = readC();
			if (len >= 8) {
				itsPixelComp3Bits = readC();
				if (len >= 9) {
					itsPixelComp4Bits = readC();
				}
			}
		}
		break;
	case 0x9D:		// Tiling
		itsHTileSize = readWord();
		itsVTileSize = readWord();
		itsHNumTiles = readWord();
		itsVNumTiles = readWord();
		itsTileOrders = readC();
		// Four words and one byte take 9 bytes, and each clipped value adds 4, hence 13, 17, 21
		// and 25.
		if (len >= 13) {
			itsTileClippedHOffset = readDWord();
			if (len >= 17) {
				itsTileClippedVOffset = readDWord();
				if (len >= 21) {
					itsTileClippedHSize = readDWord();
					if (len >= 25) {
						itsTileClippedVSize = readDWord();
					}
				}
			}
		}
		break;
	case 0x9F: {		// Object data extension
		int type = readC();
		readC();
		switch (type) {
		case 0x00:	// Encoding
			itsRecordingDirection = readC();
			itsRecordingPadBound = readC();
			itsRecordingPadAlign = readC();
			break;
		case 0x10:	// JPEG parameters
			if (readC() == 0x83) {
				readC();
				readC();
				readC();
				itsJPEGmarker = readC();
				readC();
				readC();
				readC();
			}
			break;
		default:
			break;
		}
		break;
	}
	case 0xB5:		// Tile position
		itsTileXoffset = readDWord();
		itsTileYoffset = readDWord();
		break;
	case 0xB6:		// Tile size
		itsTileHsize = readDWord();
		itsTileVsize = readDWord();
		// Two 4-byte values fill 8 bytes, so the relative resolution is present only when there is
		// a ninth.
		if (len >= 9) {
			itsTileRelRes = readC();
		}
		break;
	case 0xF6: {		// Monochrome Color Specification
		int colorType = readC();
		readC();
		int colorId = readWord();
		if (colorType == 0) {
			itsBilevelImageColor = colorId;
		}
		break;
	}
	case 0xF7:
		readC();
		readC();
		break;
	default:
		addLoadError ("UNKNOWN=" + code + " length=" + len);
		return false;
	}
	
	return true;
}


//-----------------------------------------------------------------------------------------
// PROCESS FE FIELD
private boolean processFeField (int code, int len) {
	switch (code) {
	case 0x92: {		// Image data
		// Only one raster is made per loader, and further image data is skipped with a warning.
		// This is why mainDocLoad gives each later segment its own loader.
		if (hasCreatedRaster()) {
			addLoadWarning ("extra image data");
			break;
		}
		FISTprogress prog = getPageProgress();
		// Bit order is reversed only when the encoding field carried a third byte equal to 1.
		boolean reverseBit = (itsBitOrderWithinByte == 1);
		switch (itsCompressionAlgorithm) {
		case 0x01:		// IBM MMR COMPRESSED
		case 0x82: {	// G4 FAX COMPRESSED
			if (itsBilevelImageColor >= 0) {
				createBitRaster (itsHSize, itsVSize, ModcaFISTdocLoadUtils.getRGB (itsBilevelImageColor));
			} else {
				createBitRaster (itsHSize, itsVSize);
			}
			CcittFISTdecompressor faxDecomp = new CcittFISTdecompressor(4, reverseBit, itsHSize);
			// Code 0x01 is read with the same G4 decoder, switched to IBM MMR.
			if (itsCompressionAlgorithm == 0x01) {
				faxDecomp.setIBMMMR (true);
			}
			attachDecompressor (faxDecomp);
			// start progress in case there is no rendering connected to decompression
			if (prog != null) prog.start (itsVSize);
			readRasterLines (0, itsVSize, 1, prog);
			removeDecompressor();
			break;
		}
		case 0x03:		// UNCOMPRESSED
			if (itsBilevelImageColor >= 0) {
				createBitRaster (itsHSize, itsVSize, ModcaFISTdocLoadUtils.getRGB (itsBilevelImageColor));
			} else {
				createBitRaster (itsHSize, itsVSize);
			}
			if (prog != null) prog.start (itsVSize);
			readRasterLines (0, itsVSize, 1, prog);
			break;
		case 0x80:		// G3 FAX COMPRESSED
			if (itsBilevelImageColor >= 0) {
				createBitRaster (itsHSize, itsVSize, ModcaFISTdocLoadUtils.getRGB (itsBilevelImageColor));
			} else {
				createBitRaster (itsHSize, itsVSize);
			}
			attachDecompressor (new CcittFISTdecompressor(3, reverseBit, itsHSize));
			// start progress in case there is no rendering connected to decompression
			if (prog != null) prog.start (itsVSize);
			readRasterLines (0, itsVSize, 1, prog);
			removeDecompressor();
			break;
		case 0x83: {	// JPEG COMPRESSED
			JpegFISTdecompressor jpegDecomp = new JpegFISTdecompressor();
			attachDecompressor (jpegDecomp);
			// Raster format and size come from the JPEG header, not from the image descriptor. If
			// the header gives none, no raster is made, but the decompressor is still removed.
			jpegDecomp.readHeader();
			int format = jpegDecomp.getFormat();
			int width = jpegDecomp.getWidth();
			int height = jpegDecomp.getHeight();
			if (format >= 0 && width > 0 && height > 0) {
				switch (format) {
				case 100:		// byte raster format
					createByteRaster (format, width, height);
					break;
				default:
					createIntRaster (format, width, height);
					break;
				}
				readRasterBlocks (0, 0);
			}
			removeDecompressor();
			break;
		}
		default:
			addLoadError ("UNSUPPORTED IMAGE DATA COMP=" + itsCompressionAlgorithm);
			return false;
		}
		break;
	}
	case 0x9C: {		// Band image data
		int w;
		int h;
		if (itsInTile) {
			w = itsTileHsize;
			h = itsTileVsize;
		} else {
			w = itsHSize;
			h = itsVSize;
		}
		
		FISTprogress prog = getPageProgress();
		
		// The raster is made once per loader, at the first band. It is sized from the current tile
		// when inside one, and from the image descriptor otherwise; later bands draw into it.
		if (!hasCreatedRaster()) {
			int format;
			switch (itsPixelFormat) {
			case 4:
				format = 4;
				break;
			case 18:
				format = 3;
				break;
			default:
				format = 1;
				break;
			}
			if (w < 0 || h < 0) {
				addLoadError ("UNKNOWN BANDED IMAGE SIZE");
				return false;
			}
			
			createIntRaster (format, w, h);
			itsBandY = 0;
			itsBandH = 0;
		}

		// The band number sets the bit offset in the TIFF LZW case and ends the band row once it
		// reaches itsNumBands. The word after it is skipped.
		int bandNumber = readC();
		readWord();
		
		switch (itsCompressionAlgorithm) {
		case 0x01:		// IBM MMR COMPRESSED
		case 0x82: {	// G4 FAX COMPRESSED
			CcittFISTdecompressor faxDecomp = new CcittFISTdecompressor(4, false, w);
			if (itsCompressionAlgorithm == 0x01) {
				faxDecomp.setIBMMMR (true);
			}
			attachDecompressor (faxDecomp);
			readRasterLines (0, h, 1, prog);
			removeDecompressor();
			break;
		}
		case 0x0D:		// TIFF LZW COMPRESSED
			if (w > 0 && h > 0) {
				int bitsPerSample = 8;
				int bitOffset = (bandNumber - 1) * 8;		// each band fills its own 8 bits of the pixel
				short[] samples = new short[w];
				attachDecompressor (new TiffLzwFISTdecompressor());
				for (int row = 0; row < h; row++) {
					for (int col = 0; col < w; col++) {
						samples[col] = (short) readC();
					}
					setChannelPixels (0, row, w, bitsPerSample, bitOffset, samples, 0);
				}
				removeDecompressor();
			}
			break;
		case 0x83: {	// JPEG COMPRESSED
			JpegFISTdecompressor jpegDecomp = new JpegFISTdecompressor();
			attachDecompressor (jpegDecomp);
			jpegDecomp.readHeader();
			int format = jpegDecomp.getFormat();
			int width = jpegDecomp.getWidth();
			int height = jpegDecomp.getHeight();
			if (format >= 0 && width > 0 && height > 0) {
				readRasterBlocks (0, itsBandY);
				if (height > itsBandH) {
					itsBandH = height;
				}
			}
			removeDecompressor();
			break;
		}
		default:
			addLoadError ("UNSUPPORTED BAND IMAGE DATA COMP=" + itsCompressionAlgorithm);
			return false;
		}
		
		// after the last band move down to the next band row
		if (bandNumber >= itsNumBands) {
			// itsBandH holds the tallest JPEG band in the current row, so three bands 64 high move
			// itsBandY from 0 to 64. Other compressions leave itsBandH at 0, so their row does not
			// move down.
			itsBandY += itsBandH;
			itsBandH = 0;
		}
		break;
	}
	case 0x9E:
		readC();
		readC();
		break;
	case 0xBB:		// Tile table of contents
		readWord();
		len -= 2;
		// Each entry is 26 bytes: four 4-byte values, two single bytes and 8 skipped bytes. A
		// remainder under 26 is not read here.
		for ( ; len >= 26; len -= 26) {
			int x = readDWord();
			int y = readDWord();
			int w = readDWord();
			int h = readDWord();
			readC();
			readC();
			System.out.println ("TILE x=" + x + " y=" + y + " w=" + w + " h=" + h);
			skipBytes (8);
		}
		break;
	case 0xCE: {		// Linear Data Identifier
		int idLen;
		// Each entry takes an id byte, a length byte and idLen data bytes, so len drops by 2 +
		// idLen.
		for ( ; len > 0; len -= 2 + idLen) {
			int id = readC();
			idLen = readC();
			switch (id) {
			case 0x01:
				for (int k = 0; k < idLen/2; k++) {
					readC();
					readC();
				}
				break;
			default:
				for (int k = 0; k < idLen; k++) {
					readC();
				}
				break;
			}
		}
		break;
	}
	case 0xCF: 		// Numbered Image Data
		readDWord();
		readC();
		switch (itsCompressionAlgorithm) {
		case -1234:
			break;
		default:
			addLoadError ("UNSUPPORTED NUMBERED IMAGE DATA COMP=" + itsCompressionAlgorithm);
			return false;
		}
		break;
	default:
		addLoadError ("UNKNOWN FE=" + code);
		return false;
	}
	
	return true;
}


//-----------------------------------------------------------------------------------------
// KNOWN CODE
private boolean knownCode (int code) {
	switch (code) {
	case 0xFE:
		return true;
	case 0x70:
	case 0x71:
	case 0x8C:
	case 0x8D:
	case 0x91:
	case 0x93:
	case 0x94:
	case 0x95:
	case 0x96:
	case 0x97:
	case 0x98:
	case 0x9B:
	case 0x9D:
	case 0x9F:
	case 0xB5:
	case 0xB6:
	case 0xF6:
	case 0x01:
		return true;
	}
	
	addLoadError ("UNKNOWN CODE=" + code);
	return false;
}


//-----------------------------------------------------------------------------------------
// READ FIELD
private int readField () {
	// returns -1 at end of stream, 1 if the field was processed, 0 if not
	
	// scan to next IOCA code
	int code = readC();
	// Bytes before a known code are skipped one at a time, and knownCode adds a load error for
	// each of them.
	for ( ; (code >= 0); ) {
		if (knownCode (code)) break;
		code = readC();
	}
	if (code < 0) return -1;
	
	// read length of IOCA field
	boolean isFe = false;
	int len = 0;
	// 0xFE starts an extended field. Its real code is in the next byte, and its length is a
	// two-byte word instead of one byte.
	if (code == 0xFE) {
		code = readC();
		if (code < 0) return -1;
		isFe = true;
		len = readWord();
	} else {
		len = readC();
	}
	if (len < 0) return -1;
	
	// process field just found
	boolean processed;
	// Reads made while processing the field are bounded by its length, between setMaxRead and
	// finishMaxRead.
	setMaxRead (len);
	if (isFe) {
		processed = processFeField (code, len);
	} else {
		processed = processField (code, len);
	}
	finishMaxRead (true);
	
	return processed ? 1 : 0;
}


//-----------------------------------------------------------------------------------------
// EXPAND MAX READ
protected void expandMaxRead () {
	// search for the next image data field (FE 92) or end of image content (93)
	
	FISTdecompressor decomp = getDecompressor();
	ref (decomp);
	removeDecompressor();
	setMaxRead (-1);
	int nextMaxRead = 0;
	int j;
	// Scans overlapping byte pairs with the decompressor detached, so raw bytes are seen. The
	// decompressor is held by ref while detached and is attached again afterwards.
	for (int i = readC(); i >= 0; i = j) {
		j = readC();
		if (i == 0x93) break;
		if (i == 0xFE && j == 0x92) {
			nextMaxRead = readWord();
			break;
		}
	}
	// Reaching 0x93 or the end of the stream leaves a limit of 0.
	setMaxRead (nextMaxRead);
	attachDecompressor (decomp);
	deref (decomp);
}
protected boolean bufIsCompatible (byte[] buf, int of, int len) {
	// look for a begin segment code (0x70) followed by a length of 0 or 4
	
	int k;
	// Stops one short of len so that the byte after 0x70 is always inside the buffer.
	for (k = 0; k < len - 1; k++) {
		if (buf[of + k] != 0x70) continue;
		if (buf[of + k + 1] == 0x00) return true;
		if (buf[of + k + 1] == 0x04) return true;
	}
	
	return false;
}


//-----------------------------------------------------------------------------------------
// MAIN DOC LOAD
protected void mainDocLoad (FISTpropsObj propsObj) {
	int						i, l;
	IocaFISTdocLoader			newLoader;
	
	setBigEndian (true);
	
	// The first segment loads into this loader. Each later one gets a new loader that inherits
	// from this one, and that loader is finished and dropped once End of Segment is seen.
	for (newLoader = this; true; ) {
		i = readC();
		if (i < 0) return;
		if (i != 0x70) continue;
		// Repeated 0x70 bytes count as the start of the same candidate, so 70 70 04 still matches.
		do {
			l = readC();
		} while (l == 0x70);
		if (l < 0) return;
		if (l != 0x00 && l != 0x04) continue;
		
		if (newLoader == null) {
			newLoader = new IocaFISTdocLoader(this);
		}
		newLoader.itsSawEndSeg = false;
		newLoader.processField (i, l);
		int j = newLoader.readField();
		// If the first field is not processed, the search goes on with the same loader.
		if (j == 0) continue;
		for ( ; j >= 0 && !newLoader.itsSawEndSeg; j = newLoader.readField()) {}
		// A stream that ends before End of Segment returns without finishLoad.
		if (!newLoader.itsSawEndSeg) return;
		finishLoad (newLoader);
		newLoader = null;
	}
}


//-----------------------------------------------------------------------------------------
// DOC LOAD COMPLETE
protected void docLoadComplete () {
	double	ppi;
	double	hResolution = 0.0;
	boolean	newRatio = false;
	
	if (itsHResolution > 0 || itsVResolution > 0) {
		if (itsHResolution > itsVResolution) {
			hResolution = itsHResolution;
			if (itsVResolution > 0) newRatio = true;
		} else {
			hResolution = itsVResolution;
			if (itsHResolution > 0 && itsHResolution < itsVResolution) newRatio = true;
		}
	}
	
	switch (itsUnitBase) {
	case 0x00:		// per ten inches
		ppi = hResolution / 10.0d;
		break;
	case 0x01:		// per ten centimeters
		// Ten centimeters are 3.937 inches, so 1181 per ten centimeters gives about 300 ppi.
		ppi = hResolution / 3.937007874015748d;
		break;
	default:
		ppi = 0.0d;
		break;
	}
	if (ppi > 0.0d) setRasterDPI (ppi);
	if (newRatio) {
		setRasterPixelAspectRatio (((double)itsVResolution) / itsHResolution);
	}
	
	// DPI and aspect ratio are set before the raster is added.
	addCreatedRaster();
}

}// END OUTER CLASS
