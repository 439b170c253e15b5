/*
 * Presents a raster to Java 2D as a RenderedImage with one tile at the origin that covers the
 * whole raster. Int, byte and indexed rasters are wrapped by building DataBuffers over their
 * existing arrays, using offsets and strides taken from the raster. One-bit rasters are copied
 * into a new packed-byte array through the setBits callback. getColorModel and getSampleModel
 * choose by the same raster class and format as doGetData, so those three have to change together.
 * canRender is a separate, narrower test of size, buffer presence and format.
 */
package pririVex.imaging.awt;

import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.BitFISTrasterDest;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.IndexedFISTraster;
import pririVex.imaging.IntFISTraster;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class AwtFISTrasterRenderedImage extends BaseFISTimaging
			implements RenderedImage, BitFISTrasterDest {
	private FISTraster itsRas;
	/**
	 * Destination array and write position for setBits. They are set only while doGetData copies a
	 * bit raster; at other times the array is null and setBits writes nothing.
	 */
	private byte[] itsByteBuf = null;
	private int itsByteBufOffs = 0;
	
	/**
	 * Masks shared by the int sample models, rasters and color models, so all three agree on the
	 * bit layout.
	 */
	private static int bitMasksRGB[] = { 0xff0000, 0x00ff00, 0x0000ff };
	private static int bitMasksYCC[] = { 0x0fff0000, 0x00ff00, 0x0000ff };
	
	/**
	 * True only for a raster with positive size below one million pixels, a non-null buffer, and
	 * format 1 or 100. Bit rasters never pass, because hasBuf stays false for them. A 1000 by 1000
	 * raster is rejected because the product is not below the limit.
	 */
	public static boolean canRender(FISTraster ras) {
		if (ras != null) {
			int width = ras.getWidth();
			int height = ras.getHeight();
			if (width > 0 && height > 0 && width*height < 1000000) {
				boolean hasBuf = false;
				if (ras instanceof BitFISTraster)
					hasBuf = false;
				else if (ras instanceof ByteFISTraster)
					hasBuf = (((ByteFISTraster)ras).getByteBuffer() != null);
				else if (ras instanceof IntFISTraster)
					hasBuf = (((IntFISTraster)ras).getIntBuffer() != null);
				else if (ras instanceof IndexedFISTraster)
					hasBuf = (((IndexedFISTraster)ras).getIndexBuffer() != null);
				switch (ras.getFormat()) {
					case 1:
					case 100:
						return hasBuf;
				}
			}
		}
		return false;
	}

	public AwtFISTrasterRenderedImage(FISTraster ras) {
		itsRas = ras;
		ref(itsRas);
	}

	/**
	 * Builds a raster for rect, or for the whole image when rect is null, with its origin at the
	 * rect's corner. Returns null when the raster is gone, when its buffer is missing, or when the
	 * format and line layout match no branch below.
	 */
	protected Raster doGetData(Rectangle rect) {
		FISTraster ras = itsRas;
		if (ras == null) {
			System.out.println("doGetData NO RAS");
			return null;
		}
		
		Raster rtnTi = null;
		
		int width = ras.getWidth();
		int height = ras.getHeight();

		int destRectX, destRectY;
		int destRectWidth, destRectHeight;
		if (rect != null) {
			destRectX = rect.x;
			destRectY = rect.y;
			destRectWidth = rect.width;
			destRectHeight = rect.height;
		}
		else {
			destRectX = 0;
			destRectY = 0;
			destRectWidth = width;
			destRectHeight = height;
		}
		
		if (ras instanceof BitFISTraster) {
			DataBuffer db;

			// each line is packed into whole bytes via setBits
			int intPixs = (destRectWidth + 7)/8;
			byte[] bytePixs = new byte[intPixs*destRectHeight];
			// setBits writes into itsByteBuf at itsByteBufOffs. Both are therefore set before the
			// getBits calls, and the offset moves on by one line after each row.
			itsByteBuf = bytePixs;
			itsByteBufOffs = 0;
			for (int y = 0; y < destRectHeight; y++) {
				((BitFISTraster)ras).getBits(
						destRectX, destRectY+y,
						destRectWidth, 1,
						this, 0, 0);
				itsByteBufOffs += intPixs;
			}
			// Cleared afterwards, so setBits calls outside this copy write nothing.
			itsByteBuf = null;

			db = new DataBufferByte(
					bytePixs, bytePixs.length);
			// Uses one bit per pixel, matching the 1-bit sample model that getSampleModel returns.
			rtnTi = Raster.createPackedRaster(
					db,
					destRectWidth, destRectHeight,
					1,
					new Point(destRectX, destRectY));
		}
		else if (ras instanceof ByteFISTraster) {
			byte[] bytes = ((ByteFISTraster)ras).getByteBuffer();
			if (bytes != null) {
				int offset = ((ByteFISTraster)ras).getByteBufferOffset();
				int scan = ((ByteFISTraster)ras).getByteBufferLineIncr();
				DataBuffer db;
				switch (ras.getFormat()) {
					case 100:

						// Only rows with no extra elements are wrapped, so the row stride is
						// exactly width and the data starts at offset + y*width + x. With width
						// 100 and a rect corner of (3,2), the data starts at offset + 203.
						if (scan == 0) {
							db = new DataBufferByte(
								bytes,
								width*destRectHeight,
								offset + destRectY*width + destRectX);
							rtnTi = Raster.createRaster(
									new MultiPixelPackedSampleModel(
										DataBuffer.TYPE_BYTE,
										destRectWidth, destRectHeight, 8,
										width, 0),
									db,
									new Point(destRectX, destRectY));
						}

						break;
				}
			}
			else
				System.out.println("doGetData NO BYTE BUF");
		}
		else if (ras instanceof IntFISTraster) {
			int[] pixels = ((IntFISTraster)ras).getIntBuffer();
			if (pixels != null) {
				int offset = ((IntFISTraster)ras).getIntBufferOffset();
				int scan = ((IntFISTraster)ras).getIntBufferLineIncr();
				DataBuffer db;
				int[] masks = null;
				switch (ras.getFormat()) {
					case 1:
						masks = bitMasksRGB;
						break;
					case 3:
						masks = bitMasksYCC;
						break;
				}
				
				if (masks != null) {
					// Rows are scan + width ints apart, so the rect's first pixel sits at offset +
					// y*(scan+width) + x. With width 100, increment 4 and corner (3,2), the stride
					// is 104 and the start is offset + 211.
					db = new DataBufferInt(
						pixels,
						(scan + width)*destRectHeight,
						offset + destRectY*(scan + width) + destRectX);
					rtnTi = Raster.createPackedRaster(
							db,
							destRectWidth, destRectHeight,
							scan + width,
							masks,
							new Point(destRectX, destRectY));
				}
			}
			else
				System.out.println("doGetData NO INT BUF");
		}
		else if (ras instanceof IndexedFISTraster) {
			byte[] indexes = ((IndexedFISTraster)ras).getIndexBuffer();
			if (indexes != null) {
				int offset = ((IndexedFISTraster)ras).getIndexBufferOffset();
				int scan = ((IndexedFISTraster)ras).getIndexBufferLineIncr();
				DataBuffer db;

				// As with byte rasters, only rows without extra elements are wrapped, and the
				// 8-bit sample model reads one palette index per byte.
				if (scan == 0) {
					db = new DataBufferByte(
						indexes,
						width*destRectHeight,
						offset + destRectY*width + destRectX);
					rtnTi = Raster.createRaster(
							new MultiPixelPackedSampleModel(
								DataBuffer.TYPE_BYTE,
								destRectWidth, destRectHeight, 8,
								width, 0),
							db,
							new Point(destRectX, destRectY));
				}
			}
			else
				System.out.println("doGetData NO INDEXED BUF");
		}
		
		return rtnTi;
	}

	public synchronized Vector getSources() {
		return null;
	}
	
	public synchronized Object getProperty(String name) {
		return Image.UndefinedProperty;
	}
	
	public synchronized String[] getPropertyNames() {
		return null;
	}
	
	/**
	 * Follows the same class and format cases as doGetData; combinations without a case here give
	 * null.
	 */
	public synchronized ColorModel getColorModel() {
		ColorModel rtnCm = null;
		FISTraster ras = itsRas;
		int format = ras.getFormat();
		if (ras instanceof BitFISTraster) {
			byte reds[] = new byte[2];
			byte greens[] = new byte[2];
			byte blues[] = new byte[2];
			
			int colorZero =
				FISTimagingUtils.convertColor(
						format,
						((BitFISTraster)ras).getZeroPixVal(),
						1);
			int colorOne =
				FISTimagingUtils.convertColor(
						format,
						((BitFISTraster)ras).getOnePixVal(),
						1);
			
			reds[0] = (byte)((colorZero >> 16) & 0xff);
			reds[1] = (byte)((colorOne >> 16) & 0xff);
			greens[0] = (byte)((colorZero >> 8) & 0xff);
			greens[1] = (byte)((colorOne >> 8) & 0xff);
			blues[0] = (byte)(colorZero & 0xff);
			blues[1] = (byte)(colorOne & 0xff);
			rtnCm = new IndexColorModel(1, 2, reds, greens, blues);
		}
		else if (ras instanceof ByteFISTraster) {
			switch (format) {
				case 100:
					rtnCm = new AwtFISTrasterRenderedImageCM(format);
					break;
			}
		}
		else if (ras instanceof IntFISTraster) {
			switch (ras.getFormat()) {
				case 1:
					// Format 1 pixels are read directly through the shared red, green and blue
					// masks.
					rtnCm = new DirectColorModel(
									32,
									bitMasksRGB[0],
									bitMasksRGB[1],
									bitMasksRGB[2]);
					break;
				case 3:
					rtnCm = new AwtFISTrasterRenderedImageCM(format, bitMasksYCC);
					break;
			}
		}
		else if (ras instanceof IndexedFISTraster) {
			int[] palette = ((IndexedFISTraster)ras).getPalette();
			if (palette != null) {
				int palSize = palette.length;
				byte reds[] = new byte[palSize];
				byte greens[] = new byte[palSize];
				byte blues[] = new byte[palSize];
				for (int v = 0; v < palSize; v++) {
					int palColor =
						FISTimagingUtils.convertColor(format, palette[v], 1);
					reds[v] = (byte)((palColor >> 16) & 0xff);
					greens[v] = (byte)((palColor >> 8) & 0xff);
					blues[v] = (byte)(palColor & 0xff);
				}
				// Maps one 8-bit index per pixel to its palette entry, which has been converted
				// and split into red, green and blue bytes.
				rtnCm = new IndexColorModel(8, palSize, reds, greens, blues);
			}
		}
		
		return rtnCm;
	}
		
	/**
	 * Describes the layouts doGetData produces, at full raster size; the int case uses the same
	 * stride of width plus line increment.
	 */
	public synchronized SampleModel getSampleModel() {
		FISTraster ras = itsRas;
	
		SampleModel rtnSm = null;

		int width = ras.getWidth();
		int height = ras.getHeight();
		if (ras instanceof BitFISTraster) {
			rtnSm =
				new MultiPixelPackedSampleModel(
					DataBuffer.TYPE_BYTE,
					width, height, 1);
		}
		else if (ras instanceof ByteFISTraster) {
			switch (ras.getFormat()) {
				case 100:
					rtnSm =
						new MultiPixelPackedSampleModel(
							DataBuffer.TYPE_BYTE,
							width, height, 8);
					break;
			}
		}
		else if (ras instanceof IntFISTraster) {
			int scan = ((IntFISTraster)ras).getIntBufferLineIncr();
			int[] masks = null;
			switch (ras.getFormat()) {
				case 1:
					masks = bitMasksRGB;
					break;
				case 3:
					masks = bitMasksYCC;
					break;
			}
			
			if (masks != null) {
				rtnSm = 
					new SinglePixelPackedSampleModel(
						DataBuffer.TYPE_INT,
						width, height,
						scan + width,
						masks);
			}
		}
		else if (ras instanceof IndexedFISTraster) {
			rtnSm = 
				new MultiPixelPackedSampleModel(
					DataBuffer.TYPE_BYTE,
					width, height, 8);
		}
		
		return rtnSm;
	}
	
	/**
	 * Returns -1 once the raster has been released.
	 */
	public synchronized int getWidth() {
		int rtn = -1;
		FISTraster ras = itsRas;
		if (ras != null)
			rtn = ras.getWidth();
		return rtn;
	}
	
	public synchronized int getHeight() {
		int rtn = -1;
		FISTraster ras = itsRas;
		if (ras != null)
			rtn = ras.getHeight();
		return rtn;
	}
	
	public synchronized int getMinX() {
		return 0;
	}
	
	public synchronized int getMinY() {
		return 0;
	}
	
	public synchronized int getNumXTiles() {
		return 1;
	}
	
	public synchronized int getNumYTiles() {
		return 1;
	}
	
	public synchronized int getMinTileX() {
		return 0;
	}
	
	public synchronized int getMinTileY() {
		return 0;
	}
	
	/**
	 * The single tile spans the whole image, so tile size equals image size.
	 */
	public synchronized int getTileWidth() {
		return getWidth();
	}
	
	public synchronized int getTileHeight() {
		return getHeight();
	}
	
	public synchronized int getTileGridXOffset() {
		return 0;
	}
	
	public synchronized int getTileGridYOffset() {
		return 0;
	}
	
	/**
	 * Only tile (0,0) exists; any other index gives null.
	 */
	public synchronized Raster getTile(int tileX, int tileY) {
		Raster rtnTi = null;
		if (tileX == 0 && tileY == 0)
			rtnTi = doGetData(null);
		return rtnTi;
	}

	public synchronized Raster getData() {
		return doGetData(null);
	}
	
	/**
	 * A null rect gives null here, whereas getData() with no argument returns the whole image.
	 */
	public synchronized Raster getData(Rectangle rect) {
		Raster rtnRa = null;
		if (rect != null)
			rtnRa = doGetData(rect);
		return rtnRa;
	}
	
	public synchronized WritableRaster copyData(WritableRaster outRaster) {
		System.out.println("copyData");
		return null;
	}

	/**
	 * Copies one line of packed bits into itsByteBuf, taking up to four bytes from each int, high
	 * byte first, until pixelCountW bits are covered. For pixelCountW 20, one int yields three
	 * bytes: 12 bits remain after the first, 4 after the second, and the third ends the loop. Only
	 * pixelCountW and the packed buffer position affect the result.
	 */
	public void setBits(
					int pixelX,
					int pixelY,
					int pixelCountW,
					int pixelCountH,
					int[] packedPixelBuf,
					int packedPixelOffs,
					int packedPixelScan,
					int reserved) {
		byte[] pixels = itsByteBuf;
		int offs = itsByteBufOffs;
		if (pixels != null) {
			int bitCnt = pixelCountW;
			while (bitCnt > 0) {
				int bits = packedPixelBuf[packedPixelOffs++];
				pixels[offs++] = (byte)(((bits >>> 24) & 0xff));
				bitCnt -= 8;
				if (bitCnt > 0) {
					pixels[offs++] = (byte)(((bits >>> 16) & 0xff));
					bitCnt -= 8;
					if (bitCnt > 0) {
						pixels[offs++] = (byte)(((bits >>> 8) & 0xff));
						bitCnt -= 8;
						if (bitCnt > 0) {
							pixels[offs++] = (byte)((bits & 0xff));
							bitCnt -= 8;
						}
					}
				}
			}
		}
	}
	
	// Required by the BitFISTrasterDest interface.
	public BitFISTraster getDestBitRaster() {
		return null;
	}
	
	/**
	 * Drops the raster before the base teardown; afterwards width and height report -1 and
	 * doGetData returns null.
	 */
	protected void localDestroy() {
		itsRas = null;
		super.localDestroy();
	}
}
