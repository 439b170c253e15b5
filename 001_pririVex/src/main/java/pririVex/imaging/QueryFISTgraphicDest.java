package pririVex.imaging;

/**
 * A graphic destination that also answers questions about its state: resolution, current
 * position, pen width, text extents and whether a device rectangle meets the output clip.
 */
public interface QueryFISTgraphicDest extends FISTgraphicDest {

    public double[] queryGetTextDimensions(String text);
    public double queryGetDPI();
    public double[] queryGetCurrentPosition();
    public double queryGetCurrentPenWidth();
    public boolean queryGetTextPositiveY();
    /**
     * x, y, width and height give a rectangle in device pixels; the result is true when it meets
     * the output clip.
     */
    public boolean queryRectInOutputClip(int x, int y, int width, int height);
}
