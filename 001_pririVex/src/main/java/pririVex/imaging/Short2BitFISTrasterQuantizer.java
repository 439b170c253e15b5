package pririVex.imaging;

/**
 * Quantizes short pixels of a given format (mode) into packed 1-bit pixels.
 */
public interface Short2BitFISTrasterQuantizer
    extends FISTrasterQuantizer
{
    /**
     * Writes one bit per input pixel into dest, starting at word destoff; rows of src lie
     * srcinc shorts apart after their width, rows of dest destinc ints apart.
     */
    public void quantizePixels(int mode, int width, int height,
			       short[] src, int srcoff, int srcinc,
			       int[] dest, int destoff, int destinc);

    /**
     * This is a stateful version of the <code>quantizePixels</code> method: the
     * state returned by one call is handed to the next one.
     */
    public Object stateQuantizePixels(int mode, int width, int height,
				      short[] src, int srcoff, int srcinc,
				      int[] dest, int destoff, int destinc,
				      Object state);
}
