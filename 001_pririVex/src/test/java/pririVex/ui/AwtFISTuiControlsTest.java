/*
 * Shows a frame holding one panel with absolute positioning and places each control on it.
 * Synthetic mouse events are fed on the AWT event thread, and then the control's state and the
 * events the panel collected are checked. The panel's handleEvent keeps action and scroll events
 * in itsEvents in arrival order. So actions() counts clicks per target, and lastElement is the
 * newest scroll report. setUp and tearDown make a fresh frame for each test, so no events carry
 * over.
 */
package pririVex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiCheckbox;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiPanel;
import pririVex.ui.awt.AwtFISTuiScrollbar;
import pririVex.ui.awt.AwtFISTuiSlider;

/** The controls in a shown frame, driven by AWT mouse events; the panel records their events. */
public class AwtFISTuiControlsTest
{
	private Frame itsFrame;
	/**
	 * Written by the panel's handler on the event thread and read by the test thread after
	 * invokeAndWait returns.
	 */
	private final Vector itsEvents = new Vector();
	private AwtFISTuiPanel itsPanel;

	@Before
	public void setUp() throws Exception
	{
		itsFrame = new Frame();
		itsPanel = new AwtFISTuiPanel()
		{
			public boolean handleEvent(Event e)
			{
				// SCROLL_LINE_UP through SCROLL_ABSOLUTE are the consecutive scroll ids of the old
				// Event model; returning true stops these events here instead of passing them
				// upward.
				if (e.id == Event.ACTION_EVENT || (e.id >= Event.SCROLL_LINE_UP && e.id <= Event.SCROLL_ABSOLUTE))
				{
					itsEvents.addElement(e);
					return true;
				}
				return super.handleEvent(e);
			}
		};
		// With no layout manager, the bounds set in place() stay as given.
		itsPanel.setLayout(null);
		itsFrame.add(itsPanel);
		itsFrame.setSize(400, 300);
		itsFrame.setVisible(true);
	}

	@After
	public void tearDown()
	{
		itsFrame.dispose();
	}

	private Component place(Component c, int w, int h) throws Exception
	{
		itsPanel.add(c);
		c.setBounds(10, 10, w, h);
		itsFrame.validate();
		return c;
	}

	private void mouse(final Component c, final int id, final int x, final int y) throws Exception
	{
		// invokeAndWait returns only after the control has handled the event, so assertions after
		// mouse() see its effect.
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Modifiers 0, click count 1, no popup trigger, button 1; x and y are relative to
				// c.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private void click(Component c, int x, int y) throws Exception
	{
		mouse(c, MouseEvent.MOUSE_ENTERED, x, y);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
	}

	/**
	 * Counts only ACTION_EVENTs targeted at this control, ignoring scroll events and other
	 * controls.
	 */
	private int actions(Object target)
	{
		int n = 0;
		for (int i = 0; i < itsEvents.size(); i++)
			if (((Event)itsEvents.elementAt(i)).id == Event.ACTION_EVENT && ((Event)itsEvents.elementAt(i)).target == target)
				n++;
		return n;
	}

	@Test
	public void buttonActsOncePerClickAndNotWhenDisabled() throws Exception
	{
		AwtFISTuiButton b = new AwtFISTuiButton(new AwtFISTuiIcon("zoomin"), "Zoom In");
		place(b, 30, 30);
		click(b, 5, 5);
		assertEquals(1, actions(b));
		click(b, 5, 5);
		assertEquals(2, actions(b));
		// A press that is released outside the button is no click.
		mouse(b, MouseEvent.MOUSE_PRESSED, 5, 5);
		mouse(b, MouseEvent.MOUSE_RELEASED, 50, 50);
		assertEquals(2, actions(b));
		b.setButtonEnabled(false);
		click(b, 5, 5);
		assertEquals(2, actions(b));
		b.setButtonEnabled(true);
		click(b, 5, 5);
		assertEquals(3, actions(b));
	}

	@Test
	public void toggleKeepsItsState() throws Exception
	{
		AwtFISTuiCheckbox box = new AwtFISTuiCheckbox("Match case");
		place(box, 120, 24);
		assertFalse(box.getState());
		click(box, 5, 5);
		assertTrue(box.getState());
		mouse(box, MouseEvent.MOUSE_EXITED, 5, 5);
		assertTrue(box.getState());
		click(box, 5, 5);
		assertFalse(box.getState());
		assertEquals(2, actions(box));

		// A selected tool stays pressed through clicks until its owner releases it.
		AwtFISTuiButton tool = new AwtFISTuiButton(new AwtFISTuiIcon("pan"));
		place(tool, 30, 30);
		tool.setPermaPressed(true);
		click(tool, 5, 5);
		assertTrue(tool.getPermaPressed());
		assertEquals(1, actions(tool));
	}

	@Test
	public void scrollbarAndSliderClampAndReport() throws Exception
	{
		AwtFISTuiScrollbar sb = new AwtFISTuiScrollbar(Scrollbar.VERTICAL);
		place(sb, 16, 200);
		// The arguments are value, minimum and maximum, so 150 clamps to 100 and -5 to 0.
		sb.setValues(150, 0, 100);
		assertEquals(100, sb.getValue());
		sb.setValues(-5, 0, 100);
		assertEquals(0, sb.getValue());
		// The down arrow steps a line (a twentieth of the range) and reports the new value.
		mouse(sb, MouseEvent.MOUSE_PRESSED, 8, 195);
		Event e = (Event)itsEvents.lastElement();
		assertEquals(Event.SCROLL_LINE_DOWN, e.id);
		assertEquals(5, sb.getValue());
		assertEquals(new Integer(5), e.arg);
		// Three notches up from 5 would pass the minimum, so the value stops at 0.
		sb.wheelRot(-3);
		assertEquals(0, sb.getValue());

		AwtFISTuiSlider sl = new AwtFISTuiSlider(true, null);
		place(sl, 200, 20);
		// The range 10 to 800 is 790 wide, and 900 clamps to 800.
		sl.setValues(900, 10, 800);
		assertEquals(800, sl.getValue());
		assertEquals(10, sl.getMinimum());
		// A click left of the thumb steps back a tenth of the range.
		mouse(sl, MouseEvent.MOUSE_PRESSED, 5, 10);
		e = (Event)itsEvents.lastElement();
		assertEquals(Event.SCROLL_PAGE_UP, e.id);
		// 800 minus a tenth of 790 gives 721.
		assertEquals(721, sl.getValue());
		assertEquals(new Integer(sl.getValue()), e.arg);
	}

	@Test
	public void listSelectsAndScrolls() throws Exception
	{
		AwtFISTuiList list = new AwtFISTuiList();
		AwtFISTuiScrollbar sb = new AwtFISTuiScrollbar();
		FISTuiListItem[] items = new FISTuiListItem[40];
		for (int i = 0; i < items.length; i++)
			items[i] = list.addItem("<B>Item</B> " + i).setSelectable();
		list.setTriggerActionEvents(true);
		place(list, 200, 100);
		// The list is placed before the scrollbar is attached; 40 items in a 100-pixel list
		// overflow it, so the scrollbar gets a maximum above 0.
		list.attachScrollbar(sb);
		assertTrue(sb.getMaximum() > 0);

		// y 3 falls in the first row while the list is at the top, and
		// setTriggerActionEvents(true) makes this selection report one action.
		click(list, 20, 3);
		assertSame(items[0], list.getSelectedItem());
		assertEquals(1, actions(list));

		// Selecting the last item scrolls it into view; the scrollbar follows.
		list.selectItem(items[39]);
		assertEquals(sb.getMaximum(), sb.getValue());
		FISTuiListItem[] shown = list.getVisibleItems(true);
		assertSame(items[39], shown[shown.length - 1]);

		// Moving the scrollbar back scrolls the list to the top.
		sb.setValues(0, 0, sb.getMaximum());
		// The list is told through scrollbarChanged to read the scrollbar's new value.
		list.scrollbarChanged();
		assertSame(items[0], list.getVisibleItems(true)[0]);
		assertNotNull(list.getAllItems());
		assertEquals(40, list.getAllItems().length);
	}
}
