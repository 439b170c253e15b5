package pririVex.ui.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransformWriter;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Raster display with a zoom menu on the right mouse button (entries such as "200%", "2:1
 * Pixels") that zooms the display client, and a corner by which it resizes the panel (window)
 * holding it.
 */
public class AwtFISTuiSuperRasterDisplay extends AwtFISTuiRasterDisplay
{
	private static final int GRIP = 12;

	private DisplayFISTclient itsDisplayClient = null;
	private PopupMenu itsZoomMenu = null;
	private String itsZoom = null;
	private java.awt.Component itsResizePanel = null;
	private int itsResizeX = -1, itsResizeY;

	public void setDisplayClient(DisplayFISTclient client)
	{
		itsDisplayClient = client;
	}

	/** Menu of zoom entries shown on the right mouse button. */
	public void setZoomMenu(PopupMenu menu)
	{
		// The old menu is removed before the new one is added, so at most one is attached; null
		// only detaches it.
		if (itsZoomMenu != null)
			remove(itsZoomMenu);
		itsZoomMenu = menu;
		if (menu != null)
		{
			add(menu);
			menu.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setZoom(e.getActionCommand());
				}
			});
		}
	}

	/** Panel resized by dragging the display's bottom right corner. */
	public void setResizePanel(AwtFISTuiWindow panel)
	{
		itsResizePanel = panel;
	}

	/** The zoom last chosen, such as "200%", or null. */
	public String getZoom()
	{
		return itsZoom;
	}

	/**
	 * Zooms the display client: "N%" to N percent of the client's zoom scale, "K:1 Pixels" to K
	 * times 100 percent.
	 */
	public void setZoom(String spec)
	{
		if (spec == null)
			return;
		// Kept even without a client or with text that doesn't parse, so getZoom reports the last
		// choice rather than the zoom in effect.
		itsZoom = spec;
		DisplayFISTclient c = itsDisplayClient;
		if (c == null)
			return;
		String s = spec.trim().toLowerCase();
		double zoom = 0;
		try
		{
			int colon = s.indexOf(':');
			// "2:1 Pixels" gives 200, and "50%" gives 50 times the client's zoom scale, or plain
			// 50 when the scale isn't positive. Text in neither form, or text that doesn't parse,
			// leaves zoom 0 and the writer untouched.
			if (colon > 0)
				zoom = 100 * Double.valueOf(s.substring(0, colon).trim()).doubleValue();
			else if (s.endsWith("%"))
			{
				zoom = Double.valueOf(s.substring(0, s.length() - 1).trim()).doubleValue();
				if (c.getZoomScale() > 0)
					zoom *= c.getZoomScale();
			}
		}
		catch (NumberFormatException e)
		{
		}
		FISTrasterTransformWriter w = c.getTransformWriter();
		if (zoom > 0 && w != null)
			w.setZoom(zoom);
	}

	private boolean inGrip(int x, int y)
	{
		Dimension d = size();
		return itsResizePanel != null && x >= d.width - GRIP && y >= d.height - GRIP;
	}

	public boolean mouseDown(Event evt, int x, int y)
	{
		if ((evt.modifiers & Event.META_MASK) != 0 && itsZoomMenu != null)
		{
			itsZoomMenu.show(this, x, y);
			return true;
		}
		if (inGrip(x, y))
		{
			itsResizeX = x;
			itsResizeY = y;
			return true;
		}
		return super.mouseDown(evt, x, y);
	}

	public boolean mouseDrag(Event evt, int x, int y)
	{
		// itsResizeX >= 0 marks a drag that began in the grip; itsResizeY is read only then.
		if (itsResizeX >= 0)
		{
			Dimension p = itsResizePanel.size();
			// The panel grows by the mouse movement since the last event, and then the anchor
			// moves; 32 pixels is the least size.
			itsResizePanel.resize(Math.max(32, p.width + x - itsResizeX), Math.max(32, p.height + y - itsResizeY));
			itsResizePanel.validate();
			itsResizeX = x;
			itsResizeY = y;
			return true;
		}
		return super.mouseDrag(evt, x, y);
	}

	public boolean mouseUp(Event evt, int x, int y)
	{
		if (itsResizeX >= 0)
		{
			itsResizeX = -1;
			return true;
		}
		return super.mouseUp(evt, x, y);
	}

	public void destroy()
	{
		setZoomMenu(null);
		itsDisplayClient = null;
		itsResizePanel = null;
		super.destroy();
	}
}
