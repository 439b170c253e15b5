package pririVex.imaging;

import pririVex.FISTobj;

/**
 * An overlay drawn over the pixels a raster display shows (controls,
 * labels, progress), and that takes the mouse events over it.
 */
public interface FISTrasterScreen
	extends FISTobj
{
    /** Draws the overlay onto w by h pixels of the given format in buffer. */
    public void applyScreen(int format, byte[] buffer, int offset, int lineIncr, int w, int h);

    /**
     * The same as the byte form, for short buffers.
     */
    public void applyScreen(int format, short[] buffer, int offset, int lineIncr, int w, int h);

    /**
     * The same as the byte form, for int buffers.
     */
    public void applyScreen(int format, int[] buffer, int offset, int lineIncr, int w, int h);

    public void mouseEnter();

    /** Returns true when the overlay changed and needs drawing. */
    public boolean mouseOver(int x, int y);

    public void mouseExit(boolean keepVisible);

    /** Returns true when the overlay takes the press and the drag that follows. */
    public boolean mouseDown(int x, int y);

    /**
     * Receives the drag of a press that mouseDown took by returning true.
     */
    public void mouseDrag(int x, int y);

    public void mouseUp();
}
