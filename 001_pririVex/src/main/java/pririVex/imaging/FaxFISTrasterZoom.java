package pririVex.imaging;

/**
 * The zoom of the fax (bit and byte) rasters: its high-quality zoom
 * weighs the pixels with the linear kernel, which turns the edges of
 * reduced black and white pages into grays without ringing.
 *
 * @see BaseFISTrasterZoom
 */
public class FaxFISTrasterZoom extends BaseFISTrasterZoom
{
	/**
	 * Behaves as BaseFISTrasterZoom; the class adds no code of its own.
	 */
	public FaxFISTrasterZoom()
		{
		}
}
