/*
 * Shows a modal, tabbed dialog for editing a document's notes, one text tab per note, and writes
 * the edited texts back. doDialog builds the dialog on the calling thread and stores the client,
 * document, notes and text areas in fields. It then starts a new thread whose run shows the
 * dialog, applies the edits and clears that shared state. While itsDialog is non-null, further
 * requests are ignored, so only one dialog exists at a time. The button is enabled only when the
 * client has a current document.
 */
package pririVex.beans.awt;

import pririVex.FISTtextUtils;
import pririVex.LocalFISTenvironment;
import pririVex.client.DocviewFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;
import pririVex.ui.awt.AwtFISTuiTextArea;
import pririVex.ui.awt.AwtFISTuiTextPanel;

public class DocNotesAwtFISTbean extends BaseDocviewToolAwtFISTbean implements Runnable
{

	public DocNotesAwtFISTbean()
	{
		setHelpTool("docnotes");
	}

	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("docnotes")).setTooltip("Doc Notes");
	}

	protected boolean toolEnabled(DocviewFISTclient dvfc)
	{
		return dvfc.hasCurrentDoc();
	}

	protected void performTool(DocviewFISTclient dvfc)
	{
		FISTdoc doc = dvfc.getCurrentDoc();
		if (doc != null)
			doDialog(dvfc,doc);
	}

	protected void syncTool2(DocviewFISTclient dvfc)
	{
		// Besides the button, a document handed over by the client at sync time opens the same
		// dialog.
		FISTdoc doc = dvfc.takeClickedNotesDoc(null);
		if (doc != null)
			doDialog(dvfc,doc);
	}

	// state handed over from doDialog to the dialog thread in run();
	// only one dialog is open at a time, guarded by itsDialog
	private AwtFISTuiOkCancelDialog		itsDialog				= null;
	private AwtFISTuiTextArea []		itsDialogNoteTextAreas;
	private DocviewFISTclient			itsDialogDocviewClient;
	private FISTdoc						itsDialogDoc;
	private FISTdocSpecNote []			itsDialogNotes;
	private boolean						itsDialogLastNoteIsNew;
	protected void doDialog(DocviewFISTclient dvfc,FISTdoc doc)
	{
		if (itsDialog != null)
			return;
		// if there are no notes, or the last note already has a URL, an empty
		// new note is appended as the last slot for editing
		boolean lastEntryIsNew = false;
		FISTdocSpecNote [] notes = dvfc.getDocSpecNotes(doc);

		// A null list becomes a one-slot array, which the block below fills with the new note.
		if (notes == null)
		{
			notes = new FISTdocSpecNote[1];
			lastEntryIsNew = true;
		}
		else if (notes.length > 0)
		{
			// Example: with two notes whose last one has a URL, the array grows to three and slot
			// 2 becomes the "New" note. If the last note is null or has no URL, no slot is added
			// and lastEntryIsNew stays false.
			FISTdocSpecNote note = notes[notes.length-1];
			if ((note != null) && (note.getURL() != null))
			{
				FISTdocSpecNote [] newNotes = new FISTdocSpecNote[notes.length+1];
				System.arraycopy(notes,0,newNotes,0,notes.length);
				notes = newNotes;
				lastEntryIsNew = true;
			}
		}
		if (lastEntryIsNew)
		{
			FISTdocSpecNote note = new FISTdocSpecNote();
			note.setName("New");
			notes[notes.length-1] = note;
		}

		itsDialog = new AwtFISTuiOkCancelDialog();
		
		// The translated title gets the document name appended in bold markup for the styled
		// message; a null name leaves only the translated title.
		String dialogTitle = translate("Edit Notes for Doc");
		if (doc != null)
		{
			String docTitle = doc.getDocName();
			if (docTitle != null)
				dialogTitle = new StringBuffer().append(dialogTitle).append(": <B>").
										append(docTitle).append("</B>").toString();

		}
		itsDialog.setStyledTranslatedMessage(dialogTitle);
		
		AwtFISTuiTabbedPanel tab = new AwtFISTuiTabbedPanel();
		itsDialogNoteTextAreas = new AwtFISTuiTextArea[notes.length];
		for (int i = 0; i < itsDialogNoteTextAreas.length; i++)
		{
			FISTdocSpecNote note = notes[i];
			AwtFISTuiTextPanel panel = new AwtFISTuiTextPanel();
			AwtFISTuiTextArea textArea = panel.getTextArea();
			textArea.setPrefSize(350,250);
			// Unnamed notes get tabs numbered by position from 1, so index 0 becomes "Note1".
			String tabName = note.getName();
			if (tabName == null)
			{
				tabName = new StringBuffer().append("Note").append(i+1).toString();
			}
			tab.addTab(panel,tabName);
			itsDialogNoteTextAreas[i] = textArea;
			textArea.setText(note.getText());
		}
		itsDialog.setMain(tab);

		// These are stored after the dialog is fully built and before the thread starts, so run
		// sees a complete set.
		itsDialogDocviewClient = dvfc;
		itsDialogDoc = doc;
		itsDialogNotes = notes;
		itsDialogLastNoteIsNew = lastEntryIsNew;
		// the modal dialog runs on its own thread
		LocalFISTenvironment.newThread(this).start();
	}

	public void run()
	{
		// Client and document are taken and nulled together, so a second run on the same state
		// returns at the check below.
		DocviewFISTclient dvfc = itsDialogDocviewClient;
		itsDialogDocviewClient = null;
		FISTdoc doc = itsDialogDoc;
		itsDialogDoc = null;
		if ((itsDialog == null) || (dvfc == null) || (doc == null))
			return;
		// Blocks this thread until the dialog closes; any result other than CANCEL is treated as
		// accept.
		int result = itsDialog.doModalComp(this);
		AwtFISTuiOkCancelDialog dialog = itsDialog;
		if (result != AwtFISTuiDialog.CANCEL)
		{
			for (int i = 0; i < itsDialogNoteTextAreas.length; i++)
			{
				String text = null;
				AwtFISTuiTextArea tArea = itsDialogNoteTextAreas[i];
				if (tArea != null)
					text = tArea.getText();
				FISTdocSpecNote note = null;
				if (itsDialogNotes != null)
					note = itsDialogNotes[i];

				// Only texts that differ from the note's current text are written, by setText on
				// the same note objects the client returned.
				if ((text != null) && (note != null) && !FISTtextUtils.equal(text,note.getText()))
				{
					note.setText(text);
				}
			}
			// The new note is passed to addDocSpecNote only if its edited text is non-empty, so an
			// untouched "New" tab is dropped.
			if (itsDialogLastNoteIsNew)
			{
				FISTdocSpecNote newNote = null;
				if (itsDialogNotes != null)
					newNote = itsDialogNotes[itsDialogNotes.length-1];
				if (newNote != null)
				{
					String text = newNote.getText();
					if ((text != null) && (text.length() > 0))
					{
						dvfc.addDocSpecNote(doc,newNote);
					}
				}
			}
		}
		// Cleanup runs after both OK and Cancel; clearing itsDialog lets doDialog open a dialog
		// again.
		itsDialog.destroy();
		itsDialog = null;
		itsDialogNoteTextAreas = null;
		itsDialogNotes = null;
	}

}
