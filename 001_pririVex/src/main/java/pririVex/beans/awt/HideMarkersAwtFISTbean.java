/*
 * A toggle button that hides or shows fixed overlays by setting the display client's fixed-overlay
 * opacity to 0 or 1. It shows itself selected while that opacity is zero or below.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class HideMarkersAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    public HideMarkersAwtFISTbean() {
        setHelpTool("hidemarkers");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("hidemarkers")).setTooltip("Hide Markers");
    }

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void performTool(DisplayFISTclient client) {
        double curfactor = client.getFixedOverlayOpacity();
        // Any positive opacity, for example 0.4, becomes 0.0, and zero or below becomes 1.0, so a
        // partial opacity is not restored when the overlays are shown again.
        double newfactor = (curfactor > 0.0) ? 0.0 : 1.0;
        client.setFixedOverlayOpacity(newfactor);
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DisplayFISTclient client) {
        selectTool(client.getFixedOverlayOpacity() <= 0.0);
    }

}


// end of file
