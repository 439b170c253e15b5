/*
 * Carries a dialog and its parent into perform(), which runs the dialog's modal creation and keeps
 * the result for getRet().
 */
package pririVex.ui.awt;

import java.awt.Container;

/**
  A task that performs the modal creation of a dialog.
 */
class AwtFISTuiDialogCreateTask extends AwtFISTuiTask
{
  private AwtFISTuiDialog itsDialog;
  private Container itsParent;
  private boolean itsRet = false;

  AwtFISTuiDialogCreateTask(AwtFISTuiDialog pDialog, Container pParent)
  {
    itsDialog = pDialog;
    itsParent = pParent;
  }

  boolean getRet()
  {
    return itsRet;
  }

  public void perform()
  {
    AwtFISTuiDialog pDialog = itsDialog;

    // Fields are cleared first, so a repeated perform() does nothing and keeps the first result.
    itsDialog = null;

    Container pParent = itsParent;

    itsParent = null;

    if (pDialog != null)
    {
      itsRet = pDialog.doCreateModal(pParent);
    }
  }
}
