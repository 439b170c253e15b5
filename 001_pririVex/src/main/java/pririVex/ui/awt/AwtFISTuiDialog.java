package pririVex.ui.awt;

import pririVex.FISTmodal;

import java.awt.Component;
import java.awt.Container;

/**
  A modal dialog containing AwtFISTuiWidgets. While it is up, the other enabled
  components of the parent container are disabled. The dialog ends when a message
  is passed to doMsg().
  @see AwtFISTuiWindow
  @see AwtFISTuiDialogCreateTask
 */
public class AwtFISTuiDialog extends AwtFISTuiWindow implements FISTmodal
{
  /**
    The user-defined message to indicate cancellation.
   */
  public static final int CANCEL = 0;

  /**
    Creates a modal dialog without waiting for the user's response.
    The parent container's other components are disabled during the interaction.
    Use waitModal() to wait for the response.
    @param pParent The parent container or null for none.
    @return true if the dialog was created.
   */
  public boolean createModal(Container pParent)
  {
    // The task runs doCreateModal through doNow; its result is read back with getRet.
    AwtFISTuiDialogCreateTask aTask = new AwtFISTuiDialogCreateTask(this, pParent);

    aTask.doNow();
    return aTask.getRet();
  }

  boolean doCreateModal(Container pParent)
  {
    // A fresh lock object per modal run, so a waiter on an older run is not woken by this one.
    itsModalLock = new Boolean(true);
    itsModalDone = false;

    Component[] pComponents = null;

    if (pParent != null)
    {
      pComponents = pParent.getComponents();
    }

    if (create(pParent))
    {
      if (pComponents != null)
      {
        // disable the parent's other enabled components and remember them for deModal():
        for (int i = 0; i < pComponents.length; i++)
        {
          if ((pComponents[i] != this) &&
              pComponents[i].isEnabled())
          {
            pComponents[i].disable();
          }
          else
          {
            // Nulled entries (this dialog or already disabled components) are skipped by deModal,
            // so only components disabled here are re-enabled.
            pComponents[i] = null;
          }
        }

        itsCreatedModalExistingSubs = pComponents;
      }

      customDoFocus();

      return true;
    }
    else
    {
      itsModalLock = null;

      return false;
    }
  }

  /**
    Works like createModal(), but takes a Component as an argument and derives
    the parent container from it.
    @param pComponent The component from which the parent is derived.
    @return true if the dialog was created.
   */
  public boolean createModalComp(Component pComponent)
  {

    itsModalLock = new Boolean(true);
    itsModalDone = false;

    Container pParent = createComp1(pComponent);

    if (createComp2(pComponent, pParent, false))
    {
      return createModal(pParent);
    }
    else
    {
      itsModalLock = null;

      return false;
    }
  }

  /**
    Blocks the thread until the user has responded to the dialog.
    @return true if this was interrupted.
   */
  public boolean waitModal()
  {
    boolean ret = false;

    if (itsModalLock != null)
    {
      // itsModalDone is read and written under the lock, so a destroy that happens before wait()
      // is not missed.
      synchronized (itsModalLock)
      {
        if (!itsModalDone)
        {
          try
          {
            itsModalLock.wait();
          }
          catch (InterruptedException e)
          {
            ret = true;
          }
        }

        // Reset so the next waitModal, for example from continueModal, blocks again.
        itsModalDone = false;
      }
    }

    return ret;
  }

  /**
    Drops the wait lock.
   */
  public void destroyAfterModal()
  {
    // With no lock, waitModal returns at once and customDoDestroy returns false.
    itsModalLock = null;
  }

  /**
    Restores the wait lock if it has been dropped.
   */
  public void reenableModal()
  {
    if (itsModalLock == null)
    {
      itsModalLock = new Boolean(true);
    }
  }

  /**
   * Clears the lock and the saved list before re-enabling, so a second call enables nothing twice.
   */
  private void deModal()
  {
    Component[] pComponents = itsCreatedModalExistingSubs;

    itsCreatedModalExistingSubs = null;
    itsModalLock = null;

    if (pComponents != null)
    {
      for (int i = 0; i < pComponents.length; i++)
      {
        if (pComponents[i] != null)
        {
          pComponents[i].enable();
        }
      }
    }
  }

  /**
    Overrides the default to re-enable the components disabled by the modal.
   */
  public void destroy()
  {
    deModal();
    super.destroy();
  }

  /**
    Creates a modal dialog with the given parent (or re-attaches it if hibernating)
    and waits for the user's response. Then optionally destroys this.
    @param pParent The parent container of the window or null for none.
    @param pDestroy If false, doesn't destroy this.
    @return The user-defined message
   */
  public int doModal(Container pParent, boolean pDestroy)
  {
    itsModalLock = new Boolean(true);
    itsModalDone = false;
    // If the dialog ends without doMsg, the result stays CANCEL.
    itsMsg = CANCEL;

    Component[] pComponents = null;

    if (pParent != null)
    {
      pComponents = pParent.getComponents();
    }

    // A hibernating dialog is re-attached instead of created again.
    if (itsHibernating ? attach(pParent) : create(pParent))
    {
      if (pComponents != null)
      {
        // disable the parent's other enabled components and remember them for deModal():
        for (int i = 0; i < pComponents.length; i++)
        {
          if ((pComponents[i] != this) &&
              pComponents[i].isEnabled())
          {
            pComponents[i].disable();
          }
          else
          {
            pComponents[i] = null;
          }
        }

        itsCreatedModalExistingSubs = pComponents;
      }

      customDoFocus();

      if (waitModal())
      {
        // An interrupted wait leaves the dialog alive even when destruction was requested.
        pDestroy = false;
      }

      if (pDestroy)
      {
        destroy();
      }

    }
    else
    {
      itsModalLock = null;
    }

    // Cleared even on failure, so the next doModal creates rather than attaches.
    itsHibernating = false;

    return itsMsg;
  }

  /**
   A convenience function which calls doModal(Container, false).
   @param pParent The parent container.
   @return The user-defined message
   */
  public int doModal(Container pParent)
  {
    return doModal(pParent, false);
  }

  /**
   Calls doModal() with the parent container derived from the given component.
   * @param pComponent The component from which the parent is derived.
   * @param pDestroy True if this should be destroyed after performing.
   * @return The message triggered by the user, or CANCEL if the dialog could not be created.
   */
  public int doModalComp(Component pComponent, boolean pDestroy)
  {
    Container pParent = createComp1(pComponent);

    if (createComp2(pComponent, pParent, false))
    {
      return doModal(pParent, pDestroy);
    }
    else
    {
      return CANCEL;
    }
  }

  /**
   Calls doModalComp() without destroying this afterwards.
   */
  public int doModalComp(Component pComponent)
  {
    return doModalComp(pComponent, false);
  }

  /**
   Returns the exit status.
   @return The user's message.
   */
  public int getMsg()
  {
    return itsMsg;
  }

  /**
   Waits again for the user's response.
   @return See doModal().
   */
  public int continueModal()
  {
    // Reset so that ending without a new message reports CANCEL.
    itsMsg = CANCEL;
    waitModal();

    return itsMsg;
  }

  /**
   Hibernates this window. Upon the next doModal(), this window will be
   re-attached instead of created.
   */
  public void hibernate()
  {
    if (!itsHibernating)
    {
      itsHibernating = true;
      // Re-enables the parent's components before detaching, since the dialog stays alive.
      deModal();
      detach();
    }
  }

  /**
   cancels a modal in whatever form.
   */
  public void cancelModal()
  {
    doMsg(CANCEL);
  }

  /**
    Saves the message and destroys the window.
   */
  protected void doMsg(int pMsg)
  {
    itsMsg = pMsg;

    // The message is stored before destruction so waiters woken through customDoDestroy read it.
    doDestroy();
  }

  /**
    A hook to hand tune the element with the focus.
   */
  protected void customDoFocus()
  {
  }

  private Boolean itsModalLock;
  private boolean itsModalDone;
  private int itsMsg;
  private Component[] itsCreatedModalExistingSubs = null;
  private boolean itsHibernating = false;

  /**
   * Wakes every thread in waitModal; returns false when no modal lock is held.
   */
  protected boolean customDoDestroy()
  {
    if (itsModalLock != null)
    {
      synchronized (itsModalLock)
      {
        // Set under the lock so a waitModal that has not yet started waiting sees it and does not
        // block.
        itsModalDone = true;
        itsModalLock.notifyAll();
      }

      return true;
    }
    else
    {
      return false;
    }
  }
}
