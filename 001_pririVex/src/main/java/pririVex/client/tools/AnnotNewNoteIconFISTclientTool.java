/*
 * Creates a note annotation with a note icon, or in single mode reopens one that already exists.
 * When the tool runs, perform first looks, in single mode only, for a text element whose note flag
 * is set and which the client reports as an icon. If it finds one, it makes that element current
 * and opens it. Otherwise it builds an empty, editable note, adds it, makes it current and opens
 * it. The setters only store options that the next perform call reads.
 */
package pririVex.client.tools;

import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotUtils;
import pririVex.imaging.annot.TextFISTannotElem;

public class AnnotNewNoteIconFISTclientTool extends BaseAnnotateFISTclientTool {
	
	private boolean itsSingleMode = false;
	private boolean itsDeleteWhenEmpty = false;
	private String itsAddBefore = null;
	private String itsAddAfter = null;

	public AnnotNewNoteIconFISTclientTool (AnnotateFISTclient theClient) {
		super (theClient,false);
	}
	
	protected void perform (AnnotateFISTclient theClient) {
		// The first matching note is reused instead of adding another; if the array is null or
		// holds no note icon, control falls through and a new note is created.
		if (itsSingleMode) {
			FISTannotElem[] elems = theClient.getAnnotations();
			if (elems != null) {
				for (int i = 0; i < elems.length; ++i) {
					if (elems[i] instanceof TextFISTannotElem) {
						TextFISTannotElem e = (TextFISTannotElem) elems[i];
						if (e.textIsNote() && theClient.isIcon(e)) {
							theClient.setAnnotateElem (e);
							theClient.openCurrentIcon (false);
							return;
						}
					}
				}
			}
		}
		// The new note starts empty with alignment 1, is editable and carries a fresh note icon.
		TextFISTannotElem newElem = new TextFISTannotElem ("Notes",false);
		newElem.setText ("");
		newElem.setTextAlignment (1);
		newElem.setTextIsEditable (true);
		newElem.setTextIsNote (true);
		newElem.setIcon (FISTannotUtils.newNoteIcon());
		if (itsDeleteWhenEmpty) {
			newElem.setDeleteWhenEmpty (true);
		}
		// Prefix and suffix are only stored here; OpenIconFISTclientTool.readFrom substitutes
		// placeholders in them and adds them around the edited text.
		if (itsAddBefore != null) {
			newElem.setAddBefore (itsAddBefore);
		}
		if (itsAddAfter != null) {
			newElem.setAddAfter (itsAddAfter);
		}
		// The element is added before it is made current, so openCurrentIcon acts on this new
		// note.
		theClient.addAnnotation (newElem);
		theClient.setAnnotateElem (newElem);
		theClient.openCurrentIcon (true);
	}
	
	public void setSingleMode (boolean theMode) {
		itsSingleMode = theMode;
	}
	
	public void setDeleteWhenEmpty (boolean theFlag) {
		itsDeleteWhenEmpty = theFlag;
	}
	
	public void setAddBefore (String theText) {
		itsAddBefore = theText;
	}
	
	public void setAddAfter (String theText) {
		itsAddAfter = theText;
	}
	
	protected void localDestroy() {
		itsAddBefore = null;
		itsAddAfter = null;
		super.localDestroy();
	}
}
