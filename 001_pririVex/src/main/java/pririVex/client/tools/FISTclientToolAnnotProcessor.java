/*
 * Post-processes annotations: a note with no position gets a fresh note icon and, when it is a
 * BaseFISTannotElem, stops using fonts.
 */
package pririVex.client.tools;

import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotProcessor;
import pririVex.imaging.annot.FISTannotUtils;

public class FISTclientToolAnnotProcessor implements FISTannotProcessor {
	
	public void processAnnot (FISTannotElem theElem) {
		// theElem must not be null, since it is dereferenced at once.
		if (theElem.textIsNote() && (theElem.getPos() == null)) {
			theElem.setIcon (FISTannotUtils.newNoteIcon());
			if (theElem instanceof BaseFISTannotElem) {
				((BaseFISTannotElem) theElem).unuseFonts();
			}
		}
		
	}
	
}
