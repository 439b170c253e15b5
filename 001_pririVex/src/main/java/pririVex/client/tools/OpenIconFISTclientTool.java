/*
 * Opens an annotation's text in an editor and applies the result as an undoable change. The tool
 * monitors its client, so annotateRevised runs on each revision and takes any element queued to
 * open. For a text element with an editor set, it loads the title, text, alignment, lock, font and
 * existing text into the editor and runs edit. A confirmed edit either deletes an emptied note or
 * goes through readFrom, which adds the prefix and suffix, writes only changed properties and
 * returns an AnnotTextFISTclientUndo for the client's undo list. perform does nothing, so
 * revisions are the only trigger.
 */
package pririVex.client.tools;

import pririVex.FISTdateUtils;
import pririVex.FISTnetUtils;
import pririVex.FISTtextUtils;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.ui.FISTuiTextEditor;

import java.util.Date;
import java.util.Hashtable;

public class OpenIconFISTclientTool extends BaseAnnotateFISTclientTool {
	
	/**
	 * While null, a queued element is still taken and released, but it is not edited.
	 */
	private FISTuiTextEditor itsTextEditor = null;
	
	public OpenIconFISTclientTool (
		AnnotateFISTclient theClient) {
		super (theClient,true);
	}
	
	/**
	 * Builds a fresh table on each call, so DATE and TIME reflect the moment of the call, and
	 * USERNAME and HOSTNAME are added only when available.
	 */
	private String subText (String theText) {
		Hashtable subst = new Hashtable();
		Date dt = new Date();
		subst.put ("DATE",FISTdateUtils.getDate (dt));
		subst.put ("TIME",FISTdateUtils.getTime (dt));
		String user = null;
		try {
			user = System.getProperty ("user.name");
		}
		catch (Exception e) {
			// ignore;
		}
		if(user != null) {
			subst.put ("USERNAME",user);
		}
		user = FISTnetUtils.getLocalHostName();
		if (user != null) {
			subst.put ("HOSTNAME",user);
		}
		String result = FISTtextUtils.substitute (theText,subst,null);
		subst.clear();
		return result;
	}
	
	/**
	 * For each property it compares the editor value with the element's; where they match, the old
	 * value becomes null or -1, the sentinels the undo class treats as unchanged.
	 */
	protected FISTclientUndo readFrom (FISTuiTextEditor theEditor,
																		 FISTannotElem theElem) {
		String edTxt = theEditor.getText();
		int edAlign = theEditor.getTextAlignment();
		String edFace = theEditor.getFontFace();
		int edSize = theEditor.getPointSize();
		String elTxt = theElem.getText();
		int elAlign = theElem.getTextAlignment();
		String elFace = theElem.getFontFace();
		int elSize = theElem.getPointSize();
		if ((edTxt != null) && (theElem instanceof TextFISTannotElem)) {
			TextFISTannotElem telem = (TextFISTannotElem) theElem;
			String prefix = telem.getAddBefore();
			if (prefix != null) {
				// The prefix is added only if the text does not already start with it. Example:
				// with a substituted prefix "x: ", "hi" becomes "x: hi", while "x: hi" is left as
				// is.
				if (!edTxt.startsWith (subText (prefix))) {
					StringBuffer sb = new StringBuffer();
					sb.append (subText (prefix));
					sb.append (edTxt);
					edTxt = sb.toString();
				}
			}
			String suffix = telem.getAddAfter();
			if (suffix != null) {
				// Same rule at the end: the substituted suffix is appended only when the text does
				// not already end with it.
				if (!edTxt.endsWith (subText (suffix))) {
					StringBuffer sb = new StringBuffer();
					sb.append (edTxt);
					sb.append (subText (suffix));
					edTxt = sb.toString();
				}
			}
		}
		if (FISTtextUtils.equal (edTxt,elTxt)) {
			elTxt = null;
		}
		if (edAlign == elAlign) {
			elAlign = -1;
		}
		if (FISTtextUtils.equal (edFace,elFace)) {
			elFace = null;
		}
		if (edSize == elSize) {
			elSize = -1;
		}
		// Nothing differs, so no setter runs and no undo is returned.
		if ((elTxt == null) && (elAlign < 0) && (elFace == null) &&
				(elSize < 0)) {
			return null;
		}
		// A non-null elTxt here means the text changed; the new text is set while elTxt keeps the
		// old one for the undo.
		if (elTxt != null) {
			theElem.setText (edTxt);
		}
		if (elAlign >= 0) {
			theElem.setTextAlignment (edAlign);
		}
		if (elFace != null) {
			theElem.setFontFace (edFace);
		}
		if (elSize >= 0) {
			theElem.setPointSize (edSize);
		}
		return new AnnotTextFISTclientUndo (theElem,
																				elTxt,elAlign,elFace,elSize);
	}
	
	protected void perform (
		AnnotateFISTclient theClient) {
		// do nothing;
	}
	
	protected void annotateRevised (
		AnnotateFISTclient theClient) {
		FISTclientUndo undo = null;
		// Returns null when nothing is queued; then nothing is opened and no undo is added.
		FISTannotElem target = theClient.takeIconToOpenElem (true);
		if (target != null) {
			// Read before editing because both the confirm and the cancel branches depend on it.
			boolean deleteOnCancel = theClient.getIconOpenDeleteOnCancel();
			if (target instanceof TextFISTannotElem) {
				TextFISTannotElem aTarget = (TextFISTannotElem) target;
				boolean deleteWhenEmpty =
					aTarget.getDeleteWhenEmpty();
				if (itsTextEditor != null) {
					itsTextEditor.setTitle (aTarget.getTitle());
					itsTextEditor.setText (aTarget.getText());
					itsTextEditor.
						setTextAlignment (aTarget.getTextAlignment());
					itsTextEditor.
						setTextLocked (aTarget.getTextLocked());
					itsTextEditor.setFontFace (aTarget.getFontFace());
					itsTextEditor.setPointSize (aTarget.getPointSize());
					itsTextEditor.setExistingText (aTarget.getExistingText(),
																				 aTarget.getExistingTextLocked());
					if (itsTextEditor.edit (theClient)) {
						// When the edit is confirmed, the note is deleted only if it is marked
						// delete-when-empty and both the editor text and the existing text are
						// empty. A deleteOnCancel element is then removed directly, and any other
						// goes through deleteAnnotateElem.
						if (deleteWhenEmpty &&
								FISTtextUtils.isEmpty (itsTextEditor.getText()) &&
								FISTtextUtils.isEmpty (itsTextEditor.getExistingText())) {
							if (deleteOnCancel) {
								theClient.removeAnnotation (target);
							}
							else {
								theClient.deleteAnnotateElem();
							}
						}
						else {
							undo = readFrom (itsTextEditor,aTarget);
						}
					}
					else if ((deleteOnCancel &&
										itsTextEditor.userCancelled()) ||
										(deleteWhenEmpty &&
										 FISTtextUtils.
										 isEmpty (aTarget.getText()) &&
										 FISTtextUtils.isEmpty (itsTextEditor.
																						getExistingText()))) {
						// When the edit is not confirmed, the element is removed if it was opened
						// with deleteOnCancel and the user cancelled. It is also removed if it is
						// marked delete-when-empty and both its stored text and the existing text
						// are empty.
						theClient.removeAnnotation (target);
					}
				}
			}
			// Runs for every element taken, whether or not it was a text element or an editor was
			// set.
			theClient.releaseOpenIcon();
		}
		// Only a confirmed edit that changed something yields an undo; deletions add none here.
		if (undo != null) {
			theClient.addUndo (undo);
		}
	}
	
	public void setTextEditor (FISTuiTextEditor theEditor) {
		itsTextEditor = theEditor;
	}
	
	protected void localDestroy() {
		itsTextEditor = null;
		super.localDestroy();
	}
}
