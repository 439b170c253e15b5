/*
 * A toggle button that flips the display client's hide-rasters flag on each press and shows itself
 * selected while rasters are hidden.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class HideLayersAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    public HideLayersAwtFISTbean() {
        setHelpTool("hidelayers");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("Rlayers")).setTooltip("Hide Layers");
    }

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void performTool(DisplayFISTclient client) {
        // Reads the current flag and writes its inverse, so two presses restore the original
        // state; the button's selection is set only in syncTool2, from the client.
        client.setHideRasters(!client.getHideRasters());
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DisplayFISTclient client) {
        selectTool(client.getHideRasters());
    }

}


// end of file
