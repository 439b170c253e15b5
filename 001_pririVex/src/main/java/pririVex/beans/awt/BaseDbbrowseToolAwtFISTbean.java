/*
 * Binds a tool bean to the Dbbrowse client that arrives as the "DbbrowseClient" auto object.
 * Setting that auto object swaps the client under the lock, moves monitoring to the new client and
 * reconciles: the tool is enabled according to toolEnabled and synced by syncTool2. Revisions
 * reported for the current client run that reconcile again. apply runs performTool only when a
 * client is set.
 */
package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.client.DbbrowseFISTclient;

public class BaseDbbrowseToolAwtFISTbean extends BaseToolAwtFISTbean
{
  private DbbrowseFISTclient itsAutoDbbrowseClient = null;

  protected BaseDbbrowseToolAwtFISTbean()
  {
    monitorAutoObject("DbbrowseClient");
  }

  protected synchronized DbbrowseFISTclient getDbbrowseClient()
    { return itsAutoDbbrowseClient; }

  protected void notifyAutoObjectSet(String autoName, Object value)
  {
    if (autoName.equals("DbbrowseClient"))
    {
      DbbrowseFISTclient out = null;
      // Any value that is not a DbbrowseFISTclient, null included, leaves the bean with no client.
      if (value instanceof DbbrowseFISTclient)
        out = (DbbrowseFISTclient) value;

      DbbrowseFISTclient fostClient;
      synchronized (this) {
        fostClient = itsAutoDbbrowseClient;
        itsAutoDbbrowseClient = out;
      }

      if (out != fostClient) {
        unmonitor(fostClient);
        monitor(out);
      }

      reconcile();
    }
    else
      super.notifyAutoObjectSet(autoName, value);
  }

  public void reconcile()
  {
    DbbrowseFISTclient client = getDbbrowseClient();
    if (client != null) reconcile(client);
  }

  public void apply()
  {
    DbbrowseFISTclient client = getDbbrowseClient();
    if (client != null) apply(client);
  }

  ////////////// Monitoring code ///////////////////////////////////////////////

  protected void monitoredObjRevised(FISTobj obj)
  {
    // Revisions from any other monitored object are ignored here.
    if (obj == getDbbrowseClient())
      reconcile((DbbrowseFISTclient) obj);
  }

  // implement in sub-classes
  protected boolean toolEnabled(DbbrowseFISTclient tclient) { return false; }
  protected void performTool(DbbrowseFISTclient tclient) { }
  protected void syncTool2(DbbrowseFISTclient tclient) { }

  public void apply(DbbrowseFISTclient tclient)
  {
    if (tclient != null) {
      performTool(tclient);
    }
  }

  public void reconcile(DbbrowseFISTclient tclient)
  {
    if (tclient == null) {
      enableTool(false);
      return; // no further calls need be made
    }

    enableTool(toolEnabled(tclient));
    syncTool2(tclient);
  }

  protected void localDestroy()
  {
    // Drops the client reference before the base class releases its own state.
    itsAutoDbbrowseClient = null;
    super.localDestroy();
  }
}
