package pririVex.client;

import pririVex.FISTobj;

/**
 * A FISTclient is an object used by the FIST media library's core components in order
 * to obtain
 * remote resources.
 */

public interface FISTclient
	extends
		FISTobj
{
	/**
	 * Sets a resource manager for this FISTclient.  The resource manager is called
	 * by this FISTclient in certain situations to obtain resources so that this
	 * FISTclient can perform certain remote operations.
	 */
	public void setResourceManager (FISTclientResourceManager rm);

	/**
	 * Help may be replaced at any time; getHelp returns the last one set.
	 */
	public void setHelp (FISTclientHelp help);

	public FISTclientHelp getHelp ();

	public void setUiDisabled (boolean uidisabled);

	public boolean uiDisabled ();
}
