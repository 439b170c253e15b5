/*
 * Provides a toolbar button that prints memory figures to standard output when pressed, after
 * forcing a garbage collection if shift is held. It then asks the enclosing applet's context to
 * show a help page in a browser target. The page address and target start with defaults, and two
 * setters can replace them. The page is shown only when an Applet is found among the ancestors and
 * the address is non-null.
 */
package pririVex.beans.awt;

import pririVex.FISTmemoryManager;
import pririVex.LocalFISTenvironment;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

import java.applet.Applet;
import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;

public class HelpAwtFISTbean extends BaseToolAwtFISTbean {
    /**
     * Default help page address; setting it to null stops apply from opening any page.
     */
    private String itsURLstring = "http://www.viewer-vendor.example/viewer_help.htm";
    private String itsURLtarget = "_new";

    public HelpAwtFISTbean() {
        setHelpTool("help");
    }

    protected AwtFISTuiButton makeButton() {
        return new AwtFISTuiButton(new AwtFISTuiIcon("help"), "Help").setTooltip("Help");
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    public void apply() {
        // shift hit means special debug info
        if (getShiftPressed()) {
            System.out.println("SYSTEM.GC");
            System.gc();
        }

        FISTmemoryManager memman = LocalFISTenvironment.getMemoryManager();
        if (memman != null)
            System.out.println("LOCAL BYTES USED=" + memman.totalBytesUsed() + " RESERVED=" + memman.totalBytesReserved());

        System.out.println("SYSTEM MEMORY TOTAL=" + Runtime.getRuntime().totalMemory() + " FREE=" + Runtime.getRuntime().freeMemory());

        // find the applet we're in and bring up a new page with help on it
        Applet applet = null;
        // The loop walks the whole parent chain without stopping early, so if applets are nested
        // the outermost one is used.
        for (Container cntnr = getParent(); cntnr != null; cntnr = cntnr.getParent()) {
            if (cntnr instanceof Applet)
                applet = (Applet) cntnr;
        }

        if ((applet != null) && (itsURLstring != null)) {
            // A malformed address is caught and ignored, so the press produces only the console
            // output.
            try {
                applet.getAppletContext().showDocument(new URL(itsURLstring), itsURLtarget);
            } catch (MalformedURLException e) {
            }
        }
    }

    // MISC METHODS /////////////////////////////////////////////////////////////

    public void setHelpURLstring(String str) {
        itsURLstring = str;
    }

    public void setHelpURLtarget(String str) {
        itsURLtarget = str;
    }

}


// end of file
