package pririVex.imaging;

/**
 * The interpolation kernel of the high-quality zoom: the weight that a
 * source pixel at a given distance from the sampled point contributes.
 * The weights are also kept as tables of 16.16 fixed-point weights for
 * each of <code>getPhases()</code> subpixel positions, <code>getTaps()</code>
 * source pixels each, starting <code>getFirstTap()</code> pixels from the
 * pixel the point lies in.
 */
public class FISTinterpKernel
{
	/** Nearest pixel. */
	public static final int NEAREST = 0;
	/** Linear (tent) interpolation between the two nearest pixels. */
	public static final int LINEAR = 1;
	/** Cubic (Catmull-Rom) interpolation over four pixels. */
	public static final int CUBIC = 2;

	/**
	 * Subpixel positions per pixel; one row of weights is kept for each.
	 */
	private static final int PHASES = 16;

	private int		itsType;
	private int		itsTaps;
	private int[]	itsWeights;

	public FISTinterpKernel(int type)
		{
		itsType = type;
		// NEAREST also gets two taps: phases 0-7 weigh the pixel 1, phases 8-15 weigh the next
		// pixel 1.
		itsTaps = (type == CUBIC)? 4 : 2;
		itsWeights = new int[PHASES * itsTaps];
		for (int p = 0; p < PHASES; p++)
			{
			// The point lies (p + 0.5)/PHASES right of the centre of the pixel it is in.
			double f = (p + 0.5) / PHASES;
			int sum = 0, t;
			for (t = 0; t < itsTaps; t++)
				{
				// Tap t lies at getFirstTap() + t, so d is f minus that offset; for CUBIC the
				// first tap is -1.
				int w = (int)(weight(f - (t + getFirstTap())) * 65536.0 + 0.5);
				itsWeights[p*itsTaps + t] = w;
				sum += w;
				}
			// Rounding is given to the largest tap so that each phase sums to exactly 1.0.
			int big = 0;
			for (t = 1; t < itsTaps; t++)
				if (itsWeights[p*itsTaps + t] > itsWeights[p*itsTaps + big]) big = t;
			// The rounding error goes to the largest weight, so the negative Catmull-Rom taps keep
			// their size.
			itsWeights[p*itsTaps + big] += 65536 - sum;
			}
		}

	public int getType(){ return itsType; }

	/** Returns how many pixels from the sampled point the kernel reaches. */
	public double getRadius()
		{ return (itsType == CUBIC)? 2.0 : ((itsType == LINEAR)? 1.0 : 0.5); }

	/**
	 * Returns the weight of a source pixel whose centre lies d pixels from
	 * the sampled point.
	 */
	public double weight(double d)
		{
		// The kernel is symmetric, so only the distance counts.
		if (d < 0) d = -d;
		switch (itsType)
			{
			case CUBIC:
				// Catmull-Rom: weight 1 at d = 0 and 0 at d = 1 and d = 2.
				if (d < 1.0) return 1.5*d*d*d - 2.5*d*d + 1.0;
				if (d < 2.0) return -0.5*d*d*d + 2.5*d*d - 4.0*d + 2.0;
				return 0.0;
			case LINEAR:
				return (d < 1.0)? 1.0 - d : 0.0;
			default:
				// A box one pixel wide; a d of exactly 0.5 weighs 0.
				return (d < 0.5)? 1.0 : 0.0;
			}
		}

	public int getTaps(){ return itsTaps; }

	public int getPhases(){ return PHASES; }

	/** Offset of the first tap from the pixel the sampled point lies in. */
	public int getFirstTap(){ return -((itsTaps - 1) / 2); }

	/** The 16.16 weights, getTaps() for each phase in turn. */
	public int[] getWeights(){ return itsWeights; }
}
