package pririVex.imaging;

import pririVex.FISTobj;

/**
 * Maps the colors of the pixels of an image, as the display shows it
 * (the image map and the display map of a display client). Its revision
 * changes with every change of the mapping. As a {@link FISTrasterFilter}
 * it maps one pixel; <code>mapRaster</code> maps the pixels of a raster in
 * place.
 */
public interface FISTrasterMap
	extends FISTobj, FISTrasterFilter
{
    /** Returns true when the map leaves every pixel as it is. */
    public boolean isIdentity();

    /** Maps the pixels of a raster where they are kept. */
    public void mapRaster(FISTraster ras);
}
