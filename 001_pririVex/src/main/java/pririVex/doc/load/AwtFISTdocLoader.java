/*
 * Loads a JPEG or GIF by reading the whole input into a byte array and letting the AWT toolkit
 * decode it. PixelGrabber turns the image into ARGB ints, which are blended over white and copied
 * row by row into a new RGB int raster, then added as the document's part. If decoding fails, an
 * error is recorded and a blank raster of the reported size is added when that size is known.
 */
package pririVex.doc.load;

import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.imaging.StdIntFISTraster;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

//=====================================================================================================
// CLASS:       AwtFISTdocLoader
/**
 * Loads JPEG and GIF images through the AWT toolkit: the whole input is handed to
 * Toolkit.createImage() and its pixels grabbed into an RGB raster, transparent pixels laid on
 * white.
 */
public class AwtFISTdocLoader extends BaseRasterFISTdocLoader {

	public AwtFISTdocLoader() {}
	
	protected boolean bufIsCompatible(byte[] buf, int off, int len) {
		// JPEG input starts with the bytes FF D8 FF. GIF input starts with "GIF8" and needs at
		// least six bytes.
		if (len >= 3 && (buf[off] & 0xff) == 0xff && (buf[off + 1] & 0xff) == 0xd8 && (buf[off + 2] & 0xff) == 0xff) return true;
		return len >= 6 && buf[off] == 'G' && buf[off + 1] == 'I' && buf[off + 2] == 'F' && buf[off + 3] == '8';
	}
	
	protected void mainDocLoad(FISTpropsObj docProps) {
		byte[] data = new byte[65536];
		int n = 0;
		// Reads until readC() returns -1, doubling the buffer as it fills; if a larger buffer
		// cannot be had, the memory failure is flagged and nothing is added.
		for (int c; (c = readC()) >= 0; ) {
			if (n >= data.length) {
				byte[] nd = newByteArray(data.length * 2);
				if (nd == null) {
					setMemFailed();
					return;
				}
				System.arraycopy(data, 0, nd, 0, n);
				data = nd;
			}
			data[n++] = (byte) c;
		}
		// Only the first byte is checked, because bufIsCompatible() has already accepted one of
		// the two signatures.
		boolean gif = n >= 3 && data[0] == 'G';
		docProps.addStringProp("File Format", gif ? "GIF" : "JPEG");
		setFileExt(gif ? "GIF" : "JPG");
		FISTprogress docProgress = getDocProgress();
		if (docProgress != null) docProgress.start(1);
		
		Image image = Toolkit.getDefaultToolkit().createImage(data, 0, n);
		// Width and height of -1 grab the whole image, and true forces default ARGB int pixels.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		boolean ok;
		try {
			ok = grabber.grabPixels();
		}
		catch (InterruptedException ie) {
			ok = false;
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		if (!ok || (grabber.getStatus() & (java.awt.image.ImageObserver.ERROR | java.awt.image.ImageObserver.ABORT)) != 0 || w <= 0 || h <= 0) {
			addLoadError("AWT COULD NOT DECODE THE " + (gif ? "GIF" : "JPEG") + " IMAGE");
			image.flush();
			if (w > 0 && h > 0) createIntRaster(1, w, h);
			addCreatedRaster();
			return;
		}
		int[] pix = (int[]) grabber.getPixels();
		image.flush();
		createIntRaster(1, w, h);
		if (!(getCreatedRaster() instanceof StdIntFISTraster)) return;
		for (int i = 0; i < pix.length; i++) {
			int p = pix[i], a = p >>> 24;
			if (a != 255) {
				// Each channel becomes (c*a + 255*(255-a))/255, so a=0 gives white 255, and c=0
				// with a=128 gives 127.
				int r = ((p >> 16 & 0xff) * a + 255 * (255 - a)) / 255;
				int g = ((p >> 8 & 0xff) * a + 255 * (255 - a)) / 255;
				int b = ((p & 0xff) * a + 255 * (255 - a)) / 255;
				p = (r << 16) | (g << 8) | b;
			}
			// The alpha byte is dropped, since the raster holds RGB only.
			pix[i] = p & 0xffffff;
		}
		for (int y = 0; y < h; y++) ((StdIntFISTraster) getCreatedRaster()).setPixels(0, y, w, 1, pix, y * w, 0);
		addCreatedRaster();
		if (docProgress != null) docProgress.increment();
	}

}//END of CLASS
