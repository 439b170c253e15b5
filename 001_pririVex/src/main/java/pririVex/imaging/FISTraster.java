package pririVex.imaging;

import pririVex.FISTobj;
import pririVex.FISTresources;

/**
 * Represents a <i>readable</i> rectangular raster image of pixels in
 * a given format (the color model of the pixel values).
 * The pixels are read one at a time with <code>getPixel</code> or
 * a rectangle at a time with <code>getPixels</code>, which hands them to
 * a {@link FISTrasterDest} of one of the types named by
 * <code>getDestTypes</code>.
 *
 * @see FISTrasterDest
 * @see FISTrasterWriter
 */
public interface FISTraster
	extends FISTobj
{
    /** Returns the format (color model) of the pixel values. */
    public int getFormat();

    /**
     * Returns the width in pixels. The x and w of getPixel and getPixels are counted in the same
     * pixels.
     */
    public int getWidth();

    /**
     * Returns the height in pixels. Equal pixel counts need not mean equal lengths: at a pixel
     * aspect ratio of 2, a raster of 100 by 100 pixels is twice as wide as it is tall.
     */
    public int getHeight();

    /** Returns the resolution in dots per inch. */
    public double getDPI();

    /** Returns the ratio of the pixel width to the pixel height. */
    public double getPixelAspectRatio();

    /** Returns the pixel value that stands for a cleared pixel. */
    public int getClearPixVal();

    /**
     * Returns the pixel value at (x, y).
     */
    public int getPixel(int x, int y);

    /**
     * Returns the flags of the destination types that
     * <code>getPixels</code> can hand pixels to: 1 bit, 2 byte, 4 short,
     * 8 int, 0x40 indexed (byte with lookup table), 0x80 bit pixels,
     * 0x100 run-length bits, 0x200 run-length bit pixels.
     */
    public int getDestTypes();

    /**
     * Hands the pixels of a rectangular area of this raster to
     * <code>dst</code>, placed at (dx, dy).
     *
     * @return flags of what was done; 0 when nothing could be done
     */
    public int getPixels(int x, int y, int w, int h,
			 FISTrasterDest dst, int dx, int dy);

    /**
     * As <code>getPixels</code>, with the resources to use for the work.
     */
    public int getPixels(int x, int y, int w, int h,
			 FISTrasterDest dst, int dx, int dy,
			 FISTresources rc);

    /** Returns the object to synchronize on while the pixels are read or written. */
    public Object getPixelsLock();

    /** Returns true when the memory for the pixels could not be had. */
    public boolean getMemoryFailed();
}
