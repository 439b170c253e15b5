/*
 * Puts an AwtFISTuiList in a BorderLayout panel with a vertical scrollbar on the east, and can add
 * a horizontal scrollbar on the south or an entry field on the north. handleEvent forwards scroll
 * events from those scrollbars to the list, copies the selected item's text into the field when
 * the list fires an action, and selects the matching item when the field fires one. The panel's
 * own action is fired only after setTriggerActionEvents(true), either on a list action with a
 * selection or on a field entry that changed the selection.
 */
package pririVex.ui.awt;

import pririVex.ui.FISTuiListItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Scrollbar;

public class AwtFISTuiListPanel extends AwtFISTuiPanel
{
	private AwtFISTuiList itsList;
	private AwtFISTuiScrollbar itsListScroll;
	private AwtFISTuiScrollbar itsListHScroll = null;
	private AwtFISTuiTextField itsTextField = null;
	/**
	 * True: typed text selects the first item it is a prefix of; false: only a whole-text match
	 * selects, and text matching no item clears the selection.
	 */
	private boolean itsTextFieldMustMatch;
	private boolean itsTriggerActionEvents = false;

	public AwtFISTuiListPanel()
	{
		this(new AwtFISTuiList());
	}

	public AwtFISTuiListPanel(AwtFISTuiList list)
	{
		itsList = list;
		setLayout(new BorderLayout());

		add("Center", itsList);
		add("East", itsListScroll = new AwtFISTuiScrollbar());
		itsList.attachScrollbar(itsListScroll);
		enableMouseWheel(itsListScroll);
	}

	public AwtFISTuiListPanel hScroll()
	{
		// The horizontal bar fills a toolbar that also holds a 16x16 canvas.
		AwtFISTuiHorizToolbar p = new AwtFISTuiHorizToolbar();
		p.addInfTool(
			itsListHScroll = new AwtFISTuiScrollbar(
				Scrollbar.HORIZONTAL
				)
			);
		AwtFISTuiCanvas c = new AwtFISTuiCanvas();
		c.setPrefSize(16, 16);
		p.addTool(c);
		add("South", p);
		itsList.attachHScrollbar(itsListHScroll);

		return this;
	}

	public AwtFISTuiListPanel textField(boolean mustMatch)
	{
		// Both the field and the list are set to trigger action events, since handleEvent relies
		// on those events to keep them in sync.
		add("North", itsTextField = new AwtFISTuiTextField());
		itsTextField.setTriggerActionEvents(true);
		itsTextFieldMustMatch = mustMatch;
		itsList.setTriggerActionEvents(true);

		return this;
	}

	public AwtFISTuiListPanel bottom(Component bottomThing)
	{
		add("South", bottomThing);

		return this;
	}

	// return true if action should be fired
	private boolean listSel(String s)
	{
		if (  itsList == null
		   || s       == null
		   || s.length() <= 0
		   )
		{
			return false;
		}

		// Visible items are searched in the order returned, so the first match wins: typing "ap"
		// with Apple and Apricot visible selects Apple when must-match is set.
		FISTuiListItem items[] = itsList.getVisibleItems(false);
		if (items == null)
			return false;

		s = s.toLowerCase();

		for (int i = 0; i < items.length; i++)
		{
			String itemText = items[i].getText();
			if (itemText != null)
			{
				if (itsTextFieldMustMatch)
				{
					itemText = itemText.toLowerCase();
					if (itemText.startsWith(s))
					{
						// If the matching item is already selected the result is false, so no
						// repeated action fires.
						if (itsList.getSelectedItem() != items[i])
						{
							itsList.selectItem(items[i]);

							return true;
						}
						else
							return false;
					}
				}
				else
				{
					if (s.equalsIgnoreCase(itemText))
					{
						if (itsList.getSelectedItem() != items[i])
						{
							itsList.selectItem(items[i]);

							return true;
						}
						else
							return false;
					}
				}
			}
		}

		// In free-text mode, text that matches no item clears the selection, which counts as a
		// change.
		if (!itsTextFieldMustMatch && itsList.getSelectedItem() != null)
		{
			itsList.selectItem(null);

			return true;
		}

		return false;
	}

	public boolean handleEvent(Event e)
	{
		switch (e.id)
		{
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				// Scroll events are consumed only when they come from this panel's own scrollbars.
				if (e.target == itsListScroll)
				{
					itsList.scrollbarChanged();

					return true;
				}
				else if (e.target == itsListHScroll)
				{
					itsList.hScrollbarChanged();

					return true;
				}
				break;
			case Event.ACTION_EVENT:
				if (e.target == itsList)
				{
					if (itsTextField != null)
					{
						FISTuiListItem item = itsList.getSelectedItem();
						if (item != null)
						{
							itsTextField.setText(item.getText());
							if (itsTriggerActionEvents)
								doAction(0);
						}
					}

					return true;
				}
				else if (e.target == itsTextField)
				{
					// After syncing the list, the field's event still goes on to
					// super.handleEvent.
					if (listSel(itsTextField.getText()))
					{
						if (itsTriggerActionEvents)
							doAction(0);
					}
				}
				break;
		}

		return super.handleEvent(e);
	}

	public void setTriggerActionEvents(boolean val)
	{
		itsTriggerActionEvents = val;
	}

	public AwtFISTuiList getList()
	{
		return itsList;
	}

	public void setText(String text)
	{
		if (itsTextField != null)
			itsTextField.setText(text);

		// The selection follows the text even without a field; the result of listSel is ignored
		// here, so no action fires.
		listSel(text);
	}

	public String getText()
	{
		// In free-text mode the typed text is the value even if it matches no item; otherwise it
		// is the selected item's text, or null.
		if (itsTextField != null && !itsTextFieldMustMatch)
			return itsTextField.getText();

		if (itsList != null)
		{
			FISTuiListItem item = itsList.getSelectedItem();
			if (item != null)
				return item.getText();
		}

		return null;
	}
}
