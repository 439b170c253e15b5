package pririVex.imaging;

/**
 * Gives the color of each device pixel of a fill, for brushes that vary over the area (shadings)
 * or are masked by a pattern. Colors are in the color format of the function.
 */
public interface FISTpixelFunc {

    /**
     * The color at device pixel (x, y), or -1 where the function paints nothing.
     */
    public int getPixel(int x, int y);
}
