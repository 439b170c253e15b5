package pririVex.imaging;

import pririVex.BaseFIST;

/**
 * Base of the imaging objects: the number conversions that the drawing code shares (doubles to
 * device pixels, Q24 fixed point) and the raster library.
 */
public class BaseFISTimaging extends BaseFIST implements FISTimaging {

    protected BaseFISTimaging() {
    }

    /**
     * Rounds to the nearest int, halves away from zero: 2.5 gives 3, -2.5 gives -3.
     */
    protected static int d2i(double d) {
	// The cast truncates toward zero, so negative values take the half off instead of adding it.
	return (d < 0.0) ? (int) (d - 0.5) : (int) (d + 0.5);
    }

    /**
     * Smallest int not below d, so a size that is partly covered counts whole.
     */
    protected static int d2i_ceil(double d) {
	return (int) Math.ceil(d);
    }

    /**
     * Q24 fixed point: the value times 2^24, rounded to nearest.
     */
    protected static long q24(double d) {
	return (d < 0.0) ? (long) (d * 16777216.0 - 0.5) : (long) (d * 16777216.0 + 0.5);
    }

    /**
     * The pixel nearest to a Q24 value.
     */
    protected static int q24i(long q) {
	// Halves round up: 1.5 gives 2 and -0.5 gives 0, unlike d2i, which gives -1.
	return (int) ((q + 8388608L) >> 24);
    }

    /**
     * Doubles equal within 1e-9.
     */
    protected static boolean deq(double a, double b) {
	double d = a - b;
	// Both bounds are open: a difference of exactly 1e-9 is not equal.
	return d < 1e-9 && d > -1e-9;
    }

    protected FISTrasterLib getRasterLib() {
	return FISTrasterUtils.getRasterLib();
    }
}
