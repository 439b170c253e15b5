/*
 * Lays out a 600 x 400 panel of fixed-size canvases with AwtFISTuiViewerLayout for each control
 * panel location and checks exact bounds. build() adds the parts under named constraints and runs
 * doLayout directly, without showing anything. It also checks that the layout reports the
 * -nvstretch part. The last case hides the viewer and the right strip, and the panel widens into
 * their room.
 */
package pririVex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Rectangle;

import org.junit.Test;

import pririVex.ui.awt.AwtFISTuiViewerLayout;

/** The control panel goes where the applet's cp_location puts it ("left", "top", "bottom", "rightright"). */
public class AwtFISTuiViewerLayoutTest
{
	/**
	 * Preferred size fixed and minimum size zero, so every result comes from preferred sizes and
	 * the space left over.
	 */
	private static Component box(final int w, final int h)
	{
		return new Canvas()
		{
			public Dimension preferredSize()
			{
				return new Dimension(w, h);
			}

			public Dimension minimumSize()
			{
				return new Dimension(0, 0);
			}
		};
	}

	private Panel content;
	private Component top, right, viewer, cp;

	/** Lays out the viewer's content, 600 x 400, as the applet builds it. */
	private void build(String cpLocation)
	{
		content = new Panel();
		AwtFISTuiViewerLayout layout = new AwtFISTuiViewerLayout();
		content.setLayout(layout);
		content.add("viewer", viewer = box(300, 300));
		content.add("top", top = box(600, 30));
		// The -nvstretch suffix marks the control panel, which the layout hands back through
		// getNvStretchComp.
		content.add(cpLocation + "-nvstretch", cp = box(120, 80));
		content.add("right", right = box(40, 300));
		content.setSize(600, 400);
		content.doLayout();
		assertSame(cp, layout.getNvStretchComp());
	}

	@Test
	public void controlPanelGoesWhereItsParameterSays()
	{
		build("left");
		// The top strip takes 30 of 400 rows. The panel keeps its preferred width of 120 and the
		// right strip 40, and the viewer gets 600 - 120 - 40 = 440.
		assertEquals(new Rectangle(0, 30, 120, 370), cp.getBounds());
		assertEquals(new Rectangle(120, 30, 440, 370), viewer.getBounds());
		assertEquals(new Rectangle(560, 30, 40, 370), right.getBounds());

		build("rightright");
		assertEquals(new Rectangle(480, 30, 120, 370), cp.getBounds());
		assertEquals(new Rectangle(440, 30, 40, 370), right.getBounds());
		assertEquals(new Rectangle(0, 30, 440, 370), viewer.getBounds());

		build("top");
		assertEquals(new Rectangle(0, 0, 600, 30), top.getBounds());
		assertEquals(new Rectangle(0, 30, 600, 80), cp.getBounds());
		// The panel keeps its preferred height of 80 under the top strip; the viewer gets 400 - 30
		// - 80 = 290 and shares the width with the 40-wide right strip.
		assertEquals(new Rectangle(0, 110, 560, 290), viewer.getBounds());

		build("bottom");
		// At the bottom, the panel starts at 400 - 80 = 320.
		assertEquals(new Rectangle(0, 320, 600, 80), cp.getBounds());
		assertEquals(new Rectangle(0, 30, 560, 290), viewer.getBounds());

		// Maximized: the viewer and the toolbar are hidden and the panel takes their room.
		build("left");
		viewer.setVisible(false);
		right.setVisible(false);
		content.doLayout();
		assertEquals(new Rectangle(0, 30, 600, 370), cp.getBounds());
	}
}
