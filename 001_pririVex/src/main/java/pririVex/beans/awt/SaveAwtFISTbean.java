/*
 * Provides a Save button that serializes the specs of every document in the view and stores them
 * as one item. The button is enabled while a storage is set and the view has documents.
 * performTool builds a progress dialog and starts a thread. run() marks the view externally busy
 * and writes the specs through FISTdocSpecSaver and the storage. It then shows success or the
 * error text and waits for the user.
 */
package pririVex.beans.awt;

import pririVex.CharFISTbuffer;
import pririVex.LocalFISTenvironment;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientStorage;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecSaver;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;

import java.net.URL;

public class SaveAwtFISTbean extends BaseDocviewToolAwtFISTbean
	implements Runnable
{
  private FISTclientStorage			itsStorage;
  private AwtFISTuiOkCancelDialog	itsDialog;
  private AwtFISTuiLabel			itsDialogLabel;
  private DocviewFISTclient			itsDialogDocviewClient;

  public SaveAwtFISTbean() {

    setHelpTool("save");
  }

  public SaveAwtFISTbean (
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
      .setTooltip("Save Doc View")
    );
  }

  protected boolean toolEnabled (
    DocviewFISTclient	tclient
  ) {

    return (itsStorage != null) && (tclient.hasDocs());
  }

  protected void performTool (
    DocviewFISTclient	docviewClient
  ) {

    // itsDialog is non-null while a save runs, so repeated clicks are ignored.
    if (itsDialog != null)
      return;

    itsDialog = new AwtFISTuiOkCancelDialog(true, true, false);
    itsDialog.setOkEnabled(false);
    itsDialog.setStyledMessage("<I>Saving to Server...</I>");
    itsDialog.setMain(itsDialogLabel = new AwtFISTuiLabel("", true));
    itsDialogLabel.setAlignment(5);

    itsDialog.setPrefSize(300, 200);
    itsDialogDocviewClient = docviewClient;

    LocalFISTenvironment.newThread(this).start();
  }

  public synchronized void setStorage (
    FISTclientStorage	storage
  ) {

    itsStorage = storage;
  }

  public void setStatusMessage (
    String		text
  ) {

    if (itsDialogLabel != null) {
      itsDialogLabel.setStyledText(text);
    }
  }

  public void run() {

    // Takes and clears the request so it runs once.
    DocviewFISTclient	docviewClient = itsDialogDocviewClient;
    itsDialogDocviewClient = null;

    if ((itsDialog == null) || (docviewClient == null))
      return;

    itsDialog.createModalComp(this);
    // Paired with decExtBusy after the save attempt, which the success path and both error paths
    // reach.
    docviewClient.incExtBusy();
    boolean		status = false;

    FISTdocSpec[]	specs = docviewClient.getAllDocSpecs();
    if (specs != null) {
      String	uid = null;
      URL			url = null;

      // A uid and URL are passed only for a single spec; with several specs both stay null.
      if (specs.length == 1) {
        uid = specs[0].getUID();
        url = specs[0].getURL();
      }

      CharFISTbuffer		dataBuffer =
        FISTdocSpecSaver.saveDocSpecs(specs);

      if (dataBuffer != null) {
        StringBuffer	aBuffer = new StringBuffer();
        // The boolean from store becomes the status, and its report text fills the label.
        status = itsStorage.store(
          null, dataBuffer, uid, url, aBuffer);
        itsDialogLabel.setStyledText(new String(aBuffer));
      } else {
        itsDialogLabel.setStyledText(
          "<B>ERROR: <I>Couldn't save specs.</I></B>");
      }
    } else {
      itsDialogLabel.setStyledText("<B>ERROR: <I>Couldn't get specs.</I></B>");
    }

    docviewClient.decExtBusy();
    if (status) {
      itsDialog.setStyledMessage("Save Completed:");
    } else {
      itsDialog.setStyledMessage("Save <B>DID NOT</B> Complete:");
    }

    itsDialog.setOkEnabled(true);
    // Blocks until the dialog is closed, then clears the fields so a later save can start.
    itsDialog.waitModal();
    itsDialog.destroy();
    itsDialog = null;
    itsDialogLabel = null;
  }
}
