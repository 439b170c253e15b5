/*
 * Provides the Select Image tool, which builds a SelectImageFISTclient for each display client and
 * is enabled when that display holds a raster or a graphic. Two flags, set before the client is
 * made, choose whether the client uses the display's engine and its current zoom.
 */
package pririVex.beans.awt;

import pririVex.client.BaseSelectFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.SelectImageFISTclient;
import pririVex.engine.DisplayFISTengine;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class SelectImageAwtFISTbean extends BaseSelectAwtFISTbean
{
  private boolean		itsUseDisplayEngine	= false;
  private boolean		itsUseCurrentZoom	= false;

  public SelectImageAwtFISTbean() {
    setHelpTool("selectimage");
  }

  protected BaseSelectFISTclient newSelectClient (
    DisplayFISTclient	tclient
  ) {

    SelectImageFISTclient	client = new SelectImageFISTclient();

    // The engine is attached only when the flag is set and the display has one; the zoom flag is
    // always passed.
    if (itsUseDisplayEngine) {
      DisplayFISTengine	engine = tclient.getDisplayEngine();
      if (engine != null) 
        client.useDisplayEngine(engine);
    }

    client.useCurrentZoom(itsUseCurrentZoom);

    return (client);
  }

  protected String getCopyTooltip() { 
    return ("Click to Copy Selected Image"); 
  }

  protected AwtFISTuiButton makeButton() {

    return (
      new AwtFISTuiButton(
        new AwtFISTuiIcon("selectimage", "selectimageC"),
        "Select Image")
      .setTooltip("Select Image")
    );
  }

  protected boolean toolEnabled (
    DisplayFISTclient	dclient
  ) {

    // A raster is checked first; a graphic alone also enables the tool.
    if (dclient.getRaster() != null)
      return (true);
    return (dclient.getGraphic() != null);
  }

  /**
   * Read only in newSelectClient, so a change affects only clients created afterwards.
   */
  public void setUseDisplayEngine (
    boolean		use
  ) {

    itsUseDisplayEngine = use;
  }

  public void setUseCurrentZoom (
    boolean		use
  ) {

    itsUseCurrentZoom = use;
  }
}
