/*
 * Provides a Save button for the annotations of the current document only. toolEnabled enables it
 * when the current doc state has bit 2 set. Otherwise it relies on doDisplay, which reports
 * whether the shown annotation client holds unsaved edits and watches an unedited one. performTool
 * prepares a dialog and hands the docview client to a new thread. run() saves the current
 * document's annotations, shows the result and clears bit 2 after a successful save. itsDialog
 * stays non-null for the whole save, so further clicks do nothing.
 */
package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.LocalFISTenvironment;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientStorage;
import pririVex.client.SaveAnnotsFISTclient;
import pririVex.doc.FISTdoc;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

public class SaveAnnotsAwtFISTbean extends BaseDocviewToolAwtFISTbean
	implements Runnable
{
  private String					itsType;
  private FISTclientStorage			itsStorage;
  /**
   * Watched annotation client; replaced under the object lock in doDisplay.
   */
  private AnnotateFISTclient			itsAnnotClient = null;

  private AwtFISTuiOkCancelDialog	itsDialog;
  private AwtFISTuiLabel			itsDialogLabel;
  private DocviewFISTclient			itsDialogDocviewClient;

  public SaveAnnotsAwtFISTbean (
    String type
  ) {

    setType(type);
    setHelpTool("saveannots");
  }

  public SaveAnnotsAwtFISTbean (
    String				type,
    FISTclientStorage	storage
  ) {

    this(type);
    setStorage(storage);
  }

  /**
   * Returns true if the display client is an annotation client with unsaved edits, in which case
   * it stops being watched; an unedited annotation client is watched instead so its first edit
   * reaches monitoredObjRevised.
   */
  protected boolean doDisplay (
    DocviewFISTclient	docviewClient)
  {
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
        annotClient = null;
      }
    }

    AnnotateFISTclient previousClient;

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
      .setTooltip("Save Annotations")
    );
  }

  protected boolean toolEnabled (
    DocviewFISTclient	tclient
  ) {
    boolean			enabled = false;

    // Example: state 2 enables directly; state 0 defers to doDisplay; state -1 or no storage
    // disables the tool and releases any watched client.
    if (itsStorage != null) {
      int	currentDocState = tclient.getCurrentDocState();
      if (currentDocState >= 0) {
        if ((currentDocState & 2) == 0)
          return (doDisplay(tclient));
        enabled = true;
      }
    }

    doDisplay(null);
    return (enabled);
  }

  protected void performTool (
    DocviewFISTclient	docviewClient
  ) {

    // A save is already in progress, so this click is ignored.
    if (itsDialog != null)
      return;

    docviewClient.getCurrentDocState();

    itsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
    itsDialog.setOkEnabled(false);
    itsDialog.setStyledMessage("<I>Saving Annots to Server...</I>");
    itsDialog.setMain(itsDialogLabel = new AwtFISTuiLabel("", true));
    itsDialogLabel.setAlignment(5);

    itsDialog.setPrefSize(300, 200);
    itsDialogDocviewClient = docviewClient;

    LocalFISTenvironment.newThread(this).start();
  }

  public synchronized void setType (
    String		type
  ) {

    itsType = type;
  }

  public void setStorage (
    FISTclientStorage	store
  ) {

    itsStorage = store;
    reconcile();
  }

  public void setStatusMessage (
    String		text
  ) {

    // Ignored when no save dialog is open.
    if (itsDialogLabel != null) {
      itsDialogLabel.setStyledText(text);
    }
  }

  public void run() {

    // Takes and clears the request so one click produces one save.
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

    SaveAnnotsFISTclient	client = new SaveAnnotsFISTclient();
    StringBuffer			aBuffer = new StringBuffer();

    // The buffer collects the client's report, which is shown in the label whatever the count.
    int		numFilesSaved = client.save(
      doc, docviewClient, itsType, store, aBuffer);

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

      // The annotation bit of this document is cleared only after at least one file was stored.
      docviewClient.resetDocState(doc, 2);
    } else {
      itsDialog.setStyledMessage("Save <B>DID NOT</B> Complete:");
    }

    itsDialog.setOkEnabled(true);
    // Blocks the worker until the dialog is closed; itsDialog is then cleared so a new save may
    // start.
    itsDialog.waitModal();
    itsDialog.destroy();
    itsDialog = null;
    itsDialogLabel = null;
  }

  protected void localDestroy() {

    itsAnnotClient = null;
    super.localDestroy();
  }
}
