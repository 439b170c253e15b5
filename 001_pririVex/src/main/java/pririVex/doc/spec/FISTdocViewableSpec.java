/*
 * Holds the viewing state of a page or copy: per-layer graphic filters, flip, rotation, initial
 * rectangle, invert, brightness and contrast, plus annotations, copies, notes, bookmark, hidden
 * and deleted flags, a sequence index and a default print orientation. Each view setter also
 * raises a matching use flag, so after clearUsed the getUseView* methods report which settings
 * were set since then; FISTdocViewableSpecLoader relies on this when reading a file. Lists are
 * created on their first add. Getters, setters and adders take the instance lock, and addAnnot,
 * addCopy and addNote call ref before taking it.
 */
package pririVex.doc.spec;

import pririVex.BaseFIST;
import pririVex.imaging.FISTgraphicFilter;
import pririVex.imaging.annot.FISTannotElem;

import java.util.Hashtable;
import java.util.Vector;

public class FISTdocViewableSpec extends BaseFIST
{
	/***************************************************************
	* MEMBERS
	***************************************************************/


	//hashtable for instance members
	private Hashtable itsViewLayerFilters = null;

	private boolean				itsViewFlipH = false;
	private boolean				itsViewFlipV = false;
	private int			itsViewRot = 0;
	/**
	 * Either null or a four-element array owned by this spec; see setViewInitialRect.
	 */
	private int[]					itsViewInitialRect = null;
	private boolean				itsViewInvert = false;
	private int				itsViewBrightness = 0;
	private int				itsViewContrast = 0;

	//vector for instance members
	private Vector itsAnnots = null;

	/**
	 * Starts at -1 until setSequenceGlobalIndex is called.
	 */
	private int			itsSequenceGlobalIndex = -1;
	private boolean				itsHidden = false;
	private boolean				itsDeleted = false;

	//vector for instance members
	private Vector itsCopies = null;

	private boolean				itsBookmarked = false;

	//vector for instance members
	private Vector itsNotes = null;

	//a "string" is being used for this:
	private String		itsDefaultPrintOrientation = null;

	/*
	// Flags telling whether each view setting has been set since the last
	// clearUsed:
	*/
	private boolean		itsUseViewFlipH = true;
	private boolean		itsUseViewFlipV = true;
	private boolean		itsUseViewRot = true;
	private boolean		itsUseViewInitialRect = true;
	private boolean		itsUseViewInvert = true;
	private boolean		itsUseViewBrightness = true;
	private boolean		itsUseViewContrast = true;


	/***************************************************************
	* CONSTRUCTORS
	***************************************************************/

	protected FISTdocViewableSpec() { }


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/


	//methods for itsViewLayerFilters:

	public synchronized void addViewLayerFilter (Object layer, FISTgraphicFilter filter)
	{
		// Hashtable.put throws NullPointerException for a null layer or filter, so ref is never
		// reached in that case; a second filter for a layer already present replaces the first in
		// the table.
		if (itsViewLayerFilters == null)
			itsViewLayerFilters = new Hashtable();

		itsViewLayerFilters.put(layer, filter);
		ref(filter);
	}
	/**
	 * Returns the live table, not a copy, and null when no filter has been added.
	 */
	public synchronized Hashtable getViewLayerFilters() { return itsViewLayerFilters; }

	public synchronized void setViewFlip (boolean flipH, boolean flipV)
	{
		itsViewFlipH = flipH;
		itsViewFlipV = flipV;

		itsUseViewFlipH = true;
		itsUseViewFlipV = true;
	}
	public synchronized void setViewFlipH (boolean flipH)
	{
		itsViewFlipH = flipH;
		itsUseViewFlipH = true;
	}
	public synchronized boolean getViewFlipH() { return itsViewFlipH; }

	public synchronized void setViewFlipV (boolean flipV)
	{
		itsViewFlipV = flipV;
		itsUseViewFlipV = true;
	}
	public synchronized boolean getViewFlipV() { return itsViewFlipV; }

	public synchronized void setViewRot (int rot)
	{
		itsViewRot = rot;
		itsUseViewRot = true;
	}
	public synchronized int getViewRot() { return itsViewRot; }

	/*
	// Copies the first four values; fewer than four clears the rect:
	*/
	public synchronized void setViewInitialRect (int[] rect)
	{
		if ((rect == null) || (rect.length < 4))
			itsViewInitialRect = null;
		else
		{
			// An existing array is reused, so an array returned earlier by getViewInitialRect sees
			// the new values; for example, {10, 20, 300, 400, 7} stores 10, 20, 300, 400 and drops
			// the 7.
			if (itsViewInitialRect == null)
				itsViewInitialRect = new int[4];
			System.arraycopy (rect, 0, itsViewInitialRect, 0, 4);
		}
		// The use flag is raised even when the rect was cleared, so a cleared rect still counts as
		// given.
		itsUseViewInitialRect = true;
	}
	public synchronized int[] getViewInitialRect() { return itsViewInitialRect; }

	public synchronized void setViewInvert (boolean invert)
	{
		itsViewInvert = invert;
		itsUseViewInvert = true;
	}
	public synchronized boolean getViewInvert() { return itsViewInvert; }

	public synchronized void setViewBrightness (int brightness)
	{
		itsViewBrightness = brightness;
		itsUseViewBrightness = true;
	}
	public synchronized int getViewBrightness() { return itsViewBrightness; }

	public synchronized void setViewContrast (int contrast)
	{
		itsViewContrast = contrast;
		itsUseViewContrast = true;
	}
	public synchronized int getViewContrast() { return itsViewContrast; }

	//methods for itsAnnots:

	public void addAnnot (FISTannotElem annot)
	{
		// A null annotation is ignored; the ref is made before the lock, and the vector is created
		// on the first add.
		if (annot == null)
			return;
		ref(annot);
		synchronized (this)
		{
			if (itsAnnots == null)
				itsAnnots = new Vector();
			itsAnnots.addElement(annot);
		}
	}
	/**
	 * Elements that are not FISTannotElem, nulls included, are skipped; each kept one goes through
	 * addAnnot, so it is ref'd and appended in the order of the given vector.
	 */
	public void addAnnots (Vector annots)
	{
		if (annots == null)
			return;
		for (int i = 0; i < annots.size(); i++)
		{
			Object o = annots.elementAt(i);
			if (o instanceof FISTannotElem)
				addAnnot((FISTannotElem)o);
		}
	}
	/*
	// In case you want to process it all at once, publish access to itsAnnots:
	*/
	public synchronized Vector getAnnots() { return itsAnnots; }

	public synchronized void setSequenceGlobalIndex (int index)
	{
		itsSequenceGlobalIndex = index;
	}
	public synchronized int getSequenceGlobalIndex()
	{
		return itsSequenceGlobalIndex;
	}

	public synchronized void setHidden (boolean hidden) { itsHidden = hidden; }
	public synchronized boolean getHidden() { return itsHidden; }

	public synchronized void setDeleted (boolean deleted) { itsDeleted = deleted; }
	public synchronized boolean getDeleted() { return itsDeleted; }

	//methods for itsCopies:

	public void addCopy (FISTdocViewableSpec copy)
	{
		if (copy == null)
			return;
		ref(copy);
		synchronized (this)
		{
			if (itsCopies == null)
				itsCopies = new Vector();
			itsCopies.addElement(copy);
		}
	}
	/**
	 * Returns a fresh array holding the copies in the order they were added, or null when none
	 * were added; changing the array does not change the list.
	 */
	public synchronized FISTdocViewableSpec[] getCopies()
	{
		if (itsCopies != null)
		{
			FISTdocViewableSpec[] ret = new FISTdocViewableSpec[itsCopies.size()];
			itsCopies.copyInto(ret);
			return ret;
		}
		else
			return null;
	}

	//methods for itsBookmarked:

	public synchronized void setBookmarked (boolean bookmarked) { itsBookmarked = bookmarked; }
	public synchronized boolean getBookmarked() { return itsBookmarked; }

	//methods for itsNotes:

	public void addNote (FISTdocSpecNote note)
	{
		if (note == null)
			return;
		ref(note);
		synchronized (this)
		{
			if (itsNotes == null)
				itsNotes = new Vector();
			itsNotes.addElement(note);
		}
	}
	public synchronized int getNumNotes()
	{
		if (itsNotes != null)
			return itsNotes.size();
		return 0;
	}
	public synchronized FISTdocSpecNote getNote (int index)
	{
		// Null for a negative index, an index past the end, or before any note has been added.
		if ((itsNotes != null) && (index >= 0))
			if (index < itsNotes.size())
				return (FISTdocSpecNote)itsNotes.elementAt(index);
		return null;
	}

	public synchronized void setDefaultPrintOrientation (String orientation)
	{
		itsDefaultPrintOrientation = orientation;
	}
	public synchronized String getDefaultPrintOrientation()
	{
		return itsDefaultPrintOrientation;
	}


	/*
	// Clears all use flags; each view setter sets its flag again, so after a
	// clearUsed the getUseView* methods tell which settings were given.
	*/
	public synchronized void clearUsed()
	{
		itsUseViewFlipH = false;
		itsUseViewFlipV = false;
		itsUseViewRot = false;
		itsUseViewInitialRect = false;
		itsUseViewInvert = false;
		itsUseViewBrightness = false;
		itsUseViewContrast = false;
	}
	public synchronized boolean getUseViewFlipH() { return itsUseViewFlipH; }
	public synchronized boolean getUseViewFlipV() { return itsUseViewFlipV; }
	public synchronized boolean getUseViewRot() { return itsUseViewRot; }
	public synchronized boolean getUseViewInitialRect() { return itsUseViewInitialRect; }
	public synchronized boolean getUseViewInvert() { return itsUseViewInvert; }
	public synchronized boolean getUseViewBrightness() { return itsUseViewBrightness; }
	public synchronized boolean getUseViewContrast() { return itsUseViewContrast; }


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		// Each list is emptied before its field is nulled, so code still holding the Vector from
		// getAnnots sees it empty.
		itsViewInitialRect = null;
		if (itsAnnots != null)
		{
			itsAnnots.removeAllElements();
			itsAnnots = null;
		}
		if (itsCopies != null)
		{
			// the copies are only released here, not destroyed
			itsCopies.removeAllElements();
			itsCopies = null;
		}
		if (itsNotes != null)
		{
			itsNotes.removeAllElements();
			itsNotes = null;
		}
		itsDefaultPrintOrientation = null;
		super.localDestroy();
	}

}
