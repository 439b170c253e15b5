/*
 * A system-info tool that passes its six constructor arguments unchanged to the base class, uses
 * the "systeminfo" help topic, and supplies its own named horizontal icon.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiIcon;

public class HorizSystemInfoAwtFISTbean
        extends BaseSystemInfoAwtFISTbean {

    public HorizSystemInfoAwtFISTbean(String authors[], boolean jcomp, boolean jymsg, boolean ymain, boolean jfrees, boolean systems) {
        super(authors, jcomp, jymsg, ymain, jfrees, systems);
        setHelpTool("systeminfo");
    }

    protected AwtFISTuiIcon getIcon() {
        return new AwtFISTuiIcon("horizsysteminfo");
    }

}


// end of file
