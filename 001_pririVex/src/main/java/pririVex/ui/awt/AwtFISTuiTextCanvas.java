package pririVex.ui.awt;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Canvas that draws and measures plain or styled text in a box. Styled text holds the tags
 * &lt;B&gt; bold, &lt;I&gt; italic, &lt;U&gt; underline, &lt;S&gt; strikeout (with their closing
 * forms), &lt;BR&gt; (or &lt;P&gt;) for a new line and &lt;ATOM&gt;...&lt;/ATOM&gt; for text
 * that is never broken, plus the entities &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;nbsp;.
 * Alignment codes run 1-9 row by row from the top left (1 top left, 5 centred, 9 bottom right);
 * other codes give top left. With wrap the text is broken at spaces to fit the box width.
 */
public class AwtFISTuiTextCanvas extends AwtFISTuiCanvas
{
	/** Style bits of text pieces; ATOM marks text that is kept on one line. */
	public static final int BOLD = 1, ITALIC = 2, UNDERLINE = 4, STRIKEOUT = 8, ATOM = 16;

	private String itsFontName = "SansSerif";
	private int itsFontSize = 12;
	private Font[] itsFonts = new Font[4];
	/**
	 * One measuring Graphics is shared by all instances under the class lock; it lets bounds be
	 * taken before any component has a Graphics.
	 */
	private static Graphics itsMeasurer = null;

	public void configFont(String name, int size)
	{
		itsFontName = name;
		configFont(size);
	}

	public void configFont(int size)
	{
		itsFontSize = size;
		itsFonts = new Font[4];
	}

	protected String getFontName()
	{
		return itsFontName;
	}

	protected int getFontSize()
	{
		return itsFontSize;
	}

	/** The control's font in the given style. */
	public Font getFont(boolean bold, boolean italic)
	{
		// Font.BOLD and Font.ITALIC are 1 and 2, so s indexes the four cached styles. configFont
		// clears the cache so that the fonts follow a new name or size.
		int s = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		if (itsFonts[s] == null)
			itsFonts[s] = new Font(itsFontName, s, itsFontSize);
		return itsFonts[s];
	}

	protected Font getStyleFont(int style)
	{
		return getFont((style & BOLD) != 0, (style & ITALIC) != 0);
	}

	/** Font metrics for the style, taken from g or, without one, from a private image. */
	protected FontMetrics metrics(Graphics g, int style)
	{
		if (g == null)
		{
			synchronized (AwtFISTuiTextCanvas.class)
			{
				if (itsMeasurer == null)
					itsMeasurer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
				return itsMeasurer.getFontMetrics(getStyleFont(style));
			}
		}
		return g.getFontMetrics(getStyleFont(style));
	}

	/**
	 * Splits text into pieces: a String holding text of one style follows an Integer of the style
	 * bits whenever the style changes; "\n" stands alone as a line break.
	 */
	protected static Vector parse(String text, boolean styled)
	{
		Vector v = new Vector();
		if (text == null)
			return v;
		StringBuffer sb = new StringBuffer();
		int style = 0, newStyle;
		int i = 0, l = text.length();
		while (i < l)
		{
			char c = text.charAt(i);
			int j;
			newStyle = style;
			if (styled && c == '<' && (j = text.indexOf('>', i)) > 0)
			{
				// A '<' with no later '>' is kept as text, and unknown tags vanish. A closing tag
				// clears its bit outright, so nesting the same tag doesn't count: "<B><B>x</B>y"
				// leaves y plain.
				boolean close = i + 1 < j && text.charAt(i + 1) == '/';
				String tag = text.substring(i + (close ? 2 : 1), j).trim().toUpperCase();
				int bit = tag.equals("B") ? BOLD : tag.equals("I") ? ITALIC : tag.equals("U") ? UNDERLINE
						: tag.equals("S") ? STRIKEOUT : tag.equals("ATOM") ? ATOM : 0;
				if (bit != 0)
					newStyle = close ? (style & ~bit) : (style | bit);
				else if (tag.equals("BR") || (tag.equals("P") && !close))
				{
					flush(v, sb);
					v.addElement("\n");
				}
				i = j + 1;
			}
			else if (styled && c == '&')
			{
				int j2 = text.indexOf(';', i);
				// Only names of up to five letters before ';' are tried; an unknown one keeps '&'
				// as text and scanning goes on after it.
				String e = j2 > i && j2 - i <= 6 ? text.substring(i + 1, j2).toLowerCase() : "";
				char r = e.equals("lt") ? '<' : e.equals("gt") ? '>' : e.equals("amp") ? '&'
						: e.equals("quot") ? '"' : e.equals("nbsp") ? '\u00a0' : 0;
				if (r != 0)
				{
					sb.append(r);
					i = j2 + 1;
				}
				else
				{
					sb.append(c);
					i++;
				}
			}
			else if (c == '\n')
			{
				flush(v, sb);
				v.addElement("\n");
				i++;
			}
			else if (c != '\r')
			{
				sb.append(c);
				i++;
			}
			else
				i++;
			// Text gathered so far is flushed under the old style before the new style's marker
			// goes in.
			if (newStyle != style)
			{
				flush(v, sb);
				style = newStyle;
				v.addElement(new Integer(style));
			}
		}
		flush(v, sb);
		return v;
	}

	private static void flush(Vector v, StringBuffer sb)
	{
		if (sb.length() > 0)
		{
			v.addElement(sb.toString());
			sb.setLength(0);
		}
	}

	/**
	 * One laid-out line: words of {String, style, x, width, width without trailing spaces}, its
	 * width, ascent and height.
	 */
	protected static class Line
	{
		Vector words = new Vector();
		int width, ascent, height;
	}

	/**
	 * Lays pieces out in lines no wider than w (when wrap), breaking after spaces; an atom or a
	 * word wider than w gets a line of its own.
	 */
	protected Vector layout(Graphics g, Vector pieces, int w, boolean wrap)
	{
		Vector lines = new Vector();
		Line line = new Line();
		int style = 0;
		// One pass past the end reads a synthetic "\n", which closes the last line.
		for (int p = 0; p <= pieces.size(); p++)
		{
			Object o = p < pieces.size() ? pieces.elementAt(p) : "\n";
			if (o instanceof Integer)
			{
				style = ((Integer)o).intValue();
				continue;
			}
			String s = (String)o;
			FontMetrics fm = metrics(g, style);
			if (s.equals("\n"))
			{
				// An empty line takes its height from the current style's font, so blank lines
				// keep their spacing.
				if (line.height == 0)
				{
					line.ascent = fm.getAscent();
					line.height = fm.getHeight();
				}
				lines.addElement(line);
				line = new Line();
				continue;
			}
			int i = 0;
			while (i < s.length())
			{
				int e = s.length();
				if ((style & ATOM) == 0)
				{
					// Text that is not an atom is cut into words that each keep their trailing
					// space; an atom piece stays one word.
					e = s.indexOf(' ', i);
					e = e < 0 ? s.length() : e + 1;
				}
				String word = s.substring(i, e);
				int ww = fm.stringWidth(word);
				// The fit test ignores the word's spaces, so a trailing space never forces a
				// break. A line's first word never breaks, which gives an overlong word a line of
				// its own.
				if (wrap && line.words.size() > 0 && line.width + fm.stringWidth(word.trim()) > w)
				{
					lines.addElement(line);
					line = new Line();
				}
				String vis = word;
				while (vis.endsWith(" "))
					vis = vis.substring(0, vis.length() - 1);
				line.words.addElement(new Object[] { word, new Integer(style), new Integer(line.width), new Integer(ww),
						new Integer(fm.stringWidth(vis)) });
				line.width += ww;
				line.ascent = Math.max(line.ascent, fm.getAscent());
				line.height = Math.max(line.height, fm.getHeight());
				i = e;
			}
		}
		// The last line is only kept when it holds text or is the only one.
		if (lines.size() > 1 && ((Line)lines.lastElement()).words.size() == 0)
			lines.removeElementAt(lines.size() - 1);
		return lines;
	}

	/** Size of laid-out lines: {width, height}. */
	protected static int[] blockSize(Vector lines)
	{
		int w = 0, h = 0;
		for (int i = 0; i < lines.size(); i++)
		{
			Line l = (Line)lines.elementAt(i);
			w = Math.max(w, visibleWidth(l));
			h += l.height;
		}
		return new int[] { w, h };
	}

	// Width of the line without trailing spaces.
	protected static int visibleWidth(Line l)
	{
		if (l.words.size() == 0)
			return 0;
		Object[] w = (Object[])l.words.lastElement();
		return ((Integer)w[2]).intValue() + ((Integer)w[4]).intValue();
	}

	/** Column (0 left, 1 centre, 2 right) and row (0 top, 1 middle, 2 bottom) of an alignment. */
	protected static int alignCol(int align)
	{
		return align >= 1 && align <= 9 ? (align - 1) % 3 : 0;
	}

	protected static int alignRow(int align)
	{
		return align >= 1 && align <= 9 ? (align - 1) / 3 : 0;
	}

	private Rectangle doText(Graphics g, Graphics measure, String s, boolean styled, int x, int y, int w, int h,
			int align, boolean wrap)
	{
		Vector lines = layout(measure, parse(s, styled), w, wrap);
		int[] bs = blockSize(lines);
		int col = alignCol(align), row = alignRow(align);
		// Row 0, 1 or 2 takes none, half or all of the spare height: with h 100, a block of 40 and
		// row 1, the block starts at y + 30.
		int ty = y + (h - bs[1]) * row / 2;
		int left = x + (w - bs[0]) * col / 2;
		if (g != null)
		{
			int ly = ty;
			for (int i = 0; i < lines.size(); i++)
			{
				Line l = (Line)lines.elementAt(i);
				// Each line is placed by its own visible width, while the returned box uses the
				// widest line.
				int lx = x + (w - visibleWidth(l)) * col / 2;
				for (int k = 0; k < l.words.size(); k++)
				{
					Object[] wd = (Object[])l.words.elementAt(k);
					int st = ((Integer)wd[1]).intValue();
					int wx = lx + ((Integer)wd[2]).intValue();
					int ww = ((Integer)wd[3]).intValue();
					g.setFont(getStyleFont(st));
					g.drawString((String)wd[0], wx, ly + l.ascent);
					if ((st & UNDERLINE) != 0)
						g.drawLine(wx, ly + l.ascent + 1, wx + ww - 1, ly + l.ascent + 1);
					if ((st & STRIKEOUT) != 0)
						g.drawLine(wx, ly + l.ascent * 2 / 3, wx + ww - 1, ly + l.ascent * 2 / 3);
				}
				ly += l.height;
			}
		}
		return new Rectangle(left, ty, bs[0], bs[1]);
	}

	public void drawText(Graphics g, String s, int x, int y, int w, int h, int align, boolean wrap)
	{
		doText(g, g, s, false, x, y, w, h, align, wrap);
	}

	public void drawStyledText(Graphics g, String s, int x, int y, int w, int h, int align, boolean wrap)
	{
		doText(g, g, s, true, x, y, w, h, align, wrap);
	}

	/** Box the text takes when drawn so; g may be null. */
	public Rectangle getTextBounds(Graphics g, String s, int x, int y, int w, int h, int align, boolean wrap)
	{
		return doText(null, g, s, false, x, y, w, h, align, wrap);
	}

	public Rectangle getStyledTextBounds(Graphics g, String s, int x, int y, int w, int h, int align, boolean wrap)
	{
		return doText(null, g, s, true, x, y, w, h, align, wrap);
	}

	public void destroy()
	{
		itsFonts = new Font[4];
		super.destroy();
	}
}
