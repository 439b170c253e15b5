import pririVex.FISText;
import pririVex.FISTqueueFilter;
import pririVex.FISTqueueRunnable;
import pririVex.client.FISTclientHelp;
import pririVex.client.FISTclientResourceManager;
import pririVex.client.FISTclientStorage;
import pririVex.client.PrintFISTclientDest;
import pririVex.doc.load.FISTdocLoadNotify;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiImageAccessor;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class unit4_consist_viewer extends Applet
    implements AwtFISTuiImageAccessor, LayoutManager,
	       FISTqueueRunnable,
	       FISTdocLoadNotify,
	       PrintFISTclientDest, FISTclientStorage, FISTclientResourceManager, FISTclientHelp,
	       FISTqueueFilter,
	       FISText {
    private AwtFISTuiButton        itsLastCpBtn;
    private String                 itsLastCpName;
    private String                 itsLastCpLoc;
    private int                    itsLastCpState = -1;
    private boolean                itsDebugging = false;

    private void configCpButton( AwtFISTuiButton		inBtn,
				 String			inCpName,
				 String			inCpLoc,
    				 boolean			inClientPrintAllowed,
    				 boolean			inViewsAllowed ) {
	// State 0 means client print allowed, 1 means not allowed; -1 until the first call.
	this.itsLastCpState = (inClientPrintAllowed ? 0 : 1);
	// A null argument reuses the value from the previous call, and a non-null one replaces it, so
	// callers can refresh just the flags.
	if (inBtn == null)
	    inBtn = this.itsLastCpBtn;
	else
	    this.itsLastCpBtn = inBtn;
	// With no button given now or before, only the state is recorded.
	if (inBtn == null) return;
	if (inCpName == null)
	    inCpName = this.itsLastCpName;
	else this.itsLastCpName = inCpName;
	if (inCpLoc == null)
	    inCpLoc = this.itsLastCpLoc;
	else
	    this.itsLastCpLoc = inCpLoc;
	// location index: 0 left, 1 top, 2 right, 3 bottom
	int	loc = 0;
	// Any other or null location falls back to left, index 0.
	if ("bottom".equalsIgnoreCase(inCpLoc))
	    loc = 3;
	else if ("top".equalsIgnoreCase(inCpLoc))
	    loc = 1;
	else if ("right".equalsIgnoreCase(inCpLoc))
	    loc = 2;
	if (inBtn instanceof AwtFISTuiChoice) {
	    AwtFISTuiChoice	ch = (AwtFISTuiChoice)inBtn;
	    ch.enableAll();
	    if (! inClientPrintAllowed)
		ch.disableItem(0);
	    if (! inViewsAllowed)
		ch.disableItem(1);
	    // Disables the choice entry for the current location, items 3 to 6 matching location 0 to
	    // 3, so the location already in use cannot be picked again.
	    ch.disableItem(3 + loc);
	}
	// Icon indexes 0 to 3 show the location; 4 marks views not allowed and wins over 5, client
	// print not allowed.
	if (!inViewsAllowed)
	    loc = 4;
	else if (!inClientPrintAllowed)
	    loc = 5;
	inBtn.setIconIndex( loc );
    }

    // Builds a bit mask from the item names in the spec; all bits set when empty.
    private int specStates( String inAllowedItems ) {
	// 31 is all five bits, views 1, annots 2, notes 4, bookmarks 8, hiddens 16; names are matched
	// as substrings without regard to case.
	if (inAllowedItems == null || inAllowedItems.length() <= 0)
	    return 31;
	int			ans = 0;
	String			low = inAllowedItems.toLowerCase();
	if (low.indexOf("views") >= 0)
	    ans |= 1;
	if (low.indexOf("annots") >= 0)
	    ans |= 2;
	if (low.indexOf("notes") >= 0)
	    ans |= 4;
	if (low.indexOf("bookmarks") >= 0)
	    ans |= 8;
	if (low.indexOf("hiddens") >= 0)
	    ans |= 0x10;
	return ans;
    }

    public void layout() {
	Dimension	d0 = size();
	if (d0 != null) {
	    if (this.itsDebugging)
		this.log("layout: w=" + d0.width + ", h=" + d0.height);
	    // A zero-sized applet takes its parent's size when that size is positive.
	    if (d0.width == 0 || d0.height == 0) {
		Container	par = getParent();
		if (par != null) {
		    Dimension	d = par.size();
		    if (d != null && d.width > 0 && d.height > 0) {
			if (this.itsDebugging)
			    this.log("resize: w=" + d.width + ", h=" + d.height);
			resize( d.width, d.height );
		    }
		}
	    }
	}
	super.layout();
    }

}
