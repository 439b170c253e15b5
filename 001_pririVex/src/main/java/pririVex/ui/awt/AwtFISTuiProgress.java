package pririVex.ui.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Progress bar: the part done of a total, filled from the left (or from the bottom when
 * vertical). A total below zero is unknown; the bar is then drawn striped.
 */
public class AwtFISTuiProgress extends AwtFISTuiCanvas
{
	private final boolean itsHoriz;
	private int itsTotal = 0, itsCompleted = 0;

	public AwtFISTuiProgress(boolean horiz)
	{
		itsHoriz = horiz;
		setMinSize(horiz ? 40 : 10, horiz ? 10 : 40);
		setPrefSize(horiz ? 120 : 10, horiz ? 10 : 120);
	}

	public void set(int total, int completed)
	{
		if (total != itsTotal || completed != itsCompleted)
		{
			itsTotal = total;
			itsCompleted = completed;
			repaint();
		}
	}

	public void paint(Graphics g)
	{
		update(g);
	}

	public void update(Graphics g)
	{
		Dimension d = size();
		// The inside of the one-pixel gray border.
		int w = d.width - 2, h = d.height - 2;
		g.setColor(Color.white);
		g.fillRect(1, 1, w, h);
		g.setColor(Color.gray);
		g.drawRect(0, 0, d.width - 1, d.height - 1);
		g.setColor(new Color(0x3366cc));
		if (itsTotal < 0)
		{
			// Unknown total: stripes, shifted by the count so the bar moves as work is done.
			for (int i = -h - w + (itsCompleted % 8); i < w + h; i += 8)
				if (itsHoriz)
					g.drawLine(1 + i, 1 + h, 1 + i + h, 1);
				else
					g.drawLine(1, 1 + i + w, 1 + w, 1 + i);
			return;
		}
		// A zero total would divide by zero.
		if (itsTotal == 0 || itsCompleted <= 0)
			return;
		// long keeps done * w from overflowing, and more than total fills the bar. Total 200,
		// completed 50, w 118 gives 29 pixels.
		long done = Math.min(itsCompleted, itsTotal);
		if (itsHoriz)
			g.fillRect(1, 1, (int)(done * w / itsTotal), h);
		else
		{
			int fh = (int)(done * h / itsTotal);
			g.fillRect(1, 1 + h - fh, w, fh);
		}
	}
}
