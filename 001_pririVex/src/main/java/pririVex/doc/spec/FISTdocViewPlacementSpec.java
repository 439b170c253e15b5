/*
 * Holds where and how one part is drawn on a view page: position, dimension, rotation, composite
 * mode and opacity, and a layer name. Each value is guarded by the instance lock. setPos and
 * setDim call ref on the new object and deref on the one it replaces, and localDestroy nulls the
 * object fields before the inherited cleanup.
 */
package pririVex.doc.spec;

import pririVex.BaseFIST;
import pririVex.FISTdimension;
import pririVex.FISTposition;

public class FISTdocViewPlacementSpec extends BaseFIST
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private FISTposition			itsPos = null;
	private FISTdimension		itsDim = null;
	private int				itsRot = 0;

	private int				itsCompositeMode = 0;
	/**
	 * Opacity starts at 1.0, and setCompositeOpacity stores any value given without a range check.
	 */
	private double				itsCompositeOpacity = 1.0;
	private String			itsLayer = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public void setPos (FISTposition pos)
	{
		// ref happens before the lock and deref after it, so deref of the old position never runs
		// while this instance is locked.
		ref(pos);
		FISTposition old = null;
		synchronized (this)
		{
			old = itsPos;
			itsPos = pos;
		}
		deref(old);
	}
	public synchronized FISTposition getPos() { return itsPos; }

	public void setDim (FISTdimension dim)
	{
		ref(dim);
		FISTdimension old = null;
		synchronized (this)
		{
			old = itsDim;
			itsDim = dim;
		}
		deref(old);
	}
	public synchronized FISTdimension getDim() { return itsDim; }

	public synchronized void setRot (int rot) { itsRot = rot; }
	public synchronized int getRot() { return itsRot; }

	public synchronized void setCompositeMode (int mode) { itsCompositeMode = mode; }
	public synchronized int getCompositeMode() { return itsCompositeMode; }

	public synchronized void setCompositeOpacity (double opacity)
		{ itsCompositeOpacity = opacity; }
	public synchronized double getCompositeOpacity()
		{ return itsCompositeOpacity; }

	public synchronized void setLayer (String layer) { itsLayer = layer; }
	public synchronized String getLayer() { return itsLayer; }


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		itsPos = null;
		itsDim = null;
		itsLayer = null;
		super.localDestroy();
	}

}
