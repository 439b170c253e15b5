package pririVex.ui.awt;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *
 *	Tooltip creator.
 *
 *	Given a rectangle enclosing a control and the size
 *	of the parent container, a bounding rectangle for
 *	the tooltip canvas is calculated.
 *	That tooltip canvas is then added to the parent
 *	container and painted.
 *	It is removed again by destroy().
 *
 */

public class AwtFISTuiTooltip extends AwtFISTuiTextCanvas {

	private	Container		itsParent;
	private	String			itsText;

	//	Tooltip creator.
	//	(x,y,w,h) is bounding rect of visible control/canvas
	//	the tooltip is attached to.
	//
	//	This canvas is added to the given parent container.
	//	(When you're done, send the destroy() message, which
	//	will remove the component.)
	public	AwtFISTuiTooltip(Container parent, Rectangle box, int xRegister, int yRegister, String text) {
		itsParent = parent;
		// With no parent, or with no parent size or box, the tooltip is never added and destroy()
		// does nothing further.
		if (itsParent == null)
			return;

		Dimension psize = itsParent.size();		//	get parent component's size
		if ((psize == null) || (box == null))
			return;

		//	Copy given text.
		itsText = text;

		//	Add this component to the parent component.
		itsParent.add(this, 0);

		//	Calculate our bounding rect.
		int w, h, x, y;

		configFont("Helvetica", 10);

		// This reads bounds.width without a null check, so the measurement must succeed.
		Rectangle bounds = getStyledTextBounds(null, itsText, 0, 0, 32767, 32767, 1, false);
		w = bounds.width + 6;		//	6px for border space
		h = bounds.height + 4;	//	4px for border space

		//	Put canvas above or below the control, whichever
		//	side has more room.
		if (box.y > (psize.height - box.y - box.height))
			y = box.y - 4 - h;				//	place it above the control, with a 4px space
		else {
			y = box.y + box.height + 4;	//	place it below the control, with a 4px space

			// Keeps the tooltip at least 16px below the vertical register point, for example below
			// a pointer inside a tall control.
			if (y < (box.y + yRegister + 16))
				y = box.y + yRegister + 16;
		}

		x = box.x + (box.width/2);		//	position horizontally to control's center

		//	If the control is wider than it is tall, follow the
		//	horizontal register point, unless the shift is minimal.
		if (box.width > box.height) {
			int registerShift = xRegister - (box.width/2);

			// A shift of 16px or less is ignored, so the tooltip stays centred.
			if ((registerShift < -16) || (registerShift > 16))
				x += registerShift;
		}

		//	Keep the right edge within the parent component.
		if ((x + w) > psize.width)
			x = psize.width - w;

		reshape(x, y, w, h);

		repaint();
	}

	public void destroy() {
		if (itsParent != null) {
			itsParent.remove(this);
			itsParent.repaint();
			// Clearing the parent makes a second destroy() do nothing.
			itsParent = null;
		}
	}

	public void paint(Graphics g) {
		Dimension psize = size();

		//	Paint the canvas: light yellow background
		//	with a one-pixel black border.
		g.setColor(new Color(0xFF, 0xFF, 0xE0));
		g.fillRect(0, 0, psize.width, psize.height);

		g.setColor(Color.black);
		g.drawRect(0, 0, psize.width-1, psize.height-1);

		if (itsText != null)
			drawStyledText(g, itsText, 3, 2, psize.width-6, psize.height-4, 1, false);
	}

}
