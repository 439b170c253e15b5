package pririVex.client;

import pririVex.doc.FISTdoc;
import pririVex.imaging.FISTgraphic;

public interface FISTclientPrintSpec
{
	/**
	 * Returns whether the image should be centered on the paper, or placed in the
	 * upper left hand corner.
	 */
	public boolean getPrintCenter ();

	/**
	 * If not zero, returns the horizontal scale the image is to be printed.
	 */
	public double getPrintScale ();

	/**
	 * Scale the image down to fit the paper.
	 */
	public boolean getPrintScaleToFit ();

	/**
	 * Upper bound, as a percent, on how far the image may be scaled up.
	 */
	public double getPrintScaleUpToPercent ();

	/**
	 * Returns whether the display client should print at the current scale.
	 */
	public boolean getPrintConstantScaling ();

	/**
	 * Returns whether the image should not be treated as an initial pre-align orientation
	 */
	public boolean getPrintAtCurrentOrientation ();

	/**
	 * Returns whether the image should be automatically rotated to obtain the
	 * best fit onto the paper.
	 */
	public boolean getPrintRotateToFit ();

	/**
	 * Returns whether the image should be printed using its current
	 * rendered layer filters.
	 */
	public boolean getPrintLayerFilters ();

	/**
	 * Returns whether the image should be printed using its annotations.
	 */
	public boolean getPrintAnnotations (boolean has_sel);

	/**
	 * Returns graphic to be placed at top of page or null.
	 */
	public FISTgraphic getPageHeader (FISTdoc doc, Object item, int index, int count, int px, int py, double dtop);

	/**
	 * Returns graphic to be placed at bottom of page or null.
	 */
	public FISTgraphic getPageFooter (FISTdoc doc, Object item, int index, int count, int px, int py, double dtop);
}
