/*
 * Offers one Save button that writes the changed annotations and the changed notes of all
 * documents in the view, each to its own storage. toolEnabled reads the all-docs state bits (2
 * guarded by the annotation storage, 4 by the notes storage). Failing those, it asks doDisplay
 * whether the shown annotation client holds unsaved edits, and watches that client so later edits
 * reconcile the tool. performTool records what to save in fields and starts a thread whose run()
 * shows a modal dialog, calls the save clients and reports the file count. itsDialog is set in
 * performTool and cleared when run() finishes, so it marks a save in progress.
 */
package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.LocalFISTenvironment;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientStorage;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.client.SaveNotesFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

public class SaveAllAwtFISTbean extends BaseDocviewToolAwtFISTbean
	implements Runnable
{
  /**
   * Type string passed to the annotation save client; written under the object lock.
   */
  private String			itsType;
  private FISTclientStorage	itsAnnotsStorage;
  private FISTclientStorage	itsNotesStorage;
  /**
   * Annotation client currently watched through monitor(); swapped under the object lock by
   * doDisplay.
   */
  private AnnotateFISTclient	itsAnnotClient = null;

  private AwtFISTuiOkCancelDialog	itsDialog;
  private AwtFISTuiLabel		itsDialogLabel;
  /**
   * Fields written by performTool for the worker thread and read once in run().
   */
  private DocviewFISTclient		itsDialogDocviewClient;
  private boolean				itsDialogSaveAnnots;
  private boolean				itsDialogSaveNotes;

  public SaveAllAwtFISTbean (
    String type
  ) {

    setType(type);
    setHelpTool("saveall");
  }

  public SaveAllAwtFISTbean (
    String			type,
    FISTclientStorage	annotsStorage,
    FISTclientStorage	notesStorage
  ) {

    this(type);
    setAnnotsStorage(annotsStorage);
    setNotesStorage(notesStorage);
  }

  /**
   * Returns true when the view's display client is an annotation client with unsaved annotations;
   * in that case, or when there is no such client, nothing stays watched, while an unedited
   * annotation client is watched so its first edit reaches monitoredObjRevised.
   */
  protected boolean doDisplay (
    DocviewFISTclient	docviewClient
  ) {

    boolean				modified = false;
    AnnotateFISTclient	annotClient = null;

    if (docviewClient != null) {
      DisplayFISTclient displayClient = docviewClient.getDisplayClient();
      if (displayClient instanceof AnnotateFISTclient) {
        annotClient = (AnnotateFISTclient)displayClient;
      }
    }

    if (annotClient != null) {
      if (annotClient.getAnnotsModified()) {
        modified = true;
        // Once edits exist there is nothing further to wait for, so the client is dropped and
        // monitoring ends.
        annotClient = null;
      }
    }

    AnnotateFISTclient previousClient;

    // The swap happens under the lock so concurrent calls see one consistent previous client;
    // monitoring changes only when the client actually differs.
    synchronized (this) {
      previousClient = itsAnnotClient;
      itsAnnotClient = annotClient;
    }

    if (annotClient != previousClient) {
      unmonitor(previousClient);
      monitor(annotClient);
    }

    return (modified);
  }

  protected void monitoredObjRevised (
    FISTobj	tobj
  ) {

    if (tobj instanceof AnnotateFISTclient) {
      reconcile();
    } else {
      super.monitoredObjRevised(tobj);
    }
  }

  protected AwtFISTuiButton makeButton() {

    return (
      new AwtFISTuiButton(
        new AwtFISTuiIcon("save"),
        "Save")
      .setTooltip("Save All Changes")
    );
  }

  /**
   * Example: state 6 with both storages enables at the bit-2 test; state 4 with only annotation
   * storage fails both bit tests and falls back to doDisplay; a negative state disables the tool.
   */
  protected boolean toolEnabled (
    DocviewFISTclient	tclient
  ) {

    boolean		enabled = false;
    int	allDocsState = tclient.getAllDocsState();

    if (allDocsState >= 0) {
      if ((itsAnnotsStorage != null) && ((allDocsState & 2) != 0)) {
        enabled = true;
      }
      if (!enabled)
      if ((itsNotesStorage != null) && ((allDocsState & 4) != 0)) {
        enabled = true;
      }
      if (!enabled)
      if (itsAnnotsStorage != null)
        return (doDisplay(tclient));
    }

    // Reached whenever the bit tests decide, so any watched annotation client is released.
    doDisplay(null);
    return (enabled);
  }

  protected void performTool (
    DocviewFISTclient	docviewClient
  ) {

    // A save is still running, so this click is ignored.
    if (itsDialog != null)
      return;

    boolean		saveAnnots		= false;
    boolean		saveNotes	= false;
    int	allDocsState = docviewClient.getAllDocsState();

    if (allDocsState >= 0) {
      saveAnnots = ((itsAnnotsStorage != null) && ((allDocsState & 2) != 0));
      saveNotes = ((itsNotesStorage != null) && ((allDocsState & 4) != 0));
    }

    if (saveAnnots || saveNotes) {
      itsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
      // OK stays off until run() has a result to show.
      itsDialog.setOkEnabled(false);

      // Builds the list of what is saved, e.g. both flags give "Annots,Notes".
      String	s = "";
      if (saveAnnots) s += "Annots";
      if (saveNotes)  {
        if (s.length() > 0) s += ",";
          s += "Notes";
      }
      itsDialog.setStyledMessage("<I>Saving " + s + " to Server...</I>");
      itsDialog.setMain(itsDialogLabel = new AwtFISTuiLabel("", true));
      itsDialogLabel.setAlignment(5);

      itsDialog.setPrefSize(300, 200);
      itsDialogDocviewClient = docviewClient;
      itsDialogSaveAnnots = saveAnnots;
      itsDialogSaveNotes = saveNotes;

      LocalFISTenvironment.newThread(this).start();
    }
  }

  public synchronized void setType (
    String		type
  ) {

    itsType = type;
  }

  public void setAnnotsStorage (
    FISTclientStorage	annotsStorage
  ) {

    itsAnnotsStorage = annotsStorage;
    reconcile();
  }

  public void setNotesStorage (
    FISTclientStorage	notesStorage
  ) {

    itsNotesStorage = notesStorage;
    reconcile();
  }

  /**
   * Writes to the dialog label only while a save dialog exists; otherwise the text is dropped.
   */
  public void setStatusMessage (
    String		text
  ) {

    if (itsDialogLabel != null) {
      itsDialogLabel.setStyledText(text);
    }
  }

  public void run() {

    // Takes and clears the request so one click is handled once.
    DocviewFISTclient	docviewClient = itsDialogDocviewClient;
    itsDialogDocviewClient = null;

    if ((itsDialog == null) || (docviewClient == null))
      return;

    // Storages are reread here and filtered by the flags captured at click time; if both are now
    // null, the dialog is dropped unshown so a later click can start again.
    FISTclientStorage	annotsStorage = itsAnnotsStorage;
    if (!itsDialogSaveAnnots) annotsStorage = null;
    FISTclientStorage	notesStorage = itsNotesStorage;
    if (!itsDialogSaveNotes) notesStorage = null;

    if ((annotsStorage == null) && (notesStorage == null)) {
      itsDialog = null;
      itsDialogLabel = null;
      return;
    }

    itsDialog.createModalComp(this);

    StringBuffer	aBuffer = new StringBuffer();
    int				numFilesSaved = 0;

    if (annotsStorage != null) {
      SaveAnnotsFISTclient	client = new SaveAnnotsFISTclient();
      int	nums = client.saveChanged(
        docviewClient, itsType, annotsStorage, aBuffer);
      // Only positive counts add to the total, so a non-positive result from one client does not
      // lower the other's count.
      if (nums > 0) numFilesSaved += nums;
      client.destroy();
    }

    if (notesStorage != null) {
      SaveNotesFISTclient	client = new SaveNotesFISTclient();
      int	nums = client.saveChanged(docviewClient, notesStorage, aBuffer);
      if (nums > 0) numFilesSaved += nums;
      client.destroy();
    }

    itsDialogLabel.setStyledText(new String(aBuffer));

    // e.g. 1 gives "Save Completed (1 file):" and 3 gives "Save Completed (3 files):".
    if (numFilesSaved > 0) {
      itsDialog.setStyledMessage(
        "Save Completed ("
      + numFilesSaved
      + " file"
      + ((numFilesSaved == 1)? "": "s")
      + "):"
      );
    } else {
      itsDialog.setStyledMessage("Save <B>DID NOT</B> Complete:");
    }

    itsDialog.setOkEnabled(true);
    // Blocks this worker thread until the user closes the dialog; clearing itsDialog afterwards
    // lets performTool start a new save.
    itsDialog.waitModal();
    itsDialog.destroy();
    itsDialog = null;
    itsDialogLabel = null;
  }

  protected void localDestroy() {

    // Drops the watched annotation client before the base teardown.
    itsAnnotClient = null;
    super.localDestroy();
  }
}
