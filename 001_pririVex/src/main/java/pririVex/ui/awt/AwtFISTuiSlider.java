package pririVex.ui.awt;

import pririVex.ui.FISTuiHelp;
import pririVex.ui.FISTuiWheelDest;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Slider: a thumb image on a groove. Dragging the thumb posts SCROLL_ABSOLUTE, a click beside it
 * steps a tenth of the range toward the click (SCROLL_PAGE_UP or _DOWN); the value is kept
 * between minimum and maximum and is the event's argument. Values grow to the right, or
 * downward on a vertical slider. The thumb shows its rollover image under the mouse; the right
 * mouse button shows the help.
 */
public class AwtFISTuiSlider extends AwtFISTuiCanvas implements FISTuiWheelDest
{
	private final boolean itsHorizontal;
	private Image itsThumb, itsRolloverThumb = null;
	private int itsValue = 0, itsMin = 0, itsMax = 100;
	private boolean itsHover = false;
	/**
	 * Offset of the grab point within the thumb while dragging; -1 means no drag is under way, so
	 * MOUSE_DRAG does nothing.
	 */
	private int itsDragOffset = -1;
	private FISTuiHelp itsHelp = null;

	/** Vertical slider with the given thumb image. */
	public AwtFISTuiSlider(Image thumb)
	{
		this(false, thumb);
	}

	public AwtFISTuiSlider(boolean horizontal, Image thumb)
	{
		itsHorizontal = horizontal;
		itsThumb = thumb;
	}

	public void setRolloverThumbIcon(Image thumb)
	{
		itsRolloverThumb = thumb;
	}

	public void setHelp(FISTuiHelp help)
	{
		itsHelp = help;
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

	public int getMinimum()
	{
		return itsMin;
	}

	public int getMaximum()
	{
		return itsMax;
	}

	private int clamp(int v)
	{
		return v < itsMin ? itsMin : v > itsMax ? itsMax : v;
	}

	/**
	 * Clamps first and posts only on a real change, so a step at either end or a drag that rounds
	 * to the same value sends no event.
	 */
	private void moveTo(int v, int id)
	{
		v = clamp(v);
		if (v == itsValue)
			return;
		itsValue = v;
		repaint();
		postEvent(new Event(this, id, new Integer(v)));
	}

	private int step()
	{
		// A tenth of the range, at least 1: 0..100 steps by 10, and 0..5 steps by 1.
		return Math.max(1, (itsMax - itsMin) / 10);
	}

	public void wheelRot(int delta)
	{
		// A positive delta raises the value and is posted as SCROLL_PAGE_DOWN, the same as a click
		// below or right of the thumb.
		if (isEnabled())
			moveTo(itsValue + delta * step(), delta > 0 ? Event.SCROLL_PAGE_DOWN : Event.SCROLL_PAGE_UP);
	}

	//
	// Geometry.
	//

	private Dimension thumbSize()
	{
		// getWidth and getHeight give -1 until the image is loaded, so 11 pixels stands in
		// meanwhile; passing this as observer repaints once the size is known.
		int w = itsThumb != null ? itsThumb.getWidth(this) : -1;
		int h = itsThumb != null ? itsThumb.getHeight(this) : -1;
		return new Dimension(w > 0 ? w : 11, h > 0 ? h : 11);
	}

	private int thumbLen()
	{
		Dimension t = thumbSize();
		return itsHorizontal ? t.width : t.height;
	}

	private int along()
	{
		Dimension d = size();
		return itsHorizontal ? d.width : d.height;
	}

	private int thumbPos()
	{
		int track = along() - thumbLen();
		if (itsMax <= itsMin || track <= 0)
			return 0;
		// Widening to long keeps (value - min) * track from overflowing int on large ranges. With
		// range 0..100, value 50, length 200 and thumb 11, track is 189 and the position is 94.
		return (int)((long)(itsValue - itsMin) * track / (itsMax - itsMin));
	}

	public Dimension preferredSize()
	{
		Dimension t = thumbSize();
		return itsHorizontal ? new Dimension(Math.max(100, itsPrefW), t.height + 4)
				: new Dimension(t.width + 4, Math.max(100, itsPrefH));
	}

	public Dimension minimumSize()
	{
		Dimension t = thumbSize();
		return itsHorizontal ? new Dimension(3 * t.width, t.height + 4) : new Dimension(t.width + 4, 3 * t.height);
	}

	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
			case Event.MOUSE_ENTER:
			case Event.MOUSE_EXIT:
				itsHover = evt.id == Event.MOUSE_ENTER;
				repaint();
				return true;
			case Event.MOUSE_DOWN:
			{
				// META_MASK marks the right mouse button; the click is consumed even when no help
				// is available.
				if ((evt.modifiers & Event.META_MASK) != 0)
				{
					if (itsHelp != null && itsHelp.helpAvailable(this))
						itsHelp.showHelp(this, getCurrentLanguage());
					return true;
				}
				if (!isEnabled())
					return true;
				// A click before the thumb steps down and one past its far end steps up. On the
				// thumb only the grab offset is kept, so the thumb does not jump.
				int p = itsHorizontal ? evt.x : evt.y, t = thumbPos();
				if (p < t)
					moveTo(itsValue - step(), Event.SCROLL_PAGE_UP);
				else if (p >= t + thumbLen())
					moveTo(itsValue + step(), Event.SCROLL_PAGE_DOWN);
				else
					itsDragOffset = p - t;
				return true;
			}
			case Event.MOUSE_DRAG:
				if (itsDragOffset >= 0)
				{
					int track = along() - thumbLen();
					int p = (itsHorizontal ? evt.x : evt.y) - itsDragOffset;
					if (track > 0)
						moveTo(itsMin + (int)((long)p * (itsMax - itsMin) / track), Event.SCROLL_ABSOLUTE);
				}
				return true;
			case Event.MOUSE_UP:
				itsDragOffset = -1;
				return true;
		}
		return super.handleEvent(evt);
	}

	/**
	 * The thumb's fill and rollover image depend on isEnabled, so both changes repaint.
	 */
	public void enable()
	{
		super.enable();
		repaint();
	}

	public void disable()
	{
		super.disable();
		repaint();
	}

	public void paint(Graphics g)
	{
		update(g);
	}

	public void update(Graphics g)
	{
		clearRect(g);
		Dimension d = size(), t = thumbSize();
		int tp = thumbPos();
		// The groove runs along the middle, between the thumb's centres at either end.
		g.setColor(Color.gray);
		if (itsHorizontal)
			g.draw3DRect(t.width / 2, d.height / 2 - 2, d.width - t.width, 3, false);
		else
			g.draw3DRect(d.width / 2 - 2, t.height / 2, 3, d.height - t.height, false);
		// The thumb is centred across the groove.
		int x = itsHorizontal ? tp : (d.width - t.width) / 2;
		int y = itsHorizontal ? (d.height - t.height) / 2 : tp;
		Image img = itsHover && itsRolloverThumb != null && isEnabled() ? itsRolloverThumb : itsThumb;
		// A plain thumb under the image, so that a thumb whose image nobody holds (a transparent
		// placeholder) still shows.
		g.setColor(isEnabled() ? Color.lightGray : getBackground());
		g.fill3DRect(x, y, t.width, t.height, true);
		if (img != null)
			g.drawImage(img, x, y, this);
	}

	public void destroy()
	{
		itsThumb = itsRolloverThumb = null;
		itsHelp = null;
		super.destroy();
	}
}
