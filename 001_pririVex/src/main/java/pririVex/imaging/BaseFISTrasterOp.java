package pririVex.imaging;

/**
 * An operation of a {@link FISTrasterPipeline}: it tells which
 * destination types it can feed, the size of its output, and makes the
 * destination that does the work on the pixels on their way to the
 * next destination.
 */
public abstract class BaseFISTrasterOp
    extends BaseFISTimaging
    {
	/**
	 * Returns the destination types the op can feed from a source whose
	 * <code>getDestTypes</code> are opFlags.
	 */
	public abstract int getOpDestTypes(int opFlags);

	/** Stores in dstDims[0] and dstDims[1] the size of the output of a width by height input. */
	public abstract void getOpDims(int width, int height, int[] dstDims);

	/**
	 * Returns the destination that takes pixels of the types rasType in
	 * srcFormat and hands the result to dest in destFormat; selFormat[0]
	 * receives the format the pixels go out in.
	 */
	public abstract FISTrasterOpDest makeOpDest(int rasType, int srcFormat,
				       FISTrasterDest dest, int destFormat,
				       int[] selFormat);

    /**
     * Nothing is held here, so this only passes the destroy on.
     */
    protected void localDestroy() {
	super.localDestroy();
    }
    }
