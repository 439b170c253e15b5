/*
 * Collects the distinct rasters a graphic source draws, whether directly or inside regions.
 * catchRasters gives itself to the source with output off and records each new raster as the base
 * class reaches implRaster or implRegion. It then hands back the list. Text metrics are stubbed
 * because no text needs measuring.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;

import java.util.Vector;

public class StdFISTgraphicRasterCatcher extends BaseFISTgraphicDest {

	/**
	 * Non-null only while catchRasters runs; both impl methods rely on that.
	 */
	private Vector itsRasters = null;

	public StdFISTgraphicRasterCatcher()
	{
		setDoOutput(false);
	}

	//
	// Methods for BaseFISTgraphicDest
	//

	protected boolean outputGetTextDimensions(
		String text,
		FISTcharEncoding nativeEncoding,
		double[] dims)
	{
		return false;
	}

	protected double outputGetTextLineAscent()
	{
		return 0.0;
	}

	protected double outputGetTextLineHeight()
	{
		return 0.0;
	}

	protected void implRaster(
		FISTraster tRaster,
		int startX,
		int startY,
		boolean mirrorX,
		boolean mirrorY,
		double ctvH)
	{
		if (tRaster != null && !itsRasters.contains(tRaster))
			itsRasters.addElement(tRaster);
		super.implRaster(tRaster, startX, startY, mirrorX, mirrorY, ctvH);
	}

	protected void implRegion(
		FISTregion tRegion,
		int startX,
		int startY,
		boolean mirrorX,
		boolean mirrorY,
		double ctvH,
		FISTraster tRaster)
	{
		if (tRaster != null && !itsRasters.contains(tRaster))
			itsRasters.addElement(tRaster);
		super.implRegion(tRegion, startX, startY, mirrorX, mirrorY, ctvH, tRaster);
	}

	public Vector catchRasters(FISTgraphicSource src)
	{
		itsRasters = new Vector();
		src.getGraphic(this);
		Vector ret = itsRasters;
		itsRasters = null;
		return ret;
	}

	/**
	 * Returns null rather than an empty array when no raster was drawn; the catcher is destroyed
	 * before the array is built.
	 */
	public static FISTraster[] getRasters(FISTgraphicSource src)
	{
		StdFISTgraphicRasterCatcher catcher = new StdFISTgraphicRasterCatcher();
		Vector rasters = catcher.catchRasters(src);
		catcher.destroy();
		if (rasters != null && rasters.size() > 0) {
			FISTraster[] ret = new FISTraster[rasters.size()];
			rasters.copyInto(ret);
			rasters.removeAllElements();
			return ret;
		} else
			return null;
	}

	protected void localDestroy()
	{
		super.localDestroy();
	}
}
