package pririVex.ui.awt;

import pririVex.ui.FISTuiWheelDest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Scrollbar;

/**
 * Scrollbar drawn on a canvas: arrows at both ends step one line, a click on the track steps a
 * page toward it and the thumb can be dragged. The value stays within minimum and maximum; each
 * change made by the user (or the mouse wheel) is posted to the parents as a SCROLL_* event whose
 * argument is the new value. A line is a twentieth of the range and a page a fifth.
 */
public class AwtFISTuiScrollbar extends AwtFISTuiCanvas implements FISTuiWheelDest
{
	private static final int THICK = 16;

	private final boolean itsVertical;
	private int itsValue = 0, itsMin = 0, itsMax = 0;
	private int itsDragOffset = -1;

	public AwtFISTuiScrollbar()
	{
		this(Scrollbar.VERTICAL);
	}

	/** orientation is Scrollbar.HORIZONTAL or Scrollbar.VERTICAL. */
	public AwtFISTuiScrollbar(int orientation)
	{
		itsVertical = orientation != Scrollbar.HORIZONTAL;
		// Room for the two arrows and one thumb-sized stretch between them.
		setMinSize(itsVertical ? THICK : 3 * THICK, itsVertical ? 3 * THICK : THICK);
	}

	/** Sets value and range; max below min is taken as min, and the value is kept inside. */
	public void setValues(int value, int min, int max)
	{
		if (max < min)
			max = min;
		itsMin = min;
		itsMax = max;
		itsValue = clamp(value);
		repaint();
	}

	public int getValue()
	{
		return itsValue;
	}

	public int getMaximum()
	{
		return itsMax;
	}

	private int getLineIncrement()
	{
		// At least 1. Range 0..100 gives a line of 5 and a page of 20; range 0..10 gives 1 and 2.
		return Math.max(1, (itsMax - itsMin) / 20);
	}

	private int getPageIncrement()
	{
		return Math.max(1, (itsMax - itsMin) / 5);
	}

	private int clamp(int v)
	{
		return v < itsMin ? itsMin : v > itsMax ? itsMax : v;
	}

	// Moves to v and tells the parents with an event of the given id, when the value changed.
	private void moveTo(int v, int id)
	{
		v = clamp(v);
		// No event when clamping leaves the value where it was, as at either end.
		if (v == itsValue)
			return;
		itsValue = v;
		repaint();
		postEvent(new Event(this, id, new Integer(v)));
	}

	public void wheelRot(int delta)
	{
		if (isEnabled())
			moveTo(itsValue + delta * getLineIncrement(), delta > 0 ? Event.SCROLL_LINE_DOWN : Event.SCROLL_LINE_UP);
	}

	//
	// Geometry: along is the length of the bar, the arrows are as long as the bar is thick.
	//

	private int along()
	{
		Dimension d = size();
		return itsVertical ? d.height : d.width;
	}

	private int thick()
	{
		Dimension d = size();
		return itsVertical ? d.width : d.height;
	}

	private int thumbLen()
	{
		// At least as long as the bar is thick (8 minimum), but never longer than the space
		// between the arrows; 0 if there is none.
		return Math.min(Math.max(thick(), 8), Math.max(0, along() - 2 * thick()));
	}

	private int thumbPos()
	{
		int track = along() - 2 * thick() - thumbLen();
		if (itsMax <= itsMin || track <= 0)
			return thick();
		// long keeps the product from overflowing. Along 200, thick 16 and thumb 16 give a track
		// of 152, so value 50 of 0..100 puts the thumb at 16 + 76 = 92.
		return thick() + (int)((long)(itsValue - itsMin) * track / (itsMax - itsMin));
	}

	private int valueAt(int thumbStart)
	{
		int track = along() - 2 * thick() - thumbLen();
		if (track <= 0)
			return itsMin;
		// The inverse of thumbPos; values outside the range are clamped by moveTo.
		return itsMin + (int)((long)(thumbStart - thick()) * (itsMax - itsMin) / track);
	}

	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
			case Event.MOUSE_DOWN:
			{
				// Consumed without effect while disabled.
				if (!isEnabled())
					return true;
				int p = itsVertical ? evt.y : evt.x;
				int t = thumbPos();
				if (p < thick())
					moveTo(itsValue - getLineIncrement(), Event.SCROLL_LINE_UP);
				else if (p >= along() - thick())
					moveTo(itsValue + getLineIncrement(), Event.SCROLL_LINE_DOWN);
				else if (p < t)
					moveTo(itsValue - getPageIncrement(), Event.SCROLL_PAGE_UP);
				else if (p >= t + thumbLen())
					moveTo(itsValue + getPageIncrement(), Event.SCROLL_PAGE_DOWN);
				else
					itsDragOffset = p - t;
				return true;
			}
			case Event.MOUSE_DRAG:
				if (itsDragOffset >= 0)
					moveTo(valueAt((itsVertical ? evt.y : evt.x) - itsDragOffset), Event.SCROLL_ABSOLUTE);
				return true;
			case Event.MOUSE_UP:
				// -1 means no drag is in progress.
				itsDragOffset = -1;
				return true;
		}
		return super.handleEvent(evt);
	}

	public void paint(Graphics g)
	{
		update(g);
	}

	public void update(Graphics g)
	{
		Dimension d = size();
		int th = thick(), len = along();
		g.setColor(new Color(0xe0e0e0));
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(Color.gray);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		// With an empty range the arrows are drawn greyed and no thumb is shown.
		boolean on = isEnabled() && itsMax > itsMin;
		arrow(g, 0, th, true, on);
		arrow(g, len - th, th, false, on);
		if (on)
		{
			int tp = thumbPos(), tl = thumbLen();
			g.setColor(Color.lightGray);
			if (itsVertical)
				g.fill3DRect(1, tp, th - 2, tl, true);
			else
				g.fill3DRect(tp, 1, tl, th - 2, true);
		}
	}

	private void arrow(Graphics g, int at, int th, boolean back, boolean on)
	{
		g.setColor(Color.lightGray);
		if (itsVertical)
			g.fill3DRect(0, at, th, th, true);
		else
			g.fill3DRect(at, 0, th, th, true);
		g.setColor(on ? Color.black : Color.gray);
		// A triangle half as wide as the arrow box, centred in it; back points toward the minimum.
		int c = at + th / 2, m = th / 2, s = th / 4;
		int[] across = { m - s, m + s, m };
		int[] along = back ? new int[] { c + s, c + s, c - s } : new int[] { c - s, c - s, c + s };
		if (itsVertical)
			g.fillPolygon(across, along, 3);
		else
			g.fillPolygon(along, across, 3);
	}
}
