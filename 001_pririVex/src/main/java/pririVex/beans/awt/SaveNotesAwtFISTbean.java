/*
 * Provides a Save button for the notes of the current document, enabled when storage is set and
 * the current doc state has bit 4 set. performTool opens a progress dialog and starts a thread.
 * run() counts the document's notes and saves them with SaveNotesFISTclient. It then reports the
 * number of files and clears the notes bit only when that count matches.
 */
package pririVex.beans.awt;

import pririVex.LocalFISTenvironment;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientStorage;
import pririVex.client.SaveNotesFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

public class SaveNotesAwtFISTbean extends BaseDocviewToolAwtFISTbean
	implements Runnable
{
  private FISTclientStorage			itsStorage;
  private AwtFISTuiOkCancelDialog	itsDialog;
  private AwtFISTuiLabel			itsDialogLabel;
  private DocviewFISTclient			itsDialogDocviewClient;

  public SaveNotesAwtFISTbean() {
    setHelpTool("savenotes");
  }

  public SaveNotesAwtFISTbean (
    FISTclientStorage	storage
  ) {

    this();
    setStorage(storage);
  }

  protected AwtFISTuiButton makeButton() {

    return (
      new AwtFISTuiButton(
        new AwtFISTuiIcon("save"),
        "Save")
      .setTooltip("Save Notes")
    );
  }

  protected boolean toolEnabled (
    DocviewFISTclient	tclient
  ) {

    if (itsStorage != null) {
      int	currentDocState = tclient.getCurrentDocState();
      if (currentDocState >= 0) {
        // A negative state or missing storage disables the tool; e.g. state 6 enables it, state 2
        // does not.
        return ((currentDocState & 4) != 0);
      }
    }

    return (false);
  }

  protected void performTool (
    DocviewFISTclient	docviewClient
  ) {

    // A save already in progress keeps itsDialog set, so this click is ignored.
    if (itsDialog != null)
      return;

    itsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
    itsDialog.setOkEnabled(false);
    itsDialog.setStyledMessage("<I>Saving Notes to Server...</I>");
    itsDialog.setMain(itsDialogLabel = new AwtFISTuiLabel("", true));
    itsDialogLabel.setAlignment(5);

    itsDialog.setPrefSize(300, 200);
    itsDialogDocviewClient = docviewClient;

    LocalFISTenvironment.newThread(this).start();
  }

  public void setStorage (
    FISTclientStorage	storage
  ) {

    itsStorage = storage;
    reconcile();
  }

  public void setStatusMessage (
    String		text
  ) {

    // Text is dropped when no save dialog is open.
    if (itsDialogLabel != null) {
      itsDialogLabel.setStyledText(text);
    }
  }

  public void run() {

    // Takes and clears the request so each click saves once.
    DocviewFISTclient	docviewClient = itsDialogDocviewClient;
    itsDialogDocviewClient = null;

    if ((itsDialog == null) || (docviewClient == null))
      return;

    FISTclientStorage
      store = itsStorage;
    FISTdoc
      doc = docviewClient.getCurrentDoc();

    // Returning here clears the unshown dialog so that a later save can start again.
    if ((store == null) || (doc == null)) {
      itsDialog = null;
      itsDialogLabel = null;
      return;
    }

    itsDialog.createModalComp(this);

    SaveNotesFISTclient	client = new SaveNotesFISTclient();
    StringBuffer			aBuffer = new StringBuffer();
    // Counted before saving; e.g. 3 notes with 2 files saved reports success but keeps bit 4 set.
    int		numNotes = client.countNotes(docviewClient.getDocSpecNotes(doc));

    int		numFilesSaved = client.save(
      doc, docviewClient, store, aBuffer);

    // The client's report is shown whatever the outcome.
    itsDialogLabel.setStyledText(new String(aBuffer));
    client.destroy();

    if (numFilesSaved > 0) {
      itsDialog.setStyledMessage(
        "Save Completed ("
      + numFilesSaved
      + " file"
      + ((numFilesSaved == 1)? "": "s")
      + "):"
      );

      // Only the notes bit is reset, because annotations are saved separately, and only when every
      // note was stored, so a failed note is saved again.
      if (numFilesSaved == numNotes)
        docviewClient.resetDocState(doc, 4);
    } else {
      itsDialog.setStyledMessage("Save <B>DID NOT</B> Complete:");
    }

    itsDialog.setOkEnabled(true);
    // Blocks until the user closes the dialog; the cleared fields then allow a new save.
    itsDialog.waitModal();
    itsDialog.destroy();
    itsDialog = null;
    itsDialogLabel = null;
  }
}
