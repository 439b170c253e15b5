/*
 * Binds a tool bean to the annotate client that arrives as the "AnnotateClient" auto object, and
 * watches that client so the tool's enablement and selection are re-synced when it changes. The
 * client is swapped under the bean lock and monitoring moves to the new client. Then reconcile
 * enables the tool through toolEnabled and calls syncTool2. apply runs performTool. reconcile()
 * and apply() do nothing while no client is set.
 */
package pririVex.beans.awt;

import pririVex.FISTobj;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientHelp;

public class BaseAnnotateToolAwtFISTbean extends BaseToolAwtFISTbean
{
  private AnnotateFISTclient itsAutoAnnotateClient = null;

  protected BaseAnnotateToolAwtFISTbean()
  {
    // Declares the name so the bean framework delivers its value through notifyAutoObjectSet.
    monitorAutoObject("AnnotateClient");
  }

  protected synchronized AnnotateFISTclient getAnnotateClient()
    { return itsAutoAnnotateClient; }

  protected void notifyAutoObjectSet(String autoName, Object value)
  {
    if (autoName.equals("AnnotateClient"))
    {
      AnnotateFISTclient out = null;
      // A value of any other type clears the client, the same as null.
      if (value instanceof AnnotateFISTclient)
        out = (AnnotateFISTclient) value;

      AnnotateFISTclient fostClient;
      synchronized (this) {
        fostClient = itsAutoAnnotateClient;
        itsAutoAnnotateClient = out;
      }

      // Monitoring moves only when the client actually changes, but reconcile below runs on every
      // set.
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
    AnnotateFISTclient client = getAnnotateClient();
    if (client != null) reconcile(client);
  }

  public void apply()
  {
    AnnotateFISTclient client = getAnnotateClient();
    if (client != null) apply(client);
  }

  ///// concrete support of the FISTobj monitoring interface /////

  protected void monitoredObjRevised(FISTobj obj)
  {
    if (obj == getAnnotateClient())
      reconcile((AnnotateFISTclient) obj);
  }

  protected FISTclientHelp getClientHelp()
  {
    AnnotateFISTclient client = getAnnotateClient();
    if (client != null)
      return client.getHelp();
    else
      return null;
  }

  // implement these in sub-classes
  protected boolean toolEnabled(AnnotateFISTclient tclient) { return false; }
  protected void performTool(AnnotateFISTclient tclient) { }
  protected void syncTool2(AnnotateFISTclient tclient) { }

  public void apply(AnnotateFISTclient tclient)
  {
    if (tclient != null)
    {
      performTool(tclient);
    }
  }

  public void reconcile(AnnotateFISTclient tclient)
  {
    if (tclient == null)
    {
      // Without a client the tool is disabled and syncTool2 is skipped.
      enableTool(false);
      return; // no further calls need be made
    }

    enableTool(toolEnabled(tclient));
    syncTool2(tclient);
  }

  protected void localDestroy()
  {
    itsAutoAnnotateClient = null;
    super.localDestroy();
  }
}
