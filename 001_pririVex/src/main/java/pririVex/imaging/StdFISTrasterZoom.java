package pririVex.imaging;

/**
 * The zoom of the standard rasters: its high-quality zoom weighs the
 * pixels with the cubic kernel.
 *
 * @see BaseFISTrasterZoom
 */
public class StdFISTrasterZoom extends BaseFISTrasterZoom
{
	public StdFISTrasterZoom()
		{
		}

	/**
	 * Each call makes a new cubic kernel.
	 */
	protected FISTinterpKernel newKernel()
		{ return new FISTinterpKernel(FISTinterpKernel.CUBIC); }
}
