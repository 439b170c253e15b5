package pririVex.imaging;

import pririVex.FISTfunc;

/**
 * A radial shading between the circle (x0, y0, r0) and the circle (x1, y1, r1): the circles in
 * between are interpolated by s from 0 to 1, and a pixel takes the ramp color of the largest s
 * whose circle passes through it (with a radius not below 0). Beyond either circle the end color
 * is used when that end is extended, else nothing is painted.
 */
public class RadialShadeFISTpixelFunc implements FISTpixelFunc {

    private boolean itsExtendStart;
    private boolean itsExtendEnd;
    private double itsX0, itsY0, itsR0;
    private double itsDx, itsDy, itsDr;
    private double itsA;
    private FISTfunc itsRamp;
    private double[] itsOuts;

    public RadialShadeFISTpixelFunc(boolean extendStart, int x0, int y0, int r0,
				    int x1, int y1, int r1, boolean extendEnd,
				    int format, FISTfunc rampFunc) {
	itsExtendStart = extendStart;
	itsExtendEnd = extendEnd;
	itsX0 = x0;
	itsY0 = y0;
	itsR0 = r0;
	itsDx = x1 - x0;
	itsDy = y1 - y0;
	itsDr = r1 - r0;
	// Zero when the centre distance equals the radius difference; the equation is then linear.
	itsA = itsDx * itsDx + itsDy * itsDy - itsDr * itsDr;
	itsRamp = rampFunc;
	itsOuts = new double[rampFunc.numOutputs()];
    }

    /**
     * Returns -1 for an unpainted pixel. From (0, 0, 0) to (0, 0, 10), pixel (5, 0) gives roots
     * 0.5 and -0.5 and takes 0.5.
     */
    public synchronized int getPixel(int x, int y) {
	// |p - c(s)| = r(s) gives a s^2 - 2 b s + c = 0
	double px = x - itsX0;
	double py = y - itsY0;
	double b = px * itsDx + py * itsDy + itsR0 * itsDr;
	double c = px * px + py * py - itsR0 * itsR0;
	double s1, s2;
	// In the linear case s = c / (2b); with b also 0, no circle passes through and nothing is
	// painted.
	if (itsA == 0.0) {
	    if (b == 0.0)
		return -1;
	    s1 = s2 = c / (2.0 * b);
	} else {
	    double disc = b * b - itsA * c;
	    if (disc < 0.0)
		return -1;
	    double root = Math.sqrt(disc);
	    s1 = (b + root) / itsA;
	    s2 = (b - root) / itsA;
	    // s1 is kept as the larger root, so the larger s is tried first.
	    if (s2 > s1) {
		double s = s1;
		s1 = s2;
		s2 = s;
	    }
	}
	double t = pick(s1);
	if (t < 0.0)
	    t = pick(s2);
	if (t < 0.0)
	    return -1;
	return AxialShadeFISTpixelFunc.rampColor(itsRamp, t, itsOuts);
    }

    // the ramp position for s, or -1 when the circle of s is not drawn
    private double pick(double s) {
	// Circles of negative radius are never drawn.
	if (itsR0 + s * itsDr < 0.0)
	    return -1.0;
	if (s > 1.0)
	    return itsExtendEnd ? 1.0 : -1.0;
	if (s < 0.0)
	    return itsExtendStart ? 0.0 : -1.0;
	return s;
    }
}
