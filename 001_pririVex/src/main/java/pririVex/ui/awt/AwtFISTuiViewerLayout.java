package pririVex.ui.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Hashtable;

/**
 * Layout of the viewer's content. Components are added under these names:
 * <ul>
 * <li>"top": the toolbar across the top;
 * <li>"viewer": the display, taking the room that is left;
 * <li>"viewer_top", "viewer_bottom", "viewer_left", "viewer_right": toolbars around the display;
 * <li>"right": the toolbar right of the display;
 * <li>"left-nvstretch", "top-nvstretch", "bottom-nvstretch" or "rightright-nvstretch" (right of
 * "right"): the control panel, laid along that side at its preferred size (an unknown side is
 * taken as left);
 * <li>"hidden": a component that is never shown.
 * </ul>
 * The control panel (the "-nvstretch" component) stretches over the room of the display while
 * the display is hidden (a maximized control panel). Components without a name, such as windows
 * laid over the viewer, keep their places.
 */
public class AwtFISTuiViewerLayout implements java.awt.LayoutManager
{
	private Hashtable itsComps = new Hashtable();
	private Component itsNvStretch = null;
	private String itsNvSide = null;

	/** Sides of the view area, outermost first: {name, side (0 top, 1 bottom, 2 left, 3 right)}. */
	private static final String[] kNames = { "top", "top-nv", "bottom", "bottom-nv", "left-nv", "left",
			"rightright-nv", "rightright", "right" };
	private static final int[] kSides = { 0, 0, 1, 1, 2, 2, 3, 3, 3 };

	public void addLayoutComponent(String name, Component comp)
	{
		if (name == null)
			return;
		if (name.endsWith("-nvstretch"))
		{
			// Only one control panel is kept, so a second "-nvstretch" component replaces the
			// first.
			if (itsNvStretch != null)
				removeLayoutComponent(itsNvStretch);
			// The side is the name without its suffix; "rightright-nvstretch" gives "rightright",
			// which get matches as "rightright-nv".
			itsNvSide = name.substring(0, name.length() - "-nvstretch".length());
			itsNvStretch = comp;
			return;
		}
		// A second component under the same name replaces the first in the table.
		itsComps.put(name, comp);
	}

	public void removeLayoutComponent(Component comp)
	{
		for (java.util.Enumeration e = itsComps.keys(); e.hasMoreElements();)
		{
			Object k = e.nextElement();
			// Drops every name the component was added under, not only the first.
			if (itsComps.get(k) == comp)
				itsComps.remove(k);
		}
		if (comp == itsNvStretch)
			itsNvStretch = null;
	}

	/** The control panel, the component added with "-nvstretch", or null. */
	public Component getNvStretchComp()
	{
		return itsNvStretch;
	}

	// The visible component of that name ("side-nv" for the control panel), or null.
	private Component get(String name)
	{
		Component c;
		// The panel answers only to its own side's "-nv" entry, or to "left-nv" when its side is
		// not in kNames, so it is laid out once.
		if (name.endsWith("-nv"))
			c = (name.equals(itsNvSide + "-nv") || (name.equals("left-nv") && !knownSide())) ? itsNvStretch : null;
		else
			c = (Component)itsComps.get(name);
		// An invisible component counts as absent, so it takes no room and gets no bounds.
		return c != null && c.isVisible() ? c : null;
	}

	// An unknown control panel side is taken as left.
	private boolean knownSide()
	{
		// Compares with the "-nv" names in kNames; a null side gives "null-nv", which matches none
		// and so is taken as left.
		for (int i = 0; i < kNames.length; i++)
			if (kNames[i].equals(itsNvSide + "-nv"))
				return true;
		return false;
	}

	private static Dimension pref(Component c, boolean min)
	{
		if (c == null)
			return new Dimension(0, 0);
		return min ? c.minimumSize() : c.preferredSize();
	}

	private Dimension size(Container parent, boolean min)
	{
		Dimension v = pref(get("viewer"), min);
		Dimension vt = pref(get("viewer_top"), min), vb = pref(get("viewer_bottom"), min);
		Dimension vl = pref(get("viewer_left"), min), vr = pref(get("viewer_right"), min);
		// The width is the widest of the top toolbar, the bottom toolbar and the middle row; e.g.
		// toolbars 300 wide over a middle of 50 + 400 + 50 give 500.
		int w = Math.max(Math.max(vt.width, vb.width), vl.width + v.width + vr.width);
		int h = vt.height + vb.height + Math.max(v.height, Math.max(vl.height, vr.height));
		// Adds the sides from the innermost outward.
		for (int i = kNames.length - 1; i >= 0; i--)
		{
			Dimension d = pref(get(kNames[i]), min);
			// Left and right sides add width and need at least their height; top and bottom add
			// height and need at least their width.
			if (kSides[i] >= 2)
			{
				w += d.width;
				h = Math.max(h, d.height);
			}
			else
			{
				h += d.height;
				w = Math.max(w, d.width);
			}
		}
		Insets in = parent.insets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return size(parent, false);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return size(parent, true);
	}

	public void layoutContainer(Container parent)
	{
		Insets in = parent.insets();
		Dimension d = parent.size();
		int[] r = { in.left, in.top, d.width - in.left - in.right, d.height - in.top - in.bottom };
		// The hidden component is read straight from the table, so it is shrunk to nothing even
		// when it is not visible.
		Component hidden = (Component)itsComps.get("hidden");
		if (hidden != null)
			hidden.reshape(0, 0, 0, 0);
		Component viewer = get("viewer");
		// Outermost first, each side cuts its strip from r, so "top" spans the whole width and
		// "left" only the height left between top and bottom.
		for (int i = 0; i < kNames.length; i++)
		{
			Component c = get(kNames[i]);
			if (c != null && c == itsNvStretch && viewer == null)
			{
				// With the display hidden, the control panel takes the display's room as well.
				c.reshape(r[0], r[1], Math.max(0, r[2]), Math.max(0, r[3]));
				// Nothing is left over, so the viewer toolbars placed below get zero size.
				r[2] = r[3] = 0;
			}
			else
				place(c, r, kSides[i], c != null && c == itsNvStretch);
		}
		// The display's own toolbars come innermost, next to the display.
		place(get("viewer_top"), r, 0, false);
		place(get("viewer_bottom"), r, 1, false);
		place(get("viewer_left"), r, 2, false);
		place(get("viewer_right"), r, 3, false);
		if (viewer != null)
			viewer.reshape(r[0], r[1], Math.max(0, r[2]), Math.max(0, r[3]));
	}
	/**
	 * Puts c at one side (0 top, 1 bottom, 2 left, 3 right) of the room r = {x, y, w, h} at its
	 * preferred size and takes that from r; a side panel leaves the display at least its minimum
	 * size.
	 */
	private void place(Component c, int[] r, int side, boolean sidePanel)
	{
		if (c == null)
			return;
		Dimension p = c.preferredSize();
		boolean horiz = side >= 2;
		int len = horiz ? p.width : p.height;
		int room = horiz ? r[2] : r[3];
		if (sidePanel)
		{
			// The side panel is cut so the display keeps its minimum size along that axis; e.g.
			// room 800, display minimum 300 and a panel wanting 600 give the panel 500.
			Dimension vm = pref(get("viewer"), true);
			room -= horiz ? vm.width : vm.height;
		}
		// Never longer than the room left, and never negative.
		len = Math.max(0, Math.min(len, room));
		switch (side)
		{
			case 0:
				c.reshape(r[0], r[1], r[2], len);
				r[1] += len;
				r[3] -= len;
				break;
			case 1:
				// Bottom and right pieces sit at the far edge, so only the length of r shrinks and
				// not its x or y.
				c.reshape(r[0], r[1] + r[3] - len, r[2], len);
				r[3] -= len;
				break;
			case 2:
				c.reshape(r[0], r[1], len, r[3]);
				r[0] += len;
				r[2] -= len;
				break;
			default:
				c.reshape(r[0] + r[2] - len, r[1], len, r[3]);
				r[2] -= len;
				break;
		}
	}
}
