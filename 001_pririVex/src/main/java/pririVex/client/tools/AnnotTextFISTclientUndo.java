/*
 * Restores earlier text properties of an annotation element and returns a redo for the values it
 * replaces. The original text, alignment, face and size use null or -1 to mark properties the edit
 * left alone, and only the others are captured and restored. Its logic mirrors
 * AnnotTextFISTclientRedo field for field, so the same sentinels carry across each undo and redo.
 */
package pririVex.client.tools;

import pririVex.client.FISTclient;
import pririVex.client.FISTclientRedo;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;

public class AnnotTextFISTclientUndo implements FISTclientUndo {
	
	private FISTannotElem changed_elem;
	
	private String orig_text;
	
	private int orig_alignment;
	
	private String orig_face;
	
	private int orig_size;
	
	public AnnotTextFISTclientUndo (FISTannotElem changed_elem,
																	String text,int alignment,
																	String face,int size) {
		this.changed_elem = changed_elem;
		orig_text = text;
		orig_alignment = alignment;
		orig_face = face;
		orig_size = size;
	}
	
	public FISTclientRedo undo (FISTclient theClient) {
		if (changed_elem == null) {
			return null;
		}
		// Example: with orig_text "a" and orig_size -1, the current text, say "b", is captured and
		// the size stays -1, so the redo later resets only the text to "b".
		String text = null;
		if (orig_text != null) {
			text = changed_elem.getText();
		}
		int alignment = -1;
		if (orig_alignment >= 0) {
			alignment = changed_elem.getTextAlignment();
		}
		String face = null;
		if (orig_face != null) {
			face = changed_elem.getFontFace();
		}
		int size = -1;
		if (orig_size >= 0) {
			size = changed_elem.getPointSize();
		}
		AnnotTextFISTclientRedo redo =
			new AnnotTextFISTclientRedo (changed_elem,text,alignment,face,size);
		if (orig_text != null) {
			changed_elem.setText (orig_text);
		}
		if (orig_alignment >= 0) {
			changed_elem.setTextAlignment (orig_alignment);
		}
		if (orig_face != null) {
			changed_elem.setFontFace (orig_face);
		}
		if (orig_size >= 0) {
			changed_elem.setPointSize (orig_size);
		}
		// Cleared after use, so a second undo call returns null instead of restoring twice.
		changed_elem = null;
		return redo;
	}
}
