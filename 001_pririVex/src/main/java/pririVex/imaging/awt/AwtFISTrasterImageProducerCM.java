/*
 * Color model for 32-bit pixels left in the raster's own format: each channel query converts the
 * pixel with the format's color conversion and extracts that channel, and alpha is always opaque.
 */
package pririVex.imaging.awt;

import pririVex.imaging.FISTimagingUtils;

import java.awt.image.ColorModel;

class AwtFISTrasterImageProducerCM extends ColorModel {
	private int itsFormat;
	
	AwtFISTrasterImageProducerCM(int format) {
		super(32);
		itsFormat = format;
	}
	
	public int getRed(int pix) {
		return (FISTimagingUtils.convertColor(itsFormat, pix, 1) >> 16) & 0xff;
	}
	
	public int getGreen(int pix) {
		return (FISTimagingUtils.convertColor(itsFormat, pix, 1) >> 8) & 0xff;
	}
	
	public int getBlue(int pix) {
		return FISTimagingUtils.convertColor(itsFormat, pix, 1) & 0xff;
	}
	
	public int getAlpha(int pix) {
		return 255;
	}
}
