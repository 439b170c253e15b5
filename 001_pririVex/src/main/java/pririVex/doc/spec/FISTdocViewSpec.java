/*
 * Describes one view: its index, name and URL, and an ordered list of page specs. Pages are
 * appended with addPageSpec and read back by position with getNumPageSpecs and getPageSpec. All
 * access goes through the instance lock, and localDestroy empties the list before the inherited
 * cleanup.
 */
package pririVex.doc.spec;

import pririVex.BaseFIST;

import java.net.URL;
import java.util.Vector;

public class FISTdocViewSpec extends BaseFIST
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private int			itsIndex = -1;
	private String		itsName = null;
	private URL			itsURL = null;

	//vector for instance members
	private Vector itsPageSpecs = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public synchronized void setIndex (int index) { itsIndex = index; }
	public synchronized int getIndex() { return itsIndex; }

	public synchronized void setName (String name) { itsName = name; }
	public synchronized String getName() { return itsName; }

	public synchronized void setURL (URL url) { itsURL = url; }
	public synchronized URL getURL() { return itsURL; }

	/**
	 * A null page is ignored; otherwise the page is ref'd outside the lock, and the vector is
	 * created on the first add.
	 */
	public void addPageSpec (FISTdocViewPageSpec pageSpec)
	{
		if (pageSpec == null)
			return;
		ref(pageSpec);
		synchronized (this)
		{
			if (itsPageSpecs == null)
				itsPageSpecs = new Vector();
			itsPageSpecs.addElement(pageSpec);
		}
	}
	public synchronized int getNumPageSpecs()
	{
		if (itsPageSpecs != null)
			return itsPageSpecs.size();
		return 0;
	}
	public synchronized FISTdocViewPageSpec getPageSpec (int index)
	{
		// Returns null for a negative or too-large index, and before any page has been added.
		if ((itsPageSpecs != null) && (index >= 0) && (index < itsPageSpecs.size()))
			return (FISTdocViewPageSpec)itsPageSpecs.elementAt(index);
		return null;
	}


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		itsName = null;
		itsURL = null;
		if (itsPageSpecs != null)
		{
			itsPageSpecs.removeAllElements();
			itsPageSpecs = null;
		}
		super.localDestroy();
	}

}
