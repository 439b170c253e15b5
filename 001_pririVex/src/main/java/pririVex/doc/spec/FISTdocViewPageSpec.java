/*
 * Describes one page of a view: its index, name, URL, DPI and dimension, together with the view
 * settings inherited from FISTdocViewableSpec and an ordered list of part specs, each paired with
 * a placement spec. Parts go in through addPartSpec and come back by position through getPartSpec
 * and getPartPlacementSpec, which share the same index. Getters, setters and the adder take the
 * instance lock, and localDestroy empties both lists before running the inherited cleanup.
 */
package pririVex.doc.spec;

import pririVex.FISTdimension;

import java.net.URL;
import java.util.Vector;

public class FISTdocViewPageSpec extends FISTdocViewableSpec
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private int				itsIndex = -1;
	private String			itsName = null;
	private URL				itsURL = null;
	private double			itsDPI = 0.0;
	private FISTdimension		itsDim = null;

	//vectors for instance members
	private Vector itsPartSpecs = null;
	private Vector itsPartPlacementSpecs = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public synchronized void setIndex (int index) { itsIndex = index; }
	public synchronized int getIndex() { return itsIndex; }

	public synchronized void setName (String name) { itsName = name; }
	public synchronized String getName() { return itsName; }

	public synchronized void setURL (URL url) { itsURL = url; }
	public synchronized URL getURL() { return itsURL; }

	public synchronized void setDPI (double dpi) { itsDPI = dpi; }
	public synchronized double getDPI() { return itsDPI; }

	/**
	 * ref is called on the new dimension before the swap and deref on the replaced one after the
	 * lock is released, so setting the same object again refs it before it is derefed.
	 */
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

	/**
	 * Only a null part is refused; a null placement is still stored, so both vectors grow together
	 * and index i in one matches index i in the other.
	 */
	public void addPartSpec (FISTdocPartSpec partSpec, FISTdocViewPlacementSpec placementSpec)
	{
		if (partSpec == null)
			return;
		ref(partSpec);
		ref(placementSpec);
		synchronized (this)
		{
			if (itsPartSpecs == null)
			{
				itsPartSpecs = new Vector();
				itsPartPlacementSpecs = new Vector();
			}
			itsPartSpecs.addElement(partSpec);
			itsPartPlacementSpecs.addElement(placementSpec);
		}
	}
	public synchronized int getNumPartSpecs()
	{
		if (itsPartSpecs != null)
			return itsPartSpecs.size();
		return 0;
	}
	public synchronized FISTdocPartSpec getPartSpec (int index)
	{
		// A negative or too-large index, or no parts added yet, yields null rather than an
		// exception.
		if ((itsPartSpecs != null) && (index >= 0) && (index < itsPartSpecs.size()))
			return (FISTdocPartSpec)itsPartSpecs.elementAt(index);
		return null;
	}
	public synchronized FISTdocViewPlacementSpec getPartPlacementSpec (int index)
	{
		if ((itsPartPlacementSpecs != null) && (index >= 0) && (index < itsPartPlacementSpecs.size()))
			return (FISTdocViewPlacementSpec)itsPartPlacementSpecs.elementAt(index);
		return null;
	}


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		itsName = null;
		itsURL = null;
		itsDim = null;
		if (itsPartSpecs != null)
		{
			itsPartSpecs.removeAllElements();
			itsPartSpecs = null;
		}
		if (itsPartPlacementSpecs != null)
		{
			itsPartPlacementSpecs.removeAllElements();
			itsPartPlacementSpecs = null;
		}
		super.localDestroy();
	}

}
