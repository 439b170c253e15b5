/*
 * Serves a raster to AWT image consumers through the push protocol. Each production picks a color
 * model from the raster's class and format, then sends dimensions, color model, hints, pixels and
 * a completion status to every registered consumer. Int, byte and indexed buffers are handed over
 * whole in one setPixels call per consumer. One-bit buffers are expanded a line at a time into a
 * byte-per-pixel scratch line. The constructor takes a reference on the raster and localDestroy
 * drops it, after which productions end in an error status.
 */
package pririVex.imaging.awt;

import pririVex.BaseFIST;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.ByteFISTraster;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.IndexedFISTraster;
import pririVex.imaging.IntFISTraster;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class AwtFISTrasterImageProducer extends BaseFIST
		implements ImageProducer {
	private FISTraster itsRas;
	
	private int itsDisableRGB = -1;
	
	/**
	 * Registered consumers, kept free of duplicates by addConsumer; produce pushes to all of them,
	 * not only to the one that started production.
	 */
	private Vector itsConsumers = new Vector();
	
	public AwtFISTrasterImageProducer(FISTraster ras) {
		itsRas = ras;
		ref(itsRas);
	}
	
	/**
	 * Stores the value and returns true only when it differs from the current one, so a caller can
	 * tell whether anything changed.
	 */
	public boolean setDisableRGB(int rgb) {
		if (rgb != itsDisableRGB) {
			itsDisableRGB = rgb;
			return true;
		}
		return false;
	}
	
	/**
	 * The whole producer sequence runs under this object's lock, so two productions cannot
	 * interleave their callbacks. Width and height stay -1 when the raster is gone, which leads to
	 * the error branch below.
	 */
	private synchronized void produce() {
		FISTraster ras = itsRas;
		int width = -1;
		int height = -1;
		int format = 0;
		if (ras != null) {
			width = ras.getWidth();
			height = ras.getHeight();
			format = ras.getFormat();
		}
		
		ColorModel cm = null;
		
		if (width > 0 && height > 0) {
			// Builds a two-entry, 1-bit palette. Index 0 gets the converted zero pixel value and
			// index 1 the converted one value, each split into red (bits 16-23), green (8-15) and
			// blue (0-7).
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
				cm = new IndexColorModel(1, 2, reds, greens, blues);
			}
			else if (ras instanceof IndexedFISTraster) {
				int[] palette = ((IndexedFISTraster)ras).getPalette();
				// With no palette, cm stays null and consumers receive IMAGEERROR.
				if (palette != null) {
					int palSize = palette.length;
					byte reds[] = new byte[palSize];
					byte greens[] = new byte[palSize];
					byte blues[] = new byte[palSize];
					for (int v = 0; v < palSize; v++) {
						int palColor =
							FISTimagingUtils.convertColor(
									format,
									palette[v],
									1);
						reds[v] = (byte)((palColor >> 16) & 0xff);
						greens[v] = (byte)((palColor >> 8) & 0xff);
						blues[v] = (byte)(palColor & 0xff);
					}
					cm = new IndexColorModel(8, palSize, reds, greens, blues);
				}
			}
			else
			switch (format) {
				// Builds an identity ramp in which index i gets red, green and blue all equal to
				// i, so byte 200 shows as (200,200,200).
				case 100:
					byte bytes[] = new byte[256];
					for (int i = 0; i < 256; i++)
						bytes[i] = (byte)i;
					cm = new IndexColorModel(8, 256, bytes, bytes, bytes);
					break;
				case 1:
					cm = new DirectColorModel(32, 0xff0000, 0xff00, 0xff);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					// These formats keep their raw int values and leave the per-pixel conversion
					// to the custom color model. Any format not listed leaves cm null.
					cm = new AwtFISTrasterImageProducerCM(format);
					break;
			}
		}
		
		// A missing raster, an empty size, or a class and format with no color model all end in
		// IMAGEERROR for every consumer, with no pixels sent.
		if (width <= 0 || height <= 0 || cm == null) {
			// Walking the list from the end means a consumer that removes itself during its
			// callback does not shift the consumers still to be called.
			for (int i = itsConsumers.size() - 1; i >= 0; i--)
				((ImageConsumer)itsConsumers.elementAt(i)).
					imageComplete(ImageConsumer.IMAGEERROR);
			return;
		}

		for (int i = itsConsumers.size() - 1; i >= 0; i--)
			((ImageConsumer)itsConsumers.elementAt(i)).
				setDimensions(width, height);

		for (int i = itsConsumers.size() - 1; i >= 0; i--)
			((ImageConsumer)itsConsumers.elementAt(i)).
				setColorModel(cm);

		// Promises full top-down scanlines in a single pass and frame, which both the whole-buffer
		// path and the line-by-line bit path below deliver.
		int hints = ImageConsumer.TOPDOWNLEFTRIGHT
					| ImageConsumer.COMPLETESCANLINES
					| ImageConsumer.SINGLEFRAME
					| ImageConsumer.SINGLEPASS;
		for (int i = itsConsumers.size() - 1; i >= 0; i--)
			((ImageConsumer)itsConsumers.elementAt(i)).
				setHints(hints);
		
		// Buffers, offsets and line increments are fetched and delivered while holding the lock
		// the raster hands out for its pixels.
		synchronized (ras.getPixelsLock()) {
			int pixels[] = null;
			byte bytes[] = null;
			int bits[] = null;
			byte bitLineBuf[] = null;
			int offset = 0;
			int scan = 0;
			
			if (ras instanceof IntFISTraster) {
				pixels = ((IntFISTraster)ras).getIntBuffer();
				offset = ((IntFISTraster)ras).getIntBufferOffset();
				// The line increment counts the extra elements after each row, so the setPixels
				// stride is width plus that value. For example, width 640 and increment 16 give
				// scan 656.
				scan = width + ((IntFISTraster)ras).getIntBufferLineIncr();
			}
			else if (ras instanceof ByteFISTraster) {
				bytes = ((ByteFISTraster)ras).getByteBuffer();
				offset = ((ByteFISTraster)ras).getByteBufferOffset();
				scan = width + ((ByteFISTraster)ras).getByteBufferLineIncr();
			}
			else if (ras instanceof IndexedFISTraster) {
				bytes = ((IndexedFISTraster)ras).getIndexBuffer();
				offset = ((IndexedFISTraster)ras).getIndexBufferOffset();
				scan = width + ((IndexedFISTraster)ras).getIndexBufferLineIncr();
			}
			else if (ras instanceof BitFISTraster) {
				bits = ((BitFISTraster)ras).getBitBuffer();
				offset = ((BitFISTraster)ras).getBitBufferOffset();
				// Here scan counts ints per buffer line, not pixels. bitLineBuf holds one unpacked
				// line, reused for every row and every consumer.
				scan = ((BitFISTraster)ras).getBitBufferLineInts();
				bitLineBuf = new byte[width];
			}
	
			if (pixels != null) {
				for (int i = itsConsumers.size() - 1; i >= 0; i--) {
					ImageConsumer consumer =
						(ImageConsumer)itsConsumers.elementAt(i);
					consumer.setPixels(
						0, 0,
						width, height,
						cm, pixels, offset, scan);
				}
			}
			else if (bytes != null) {
				for (int i = itsConsumers.size() - 1; i >= 0; i--) {
					ImageConsumer consumer =
						(ImageConsumer)itsConsumers.elementAt(i);
					consumer.setPixels(
						0, 0,
						width, height,
						cm, bytes, offset, scan);
				}
			}
			else if (bits != null && bitLineBuf != null) {
				// unpack the 1-bit pixels line by line into one byte per pixel
				for (int i = itsConsumers.size() - 1; i >= 0; i--) {
					ImageConsumer consumer =
						(ImageConsumer)itsConsumers.elementAt(i);
					int lineOffs = offset;

					// Each row starts at lineOffs and the next row starts scan ints later, so
					// resetting to endOffs skips any ints past the pixels a row needs.
					for (int y = 0; y < height; y++) {
						int endOffs = lineOffs + scan;
						int lx = 0;
						int x;
						// Whole 32-pixel ints are unpacked most significant bit first, and the
						// bound width - 31 keeps a partial last int out of this loop. For width
						// 40, one pass covers x 0-31; the tail below then reads bits 31 down to 24
						// of the next int for x 32-39.
						for (x = 0; x < width - 31; x += 32) {
							int pix = bits[lineOffs++];
							bitLineBuf[lx++] = (byte)((pix >> 31) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 30) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 29) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 28) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 27) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 26) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 25) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 24) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 23) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 22) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 21) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 20) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 19) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 18) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 17) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 16) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 15) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 14) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 13) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 12) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 11) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 10) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 9) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 8) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 7) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 6) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 5) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 4) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 3) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 2) & 0x01);
							bitLineBuf[lx++] = (byte)((pix >> 1) & 0x01);
							bitLineBuf[lx++] = (byte)(pix & 0x01);
						}
						if (x < width) {
							int pix = bits[lineOffs++];
							int bit = 31;
							while (x < width) {
								bitLineBuf[lx++] = (byte)((pix >> bit) & 0x01);
								x++;
								bit--;
							}
						}
						// Each row goes out as its own one-line rectangle of byte indexes into the
						// two-entry color model.
						consumer.setPixels(
							0, y,
							width, 1,
							cm, bitLineBuf, 0, width);
						lineOffs = endOffs;
					}
				}
			}
		}

		// This is sent even when the raster matched none of the buffer types, in which case no
		// pixels were delivered.
		for (int i = itsConsumers.size() - 1; i >= 0; i--)
			((ImageConsumer)itsConsumers.elementAt(i)).
				imageComplete(ImageConsumer.STATICIMAGEDONE);
	}
	
	public void addConsumer(ImageConsumer consumer) {
		if (itsConsumers.contains(consumer) == false)
			itsConsumers.addElement(consumer);
	}
	
	public boolean isConsumer(ImageConsumer consumer) {
		return itsConsumers.contains(consumer);
	}
	
	public void removeConsumer(ImageConsumer consumer) {
		itsConsumers.removeElement(consumer);
	}
	
	/**
	 * Registers the consumer, then produces for every registered consumer, so earlier consumers
	 * receive the image again as well.
	 */
	public void startProduction(ImageConsumer consumer) {
		addConsumer(consumer);
		produce();
	}
	
	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		// the image is always sent top-down, left-right, so just resend it
		startProduction(consumer);
	}
	
	/**
	 * Clears the raster before the base teardown, so later productions find no raster.
	 */
	protected void localDestroy() {
		itsRas = null;
		super.localDestroy();
	}
}
