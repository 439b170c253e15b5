/*
 * Declares sources of initial specs: a part spec for a document part, a page spec for a view page,
 * and spec notes.
 */
package pririVex.doc.spec;

import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocViewPage;

public interface InitFISTdocSpecs
{
	public abstract FISTdocPartSpec getInitPartSpec (FISTdocPart part);
	public abstract FISTdocViewPageSpec getInitPageSpec (FISTdocViewPage page);
	public abstract FISTdocSpecNote[] getInitSpecNotes();

}
