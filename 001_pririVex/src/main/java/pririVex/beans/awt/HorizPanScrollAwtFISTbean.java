/*
 * A horizontal scrollbar that pans the display client's raster view sideways. makeCustom creates
 * the bar and places it in the center. Scroll events read the bar's value, negate it, and write it
 * as the transform's X pan. syncTool2 works in the other direction: it loads the bar from the
 * transform's negated pan range and marks the tool hideable when that range is empty.
 * customDestroy releases the bar.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiScrollbar;

import java.awt.Event;
import java.awt.Scrollbar;

public class HorizPanScrollAwtFISTbean
        extends BaseDisplayToolAwtFISTbean {

    /**
     * Created in makeCustom and set back to null in customDestroy, so callers go through
     * getScrollbar and check for null.
     */
    private AwtFISTuiScrollbar itsHorizScroll;

    public HorizPanScrollAwtFISTbean() {
        setDontSizeTool(true);
        setHelpTool("horizpanscroll");
    }

    protected synchronized AwtFISTuiScrollbar getScrollbar() {
        return itsHorizScroll;
    }

    // COMPONENTS AND CUSTOMIZATION FANCINESS //////////////////////////////////////////////

    protected boolean makeCustom() {
        AwtFISTuiScrollbar scroll = new AwtFISTuiScrollbar(Scrollbar.HORIZONTAL);
        itsHorizScroll = scroll;
        add("Center", scroll);
        return true;
    }

    protected void customEnable(boolean enb) {
        AwtFISTuiScrollbar scrollbar = getScrollbar();
        if (scrollbar != null) {
            if (enb)
                scrollbar.enable();
            else
                scrollbar.disable();
        }
    }

    protected boolean customEvent(Event event) {
        switch (event.id) {
            case Event.SCROLL_LINE_UP:
            case Event.SCROLL_LINE_DOWN:
            case Event.SCROLL_PAGE_UP:
            case Event.SCROLL_PAGE_DOWN:
            // Only these five scroll event kinds are handled; any other event returns false so it
            // is left for other handlers.
            case Event.SCROLL_ABSOLUTE:
                break;
            default:
                return false;
        }

        FISTrasterTransformWriter rtw = null;
        DisplayFISTclient client = getDisplayClient();
        AwtFISTuiScrollbar scrollbar = getScrollbar();
        if (client != null)
            rtw = client.getTransformWriter();
        if (rtw != null) {
            // The source check runs only once a transform writer exists; without a client or
            // writer, every scroll event is reported as handled and has no effect.
            if (event.target != scrollbar)
                return false;
            // The bar holds the negated pan: a bar value of 30 becomes a pan X of -30, the reverse
            // of the mapping in syncTool2.
            int panx = -scrollbar.getValue();
            rtw.setPanX(panx);
        }

        return true;
    }

    protected void customDestroy() {
        if (itsHorizScroll != null) {
            itsHorizScroll.destroy();
            itsHorizScroll = null;
        }
    }

    // SYNC METHODS /////////////////////////////////////////////////////////////

    protected boolean toolEnabled(DisplayFISTclient client) {
        return true;
    }

    protected void syncTool2(DisplayFISTclient client) {
        boolean useless = true;
        int min = 0;
        int max = 0;
        int val = 0;
        // the scrollbar may be hidden unless the transform has a horizontal pan range
        AwtFISTuiScrollbar scrollbar = getScrollbar();
        if (scrollbar != null) {
            FISTrasterTransform rt = client.getTransform();
            if (rt != null) {
                // Negating the limits also swaps them: pan limits of -50 to 20 give a bar range of
                // -20 to 50, and a pan of 10 gives a bar value of -10.
                min = -rt.getMaxPanX();
                max = -rt.getMinPanX();
                val = -rt.getPanX();
                // An empty or inverted range, where min is not below max, zeroes all three values
                // and leaves the tool flagged as hideable.
                if (min < max)
                    useless = false;
                else
                    min = max = val = 0;
                scrollbar.setValues(val, min, max);
            }
        }
        // The tool also stays hideable when there is no bar or no transform.
        setToolHideable(useless);
    }

}


// end of file
