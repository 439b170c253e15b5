package pririVex.imaging;

import pririVex.FISTresources;

/**
 * Provides the basic functionality of getting pixels from an existing
 * FISTraster object passed on input and applying a FISTrasterFilter
 * to change the pixels into a new derived FISTraster object.
 * The pixel filtering is performed on every requested pixel to convert
 * from the raw format of the input to the filtered format of the output.
 * <p>
 * No support is provided for the "getPixels" method to retrieve a
 * block of filtered pixels at a time, so calls to that method always
 * return a value of 0. The "getDestTypes()" method returns a value
 * of 0 as well. Filtered pixels must be retrieved one at a time using
 * the "getPixel()" method of this object.
 * <p>
 * The FISTrasterFilter is queried for a "filterFormat()" which
 * will be used as the format of this filtered FISTraster. This
 * format is then cached and returned by "getFormat()".
 *
 * @see FISTrasterFilter#filterFormat
 * @see FISTrasterFilter#filterPixel
 * @see FISTraster#getPixel
 */
public class BaseFilteredFISTraster
    extends BaseFISTimaging
    implements FISTraster {
    private int itsRasterFormat;
    private int itsFormat;
    private FISTraster itsRaster;
    private FISTrasterFilter itsFilter;

    protected BaseFilteredFISTraster(FISTraster raster,
				     FISTrasterFilter filter) {
	// Input format and filter format are read once here; a later change to either isn't seen.
	itsRasterFormat = raster.getFormat();
	itsFormat = filter.filterFormat(itsRasterFormat);
	itsRaster = raster;
	itsFilter = filter;
    }

    protected FISTraster getRaster() {
	return itsRaster;
    }

    /**
     * The filter is given both formats so it knows the source layout and the layout to produce.
     */
    protected int filterPixel(int pixelval) {
	return itsFilter.filterPixel(itsRasterFormat, pixelval, itsFormat);
    }

    /**
     * Returns the format of this filtered raster as determined by
     * the filter passed on construction.
     *
     * @return the format of this filtered raster.
     * @see FISTrasterFilter#filterFormat
     */
    public int getFormat() {
	return itsFormat;
    }

    /**
     * Returns the width of this filtered raster.
     * The width value is directly borrowed from the input FISTraster.
     *
     * @return the width of this filtered raster.
     */
    public int getWidth() {
	return itsRaster.getWidth();
    }

    /**
     * Returns the height of this filtered raster.
     * The height value is directly borrowed from the input FISTraster.
     *
     * @return the height of this filtered raster.
     */
    public int getHeight() {
	return itsRaster.getHeight();
    }

    /**
     * Returns the DPI of this filtered raster.
     * The DPI value is directly borrowed from the input FISTraster.
     *
     * @return the DPI of this filtered raster.
     */
    public double getDPI() {
	return itsRaster.getDPI();
    }

    /**
     * Returns the pixel aspect ratio of this filtered raster.
     * The value is directly borrowed from the input FISTraster.
     *
     * @return the pixel aspect ratio of this filtered raster.
     */
    public double getPixelAspectRatio() {
	return itsRaster.getPixelAspectRatio();
    }

    /**
     * Returns the clear pixel value of this filtered raster.
     * The value is directly borrowed from the input FISTraster.
     *
     * @return the clear pixel value of this filtered raster.
     */
    public int getClearPixVal() {
	return itsRaster.getClearPixVal();
    }

    /**
     * Returns the pixel value located at (x, y),
     * passed through the filter provided on construction.
     *
     * @param x the x coordinate of the pixel to fetch
     * @param y the y coordinate of the pixel to fetch
     * @return the pixel value of (x, y)
     * @see FISTraster#getPixel
     */
    public int getPixel(int x, int y) {
	int pixelval = itsRaster.getPixel(x, y);
	return filterPixel(pixelval);
    }

    /**
     * Reports that no direct pixel retrieval through the "getPixels"
     * methods is supported.
     *
     * @return 0
     * @see FISTraster#getDestTypes
     */
    public int getDestTypes() {
	return 0;
    }

    /**
     * Direct pixel retrieval is not supported; nothing is delivered
     * to the destination.
     *
     * @return 0
     * @see FISTraster#getDestTypes
     */
    public int getPixels(int x, int y, int w, int h,
			 FISTrasterDest dst, int dx, int dy) {
	return 0;
    }

    /**
     * The resources argument is dropped; the call goes to the unsupported getPixels, so it also
     * returns 0.
     */
    public int getPixels(int x, int y, int w, int h,
			 FISTrasterDest dst, int dx, int dy,
			 FISTresources rc) {
	return getPixels(x, y, w, h, dst, dx, dy);
    }

    /**
     * Returns the mutex lock object of the FISTraster provided on
     * construction.
     *
     * @return the Object used as a mutex lock for the pixels.
     * @see FISTraster#getPixelsLock
     */
    public Object getPixelsLock() {
	// Sharing the input's lock means code that locks this raster also holds off writers to the
	// raster underneath.
	return itsRaster.getPixelsLock();
    }

    /**
     * Returns whether memory allocation failed for the FISTraster
     * provided on construction.
     *
     * @return true if memory allocation failed.
     * @see FISTraster#getMemoryFailed
     */
    public boolean getMemoryFailed() {
	return itsRaster.getMemoryFailed();
    }

    /**
     * Forgets the input raster and filter, then calls the
     * "localDestroy()" method of the superclass.
     */
    protected void localDestroy() {
	// Only the references are dropped; the input raster and filter are not destroyed here, and any
	// later call that reaches them fails.
	itsRaster = null;
	itsFilter = null;
	super.localDestroy();
    }
}
