package pririVex.client;

/**
 * Redo and undo return each other, so the two can alternate.
 */
public interface FISTclientRedo
{
	/**
	 * Performs the redo operation against 'c'.  If there is an opposite
	 * undo operation, it is returned; otherwise return null.
	 */
	public FISTclientUndo redo (FISTclient c);
}
