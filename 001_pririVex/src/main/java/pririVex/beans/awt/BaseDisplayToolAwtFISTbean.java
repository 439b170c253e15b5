package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.client.DisplayFISTclient;
import pririVex.client.FISTclientHelp;

/**
 * Tool bean bound to a display client that is delivered as the auto object named "DisplayClient";
 * the tool is disabled whenever no client is set.
 */
public class BaseDisplayToolAwtFISTbean extends BaseToolAwtFISTbean {
  private DisplayFISTclient itsAutoDisplayClient = null;

  protected BaseDisplayToolAwtFISTbean() {
    monitorAutoObject("DisplayClient");
    return;
  }

  protected synchronized DisplayFISTclient getDisplayClient() {
    return itsAutoDisplayClient;
  }

  /**
   * A link that is not a DisplayFISTclient is stored as null, so the tool is treated as having no
   * client rather than failing on the cast.
   */
  protected void notifyAutoObjectSet(String theName, Object theLink) {
    if (theName.equals("DisplayClient")) {
      DisplayFISTclient newObj = null;
      if (theLink instanceof DisplayFISTclient) {
        newObj = (DisplayFISTclient)theLink;
      }
      DisplayFISTclient oldObj = null;
      // Only the field swap is locked; monitor and reconcile run outside the lock so callbacks
      // they trigger can call getDisplayClient without holding this monitor.
      synchronized (this) {
        oldObj = itsAutoDisplayClient;
        itsAutoDisplayClient = newObj;
      }
      // Setting the same client again skips unmonitor/monitor so it is not registered twice, but
      // the tool is still reconciled.
      if (newObj != oldObj) {
        unmonitor(oldObj);
        monitor(newObj);
      }
      // Called with or without a client; with none, reconcile() does nothing, so the tool keeps
      // its previous enabled state.
      reconcile();
    }
    else super.notifyAutoObjectSet(theName, theLink);
    return;
  }

  //********************************************************************
  // FISTuiTool methods implementation.
  //********************************************************************

  public void reconcile() {
    DisplayFISTclient c = getDisplayClient();
    if (c != null) reconcile(c);
    return;
  }

  public void apply() {
    DisplayFISTclient c = getDisplayClient();
    if (c != null) apply(c);
    return;
  }

  //********************************************************************
  // fist object methods implementation.
  //********************************************************************

  protected void monitoredObjRevised(FISTobj theObj) {
    // Revisions from any other monitored object, including a client that has since been replaced,
    // are ignored.
    if (theObj == getDisplayClient())
      reconcile((DisplayFISTclient)theObj);
    return;
  }

  //********************************************************************
  // FISTuiHelp methods implementation.
  //********************************************************************

  protected FISTclientHelp getClientHelp() {
    DisplayFISTclient c = getDisplayClient();
    if (c != null) return c.getHelp();
    return null;
  }

  //********************************************************************
  // Methods to override
  //********************************************************************

  // Return true if the tool should be enabled.
  protected boolean toolEnabled(DisplayFISTclient theClient) {
    return false;
  }

  // Application logic goes here.  The tool to enable will be enabled, and
  // this method will be called.
  protected void performTool(DisplayFISTclient theClient) {
    return;
  }

  // If anything else needs to be done when the editor is changing (besides
  // enable/disable making switching to a different button), this is the
  // place to do it.  The toolbar will be switched to the correct button.
  protected void syncTool2(DisplayFISTclient theClient) {
    return;
  }

  //********************************************************************
  // Application methods.
  //********************************************************************

  // Call performTool(), passing it theClient.
  public void apply(DisplayFISTclient theClient) {
    if (theClient != null) performTool(theClient);
    return;
  }

  // Resets the tool so that it matches the state of theClient.
  public void reconcile(DisplayFISTclient theClient) {
    // A null client always disables the tool, and syncTool2 is not called.
    if (theClient == null)
      enableTool(false);
    else {
      // Enable comes first, so syncTool2 sees the button already enabled or disabled.
      enableTool(toolEnabled(theClient));
      syncTool2(theClient);
    }
    return;
  }

  //********************************************************************
  // FISTbean methods implementation.
  //********************************************************************

  protected void localDestroy() {
    // The client is dropped without being unmonitored here.
    itsAutoDisplayClient = null;
    super.localDestroy();
    return;
  }
}
