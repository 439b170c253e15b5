package pririVex.ui.awt;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 *  Replaces one RGB value with another.
 *
 */
class AwtFISTuiReplaceImageFilter extends RGBImageFilter {

	int ref_rgb;
	int replacement_rgb = 0x00FF0000;


	/**
	 *  Construct a filter to replace instances of the
	 *  given reference RGB value with a different value.
	 */
	public AwtFISTuiReplaceImageFilter(int ref_rgb) {
		this.ref_rgb = ref_rgb;
		// The result depends only on the colour and not on the position, so the colour map of an
		// indexed image can be filtered in place of every pixel.
		canFilterIndexColorModel = true;
	}


	/**
	 *  Construct a filter that replaces instances of a
	 *  default value with a different value.  The default
	 *  is an obscure grey.
	 */
	public AwtFISTuiReplaceImageFilter() {
		this(0xa1a2a3);
	}


	/**
	 *  Construct a filter to replace instances of the
	 *  given reference color with a different value.
	 */
	public AwtFISTuiReplaceImageFilter(Color ref_color) {
		// The alpha is stripped so that the reference matches the 24-bit comparison made in
		// filterRGB.
		this(ref_color.getRGB() & 0xFFFFFF);
	}


	/**
	 *  Set the replacement RGB value.
	 */
	public void setReplacementRGB(int replacement_rgb) {
		this.replacement_rgb = replacement_rgb;
	}


	public int filterRGB(int x, int y, int rgb) {
		// Only the low 24 RGB bits are compared, and the original alpha is kept. The replacement
		// value should therefore have no alpha bits, or they will be ORed in.
		if ((rgb & 0xFFFFFF) == ref_rgb) {
			return (rgb & 0xFF000000) | replacement_rgb;
		} else {
			return rgb;
		}
	}
}
