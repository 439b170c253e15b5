package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientHelp;

/**
 * Same pattern as the display tool bean, but bound to a DocviewFISTclient delivered as the auto
 * object named "DocviewClient".
 */
public class BaseDocviewToolAwtFISTbean extends BaseToolAwtFISTbean {
  private DocviewFISTclient itsAutoDocviewClient = null;

  protected BaseDocviewToolAwtFISTbean() {
    monitorAutoObject("DocviewClient");
    return;
  }

  protected synchronized DocviewFISTclient getDocviewClient() {
    return itsAutoDocviewClient;
  }

  /**
   * A link that is not a DocviewFISTclient is stored as null; the field swap is locked, while
   * monitor and reconcile run outside the lock.
   */
  protected void notifyAutoObjectSet(String theName, Object theLink) {
    if (theName.equals("DocviewClient")) {
      DocviewFISTclient newObj = null;
      if (theLink instanceof DocviewFISTclient) {
        newObj = (DocviewFISTclient)theLink;
      }
      DocviewFISTclient oldObj = null;
      synchronized (this) {
        oldObj = itsAutoDocviewClient;
        itsAutoDocviewClient = newObj;
      }
      // Re-setting the same client skips re-registration but still reconciles.
      if (newObj != oldObj) {
        unmonitor(oldObj);
        monitor(newObj);
      }
      reconcile();
    }
    else super.notifyAutoObjectSet(theName, theLink);
  }

  //********************************************************************
  // FISTuiTool methods implementation.
  //********************************************************************

  public void reconcile() {
    DocviewFISTclient c = getDocviewClient();
    if (c != null) reconcile(c);
    return;
  }

  public void apply() {
    DocviewFISTclient c = getDocviewClient();
    if (c != null) apply(c);
    return;
  }

  //********************************************************************
  // fist object methods implementation.
  //********************************************************************

  protected void monitoredObjRevised(FISTobj theObj) {
    // Only the current client triggers a reconcile; stale notifications are dropped.
    if (theObj == getDocviewClient()) reconcile((DocviewFISTclient)theObj);
    return;
  }

  //********************************************************************
  // FISTuiHelp methods implementation.
  //********************************************************************

  protected FISTclientHelp getClientHelp() {
    DocviewFISTclient c = getDocviewClient();
    if (c != null) return c.getHelp();
    return null;
  }

  //********************************************************************
  // Methods to override
  //********************************************************************

  // Return true if the tool should be enabled.
  protected boolean toolEnabled(DocviewFISTclient theClient) {
    return false;
  }

  // Application logic goes here.  The tool to enable will be enabled, and
  // this method will be called.
  protected void performTool(DocviewFISTclient theClient) {
    return;
  }

  // If anything else needs to be done when the editor is changing (besides
  // enable/disable making switching to a different button), this is the
  // place to do it.  The toolbar will be switched to the correct button.
  protected void syncTool2(DocviewFISTclient theClient) {
    return;
  }

  //********************************************************************
  // Application methods.
  //********************************************************************

  // Call performTool(), passing it theClient.
  public void apply(DocviewFISTclient theClient) {
    if (theClient != null) performTool(theClient);
    return;
  }

  // Resets the tool so that it matches the state of theClient.
  public void reconcile(DocviewFISTclient theClient) {
    // A null client disables the tool and skips syncTool2.
    if (theClient == null)
      enableTool(false);
    else {
      enableTool(toolEnabled(theClient));
      syncTool2(theClient);
    }
    return;
  }

  //********************************************************************
  // FISTbean methods implementation.
  //********************************************************************

  protected void localDestroy() {
    // Clears the reference only; the client is not unmonitored here.
    itsAutoDocviewClient = null;
    super.localDestroy();
    return;
  }
}
