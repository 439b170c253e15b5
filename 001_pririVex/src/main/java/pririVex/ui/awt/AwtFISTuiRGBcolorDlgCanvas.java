/*
 * Preview canvas split into two halves: the top is filled with the color given at construction,
 * and the bottom with the latest value passed to setNewRGB. Mouse-down and mouse-enter events
 * become ACTION_EVENTs targeting this canvas, offered up the parent chain until a container
 * handles one.
 */
package pririVex.ui.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;

class AwtFISTuiRGBcolorDlgCanvas extends Canvas {

	private int orig_rgb;
	private int new_rgb;

	AwtFISTuiRGBcolorDlgCanvas(int color_rgb) {

		orig_rgb = color_rgb;
		new_rgb = color_rgb;
	}

	int getOrigRGB() {

		return orig_rgb;
	}

	void setNewRGB(int color_rgb) {

		new_rgb = color_rgb;
		repaint();
	}

	public void paint(Graphics g) {

		update(g);
	}

	/**
	 * Both halves together cover the whole area, so no background clear is needed. With an odd
	 * height such as 65, the top gets 32 rows and the bottom 33.
	 */
	public void update(Graphics g) {
		Dimension d = size();

		int h2 = d.height / 2;

		g.setColor(new Color(orig_rgb));
		g.fillRect(0, 0, d.width, h2);
		g.setColor(new Color(new_rgb));
		g.fillRect(0, h2, d.width, d.height - h2);
	}

	public boolean handleEvent(Event e) {

		boolean send = false;
		int key = 0;

		switch (e.id) {
			case Event.MOUSE_DOWN:
				// a click on the upper half asks to restore the original color
				if (e.y < (size().height / 2)) {
					send = true;
					key = 123;
				}
				break;
			case Event.MOUSE_ENTER:
				// Mouse enter sends key 0, which the dialog handles as a refresh without restoring
				// the color.
				send = true;
				break;
			default:
				return false;
		}

		if (send) {
			// Each ancestor is tried in turn, and propagation stops at the first one whose
			// handleEvent returns true.
			Event rgbe = new Event(this, 0L, Event.ACTION_EVENT, 0, 0, key, 0);
			Container parent;
			for (parent = getParent(); parent != null; parent = parent.getParent())
				if (parent.handleEvent(rgbe))
					break;
		}

		// Mouse down and enter are reported as handled even when a lower-half click sends nothing.
		return true;
	}

	public Dimension preferredSize() {

		return new Dimension(96, 64);
	}

	public Dimension minimumSize() {

		return new Dimension(16, 16);
	}

}
