/*
 * Toolbar operation that gives the note-icon action to a new AnnotNewNoteIconFISTclientTool on
 * each press. The four setters only store settings. performOp copies them onto the new tool, runs
 * it and then destroys it, so a changed setting takes effect on the next press.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.client.tools.AnnotNewNoteIconFISTclientTool;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Toolbar operation that opens a note icon for typing: a new one, or in single mode the note icon
 * the page already has.
 */
public class AnnotNewNoteIconAwtFISTbean extends BaseAnnotOpAwtFISTbean {

	private boolean itsSingleMode = false;
	private boolean itsDeleteWhenEmpty = false;
	private String itsAddBefore = null;
	private String itsAddAfter = null;

	public AnnotNewNoteIconAwtFISTbean() {
		setHelpTool("annot_newnoteicon");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("newnoteicon")).setTooltip("New Note");
	}

	protected boolean opEnabled(AnnotateFISTclient tclient) {
		return true;
	}

	protected void performOp(AnnotateFISTclient tclient) {
		AnnotNewNoteIconFISTclientTool tool = new AnnotNewNoteIconFISTclientTool(tclient);
		tool.setSingleMode(itsSingleMode);
		tool.setDeleteWhenEmpty(itsDeleteWhenEmpty);
		// A null text counts as unset, so the tool keeps its own add-before text instead of being
		// given null; add-after below works the same way.
		if (itsAddBefore != null) {
			tool.setAddBefore(itsAddBefore);
		}
		if (itsAddAfter != null) {
			tool.setAddAfter(itsAddAfter);
		}
		tool.performTool();
		tool.destroy();
	}

	public void setSingleMode(boolean mode) {
		itsSingleMode = mode;
	}

	public void setDeleteWhenEmpty(boolean flag) {
		itsDeleteWhenEmpty = flag;
	}

	public void setAddBefore(String text) {
		itsAddBefore = text;
	}

	public void setAddAfter(String text) {
		itsAddAfter = text;
	}

}
