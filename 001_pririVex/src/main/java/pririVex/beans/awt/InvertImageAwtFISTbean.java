/*
 * A toggle button that inverts the client's image map. On a press it flips the map's invert flag,
 * building a default map if none is set. On sync it is selected only when the image map is a
 * StdFISTrasterMap with inversion on.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class InvertImageAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    public InvertImageAwtFISTbean() {
        setHelpTool("invertimage");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("invertimage")).setTooltip("Invert Image");
    }

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void performTool(DisplayFISTclient client) {
        FISTrasterMap immap = client.getImageMap();
        boolean create = false;
        if (immap == null) {
            // When the client has no image map, a new default map is made, inverted by the next
            // step, and then handed to the client.
            immap = new StdFISTrasterMap();
            create = true;
        }
        // Image maps of other types are not touched, so the press has no effect on them.
        if (immap instanceof StdFISTrasterMap)
            ((StdFISTrasterMap) immap).setInvert(!((StdFISTrasterMap) immap).getInvert());
        // Only a newly created map is installed; an existing map is changed in place.
        if (create)
            client.setImageMap(immap);
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected void syncTool2(DisplayFISTclient client) {
        FISTrasterMap immap = client.getImageMap();
        selectTool(immap instanceof StdFISTrasterMap && ((StdFISTrasterMap) immap).getInvert());
    }

}


// end of file
