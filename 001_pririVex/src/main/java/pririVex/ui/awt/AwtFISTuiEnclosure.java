package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Holds one component with a margin around it; with a title it draws an etched group frame
 * around the component, the title set into the frame's top line.
 */
public class AwtFISTuiEnclosure extends AwtFISTuiPanel
{
	private String itsTitle = null;
	private AwtFISTuiLabel itsTitleLabel = null;
	private int itsH, itsV;

	/** Margin of inset pixels on every side. */
	public AwtFISTuiEnclosure(Component c, int inset)
	{
		this(c, inset, inset, null);
	}

	/** Margins of h pixels left and right and v pixels top and bottom. */
	public AwtFISTuiEnclosure(Component c, int h, int v)
	{
		this(c, h, v, null);
	}

	/** Group frame with the given title. */
	public AwtFISTuiEnclosure(Component c, String title)
	{
		this(c, 6, 6, title);
	}

	/**
	 * Margins h and v inside the frame drawn when title is not null (an empty title draws the
	 * frame alone); a negative margin takes 6.
	 */
	public AwtFISTuiEnclosure(Component c, int h, int v, String title)
	{
		// A negative margin takes 6 pixels, the same margin as the title-only constructor.
		itsH = h < 0 ? 6 : h;
		itsV = v < 0 ? 6 : v;
		itsTitle = title;
		setLayout(new BorderLayout());
		if (title != null)
			itsTitleLabel = new AwtFISTuiLabel(title, false);
		add("Center", c);
		setMargins();
	}

	// Title height, or 0 without a title text.
	private int titleH()
	{
		// An empty title keeps the frame but takes no height, so the frame's top line runs along
		// the top edge.
		if (itsTitleLabel == null || itsTitle.length() == 0)
			return 0;
		return itsTitleLabel.preferredSize(getCurrentLanguage()).height;
	}

	private void setMargins()
	{
		if (itsTitle == null)
			setInsets(itsV, itsH, itsV, itsH);
		else
		{
			// The top margin is at least 2 pixels, so the frame's two lines clear the component
			// even with an empty title.
			int th = Math.max(titleH(), 2);
			// The frame's two lines take 2 pixels on the left, right and bottom; on top the title
			// height covers them. For example, a title 14 pixels high with v 6 gives a top inset
			// of 20.
			setInsets(th + itsV, itsH + 2, itsV + 2, itsH + 2);
		}
	}

	public void currentLanguageChanged()
	{
		// The margins follow the title height in the new language before the panel handles the
		// change.
		setMargins();
		super.currentLanguageChanged();
	}

	public void paint(Graphics g)
	{
		if (itsTitle != null)
		{
			Dimension d = size();
			// The frame's top line runs through the middle of the title.
			int th = titleH(), top = th / 2;
			g.setColor(Color.gray);
			// A gray line with a white one one pixel lower and to the right gives the etched look;
			// both are 2 pixels short, so the white one stays inside.
			g.drawRect(0, top, d.width - 2, d.height - top - 2);
			g.setColor(Color.white);
			g.drawRect(1, top + 1, d.width - 2, d.height - top - 2);
			if (th > 0)
			{
				Dimension ts = itsTitleLabel.preferredSize(getCurrentLanguage());
				Rectangle r = new Rectangle(8, 0, Math.min(ts.width, d.width - 16), th);
				Color bg = getBackground();
				g.setColor(bg != null ? bg : Color.lightGray);
				// The background fill, 2 pixels wider on each side, cuts the frame line behind the
				// title.
				g.fillRect(r.x - 2, r.y, r.width + 4, r.height);
				itsTitleLabel.doUpdate(g, r.x, r.y, r.width, r.height, isEnabled(), true, Color.black,
						getCurrentLanguage());
			}
		}
		super.paint(g);
	}

	public void destroy()
	{
		if (itsTitleLabel != null)
			itsTitleLabel.destroy();
		super.destroy();
	}
}
