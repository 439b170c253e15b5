/*
 * Keeps the format, size and clear value read from a raster at construction, and turns each clear
 * call into the matching set call with that clear value. The set methods here do nothing, so
 * pixels are only written by subclasses that override them.
 */
package pririVex.imaging;

public class BaseFISTrasterWriter extends BaseFISTimaging implements FISTrasterWriter {

	protected int itsFormat;
	protected int itsWidth;
	protected int itsHeight;
	protected int itsClearPixVal;

	protected BaseFISTrasterWriter(FISTraster traster) {
		itsFormat = traster.getFormat();
		itsWidth = traster.getWidth();
		itsHeight = traster.getHeight();
		itsClearPixVal = traster.getClearPixVal();
	}

	public void clearPixel(int x, int y) {
		setPixel(x, y, itsClearPixVal);
	}

	public void setPixel(int x, int y, int value) { }

	public void clearPixels(int x, int y, int w, int h) {
		setPixels(x, y, w, h, itsClearPixVal);
	}

	public void setPixels(int x, int y, int w, int h, int value) { }

	public void clearPixelsAround(int x, int y, int w, int h) {
		setPixelsAround(x, y, w, h, itsClearPixVal);
	}

	public void setPixelsAround(int x, int y, int w, int h, int value) { }

	protected void localDestroy() {
		super.localDestroy();
	}
}
