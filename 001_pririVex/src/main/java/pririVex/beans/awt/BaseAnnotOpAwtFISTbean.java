/*
 * Adapts the annotate-tool hooks to operation hooks. Enabling and running the tool go to opEnabled
 * and performOp, which by default report disabled and do nothing.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;

public class BaseAnnotOpAwtFISTbean extends BaseAnnotateToolAwtFISTbean
{
  protected BaseAnnotOpAwtFISTbean()
  {
  }

  protected boolean toolEnabled(AnnotateFISTclient tclient)
  {
    return opEnabled(tclient);
  }

  protected void performTool(AnnotateFISTclient tclient)
  {
    performOp(tclient);
  }

  protected boolean opEnabled(AnnotateFISTclient tclient)
  {
    return false;
  }
  protected void performOp(AnnotateFISTclient tclient) { }
}
