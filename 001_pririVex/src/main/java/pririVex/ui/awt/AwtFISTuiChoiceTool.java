/*
 * An icon choice button sized for a toolbar: for a given height or width it grows to fill that
 * dimension and to at least a square, and it never reports itself hideable.
 */
package pririVex.ui.awt;

import pririVex.ui.FISTuiTool;

import java.awt.Dimension;

public class AwtFISTuiChoiceTool extends AwtFISTuiChoice implements FISTuiTool {
    public AwtFISTuiChoiceTool(AwtFISTuiIcon icon, String defaultLabel) { super(icon, defaultLabel); }

    public void setToolPrefSize(int w, int h) { }

    public boolean getPreferredSizeForH(int h, int[] size) {
        Dimension d = preferredSize();
        if (d == null) return false;
        // E.g. preferred 20x16: h=24 gives 24x24, h=18 gives 20x18, and h=10, below the preferred
        // height, returns 20x16 unchanged.
        if (h >= d.height) {
            if (d.width < h) { size[0] = h; } else { size[0] = d.width; }
            size[1] = h;
        } else {
            size[0] = d.width;
            size[1] = d.height;
        }
        return true;
    }

    public boolean getPreferredSizeForW(int w, int[] size) {
        Dimension d = preferredSize();
        if (d == null) return false;
        if (w >= d.width) {
            size[0] = w;
            if (d.height < w) { size[1] = w; } else { size[1] = d.height; }
        } else {
            size[0] = d.width;
            size[1] = d.height;
        }
        return true;
    }

    public void setShowLabels(boolean show) {
        setShowText(show);
    }

    public boolean getToolHideable() { return false; }
}
