/*
 * A toggle button that flips the display client's interactive-quality setting on each press and
 * shows itself selected while that setting is on.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class InteractiveQualityAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    public InteractiveQualityAwtFISTbean() {
        setHelpTool("interactivequality");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("interactivequality")).setTooltip("Interactive Quality");
    }

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void performTool(DisplayFISTclient client) {
        // Reads the current value and writes its inverse, so two presses restore the original; the
        // button's selection is set only in syncTool2, from the client's value.
        client.setInteractiveQuality(!client.getInteractiveQuality());
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DisplayFISTclient client) {
        selectTool(client.getInteractiveQuality());
    }

}


// end of file
