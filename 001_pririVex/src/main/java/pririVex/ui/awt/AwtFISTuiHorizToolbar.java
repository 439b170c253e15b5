package pririVex.ui.awt;

import pririVex.ui.FISTuiTool;
import pririVex.ui.FISTuiToolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * Toolbar laying its tools out in a row: first the logos (addLogo), then the tools in the order
 * added, then the main logo at the far end. A spaced tool keeps a gap before it; inferior tools
 * (addInfTool, setInfMainLogo) share the room left over. The alignment is base + side: base 0,
 * 10 or 20 puts the tools at the start, centre or end of the room the logos leave; side 0, 1 or 2
 * puts each tool at the top, middle or bottom of the bar, and 5 stretches it across the bar.
 * Tools that do not fit are left out when they are hideable (or every tool, once the bar is made
 * hideable). AwtFISTuiVertToolbar is the same bar standing up.
 */
public class AwtFISTuiHorizToolbar extends AwtFISTuiPanel implements FISTuiToolbar, LayoutManager
{
	/**
	 * Flag bits, combined per component, for example MAIN | INF for an inferior main logo.
	 */
	private static final int SPACED = 1, INF = 2, LOGO = 4, MAIN = 8, STRETCH = 16;

	private final boolean itsVertical;
	private Hashtable itsFlags = new Hashtable();
	private Component itsMainLogo = null;
	private int itsAlignment = 1;
	private int itsSpace = 8;
	private boolean itsHideable = false;
	private boolean itsShowLabels = false;
	/**
	 * More than one column switches the layout to a grid.
	 */
	int itsNumCols = 1;

	public AwtFISTuiHorizToolbar()
	{
		this(false);
	}

	AwtFISTuiHorizToolbar(boolean vertical)
	{
		itsVertical = vertical;
		setLayout(this);
	}

	private void addComp(Component c, int flags)
	{
		if (c == null)
			return;
		// Flags are kept per component and dropped again in removeLayoutComponent.
		itsFlags.put(c, new Integer(flags));
		int n = countComponents();
		if ((flags & MAIN) != 0)
			add(c);
		else if ((flags & LOGO) != 0)
		{
			// Logos go after the logos already there, before the tools.
			int i = 0;
			while (i < n && (flags(getComponent(i)) & LOGO) != 0)
				i++;
			add(c, i);
		}
		else
			// Tools go before the main logo, so the order of the components is the order drawn.
			add(c, itsMainLogo != null && n > 0 ? n - 1 : -1);
		if (itsShowLabels)
			showLabels(c, true);
	}

	public void addTool(Component c)
	{
		addComp(c, 0);
	}

	/** Adds a tool with a gap before it. */
	public void addSpacedTool(Component c)
	{
		addComp(c, SPACED);
	}

	/** Adds a tool that takes a share of the room the other tools leave. */
	public void addInfTool(Component c)
	{
		addComp(c, INF);
	}

	/** Adds a logo at the start of the bar. */
	public void addLogo(Component c)
	{
		addComp(c, LOGO);
	}

	/** Puts c at the far end of the bar, in place of an earlier main logo. */
	public void setMainLogo(Component c)
	{
		setMain(c, MAIN);
	}

	/** Puts c at the far end of the bar, taking the room the tools leave. */
	public void setInfMainLogo(Component c)
	{
		setMain(c, MAIN | INF);
	}

	private void setMain(Component c, int flags)
	{
		// Removing the old logo also runs removeLayoutComponent, which clears its flags and
		// itsMainLogo.
		if (itsMainLogo != null)
			remove(itsMainLogo);
		addComp(c, flags);
		itsMainLogo = c;
	}

	public Component getMainLogo()
	{
		return itsMainLogo;
	}

	/** Stretches c across the bar whatever the alignment. */
	public void stretch(Component c)
	{
		// Only a component already added can be stretched; any other gets no flag.
		Integer f = (Integer)itsFlags.get(c);
		if (f != null)
			itsFlags.put(c, new Integer(f.intValue() | STRETCH));
		invalidate();
	}

	public AwtFISTuiHorizToolbar setAlignment(int alignment)
	{
		itsAlignment = alignment;
		invalidate();
		return this;
	}

	/** Gap before spaced tools, in pixels. */
	public void setSpace(int space)
	{
		itsSpace = space;
		invalidate();
	}

	/** Lets the bar leave out any tool that does not fit. */
	public void setHideable(boolean hideable)
	{
		itsHideable = hideable;
		invalidate();
	}

	/** Shows the text labels of the tools beside their icons. */
	public void setShowLabels(boolean show)
	{
		itsShowLabels = show;
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
			showLabels(c[i], show);
		invalidate();
	}

	private static void showLabels(Component c, boolean show)
	{
		if (c instanceof FISTuiTool)
			((FISTuiTool)c).setShowLabels(show);
		else if (c instanceof AwtFISTuiButton)
			((AwtFISTuiButton)c).setShowText(show);
	}

	public void toolHideability(FISTuiTool tool)
	{
		AwtFISTuiUtils.revalidate(this);
	}

	//
	// Layout.
	//

	private int flags(Component c)
	{
		Integer f = (Integer)itsFlags.get(c);
		return f != null ? f.intValue() : 0;
	}

	private boolean hideable(Component c)
	{
		int f = flags(c);
		// Logos and the main logo are never left out.
		if ((f & (LOGO | MAIN)) != 0)
			return false;
		if (itsHideable)
			return true;
		if (c instanceof FISTuiTool)
			return ((FISTuiTool)c).getToolHideable();
		return c instanceof AwtFISTuiCanvas && ((AwtFISTuiCanvas)c).getToolbarHideable();
	}

	// Main-axis and cross-axis size of c in a bar cross pixels thick (0: natural size).
	private int[] toolSize(Component c, int cross, boolean min)
	{
		int[] s = new int[2];
		boolean done = false;
		// A tool may size itself for the bar's thickness; otherwise its natural size is used.
		if (cross > 0 && c instanceof FISTuiTool)
			done = itsVertical ? ((FISTuiTool)c).getPreferredSizeForW(cross, s)
					: ((FISTuiTool)c).getPreferredSizeForH(cross, s);
		if (!done)
		{
			Dimension d = min ? c.minimumSize() : c.preferredSize();
			s[0] = d.width;
			s[1] = d.height;
		}
		// The result is {main, cross}; a vertical bar swaps width and height.
		return itsVertical ? new int[] { s[1], s[0] } : s;
	}

	private Component[] visible()
	{
		Component[] all = getComponents();
		int n = 0;
		for (int i = 0; i < all.length; i++)
			if (all[i].isVisible())
				all[n++] = all[i];
		Component[] v = new Component[n];
		System.arraycopy(all, 0, v, 0, n);
		return v;
	}

	private Dimension size(boolean min)
	{
		Component[] c = visible();
		Insets in = insets();
		int main = 0, cross = 0;
		if (itsNumCols > 1)
		{
			int[] grid = grid(c, min, null, 0, 0, 0, 0);
			main = grid[0];
			cross = grid[1];
		}
		else
		{
			// The bar is as thick as its thickest tool, and each tool is then measured at that
			// thickness.
			for (int i = 0; i < c.length; i++)
				cross = Math.max(cross, toolSize(c[i], 0, min)[1]);
			for (int i = 0; i < c.length; i++)
			{
				// The minimum size leaves out hideable tools, since the layout may drop them.
				if (min && hideable(c[i]))
					continue;
				main += toolSize(c[i], cross, min)[0] + gap(c, i);
			}
		}
		return itsVertical ? new Dimension(cross + in.left + in.right, main + in.top + in.bottom)
				: new Dimension(main + in.left + in.right, cross + in.top + in.bottom);
	}

	// Gap before c[i].
	private int gap(Component[] c, int i)
	{
		if (i == 0)
			return 0;
		int f = flags(c[i]);
		// The gap comes before a spaced tool, or before a main logo that does not directly follow
		// a logo.
		return (f & SPACED) != 0 || ((f & MAIN) != 0 && (flags(c[i - 1]) & LOGO) == 0) ? itsSpace : 0;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return size(false);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return size(true);
	}

	public void layoutContainer(Container parent)
	{
		Component[] c = visible();
		Insets in = insets();
		Dimension d = size();
		int x0 = in.left, y0 = in.top;
		int w = d.width - in.left - in.right, h = d.height - in.top - in.bottom;
		int mainLen = itsVertical ? h : w, cross = itsVertical ? w : h;
		if (itsNumCols > 1)
		{
			grid(c, false, this, x0, y0, w, h);
			return;
		}
		int[][] s = new int[c.length][];
		boolean[] out = new boolean[c.length];
		int total = 0, infs = 0;
		for (int i = 0; i < c.length; i++)
		{
			s[i] = toolSize(c[i], cross, false);
			total += s[i][0] + gap(c, i);
			if ((flags(c[i]) & INF) != 0)
				infs++;
		}
		// Leaves out hideable tools from the last one back until the rest fits.
		for (int i = c.length - 1; i >= 0 && total > mainLen; i--)
			if (hideable(c[i]))
			{
				out[i] = true;
				total -= s[i][0] + gap(c, i);
				if ((flags(c[i]) & INF) != 0)
					infs--;
			}
		int extra = mainLen - total;
		int base = itsAlignment / 10, side = itsAlignment % 10;
		// Without inferior tools the extra room goes before the tools (alignment) and before the
		// main logo.
		int before = 0, share = 0, rest = 0;
		if (infs > 0)
		{
			// Extra room may be negative when the bar still does not fit, which shrinks the
			// inferior tools. The remainder goes to the first inferior tool: extra 10 over 3 tools
			// gives 4, 3, 3.
			share = extra / infs;
			rest = extra - share * infs;
		}
		else if (extra > 0)
			before = base == 1 ? extra / 2 : base == 2 ? extra : 0;
		int pos = 0;
		boolean toolsStarted = false;
		for (int i = 0; i < c.length; i++)
		{
			if (out[i])
			{
				// A tool that is left out gets a zero size, so it is not seen.
				c[i].reshape(0, 0, 0, 0);
				continue;
			}
			int f = flags(c[i]);
			if (!toolsStarted && (f & LOGO) == 0)
			{
				toolsStarted = true;
				pos += before;
			}
			// The main logo takes whatever extra room remains, so it sits at the far end.
			if ((f & MAIN) != 0 && infs == 0 && extra > 0)
				pos += extra - before;
			pos += gap(c, i);
			int len = s[i][0];
			if ((f & INF) != 0 && infs > 0)
			{
				len += share + rest;
				rest = 0;
			}
			int cl = s[i][1], cp = 0;
			if (side == 5 || (f & STRETCH) != 0 || cl > cross)
				cl = cross;
			else
				cp = (cross - cl) * Math.min(side, 2) / 2;
			if (itsVertical)
				c[i].reshape(x0 + cp, y0 + pos, cl, len);
			else
				c[i].reshape(x0 + pos, y0 + cp, len, cl);
			pos += len;
		}
	}

	/**
	 * Grid of itsNumCols columns (a vertical bar, row by row): returns its size {main, cross};
	 * with a container, places the components in x, y, w, h.
	 */
	private int[] grid(Component[] c, boolean min, Container place, int x, int y, int w, int h)
	{
		// Rows are rounded up, so 7 tools in 3 columns make 3 rows; cells are 4 pixels apart.
		int cols = itsNumCols, rows = (c.length + cols - 1) / cols, g = 4;
		int[] cw = new int[cols], rh = new int[rows];
		for (int i = 0; i < c.length; i++)
		{
			Dimension d = min ? c[i].minimumSize() : c[i].preferredSize();
			cw[i % cols] = Math.max(cw[i % cols], d.width);
			rh[i / cols] = Math.max(rh[i / cols], d.height);
		}
		int tw = 0, th = 0;
		for (int i = 0; i < cols; i++)
			tw += cw[i] + (i > 0 ? g : 0);
		for (int i = 0; i < rows; i++)
			th += rh[i] + (i > 0 ? g : 0);
		if (place != null)
		{
			// Only the vertical position follows the base alignment; the grid always starts at the
			// left.
			int yy = y + (h > th ? (h - th) * Math.min(itsAlignment / 10, 2) / 2 : 0);
			for (int r = 0; r < rows; r++)
			{
				int xx = x;
				for (int k = 0; k < cols && r * cols + k < c.length; k++)
				{
					Component comp = c[r * cols + k];
					Dimension d = comp.preferredSize();
					int side = itsAlignment % 10;
					int ch = side == 5 ? rh[r] : Math.min(d.height, rh[r]);
					// With side 5 the tool fills its row's height, with no offset.
					comp.reshape(xx, yy + (rh[r] - ch) * Math.min(side == 5 ? 0 : side, 2) / 2, cw[k], ch);
					xx += cw[k] + g;
				}
				yy += rh[r] + g;
			}
		}
		// A vertical bar's main axis is the grid height.
		return itsVertical ? new int[] { th, tw } : new int[] { tw, th };
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
		// A component that leaves loses its flags, and the main logo reference is cleared with it.
		itsFlags.remove(comp);
		if (comp == itsMainLogo)
			itsMainLogo = null;
	}
}
