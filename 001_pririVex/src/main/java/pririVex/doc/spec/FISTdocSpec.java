/*
 * Holds the saved state of one document: its UID and URL plus three lists of part specs, view
 * specs and notes. Each list stays null until its first add, and size and at treat null as empty,
 * so a new spec reports 0 of everything and returns null for any index. The add methods drop null
 * arguments and call ref on each item before storing it. localDestroy drops every reference, after
 * which the counts read 0 again.
 */
package pririVex.doc.spec;

import pririVex.BaseFIST;

import java.net.URL;
import java.util.Vector;

/**
 * The saved state of one document: which document (UID, URL), the specs of its parts and of the
 * pages of its views (view state, bookmarks, annotations, ...), and its notes.
 */
public class FISTdocSpec extends BaseFIST
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private String		itsUID = null;
	private URL			itsURL = null;

	//vectors for instance members
	private Vector itsPartSpecs = null;
	/**
	 * Each list is created on first add, inside the lock, so concurrent adders share one vector
	 * and never overwrite each other's.
	 */
	private Vector itsViewSpecs = null;
	private Vector itsNotes = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public FISTdocSpec() { }

	public synchronized void setUID (String uid) { itsUID = uid; }
	public synchronized String getUID() { return itsUID; }

	public synchronized void setURL (URL url) { itsURL = url; }
	public synchronized URL getURL() { return itsURL; }

	/**
	 * ref runs outside the lock; only creating the vector and appending need the monitor, matching
	 * the synchronized getters.
	 */
	public void addPartSpec (FISTdocPartSpec partSpec)
	{
		if (partSpec == null)
			return;
		ref(partSpec);
		synchronized (this)
		{
			if (itsPartSpecs == null)
				itsPartSpecs = new Vector();
			itsPartSpecs.addElement(partSpec);
		}
	}
	public synchronized int getNumPartSpecs() { return size(itsPartSpecs); }
	/**
	 * Gives null rather than throwing for an index outside 0..count-1, e.g. getPartSpec(0) on a
	 * new spec; the saver skips such nulls.
	 */
	public synchronized FISTdocPartSpec getPartSpec (int index) { return (FISTdocPartSpec)at(itsPartSpecs, index); }

	public void addViewSpec (FISTdocViewSpec viewSpec)
	{
		if (viewSpec == null)
			return;
		ref(viewSpec);
		synchronized (this)
		{
			if (itsViewSpecs == null)
				itsViewSpecs = new Vector();
			itsViewSpecs.addElement(viewSpec);
		}
	}
	public synchronized int getNumViewSpecs() { return size(itsViewSpecs); }
	public synchronized FISTdocViewSpec getViewSpec (int index) { return (FISTdocViewSpec)at(itsViewSpecs, index); }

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
	public synchronized int getNumNotes() { return size(itsNotes); }
	public synchronized FISTdocSpecNote getNote (int index) { return (FISTdocSpecNote)at(itsNotes, index); }

	private static int size (Vector v) { return (v != null) ? v.size() : 0; }
	/**
	 * Shared by all three getters, so an empty list and a bad index both come back as null.
	 */
	private static Object at (Vector v, int index)
	{
		// Out of range or empty gives null rather than an exception.
		if ((v != null) && (index >= 0) && (index < v.size()))
			return v.elementAt(index);
		return null;
	}


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		// Only the references are cleared; with the lists null, later counts return 0 and getters
		// return null.
		itsUID = null;
		itsURL = null;
		itsPartSpecs = null;
		itsViewSpecs = null;
		itsNotes = null;
		super.localDestroy();
	}

}
