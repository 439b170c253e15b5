package pririVex.ui.awt;

import java.awt.Graphics;

/**
 * Paints extra decoration, such as borders, on an AwtFISTuiPanel that names it with
 * setExtraPaint; type is the value given there, so one painter can serve several panels.
 */
public interface AwtFISTuiPanelExtraPaint
{
	/**
	 * Called from paint with x and y 0 and the panel's size as w and h.
	 */
	public void extraPaint(Graphics g, int x, int y, int w, int h, int type);
}
