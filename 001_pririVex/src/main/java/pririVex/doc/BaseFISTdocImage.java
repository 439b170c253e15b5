/*
 * Document part that holds one raster. setRaster references the new raster before swapping it in
 * under the lock and releases the old one afterwards.
 */
package pririVex.doc;

import pririVex.imaging.FISTraster;

public class BaseFISTdocImage extends BaseFISTdocPart implements FISTdocImage
{
	private FISTraster itsRaster;

	protected BaseFISTdocImage()
	{
		itsRaster = null;
	}

	protected void setRaster(FISTraster raster)
	{
		ref(raster);
		FISTraster unrefObj;

		synchronized (this)
		{
			unrefObj = itsRaster;
			itsRaster = raster;
		}
		deref(unrefObj);
	}

	public synchronized FISTraster getImageRaster()
	{
		return itsRaster;
	}

	protected void localDestroy()
	{
		itsRaster = null;
		super.localDestroy();
	}

}
