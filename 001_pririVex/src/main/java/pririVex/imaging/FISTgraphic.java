package pririVex.imaging;

import pririVex.FISTobj;

/**
 * A drawing kept as an object: it plays into any graphic destination and knows its measured
 * bounds (in device pixels at its DPI) and the DPI it was made for.
 */
public interface FISTgraphic extends FISTgraphicSource, FISTobj {

    /**
     * The bounds are device pixels at getDPI(), even when getActualDPI() is higher.
     */
    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    public double getDPI();

    /** The largest DPI actually drawn at, e.g. by rasters placed in it. */
    public double getActualDPI();
}
