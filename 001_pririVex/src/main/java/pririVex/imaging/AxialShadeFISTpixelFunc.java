package pririVex.imaging;

import pririVex.FISTfunc;

/**
 * An axial shading: the color varies along the axis from (x0, y0) to (x1, y1) and is constant
 * across it. The ramp function maps the position along the axis (0 at the start, 1 at the end)
 * to the color components (0 to 1) of the format. Beyond either end the end color is used when
 * that end is extended, else nothing is painted.
 */
public class AxialShadeFISTpixelFunc implements FISTpixelFunc {

    private boolean itsExtendStart;
    private boolean itsExtendEnd;
    private int itsX0;
    private int itsY0;
    private double itsDx;
    private double itsDy;
    private double itsLen2;
    private FISTfunc itsRamp;
    private double[] itsOuts;

    public AxialShadeFISTpixelFunc(boolean extendStart, int x0, int y0, int x1, int y1,
				   boolean extendEnd, int format, FISTfunc rampFunc) {
	itsExtendStart = extendStart;
	itsExtendEnd = extendEnd;
	itsX0 = x0;
	itsY0 = y0;
	itsDx = x1 - x0;
	itsDy = y1 - y0;
	// Squared length of the axis; it is 0 when both ends are the same point.
	itsLen2 = itsDx * itsDx + itsDy * itsDy;
	itsRamp = rampFunc;
	itsOuts = new double[rampFunc.numOutputs()];
    }

    /**
     * Synchronized because itsOuts is one buffer shared by all calls.
     */
    public synchronized int getPixel(int x, int y) {
	double t = 0.0;
	// Projection onto the axis as a fraction of its length. Example: for axis (0,0) to (10,0) and
	// pixel (5,7), t = 50 / 100 = 0.5. A zero-length axis leaves t at 0, which gives the start
	// color everywhere.
	if (itsLen2 > 0.0)
	    t = ((x - itsX0) * itsDx + (y - itsY0) * itsDy) / itsLen2;
	if (t < 0.0) {
	    if (!itsExtendStart)
		return -1;
	    t = 0.0;
	} else if (t > 1.0) {
	    if (!itsExtendEnd)
		return -1;
	    t = 1.0;
	}
	return rampColor(itsRamp, t, itsOuts);
    }

    /**
     * The ramp's components at t packed into one color, a byte each, the first component
     * highest: gray, RGB or CMYK.
     */
    static int rampColor(FISTfunc ramp, double t, double[] outs) {
	ramp.fill(t, outs);
	int c = 0;
	for (int i = 0; i < outs.length; i++) {
	    double v = outs[i];
	    // Each value is clamped to 0..1 and rounded: 0.5 gives 128, and 1.2 gives 255.
	    int b = (v <= 0.0) ? 0 : (v >= 1.0) ? 255 : (int) (v * 255.0 + 0.5);
	    // Three outputs fill the low 24 bits. A fifth output would push the first one out of the
	    // int.
	    c = (c << 8) | b;
	}
	return c;
    }
}
