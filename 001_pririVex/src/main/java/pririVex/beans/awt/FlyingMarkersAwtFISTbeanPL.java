package pririVex.beans.awt;

import pririVex.BaseFISTloaderDest;
import pririVex.FISTdimension;
import pririVex.FISTposition;

/**
 * Loader target collecting one position and one size from a placement string.
 */
class FlyingMarkersAwtFISTbeanPL extends BaseFISTloaderDest
{
	//
	// Members
	//

	private FISTposition itsPos=null;
	private FISTdimension itsDim=null;


	//
	// Result retrieval
	//

	FISTposition takePos()
	{
		// Take clears the field, so each result is handed out once and a second call returns null.
		FISTposition pos=itsPos;
		itsPos=null;
		return pos;
	}


	FISTdimension takeDim()
	{
		FISTdimension dim=itsDim;
		itsDim=null;
		return dim;
	}


	//
	// BaseFISTloaderDest
	//

	protected FISTposition getMakePos()
	{
		// Created lazily so the loader can fill in parts of a position; null remains if the string
		// had none.
		if (itsPos==null)
			itsPos=new FISTposition();

		return itsPos;
	}


	protected void setPos(FISTposition pos)
	{
		itsPos=pos;
	}


	protected FISTdimension getMakeDim()
	{
		if (itsDim==null)
			itsDim=new FISTdimension();

		return itsDim;
	}


	protected void setDim(FISTdimension dim)
	{
		itsDim=dim;
	}
}
