/*
 * A system-info tool whose six constructor arguments go unchanged to the base class. It uses the
 * "systeminfo" help topic and an icon built from the image that AwtFISTuiUtils returns for
 * logo.gif.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiUtils;

public class InfoLogoAwtFISTbean
        extends BaseSystemInfoAwtFISTbean {

    public InfoLogoAwtFISTbean(String authors[], boolean jcomp, boolean jymsg, boolean ymain, boolean jfrees, boolean systems) {
        super(authors, jcomp, jymsg, ymain, jfrees, systems);
        setHelpTool("systeminfo");
    }

    protected AwtFISTuiIcon getIcon() {
        return new AwtFISTuiIcon(AwtFISTuiUtils.getIcon("logo.gif"));
    }

}


// end of file
