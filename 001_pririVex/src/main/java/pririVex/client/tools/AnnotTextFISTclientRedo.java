/*
 * Reapplies a text edit to an annotation element and returns the matching undo. Each of text,
 * alignment, face and size is optional: null or a negative number means leave that property alone.
 * redo reads the element's current values for just the properties it will change and wraps them in
 * an AnnotTextFISTclientUndo. Only then does it write the new values, so undo and redo hand each
 * other back in turn.
 */
package pririVex.client.tools;

import pririVex.client.FISTclient;
import pririVex.client.FISTclientRedo;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;

public class AnnotTextFISTclientRedo implements FISTclientRedo {
	
	private FISTannotElem target_elem;
	
	private String new_text;
	
	private int new_alignment;
	
	private String new_face;
	
	private int new_size;
	
	public AnnotTextFISTclientRedo (FISTannotElem target,
																	String text,int alignment,String face,int size) {
		target_elem = target;
		new_text = text;
		new_alignment = alignment;
		new_face = face;
		new_size = size;
	}
	
	public FISTclientUndo redo (FISTclient theClient) {
		if (target_elem == null) {
			return null;
		}
		// Current values must be read before any setter runs; reading them afterwards would
		// capture the new values, and the undo would restore nothing.
		String text = null;
		if (new_text != null) {
			text = target_elem.getText();
		}
		int alignment = -1;
		if (new_alignment >= 0) {
			alignment = target_elem.getTextAlignment();
		}
		String face = null;
		if (new_face != null) {
			face = target_elem.getFontFace();
		}
		int size = -1;
		if (new_size >= 0) {
			size = target_elem.getPointSize();
		}
		AnnotTextFISTclientUndo undo = new AnnotTextFISTclientUndo
			(target_elem,text,alignment,face,size);
		if (new_text != null) {
			target_elem.setText (new_text);
		}
		if (new_alignment >= 0) {
			target_elem.setTextAlignment (new_alignment);
		}
		if (new_face != null) {
			target_elem.setFontFace (new_face);
		}
		if (new_size >= 0) {
			target_elem.setPointSize (new_size);
		}
		// Clearing the reference makes the object single-use: a second redo call returns null.
		target_elem = null;
		return undo;
	}
}
