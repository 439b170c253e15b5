package pririVex.beans.awt;

import pririVex.client.DbbrowseFISTclient;
import pririVex.ui.FISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;

import java.awt.GridLayout;

/**
 * Column browser of a database: side by side lists, each showing the contexts and files of the
 * context picked in the list to its left. It offers its browser client to the tools around it as
 * the auto object "DbbrowseClient".
 */
public class DbbrowseAwtFISTbean extends BaseAwtFISTbean
{
  private static final int NUM_PANES = 3;

  private DbbrowseFISTclient itsDbbrowseClient;

  public DbbrowseAwtFISTbean(DbbrowseFISTclient client)
  {
    // One row of three equal columns, 4 pixels apart.
    setLayout(new GridLayout(1, NUM_PANES, 4, 0));
    FISTuiList panes[] = new FISTuiList[NUM_PANES];
    for (int i=0; i<NUM_PANES; i++)
    {
      AwtFISTuiListPanel pane = new AwtFISTuiListPanel();
      add(pane);
      panes[i] = pane.getList();
    }
    itsDbbrowseClient = client;
    if (client != null)
      client.setPanes(panes, null);
    // Tools find the client under this name, so the name must match what they look up.
    registerAutoObject("DbbrowseClient", client);
  }

  protected void localDestroy()
  {
    // the client lets go of the lists before they go
    if (itsDbbrowseClient != null)
      itsDbbrowseClient.setPanes(null, null);
    // Dropped after its panes are cleared, before the base teardown.
    itsDbbrowseClient = null;
    super.localDestroy();
  }
}
