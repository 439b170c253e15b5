/*
 * Draws one text label on a canvas, either plain or styled, and either translated through the
 * current language at paint time or drawn as given. The set*Text methods pick the mode and repaint
 * only when the text or the mode changes. update clears the area and calls doUpdate, which insets
 * the margins and draws the text. Size queries go through sharedSize, which widens the label's own
 * bounds to fit every added choice, a row of W characters and a width reference string, so the
 * label's size does not depend on which of those texts it currently shows.
 */
package pririVex.ui.awt;

import pririVex.FISTlanguage;
import pririVex.FISTtextUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class AwtFISTuiLabel extends AwtFISTuiTextCanvas
{
	/**
	 * Raw text, kept untranslated unless itsTranslated is set; null draws nothing but is sized as
	 * a single space.
	 */
	private String itsLabel;
	private boolean itsStyled;
	private Color itsColor;
	private boolean itsTranslated;
	/**
	 * When above zero, the label is sized to at least the extent of this many W characters.
	 */
	private int itsWidthInChars = 0;
	private String itsWidthRef = null;
	/**
	 * Cached unstyled pixel width of itsWidthRef; -1 means not yet measured, and increaseWidthRef
	 * fills it in lazily.
	 */
	private int itsWidthRefW = -1;
	private int itsTopMargin = 0;
	private int itsLeftMargin = 0;
	private int itsBottomMargin = 0;
	private int itsRightMargin = 0;
	private int itsAlignment = 1;
	/**
	 * Alternative texts the label's size must also fit; they are measured in sharedSize but never
	 * drawn.
	 */
	private Vector itsChoices = null;
	private boolean itsWrap = true;

	public AwtFISTuiLabel(String label)
	{
		this(label, false);
	}
	
	public AwtFISTuiLabel(String label, boolean styled)
	{
		this(label, styled, Color.black);
	}

	public AwtFISTuiLabel(String label, boolean styled, Color color)
	{
		this(label, styled, color, false);
	}
	
	public AwtFISTuiLabel(String label, boolean styled, boolean translated)
	{
		this(label, styled, Color.black, translated);
	}
	
	public AwtFISTuiLabel(String l, boolean s, Color c, boolean t)
	{
		itsLabel = l;
		itsStyled = s;
		itsColor = c;
		itsTranslated = t;
	}

	public AwtFISTuiLabel(int widthInChars)
	{
		itsWidthInChars = widthInChars;
	}

	public AwtFISTuiLabel(int alignment, String widthRef)
	{
		itsAlignment = alignment;
		itsWidthRef = widthRef;
	}

	public AwtFISTuiLabel font(String name, int size)
	{
		configFont(name, size);

		return this;
	}

	public AwtFISTuiLabel font(int size)
	{
		configFont(size);

		return this;
	}

	public AwtFISTuiLabel alignment(int a)
	{
		itsAlignment = a;

		return this;
	}

	public AwtFISTuiLabel noWrap()
	{
		itsWrap = false;

		return this;
	}

	public AwtFISTuiLabel setMargins(int t, int l, int b, int r)
	{
		itsTopMargin = t;
		itsLeftMargin = l;
		itsBottomMargin = b;
		itsRightMargin = r;

		return this;
	}

	protected boolean labelsEqual(String a, String b)
	{
		if (a != null)
			return a.equals(b);

		return b == null;
	}

	public void setText(String label)
	{
		// Plain text also repaints when the label is leaving styled or translated mode, even if
		// the string itself is unchanged.
		if (itsStyled || itsTranslated || !labelsEqual(label, itsLabel))
		{
			itsLabel = label;
			itsStyled = itsTranslated = false;
			repaint();
		}
	}

	public void setStyledText(String label)
	{
		if (!itsStyled || itsTranslated || !labelsEqual(label, itsLabel))
		{
			itsLabel = label;
			itsStyled = true;
			itsTranslated = false;
			repaint();
		}
	}

	// Styled text that is already translated and is drawn as-is.
	public void setStyledTranslatedText(String label)
	{
		if (!itsStyled || !itsTranslated || !labelsEqual(label, itsLabel))
		{
			itsLabel = label;
			itsStyled = true;
			itsTranslated = true;
			repaint();
		}
	}

	public void setAlignment(int alignment)
	{
		if (alignment != itsAlignment)
		{
			itsAlignment = alignment;
			repaint();
		}
	}

	public void addChoice(String s)
	{
		if (itsChoices == null)
			itsChoices = new Vector();

		itsChoices.addElement(s);
	}

	public void removeAllChoices()
	{
		if (itsChoices != null)
			itsChoices.removeAllElements();
	}

	public String getText()
	{
		return itsStyled ? FISTtextUtils.deStyle(itsLabel) : itsLabel;
	}

	// return true if increased
	public boolean increaseWidthRef(String ref)
	{
		// The first non-null ref is adopted without measuring it. Later refs replace it only when
		// their unstyled width is strictly larger: with a stored ref 80 px wide, a new 80 px ref
		// keeps the old one and a 95 px ref replaces it and caches 95. A null bounds result leaves
		// the ref unchanged.
		if (ref == null)
			return false;
		if (itsWidthRef == null)
		{
			itsWidthRef = ref;

			return true;
		}

		Rectangle b = textBounds(ref, false);
		if (b != null)
		{
			// The stored ref is measured here because the first ref was adopted without a
			// measurement.
			if (itsWidthRefW <= 0)
			{
				Rectangle b2 = textBounds(itsWidthRef, false);
				if (b2 != null)
					itsWidthRefW = b2.width;
			}
			if (b.width > itsWidthRefW)
			{
				itsWidthRef = ref;
				itsWidthRefW = b.width;

				return true;
			}
		}

		return false;
	}

	public void paint(Graphics g)
	{
		update(g);
	}

	public int doUpdate(Graphics g, int x, int y, int w, int h, boolean enabled, boolean fg, Color color, FISTlanguage lang)
	{
		// Margins shrink the drawing box: with margins 2,4,2,4 on a 100x20 canvas, text is laid
		// out in x=4, y=2, w=92, h=16.
		x += itsLeftMargin;
		y += itsTopMargin;
		w -= itsLeftMargin + itsRightMargin;
		h -= itsTopMargin  + itsBottomMargin;

		int ret = -1;
		String label = itsLabel;

		if (label != null)
		{
			// Translation runs on every paint, so a language change shows on the next repaint
			// without setting the text again.
			if (!itsTranslated && lang != null)
				label = translate(label, lang);

			// Disabled text is drawn three times: white shifted one pixel up-left, gray shifted
			// one pixel down-right, then light gray at the true position on top.
			if (!enabled)
			{
				g.setColor(Color.white);

				if (itsStyled)
					drawStyledText(g, label, x - 1, y - 1, w, h, itsAlignment, itsWrap);
				else
					drawText(g, label, x - 1, y - 1, w, h, itsAlignment, itsWrap);

				g.setColor(Color.gray);

				if (itsStyled)
					drawStyledText(g, label, x + 1, y + 1, w, h, itsAlignment, itsWrap);
				else
					drawText(g, label, x + 1, y + 1, w, h, itsAlignment, itsWrap);

				color = Color.lightGray;
			}

			g.setColor(color);

			if (itsStyled)
				drawStyledText(g, label, x, y, w, h, itsAlignment, itsWrap);
			else
				drawText(g, label, x, y, w, h, itsAlignment, itsWrap);
		}

		return ret;
	}

	public void doDrawRect(Graphics g, int x, int y, int w, int h)
	{
		// The frame sits one pixel outside the margin box on each side: for the 100x20 example
		// with margins 2,4,2,4 it is drawRect(3, 1, 93, 17).
		g.drawRect(x + itsLeftMargin - 1, y + itsTopMargin - 1, w - itsLeftMargin - itsRightMargin + 1, h - itsTopMargin - itsBottomMargin + 1);
	}

	public void update(Graphics g)
	{
		// The area is cleared first because paint also routes here and doUpdate only draws the
		// text.
		clearRect(g);

		Dimension d = size();
		int ret = doUpdate(g, 0, 0, d.width, d.height, isEnabled(), true, itsColor, getCurrentLanguage());

		if (ret >= 0)
			AwtFISTuiUtils.repaint(this, ret);
	}

	private Rectangle textBounds(String label, boolean styled)
	{
		if (styled)
			return getStyledTextBounds(null, label, 0, 0, 32767, 32767, 1, itsWrap);

		else
			return getTextBounds(null, label, 0, 0, 32767, 32767, 1, itsWrap);
	}

	private Dimension sharedSize(boolean minsize, FISTlanguage lang)
	{
		String label = itsLabel;

		if (label != null && label.length() > 0)
		{
			if (!itsTranslated && lang != null)
				label = translate(label, lang);
		}
		else
			label = " ";

		// Margins are added once, on top of the largest text extent found below.
		int w = itsLeftMargin + itsRightMargin;
		int h = itsTopMargin + itsBottomMargin;

		Rectangle l = textBounds(label, itsStyled);
		if (l != null)
		{
			if (itsChoices != null)
			{
				// Each choice is translated like the label, and width and height are widened
				// independently, so the result can pair the widest choice with the tallest one.
				for (int i = 0; i < itsChoices.size(); i++)
				{
					String s = (String)itsChoices.elementAt(i);
					if (!itsTranslated && lang != null)
						s = translate(s, lang);

					Rectangle b = textBounds(s, itsStyled);
					if (b != null)
					{
						if (b.width > l.width)
							l.width = b.width;
						if (b.height > l.height)
							l.height = b.height;
					}
				}
			}

			if (itsWidthInChars > 0)
			{
				// For itsWidthInChars 3 this measures "WWW", unstyled.
				String s = "";

				for (int i = 0; i < itsWidthInChars; i++)
					s += "W";

				Rectangle b = textBounds(s, false);
				if (b != null)
				{
					if (b.width > l.width)
						l.width = b.width;
					if (b.height > l.height)
						l.height = b.height;
				}
			}

			if (itsWidthRef != null)
			{
				// Width references are measured unstyled
				Rectangle b = textBounds(itsWidthRef, false);
				if (b != null)
				{
					if (b.width > l.width)
						l.width = b.width;
					if (b.height > l.height)
						l.height = b.height;
				}
			}

			w += l.width;
			h += l.height;
		}

		if (!minsize)
		{
			if (itsPrefW > w)
				w = itsPrefW;
			if (itsPrefH > h)
				h = itsPrefH;
		}

		return new Dimension(w, h);
	}

	public Dimension preferredSize()
	{
		return sharedSize(false, getCurrentLanguage());
	}

	public Dimension preferredSize(FISTlanguage lang)
	{
		return sharedSize(false, lang);
	}

	public Dimension minimumSize()
	{
		return sharedSize(true, getCurrentLanguage());
	}

	protected boolean usesLanguage()
	{
		// Only a label that has text depends on the language.
		return itsLabel != null;
	}

	public void destroy()
	{
		itsLabel = null;
		itsColor = null;
		itsWidthRef = null;

		if (itsChoices != null)
		{
			itsChoices.removeAllElements();
			itsChoices = null;
		}

		super.destroy();
	}
}
