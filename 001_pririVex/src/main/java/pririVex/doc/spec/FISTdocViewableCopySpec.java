/*
 * A viewable spec with no state of its own; destroying it only runs the inherited cleanup.
 */
package pririVex.doc.spec;

public class FISTdocViewableCopySpec extends FISTdocViewableSpec
{
	/***************************************************************
	* ACTIONS
	***************************************************************/

	protected void localDestroy()
	{
		super.localDestroy();
	}

}
