package pririVex.ui.awt;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Text canvas that draws styled text in a sunken box and edits it in place. An edit runs on a
 * thread of its own: editStyledText (or editStyledTextNoWrap for one line) blocks until the user
 * is done, while the canvas passes its events to specialEvent and its painting to specialUpdate.
 * Keys: arrows, Home and End move (Shift selects), Backspace and Delete delete, Ctrl-A selects
 * all, Ctrl-C, Ctrl-X and Ctrl-V copy, cut and paste, Ctrl-B and Ctrl-U switch bold and
 * underline, Escape cancels the edit. A locked edit can move and copy but changes nothing.
 * Subclasses decide through handleEnter, handleTab, handleUpDown and filterKey which keys the
 * editor takes, and hear of changes through afterProcessKey and afterProcessMouse.
 */
public class AwtFISTuiEditableTextCanvas extends AwtFISTuiTextCanvas
{
	/** Space between the box and the text. */
	protected static final int MARGIN = 3;
	/**
	 * The style bits that typing carries on and that the selection reports; ATOM is not among
	 * them.
	 */
	private static final int STYLES = BOLD | ITALIC | UNDERLINE | STRIKEOUT;

	// Edit state; itsChars is null when no edit is running.
	private StringBuffer itsChars = null;
	private int[] itsStyles = new int[0];
	private int itsCursor, itsAnchor, itsTypingStyle;
	private int itsAlign;
	private boolean itsWrap, itsLocked, itsCancelled, itsDone;
	private int itsPos, itsXScroll;
	private int itsBoxX, itsBoxY, itsBoxW, itsBoxH;

	//
	// Text as characters with a style each.
	//

	// {chars, styles} of styled text.
	private static Object[] toChars(String text)
	{
		StringBuffer sb = new StringBuffer();
		IntList st = new IntList();
		Vector v = parse(text, true);
		int style = 0;
		for (int i = 0; i < v.size(); i++)
		{
			Object o = v.elementAt(i);
			if (o instanceof Integer)
				style = ((Integer)o).intValue();
			else
			{
				String s = (String)o;
				for (int k = 0; k < s.length(); k++)
				{
					sb.append(s.charAt(k));
					// A newline never carries a style, so all tags close before its <BR>, and
					// style changes skip it.
					st.add(s.charAt(k) == '\n' ? 0 : style);
				}
			}
		}
		return new Object[] { sb, st.toArray() };
	}

	private static class IntList
	{
		int[] a = new int[16];
		int n = 0;

		void add(int v)
		{
			if (n == a.length)
			{
				int[] b = new int[n * 2];
				System.arraycopy(a, 0, b, 0, n);
				a = b;
			}
			a[n++] = v;
		}

		int[] toArray()
		{
			int[] b = new int[n];
			System.arraycopy(a, 0, b, 0, n);
			return b;
		}
	}

	/**
	 * Tag b stands for style bit 1 << b; this order must match the style constants.
	 */
	private static final String[] kTags = { "B", "I", "U", "S", "ATOM" };

	/** Styled text of chars with styles from..to. */
	private static String toStyled(StringBuffer chars, int[] styles, int from, int to)
	{
		StringBuffer sb = new StringBuffer();
		int style = 0;
		// The loop runs one step past to so that at i == to every open tag is closed with ns 0.
		// Closing goes from the highest bit down and opening from the lowest up. For example, "ab"
		// with styles {B, B|U} gives "<B>a<U>b</U></B>".
		for (int i = from; i <= to; i++)
		{
			int ns = i < to ? styles[i] : 0;
			if (ns != style)
			{
				for (int b = kTags.length - 1; b >= 0; b--)
					if ((style & (1 << b)) != 0 && (ns & (1 << b)) == 0)
						sb.append("</").append(kTags[b]).append('>');
				for (int b = 0; b < kTags.length; b++)
					if ((style & (1 << b)) == 0 && (ns & (1 << b)) != 0)
						sb.append('<').append(kTags[b]).append('>');
				style = ns;
			}
			if (i == to)
				break;
			char c = chars.charAt(i);
			if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c == '&')
				sb.append("&amp;");
			else if (c == '\n')
				sb.append("<BR>");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	//
	// Layout: lines of {start, end, y, height, ascent, width}; a line's end excludes its '\n'.
	//

	private int charWidth(Graphics g, char c, int style)
	{
		return metrics(g, style).charWidth(c == '\u00a0' ? ' ' : c);
	}

	private Vector layoutChars(Graphics g, StringBuffer chars, int[] styles, int w, boolean wrap)
	{
		Vector lines = new Vector();
		int n = chars.length(), start = 0, y = 0;
		FontMetrics plain = metrics(g, 0);
		while (true)
		{
			int x = 0, lastSpace = -1, end = start, asc = plain.getAscent(), h = plain.getHeight();
			boolean nl = false;
			while (end < n)
			{
				char c = chars.charAt(end);
				if (c == '\n')
				{
					nl = true;
					break;
				}
				int cw = charWidth(g, c, styles[end]);
				// A line breaks only after it has at least one character, so a character wider
				// than w still gets a line. A space never starts a break; it stays at the line's
				// end. The line goes back to just after the last space, or without one breaks
				// inside the word.
				if (wrap && x + cw > w && end > start && c != ' ')
				{
					if (lastSpace >= start)
						end = lastSpace + 1;
					break;
				}
				// Spaces in an ATOM run are not break points.
				if (c == ' ' && (styles[end] & ATOM) == 0)
					lastSpace = end;
				x += cw;
				end++;
			}
			int width = 0;
			for (int i = start; i < end; i++)
			{
				FontMetrics fm = metrics(g, styles[i]);
				asc = Math.max(asc, fm.getAscent());
				h = Math.max(h, fm.getHeight());
				width += charWidth(g, chars.charAt(i), styles[i]);
			}
			lines.addElement(new int[] { start, end, y, h, asc, width });
			y += h;
			// The '\n' is skipped. An empty text, or one ending in '\n', still gets a last empty
			// line, so lines is never empty for contentHeight and lastElement.
			if (nl)
				start = end + 1;
			else if (end < n)
				start = end;
			else
				break;
		}
		return lines;
	}

	private static int contentHeight(Vector lines)
	{
		int[] last = (int[])lines.lastElement();
		return last[2] + last[3];
	}

	// Left of line l in a text area of width w with the alignment's column.
	private static int lineX(int[] l, int w, int align)
	{
		return Math.max(0, (w - l[5]) * alignCol(align) / 2);
	}

	/**
	 * Draws the box and the text (from x, y, w, h; yOff scrolls the text up), with the selection
	 * sel0..sel1 marked and, when cursor >= 0, the cursor.
	 */
	private void drawBox(Graphics g, Color color, StringBuffer chars, int[] styles, int x, int y, int w, int h,
			int align, boolean wrap, int yOff, int xOff, boolean locked, int sel0, int sel1, int cursor)
	{
		g.setColor(locked ? new Color(0xe8e8e8) : Color.white);
		g.fillRect(x, y, w, h);
		g.setColor(Color.gray);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y, x, y + h - 1);
		g.setColor(Color.white);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		int tw = w - 2 * MARGIN, th = h - 2 * MARGIN;
		if (tw <= 0 || th <= 0)
			return;
		Graphics cg = g.create(x + MARGIN, y + MARGIN, tw, th);
		Vector lines = layoutChars(cg, chars, styles, tw, wrap);
		int ch = contentHeight(lines);
		// Vertical alignment applies only when the text is shorter than the area; taller text
		// starts at the top and is moved only by yOff.
		int dy = yOff + (ch < th ? (th - ch) * alignRow(align) / 2 : 0);
		for (int li = 0; li < lines.size(); li++)
		{
			int[] l = (int[])lines.elementAt(li);
			int ly = l[2] + dy;
			if (ly + l[3] < 0 || ly > th)
				continue;
			int lx = lineX(l, tw, align) - xOff;
			// The loop reaches l[1] so the cursor can be drawn after the last character; the break
			// stops before drawing a character there.
			for (int i = l[0]; i <= l[1]; i++)
			{
				// At a wrap the line's end is the next line's start, so the cursor is drawn at the
				// start of the next line only.
				if (i == cursor && !(i == l[1] && li + 1 < lines.size() && ((int[])lines.elementAt(li + 1))[0] == i))
				{
					cg.setColor(Color.black);
					cg.drawLine(lx, ly + 1, lx, ly + l[3] - 2);
				}
				if (i == l[1])
					break;
				char c = chars.charAt(i);
				int st = styles[i], cw = charWidth(cg, c, st);
				if (i >= sel0 && i < sel1)
				{
					cg.setColor(new Color(0xb0c4f0));
					cg.fillRect(lx, ly, cw, l[3]);
				}
				cg.setColor(color);
				cg.setFont(getStyleFont(st));
				cg.drawString(String.valueOf(c == '\u00a0' ? ' ' : c), lx, ly + l[4]);
				if ((st & UNDERLINE) != 0)
					cg.drawLine(lx, ly + l[4] + 1, lx + cw - 1, ly + l[4] + 1);
				if ((st & STRIKEOUT) != 0)
					cg.drawLine(lx, ly + l[4] * 2 / 3, lx + cw - 1, ly + l[4] * 2 / 3);
				lx += cw;
			}
		}
		cg.dispose();
	}

	//
	// Drawing and measuring text that is not being edited.
	//

	public void drawEditableStyledTextField(Graphics g, Color color, String text, int x, int y, int w, int h,
			int align, boolean locked)
	{
		Object[] c = toChars(text);
		drawBox(g, color, (StringBuffer)c[0], (int[])c[1], x, y, w, h, align, false, 0, 0, locked, 0, 0, -1);
	}

	/** yOff moves the text down (negative: up, for text scrolled by that much). */
	public void drawEditableStyledTextArea(Graphics g, Color color, String text, int x, int y, int w, int h,
			int align, int yOff, boolean locked)
	{
		Object[] c = toChars(text);
		drawBox(g, color, (StringBuffer)c[0], (int[])c[1], x, y, w, h, align, true, yOff, 0, locked, 0, 0, -1);
	}

	/** Box the text needs in a field, margins included. */
	public Rectangle getEditableTextBounds(Graphics g, String text, int x, int y, int w, int h, int align,
			boolean wrap)
	{
		// The width is kept at least 1 so layout still gets a positive width when the margins fill
		// the box.
		Rectangle r = getStyledTextBounds(g, text, x, y, Math.max(1, w - 2 * MARGIN), h, align, wrap);
		return new Rectangle(r.x - MARGIN, r.y - MARGIN, r.width + 2 * MARGIN, r.height + 2 * MARGIN);
	}

	/** Sets the minimum size from what the control shows now; called whenever it is sized. */
	protected void sizeDynamic()
	{
	}

	public java.awt.Dimension minimumSize()
	{
		// The minimum size is refreshed from the current content each time the layout asks.
		sizeDynamic();
		return super.minimumSize();
	}

	/** Height of the text laid out in a box w wide. */
	public int getEditableStyledTextHeight(String text, int x, int y, int w, int h, int align, boolean wrap)
	{
		Object[] c = toChars(text);
		return contentHeight(layoutChars(null, (StringBuffer)c[0], (int[])c[1], Math.max(1, w - 2 * MARGIN), wrap));
	}

	/** Height that shows text in a box of the given height. */
	public int getEditableHeight(int boxHeight)
	{
		return Math.max(0, boxHeight - 2 * MARGIN);
	}

	public int getLineHeight()
	{
		return metrics(null, 0).getHeight();
	}

	/** Sets the font face; true when it changed. */
	public boolean changeFontFace(String name)
	{
		if (name.equals(getFontName()))
			return false;
		configFont(name, getFontSize());
		return true;
	}

	//
	// The edit.
	//

	/** Edits wrapped text in the box x, y, w, h; see doEdit. */
	protected String editStyledText(String text, int x, int y, int w, int h, int align, boolean selectAll,
			int[] coords, boolean locked)
	{
		return doEdit(text, x, y, w, h, align, selectAll, coords, locked, true);
	}

	/** Edits one line of text in the box x, y, w, h; see doEdit. */
	protected String editStyledTextNoWrap(String text, int x, int y, int w, int h, int align, boolean selectAll,
			int[] coords, boolean locked)
	{
		return doEdit(text, x, y, w, h, align, selectAll, coords, locked, false);
	}

	/**
	 * Runs an edit of text and waits until it ends. coords, when given, holds the scroll position
	 * and the point clicked (-1 for none) where the cursor starts, and gets the scroll position
	 * back. Returns the edited text, or null when the edit was cancelled (or another one runs).
	 */
	private String doEdit(String text, int x, int y, int w, int h, int align, boolean selectAll, int[] coords,
			boolean locked, boolean wrap)
	{
		synchronized (this)
		{
			// Only one edit runs at a time; a second call returns null at once.
			if (itsChars != null)
				return null;
			Object[] c = toChars(text);
			itsChars = (StringBuffer)c[0];
			itsStyles = (int[])c[1];
			itsBoxX = x;
			itsBoxY = y;
			itsBoxW = w;
			itsBoxH = h;
			itsAlign = align;
			itsWrap = wrap;
			itsLocked = locked;
			itsCancelled = itsDone = false;
			itsXScroll = 0;
			// The box, wrap and itsPos must be set before posAt below, because posAt lays out and
			// scrolls with them.
			itsPos = coords != null && coords.length > 0 ? coords[0] : 0;
			itsCursor = itsChars.length();
			itsAnchor = selectAll ? 0 : itsCursor;
			// Typing continues the style of the last character, masked so that ATOM is never
			// carried into new text.
			itsTypingStyle = itsCursor > 0 ? itsStyles[itsCursor - 1] & STYLES : 0;
			// A click point puts the cursor there and overrides selectAll.
			if (coords != null && coords.length > 2 && coords[1] >= 0)
				itsCursor = itsAnchor = posAt(coords[1], coords[2]);
		}
		beforeEdit();
		repaint();
		String ret;
		synchronized (this)
		{
			try
			{
				// The loop waits until stopEdit sets itsDone, which guards against spurious
				// wakeups. An interrupt cancels the edit.
				while (!itsDone)
					wait();
			}
			catch (InterruptedException e)
			{
				itsCancelled = true;
			}
			// The result is taken before itsChars is cleared, under the same lock.
			ret = itsCancelled ? null : toStyled(itsChars, itsStyles, 0, itsChars.length());
			if (coords != null && coords.length > 0)
				coords[0] = itsPos;
			itsChars = null;
		}
		repaint();
		return ret;
	}

	/** Called before an edit starts. */
	protected void beforeEdit()
	{
	}

	public synchronized boolean inEdit()
	{
		// Once itsDone is set, the edit no longer counts as running, but itsChars stays until
		// doEdit wakes. Until then specialUpdate still paints the text, without a cursor.
		return itsChars != null && !itsDone;
	}

	/** Ends the edit, keeping the text. */
	public synchronized void stopEdit()
	{
		if (itsChars != null && !itsDone)
		{
			itsDone = true;
			notifyAll();
		}
	}

	private synchronized void cancelEdit()
	{
		itsCancelled = true;
		stopEdit();
	}

	public synchronized String getEditingText()
	{
		return inEdit() ? toStyled(itsChars, itsStyles, 0, itsChars.length()) : null;
	}

	/** Replaces the text being edited; false when no edit runs. */
	public boolean setEditingText(String text)
	{
		synchronized (this)
		{
			if (!inEdit())
				return false;
			Object[] c = toChars(text);
			itsChars = (StringBuffer)c[0];
			itsStyles = (int[])c[1];
			itsCursor = itsAnchor = itsChars.length();
		}
		repaint();
		return true;
	}

	/** Puts styled text in place of the selection. */
	public void insertEditingText(String text)
	{
		synchronized (this)
		{
			if (!inEdit() || itsLocked)
				return;
			Object[] c = toChars(text);
			replace((StringBuffer)c[0], (int[])c[1]);
		}
		afterChange();
	}

	/** Style bits all selected characters have (or of the typing), -1 when no edit runs. */
	public synchronized int getEditingStyle()
	{
		if (!inEdit())
			return -1;
		int s0 = Math.min(itsCursor, itsAnchor), s1 = Math.max(itsCursor, itsAnchor);
		if (s0 == s1)
			return itsTypingStyle;
		int st = STYLES;
		for (int i = s0; i < s1; i++)
			if (itsChars.charAt(i) != '\n')
				st &= itsStyles[i];
		return st;
	}

	/**
	 * Switches the given styles on the selection: off when all of it has them, else on; without a
	 * selection for the text typed next.
	 */
	public void changeEditingStyles(boolean bold, boolean italic, boolean underline, boolean strikeout)
	{
		int mask = (bold ? BOLD : 0) | (italic ? ITALIC : 0) | (underline ? UNDERLINE : 0) | (strikeout ? STRIKEOUT : 0);
		synchronized (this)
		{
			if (!inEdit() || itsLocked || mask == 0)
				return;
			int s0 = Math.min(itsCursor, itsAnchor), s1 = Math.max(itsCursor, itsAnchor);
			if (s0 == s1)
				itsTypingStyle ^= mask;
			else
			{
				// The lock is reentrant, so getEditingStyle can run here. When every selected
				// character has all the bits, they are cleared; otherwise they are set on all.
				boolean all = (getEditingStyle() & mask) == mask;
				for (int i = s0; i < s1; i++)
					if (itsChars.charAt(i) != '\n')
						itsStyles[i] = all ? itsStyles[i] & ~mask : itsStyles[i] | mask;
			}
		}
		repaint();
	}

	public synchronized int getEditingAlignment()
	{
		return inEdit() ? itsAlign : -1;
	}

	public boolean setEditingAlignment(int align)
	{
		synchronized (this)
		{
			if (!inEdit())
				return false;
			itsAlign = align;
		}
		repaint();
		return true;
	}

	/** Height of the text being edited, 0 when no edit runs. */
	public synchronized int getEditingTotal()
	{
		if (!inEdit())
			return 0;
		return contentHeight(editLines());
	}

	public synchronized int getEditingPos()
	{
		return itsPos;
	}

	public void setEditingPos(int pos)
	{
		synchronized (this)
		{
			if (pos == itsPos)
				return;
			itsPos = pos;
		}
		repaint();
	}

	/** Top of the cursor's line in the text, -1 when no edit runs. */
	public synchronized int getEditingCursor()
	{
		if (!inEdit())
			return -1;
		// This is the top in text coordinates, before scrolling by itsPos.
		return ((int[])editLines().elementAt(lineOf(editLines(), itsCursor)))[2];
	}

	//
	// Painting and events of a running edit.
	//

	/** Paints the edit when one runs; returns false otherwise. */
	protected synchronized boolean specialUpdate(Graphics g)
	{
		if (itsChars == null)
			return false;
		clearRect(g);
		int s0 = Math.min(itsCursor, itsAnchor), s1 = Math.max(itsCursor, itsAnchor);
		drawBox(g, Color.black, itsChars, itsStyles, itsBoxX, itsBoxY, itsBoxW, itsBoxH, itsAlign, itsWrap, -itsPos,
				itsXScroll, itsLocked, s0, s1, itsDone ? -1 : itsCursor);
		return true;
	}

	private Vector editLines()
	{
		return layoutChars(null, itsChars, itsStyles, Math.max(1, itsBoxW - 2 * MARGIN), itsWrap);
	}

	private static int lineOf(Vector lines, int pos)
	{
		// The search starts from the last line, so a position at a wrap belongs to the later line.
		for (int i = lines.size() - 1; i > 0; i--)
			if (pos >= ((int[])lines.elementAt(i))[0])
				return i;
		return 0;
	}

	// Offset of the text's lines from the box's text area (vertical alignment and scrolling).
	private int textDY(Vector lines)
	{
		int th = itsBoxH - 2 * MARGIN, ch = contentHeight(lines);
		return -itsPos + (ch < th ? (th - ch) * alignRow(itsAlign) / 2 : 0);
	}

	// Character position nearest the point x, y of the canvas.
	private int posAt(int x, int y)
	{
		Vector lines = editLines();
		int ty = y - itsBoxY - MARGIN - textDY(lines);
		int li = 0;
		// A point above the text falls on the first line, one below it on the last.
		while (li + 1 < lines.size() && ty >= ((int[])lines.elementAt(li + 1))[2])
			li++;
		return posInLine(lines, li, x - itsBoxX - MARGIN + itsXScroll);
	}

	private int posInLine(Vector lines, int li, int tx)
	{
		int[] l = (int[])lines.elementAt(li);
		int lx = lineX(l, itsBoxW - 2 * MARGIN, itsAlign);
		for (int i = l[0]; i < l[1]; i++)
		{
			int cw = charWidth(null, itsChars.charAt(i), itsStyles[i]);
			// A point in the left half of a character puts the cursor before it.
			if (tx < lx + cw / 2)
				return i;
			lx += cw;
		}
		return l[1];
	}

	// x of position pos in its line, from the text area's left.
	private int xOf(Vector lines, int pos)
	{
		int[] l = (int[])lines.elementAt(lineOf(lines, pos));
		int x = lineX(l, itsBoxW - 2 * MARGIN, itsAlign);
		for (int i = l[0]; i < pos && i < l[1]; i++)
			x += charWidth(null, itsChars.charAt(i), itsStyles[i]);
		return x;
	}

	private void replace(StringBuffer chars, int[] styles)
	{
		// The styles array is rebuilt so there is still one style per character. For example, 10
		// characters with 2..5 replaced by 4 give 11.
		int s0 = Math.min(itsCursor, itsAnchor), s1 = Math.max(itsCursor, itsAnchor);
		int n = itsChars.length() - (s1 - s0) + chars.length();
		int[] ns = new int[n];
		System.arraycopy(itsStyles, 0, ns, 0, s0);
		System.arraycopy(styles, 0, ns, s0, chars.length());
		System.arraycopy(itsStyles, s1, ns, s0 + chars.length(), itsChars.length() - s1);
		itsChars.replace(s0, s1, chars.toString());
		itsStyles = ns;
		itsCursor = itsAnchor = s0 + chars.length();
	}

	private void typeChars(String s)
	{
		int[] st = new int[s.length()];
		for (int i = 0; i < st.length; i++)
			st[i] = s.charAt(i) == '\n' ? 0 : itsTypingStyle;
		replace(new StringBuffer(s), st);
	}

	// Keeps the cursor in view: scrolls a field sideways (an area is scrolled by its owner).
	private void showCursor()
	{
		// Wrapped text scrolls only vertically, through itsPos.
		if (itsWrap || itsChars == null)
			return;
		int x = xOf(editLines(), itsCursor), tw = itsBoxW - 2 * MARGIN;
		// The cursor is kept 2 pixels inside the right edge; with tw 100 and x 150 the scroll
		// becomes 52.
		if (x - itsXScroll > tw - 2)
			itsXScroll = x - tw + 2;
		else if (x < itsXScroll)
			itsXScroll = x;
	}

	private void afterChange()
	{
		synchronized (this)
		{
			showCursor();
		}
		repaint();
	}

	/** Handles the events of a running edit; returns true when it used the event. */
	protected boolean specialEvent(Event evt)
	{
		if (!inEdit())
			return false;
		switch (evt.id)
		{
			case Event.MOUSE_DOWN:
			case Event.MOUSE_DRAG:
				synchronized (this)
				{
					itsCursor = posAt(evt.x, evt.y);
					if (evt.id == Event.MOUSE_DOWN && (evt.modifiers & Event.SHIFT_MASK) == 0)
						itsAnchor = itsCursor;
					if (evt.id == Event.MOUSE_DOWN && evt.clickCount >= 2)
						selectWord();
				}
				afterChange();
				afterProcessMouse();
				return true;
			case Event.MOUSE_UP:
				return true;
			case Event.KEY_PRESS:
			case Event.KEY_ACTION:
				// A refused key is used up here and never edits.
				if (filterKey(evt.id == Event.KEY_PRESS ? 0 : 1, evt.key, evt.modifiers))
					return true;
				// A key the edit leaves goes on to the normal event handlers, without
				// afterProcessKey.
				if (!key(evt))
					return false;
				afterChange();
				afterProcessKey();
				return true;
		}
		return false;
	}

	private void selectWord()
	{
		int a = itsCursor, b = itsCursor;
		while (a > 0 && Character.isLetterOrDigit(itsChars.charAt(a - 1)))
			a--;
		while (b < itsChars.length() && Character.isLetterOrDigit(itsChars.charAt(b)))
			b++;
		itsAnchor = a;
		itsCursor = b;
	}

	// One key of the edit; false when the key is left to the event handlers.
	private boolean key(Event evt)
	{
		int k = evt.key;
		boolean shift = (evt.modifiers & Event.SHIFT_MASK) != 0;
		if (k == 27)
		{
			cancelEdit();
			return true;
		}
		if (k == '\n' || k == '\r')
			return handleEnter();
		if (k == '\t')
			return handleTab();
		// Up and down count only as action keys. When handleUpDown declines them, they pass to the
		// event handlers.
		if ((k == Event.UP || k == Event.DOWN) && evt.id == Event.KEY_ACTION)
		{
			if (!handleUpDown())
				return false;
			synchronized (this)
			{
				Vector lines = editLines();
				int li = lineOf(lines, itsCursor) + (k == Event.DOWN ? 1 : -1);
				if (li >= 0 && li < lines.size())
					itsCursor = posInLine(lines, li, xOf(lines, itsCursor));
				if (!shift)
					itsAnchor = itsCursor;
			}
			return true;
		}
		synchronized (this)
		{
			int n = itsChars.length();
			boolean sel = itsCursor != itsAnchor;
			if (evt.id == Event.KEY_ACTION)
			{
				switch (k)
				{
					case Event.LEFT:
						// Without Shift, a selection collapses to its edge instead of the cursor
						// moving.
						itsCursor = !shift && sel ? Math.min(itsCursor, itsAnchor) : Math.max(0, itsCursor - 1);
						break;
					case Event.RIGHT:
						itsCursor = !shift && sel ? Math.max(itsCursor, itsAnchor) : Math.min(n, itsCursor + 1);
						break;
					case Event.HOME:
					case Event.END:
					{
						// Home and End go to the bounds of the laid-out line, which after a wrap
						// is not a '\n'.
						int[] l = (int[])editLines().elementAt(lineOf(editLines(), itsCursor));
						itsCursor = k == Event.HOME ? l[0] : l[1];
						break;
					}
					default:
						return false;
				}
				if (!shift)
					itsAnchor = itsCursor;
				return true;
			}
			int s0 = Math.min(itsCursor, itsAnchor), s1 = Math.max(itsCursor, itsAnchor);
			switch (k)
			{
				case 1:
					itsAnchor = 0;
					itsCursor = n;
					return true;
				case 3:
				case 24:
					if (sel)
					{
						copy(pririVex.FISTtextUtils.deStyle(toStyled(itsChars, itsStyles, s0, s1)));
						if (k == 24 && !itsLocked)
							typeChars("");
					}
					return true;
				case 22:
					if (!itsLocked)
					{
						String s = pasteText();
						// Layout breaks lines only on '\n'.
						if (s != null)
							typeChars(s.replace('\r', '\n'));
					}
					return true;
				case 2:
				case 21:
					// Ctrl-B and Ctrl-U leave the lock and switch styles through
					// changeEditingStyles, which locks and repaints.
					break;
				case 8:
				case 127:
					if (itsLocked)
						return true;
					if (!sel)
					{
						// Without a selection, the neighbouring character is selected and then
						// deleted. At the start or end of the text nothing is selected, so nothing
						// is deleted.
						if (k == 8 && itsCursor > 0)
							itsAnchor = itsCursor - 1;
						else if (k == 127 && itsCursor < n)
							itsAnchor = itsCursor + 1;
					}
					typeChars("");
					return true;
				default:
					// Other control characters are left to the handlers; printable keys in a
					// locked edit are used up without typing.
					if (k < 32 || itsLocked)
						return k >= 32;
					typeChars(String.valueOf((char)k));
					return true;
			}
		}
		changeEditingStyles(k == 2, false, k == 21, false);
		return true;
	}

	// The system clipboard, or null where it cannot be had.
	private java.awt.datatransfer.Clipboard clipboard()
	{
		try
		{
			return getToolkit().getSystemClipboard();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private void copy(String s)
	{
		java.awt.datatransfer.Clipboard c = clipboard();
		if (c != null)
			c.setContents(new java.awt.datatransfer.StringSelection(s), null);
	}

	private String pasteText()
	{
		java.awt.datatransfer.Clipboard c = clipboard();
		try
		{
			// When the clipboard is unavailable or holds no text, the result is null and nothing
			// is typed.
			return c != null ? (String)c.getData(java.awt.datatransfer.DataFlavor.stringFlavor) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Enter in the edit: by default a new line when the text wraps; false leaves the key. */
	protected boolean handleEnter()
	{
		if (!itsWrap)
			return false;
		synchronized (this)
		{
			if (!itsLocked)
				typeChars("\n");
		}
		return true;
	}

	/** Tab in the edit; false (the default) leaves the key. */
	protected boolean handleTab()
	{
		return false;
	}

	/** Up and down arrows: by default the cursor moves a line when the text wraps. */
	protected boolean handleUpDown()
	{
		return itsWrap;
	}

	/** Returns true to refuse a key: actionType 0 for a typed character, 1 for an action key. */
	protected boolean filterKey(int actionType, int key, int modifiers)
	{
		return false;
	}

	/** Called after the mouse moved the cursor or the selection. */
	protected void afterProcessMouse()
	{
	}

	/** Called after a key the edit used. */
	protected void afterProcessKey()
	{
	}

	public void destroy()
	{
		// Cancelling wakes a waiting doEdit, which then returns null.
		cancelEdit();
		super.destroy();
	}
}
