package pririVex.client;

/**
 * Undo and redo return each other, so the two can alternate.
 */
public interface FISTclientUndo
{
	/**
	 * Performs the undo operation against 'c'.  If there is an opposite
	 * redo operation, it is returned; otherwise return null.
	 */
	public FISTclientRedo undo (FISTclient c);
}
