package pririVex.doc.spec;

import pririVex.BaseFIST;

import java.net.URL;

/**
 * A plain text note kept with a document: its name (shown as a tab), its text, and the URL it was
 * loaded from and is saved back to, if any.
 */
public class FISTdocSpecNote extends BaseFIST
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private String		itsName = null;
	private String		itsText = null;
	private URL			itsURL = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public synchronized void setName (String name) { itsName = name; }
	public synchronized String getName() { return itsName; }

	/**
	 * Any of name, text and URL may stay null; FISTdocSpecSaver then leaves that field off the
	 * note's line.
	 */
	public synchronized void setText (String text) { itsText = text; }
	public synchronized String getText() { return itsText; }

	public synchronized void setURL (URL url) { itsURL = url; }
	public synchronized URL getURL() { return itsURL; }


	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		// The fields are cleared before the base teardown runs, so the getters of a destroyed note
		// return null.
		itsName = null;
		itsText = null;
		itsURL = null;
		super.localDestroy();
	}

}
