/*
 * Text property bean that edits an annotation's text, alignment, font face and point size through
 * a modal dialog. readFrom copies an editable element's values into four fields. getFromCustom
 * builds the dialog from those fields and starts a thread that runs run(), which shows the dialog,
 * copies changed values back into the fields and then calls setToCustom and set2. writeTo applies
 * the fields to an element and returns an undo record, or null when nothing differs.
 */
package pririVex.beans.awt;

import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientUndo;
import pririVex.client.tools.AnnotTextFISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiTextArea;
import pririVex.ui.awt.AwtFISTuiTextPanel;
import pririVex.ui.awt.AwtFISTuiVertToolbar;

import java.awt.Event;

public class AnnotTextPropAwtFISTbean extends BaseAnnotPropAwtFISTbean implements Runnable {

	/**
	 * Edited values, filled by readFrom and updated by run(); writeTo compares each element
	 * against them.
	 */
	private String itsText = null;
	private int itsTextAlignment;
	private String itsFontFace;
	private int itsPointSize;

	/**
	 * Set only while a dialog is built or open; getFromCustom returns early while it is set, so a
	 * second dialog is never started.
	 */
	private AwtFISTuiOkCancelDialog itsDialog = null;
	private AwtFISTuiListPanel itsDialogFacePanel;
	private AwtFISTuiListPanel itsDialogSizePanel;
	private AwtFISTuiTextPanel itsDialogTextPanel;

	public AnnotTextPropAwtFISTbean() {
		setHelpTool("annot_edittext");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("textprop"))
										.setTooltip("Enter Text:");
	}

	protected synchronized boolean getCustom() {
		return true;
	}

	protected void getFromCustom() {
		if (itsDialog != null) {
			return;
		}
		itsDialog = new AwtFISTuiOkCancelDialog();
		itsDialog.setMessage("Edit Text");
		AwtFISTuiVertToolbar main = new AwtFISTuiVertToolbar();
			main.setAlignment(5);
			AwtFISTuiHorizToolbar toolbar = new AwtFISTuiHorizToolbar();
				itsDialogFacePanel = new AwtFISTuiListPanel();
				// The face panel enables its text field, while the size panel below passes false.
				itsDialogFacePanel.textField(true);
				AwtFISTuiList list = itsDialogFacePanel.getList();
				list.setPrefLines(4);
				String facenames[] = {"TimesRoman","Helvetica","Courier",};
				int nfaces = facenames.length;
				for (int i = 0; i < nfaces; i++) {
					list.addItem(facenames[i]).setSelectable();
				}
				itsDialogFacePanel.setTriggerActionEvents(true);
			toolbar.addTool(new AwtFISTuiEnclosure(itsDialogFacePanel,10));
			itsDialogSizePanel = new AwtFISTuiListPanel();
			itsDialogSizePanel.textField(false);
				list = itsDialogSizePanel.getList();
				list.setPrefLines(4);
				String facesizes[] = {"9","10","11","12","14","18","20","24","30","36","72","144",};
				nfaces = facesizes.length;
				for (int i = 0; i < nfaces; i++) {
					list.addItem(facesizes[i]).setSelectable();
				}
			toolbar.addTool(new AwtFISTuiEnclosure(itsDialogSizePanel,10));
			main.addTool(toolbar);
			itsDialogTextPanel = new AwtFISTuiTextPanel();
			AwtFISTuiTextArea area = itsDialogTextPanel.getTextArea();
			area.setPrefSize(250,150);
			main.addTool(itsDialogTextPanel);
		itsDialog.setMain(main);

		// Seed the dialog with the values readFrom stored, so it opens on the element's current
		// settings.
		itsDialogFacePanel.setText(itsFontFace);
		itsDialogSizePanel.setText(""+itsPointSize);
		area.setAlignment(itsTextAlignment);
		area.setFontFace(itsFontFace);
		area.setText(itsText);

		// the modal dialog runs on its own thread, see run()
		LocalFISTenvironment.newThread(this).start();
	}

	protected boolean canReadFrom(FISTannotElem elem) {
		return elem.textIsEditable();
	}

	protected void readFrom(FISTannotElem elem) {
		itsText = elem.getText();
		itsTextAlignment = elem.getTextAlignment();
		itsFontFace = elem.getFontFace();
		itsPointSize = elem.getPointSize();
	}

	protected boolean canWriteTo(FISTannotElem elem) {
		return elem.textIsEditable();
	}

	protected FISTclientUndo writeTo(FISTannotElem elem) {
		// No text yet is kept as the empty text, as null here would mean unchanged.
		String text = elem.getText() != null ? elem.getText() : "";
		int textAlignment = elem.getTextAlignment();
		String fontFace = elem.getFontFace();
		int pointSize = elem.getPointSize();
		// Each property equal to the stored value is marked unchanged, as null for strings and -1
		// for ints, and a changed one keeps the element's old value; e.g. element size 12, stored
		// size 14 and both alignments 1 give pointSize 12 and textAlignment -1.
		if (FISTtextUtils.equal(itsText,text)) {
			text = null;
		}
		if (itsTextAlignment == textAlignment) {
			textAlignment = -1;
		}
		if (FISTtextUtils.equal(itsFontFace,fontFace)) {
			fontFace = null;
		}
		if (itsPointSize == pointSize) {
			pointSize = -1;
		}
		// Nothing differs, so the element is left alone and no undo record is made.
		if (text == null && textAlignment < 0 && fontFace == null && pointSize < 0) {
			return null;
		}
		if (text != null) {
			elem.setText(itsText);
		}
		if (textAlignment >= 0) {
			elem.setTextAlignment(itsTextAlignment);
		}
		if (fontFace != null) {
			elem.setFontFace(itsFontFace);
		}
		if (pointSize >= 0) {
			elem.setPointSize(itsPointSize);
		}
		// The undo record carries the old values of only the changed properties, with null or -1
		// for the rest.
		return new AnnotTextFISTclientUndo(elem,text,textAlignment,fontFace,pointSize);
	}

	public boolean handleEvent(Event e) {
		// Picking or typing a face changes the text area's font at once, before the dialog is
		// confirmed.
		if (e.id == Event.ACTION_EVENT && e.target == itsDialogFacePanel) {
			String fontface = itsDialogFacePanel.getText();
			if (fontface != null) {
				AwtFISTuiTextArea area = itsDialogTextPanel.getTextArea();
				if (area != null) {
					area.setFontFace(fontface);
				}
			}
			return true;
		}
		return super.handleEvent(e);
	}

	public void run() {
		if (itsDialog == null) {
			return;
		}
		AnnotateFISTclient client = getAnnotateClient();
		if (client != null) {
			client.addModal(itsDialog);
		}
		// Blocks this worker thread, not the caller of getFromCustom; the dialog is registered as
		// modal on the client only while it is shown.
		int result = itsDialog.doModalComp(this);
		if (client != null) {
			client.removeModal(itsDialog);
		}
		// A result of 0 drops everything entered and leaves the stored fields untouched.
		if (result == 0) {
			itsDialog.destroy();
			itsDialog = null;
			return;
		}

		String text = null;
		int textAlignment = -1;
		AwtFISTuiTextArea area = itsDialogTextPanel.getTextArea();
		if (area != null) {
			text = area.getText();
			textAlignment = area.getAlignment();
		}
		String fontFace = itsDialogFacePanel.getText();
		int pointSize = -1;
		// A blank, non-numeric or null size makes parseInt throw NumberFormatException, which
		// leaves pointSize at -1 so the old size is kept.
		try {
			pointSize = Integer.parseInt(itsDialogSizePanel.getText());
		} catch (NumberFormatException ex) {
		}

		// Only values that were read and differ from the stored ones are copied in, and
		// setToCustom and set2 run only if at least one was.
		boolean somethingSet = false;
		if (text != null && !FISTtextUtils.equal(text,itsText)) {
			somethingSet = true;
			itsText = text;
		}
		if (textAlignment >= 0 && textAlignment != itsTextAlignment) {
			somethingSet = true;
			itsTextAlignment = textAlignment;
		}
		if (fontFace != null && !FISTtextUtils.equal(fontFace,itsFontFace)) {
			somethingSet = true;
			itsFontFace = fontFace;
		}
		if (pointSize >= 0 && pointSize != itsPointSize) {
			somethingSet = true;
			itsPointSize = pointSize;
		}
		if (somethingSet) {
			setToCustom();
			set2();
		}

		// Clearing itsDialog lets the next getFromCustom build a fresh dialog.
		itsDialog.destroy();
		itsDialog = null;
	}

}
