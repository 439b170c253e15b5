/*
 * A toggle button that inverts the client's display map. On a press it flips the map's invert
 * flag, creating a default map when the client has none. On sync it shows itself selected only
 * when the map is a StdFISTrasterMap with inversion on.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class InvertDisplayAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    public InvertDisplayAwtFISTbean() {
        setHelpTool("invertdisplay");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("invertimage")).setTooltip("Invert Display");
    }

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void performTool(DisplayFISTclient client) {
        FISTrasterMap disprm = client.getDisplayMap();
        boolean create = false;
        if (disprm == null) {
            // With no display map, a fresh default map is created, flipped to inverted below, and
            // only then installed on the client.
            disprm = new StdFISTrasterMap();
            create = true;
        }
        // A map of any other type is left unchanged, so a press does nothing and the button stays
        // unselected.
        if (disprm instanceof StdFISTrasterMap)
            ((StdFISTrasterMap) disprm).setInvert(!((StdFISTrasterMap) disprm).getInvert());
        // An existing map is changed in place and is not set on the client again.
        if (create)
            client.setDisplayMap(disprm);
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DisplayFISTclient client) {
        FISTrasterMap disprm = client.getDisplayMap();
        selectTool(disprm instanceof StdFISTrasterMap && ((StdFISTrasterMap) disprm).getInvert());
    }

}


// end of file
