/*
 * Color model for FIST rasters: each pixel value becomes packed RGB through
 * FISTimagingUtils.convertColor with the format given at construction, and the red, green and blue
 * getters take bytes from that result. One constructor describes 32-bit int pixels with caller
 * masks, the other 8-bit byte pixels with one 0xff mask; alpha is always 0xff.
 */
package pririVex.imaging.awt;

import pririVex.imaging.FISTimagingUtils;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.DataBuffer;
import java.awt.image.PackedColorModel;
import java.awt.image.Raster;

class AwtFISTrasterRenderedImageCM extends PackedColorModel {
	
	private int itsFormat;
	private static int[] bitMasksByte = {0xff};

	AwtFISTrasterRenderedImageCM(int format,int[] bitMasks) {
		super(getCS(format),32,bitMasks,0,false,Transparency.OPAQUE,DataBuffer.TYPE_INT);
		itsFormat = format;
	}
	
	AwtFISTrasterRenderedImageCM(int format) {
		super(getCS(format),8,bitMasksByte,0,false,Transparency.OPAQUE,DataBuffer.TYPE_BYTE);
		itsFormat = format;
	}

	private static ColorSpace getCS(int format) {
		int v = 0;
		switch (format) {
			case(3): v = ColorSpace.CS_PYCC; break;
			case(100): v = ColorSpace.CS_GRAY; break;
		}
		return ColorSpace.getInstance(v);
	}
	
	public int getRGB(int pixel) {
	    return FISTimagingUtils.convertColor(itsFormat,pixel,1);
	}
	

    /**
     * Red is bits 16 to 23 of the converted value; green and blue below take bits 8 to 15 and 0 to
     * 7.
     */
    public int getRed(int pixel) { return (getRGB(pixel) >>> 16) & 0xff; }

    
    public int getGreen(int pixel) { return (getRGB(pixel) >>> 8) & 0xff; }

    
    public int getBlue(int pixel) { return getRGB(pixel) & 0xff; }

    
    public int getAlpha(int pixel) { return 0xff; }



	public boolean isCompatibleRaster(Raster raster) { 
		return true;
	}
	
}
