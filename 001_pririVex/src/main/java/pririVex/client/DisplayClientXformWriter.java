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
	 * A zoom through this writer is the user's (commands, keys): it gives up the fit at once, so
	 * that a turn right after it does not fit the image again before the change is noticed.
	 */
	public void setZoom (double zoom)
	{
		itsDisplayClient.fit(false, false);
		super.setZoom(zoom);
	}

	public void scaleZoom (double factor)
	{
		itsDisplayClient.fit(false, false);
		super.scaleZoom(factor);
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
