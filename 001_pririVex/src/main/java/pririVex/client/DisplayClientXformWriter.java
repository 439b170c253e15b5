package pririVex.client;

import pririVex.imaging.BaseFISTrasterTransformWriter;

public class DisplayClientXformWriter extends BaseFISTrasterTransformWriter
{
	public DisplayClientXformWriter (DisplayFISTclient dc)
	{
		super(dc.getTransformWriter());
		setConstantSource(dc.getTransform());
		itsDisplayClient = dc;
	}

	protected double getZoomScale ()
	{
		return itsDisplayClient.getZoomScale();
	}

	/**
	 * Constant rotation applies only while no active alignment is set (zero or negative).
	 */
	protected boolean doConstantRot ()
	{
		return itsDisplayClient.getActiveAlign() <= 0;
	}

	protected void noConstantPostRot ()
	{
		// With a positive active alignment, re-run that alignment instead of holding rotation
		// constant.
		int align = itsDisplayClient.getActiveAlign();
		if (align > 0) itsDisplayClient.align(align);
	}

	private DisplayFISTclient itsDisplayClient;
}
