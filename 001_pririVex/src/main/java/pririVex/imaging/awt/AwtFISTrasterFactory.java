package pririVex.imaging.awt;

import pririVex.imaging.FISTraster;
import pririVex.imaging.StdIntFISTraster;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Makes rasters of AWT images.
 */
public class AwtFISTrasterFactory {

	/**
	 * Waits until the image is loaded and returns its pixels as an int
	 * raster: RGB (format 1), or ARGB (format 11) when any pixel is not
	 * opaque. Returns null when the image cannot be had.
	 */
	public static FISTraster createFISTraster(Image image) {
		if(image == null) return null;
		// true asks for default ARGB pixels; -1, -1 takes the whole image.
		PixelGrabber grabber = new PixelGrabber(image,0,0,-1,-1,true);
		try {
			// grabPixels waits for the image; false means it was aborted or failed.
			if(!grabber.grabPixels()) return null;
		} catch(InterruptedException ex) {
			// The interrupt flag is set again, so the caller can still see it.
			Thread.currentThread().interrupt();
			return null;
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		Object data = grabber.getPixels();
		if(w <= 0 || h <= 0 || !(data instanceof int[])) return null;
		int[] pixels = (int[])data;
		int format = 1;
		for(int i = 0; i < w*h; i++) {
			// One pixel that is not fully opaque is enough to keep the alpha for all.
			if((pixels[i] >>> 24) != 0xff) { format = 11; break; }
		}
		if(format == 1) {
			// Format 1 holds no alpha, so the high byte is cleared.
			for(int i = 0; i < w*h; i++) pixels[i] &= 0xffffff;
		}
		return new StdIntFISTraster(format,w,h,pixels,0,0);
	}
}
