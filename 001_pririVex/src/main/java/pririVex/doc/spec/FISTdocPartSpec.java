package pririVex.doc.spec;

/**
 * View settings, annotations and flags of one document part, shown as a page of a document
 * without views; the index is the part's index in its document.
 */
public class FISTdocPartSpec extends FISTdocViewableSpec
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private int			itsIndex = -1;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public FISTdocPartSpec() { }

	/**
	 * -1 until set; FISTdocSpecLoader sets it from the "index" value of a part line.
	 */
	public synchronized void setIndex (int index) { itsIndex = index; }
	public synchronized int getIndex() { return itsIndex; }

}
