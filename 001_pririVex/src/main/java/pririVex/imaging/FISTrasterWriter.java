package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Represents a <i>writable</i> access to the pixels of a
 * {@link FISTraster}, one pixel or one rectangle of a single value at
 * a time.
 *
 * @see FISTrasterUtils#getWriter
 */
public interface FISTrasterWriter
	extends FISTobj
{
    /**
     * Sets the pixel at (x, y) to value. The clear methods are the clearing forms of the setters
     * beside them.
     */
    public void setPixel(int x, int y, int value);

    public void clearPixel(int x, int y);

    /** Sets the rectangle (x, y, w, h) to value. */
    public void setPixels(int x, int y, int w, int h, int value);

    public void clearPixels(int x, int y, int w, int h);

    /** Sets every pixel outside the rectangle (x, y, w, h) to value. */
    public void setPixelsAround(int x, int y, int w, int h, int value);

    public void clearPixelsAround(int x, int y, int w, int h);
}
