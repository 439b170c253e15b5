package pririVex.beans.awt;

import pririVex.client.BaseSelectFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;

/**
 * Selection tool whose select client is created lazily on the first use.
 */
public class BaseSelectAwtFISTbean extends BaseDisplayToolAwtFISTbean {
  private BaseSelectFISTclient itsSelectClient = null;

  protected BaseSelectAwtFISTbean() {
  }

  //********************************************************************
  // Methods to override.
  //********************************************************************

  // Implementations should be:
  // return new <class>(theClient);
  protected BaseSelectFISTclient newSelectClient(DisplayFISTclient theClient) {
    return null;
  }

  protected String getCopyTooltip() {
    return null;
  }

  protected boolean toolEnabled(DisplayFISTclient theClient) {
    return true;
  }

  protected void performTool(DisplayFISTclient theClient) {
    // The first press only creates the client and runs it; later presses copy instead whenever
    // copying is possible.
    if (itsSelectClient == null) {
      itsSelectClient = newSelectClient(theClient);
    }
    else {
      if (itsSelectClient.canCopy()) {
        itsSelectClient.requestCopy();
        return;
      }
    }
    // newSelectClient may return null, in which case nothing is performed and the next press will
    // try to create it again.
    if (itsSelectClient != null)
      itsSelectClient.perform(theClient);
    return;
  }

  // If anything else needs to be done when the editor is changing (besides
  // enable/disable making switching to a different button), this is the
  // place to do it.  The toolbar will be switched to the correct button.
  // Selection buttons should call selectTool() passing in whether the
  // button is selected.
  protected void syncTool2(DisplayFISTclient theClient) {
    boolean selected = false;
    if (itsSelectClient != null) {
      // A client that is no longer active for this display is unselected, so the button shows as
      // not pressed.
      if (itsSelectClient.isActive(theClient))
        selected = true;
      else
        itsSelectClient.unselect();
    }

    selectTool(selected);
    AwtFISTuiButton button = getButton();
    if (button != null) {
      boolean state = false;
      if (itsSelectClient != null)
        state = itsSelectClient.canCopy();
      // Icon index 1 marks the copy-capable state and 0 the normal state.
      button.setIconIndex(state ? 1 : 0);
      button.setPermaPressedClickable(state);
      if (state)
        button.setPermaPressedClickableTooltip(getCopyTooltip());
    }
  }
}
