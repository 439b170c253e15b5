package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;
import pririVex.ui.FISTuiHelp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Push button drawn from an icon and/or a (styled) label. A click (press and release inside)
 * posts an ACTION_EVENT to the parents, unless the button is disabled. The button can be shown
 * pressed for good (setPermaPressed, for toggles and selected tools), shows hover and pressed
 * images of its icon, a tooltip, a help menu on the right mouse button, and takes the keyboard
 * when made keyboardable. Subclasses change what a click does through mouseButtonDown,
 * mouseButtonUp and keyClick.
 * <p>
 * Styles: 0 frame only on hover and press for icon buttons, always for text buttons; 1 always
 * framed; 2 frame only on hover and press; 3 no frame; 10 and 11 tab on top and tab at the bottom.
 */
public class AwtFISTuiButton extends AwtFISTuiTextCanvas implements ActionListener
{
	private static AwtFISTuiMeister itsMeister = new AwtFISTuiMeister();

	private AwtFISTuiIcon itsIcon;
	private AwtFISTuiLabel itsLabel;
	private int itsSpace = 4;
	private boolean itsShowText;
	private int itsStyle = 0;
	private Color itsColor = null;
	private int itsIconIndex = 0;
	private boolean itsHoverStates = true, itsPressedStates = false;
	private boolean itsButtonEnabled = true;
	private boolean itsPermaPressed = false;
	private boolean itsPermaPressedClickable = false;
	private String itsPermaPressedClickableTooltip = null;
	private String itsTooltipText = null;
	private boolean itsKeyboardable = false;
	private boolean itsHasFocus = false;
	private FISTuiHelp itsHelp = null;
	private PopupMenu itsHelpMenu = null;
	private AwtFISTuiTooltip itsTooltip = null;
	private int itsTooltipGen = 0;
	private boolean itsHover = false;
	private int itsModifiers = 0;
	/** True while the mouse button went down on the button and is still held over it. */
	protected volatile boolean itsPressed = false;
	private boolean itsTracking = false;

	/** Icon button. */
	public AwtFISTuiButton(AwtFISTuiIcon icon)
	{
		this(icon, (AwtFISTuiLabel)null, 4, false);
	}

	/** Icon button with a label that shows beside the icon when labels are shown (or without icon). */
	public AwtFISTuiButton(AwtFISTuiIcon icon, String label)
	{
		this(icon, label != null ? new AwtFISTuiLabel(label) : null, 4, icon == null);
	}

	/** Text button; the text is styled. */
	public AwtFISTuiButton(String label)
	{
		this(null, new AwtFISTuiLabel(label, true), 4, true);
	}

	/**
	 * Button of an icon and a label, space pixels apart; showText tells whether the label shows
	 * beside the icon.
	 */
	public AwtFISTuiButton(AwtFISTuiIcon icon, AwtFISTuiLabel label, int space, boolean showText)
	{
		itsIcon = icon;
		itsLabel = label;
		itsSpace = space;
		// Without an icon the label is the only content, so the text always shows.
		itsShowText = showText || icon == null;
	}

	//
	// Settings.
	//

	public AwtFISTuiButton setTooltip(String text)
	{
		itsTooltipText = text;
		return this;
	}

	/** Lets the button take the keyboard focus; space and enter then click it. */
	public AwtFISTuiButton setKeyboardable()
	{
		itsKeyboardable = true;
		return this;
	}

	public boolean isFocusTraversable()
	{
		return itsKeyboardable;
	}

	public void setStyle(int style)
	{
		itsStyle = style;
		repaint();
	}

	/** Colour of the button face; null for the background. */
	public void setColor(Color c)
	{
		itsColor = c;
		repaint();
	}

	/** Whether the icon holds hover images and pressed images after each plain image. */
	public void setIconStates(boolean hover, boolean pressed)
	{
		itsHoverStates = hover;
		itsPressedStates = pressed;
		repaint();
	}

	/** Picks which of the icon's image sets is shown (0 is the first). */
	public void setIconIndex(int index)
	{
		if (index != itsIconIndex)
		{
			itsIconIndex = index;
			repaint();
		}
	}

	public int getIconIndex()
	{
		return itsIconIndex;
	}

	public void changeIcon(AwtFISTuiIcon icon)
	{
		AwtFISTuiIcon old = itsIcon;
		itsIcon = icon;
		// The old icon is destroyed only when replaced by a different one; passing the same icon
		// again keeps it.
		if (old != null && old != icon)
			old.destroy();
		sizeChanged();
	}

	/** Replaces one colour of the icon's images by rgb. */
	public void replaceIconColor(int rgb)
	{
		if (itsIcon != null)
		{
			itsIcon.setReplaceColor(rgb);
			repaint();
		}
	}

	public void changeLabel(String text, boolean styled)
	{
		if (itsLabel == null)
			itsLabel = new AwtFISTuiLabel(text, styled);
		else if (styled)
			itsLabel.setStyledText(text);
		else
			itsLabel.setText(text);
		sizeChanged();
	}

	public void setText(String text)
	{
		changeLabel(text, false);
	}

	/** Makes room in the label for text as well, so the button keeps its size when it changes. */
	public void addLabelChoice(String text)
	{
		if (itsLabel != null)
			itsLabel.addChoice(text);
	}

	public void removeAllLabelChoices()
	{
		if (itsLabel != null)
			itsLabel.removeAllChoices();
	}

	public void setShowText(boolean show)
	{
		// Same rule as in the constructor: an icon-less button always shows its text.
		show = show || itsIcon == null;
		if (show != itsShowText)
		{
			itsShowText = show;
			sizeChanged();
		}
	}

	private void sizeChanged()
	{
		invalidate();
		Container p = getParent();
		// A button inside a bean that no longer fits either is laid out again from the bean's
		// parent (the toolbar), so the bean gets room for it.
		if (p != null && AwtFISTuiUtils.needsResizing(this))
			AwtFISTuiUtils.revalidate(AwtFISTuiUtils.needsResizing(p) && p.getParent() != null ? p.getParent() : p);
		repaint();
	}

	/** A disabled button draws greyed and ignores the mouse and keys. */
	public void setButtonEnabled(boolean enabled)
	{
		if (enabled != itsButtonEnabled)
		{
			itsButtonEnabled = enabled;
			if (!enabled)
			{
				// Drops the pressed look of a press in progress; MOUSE_UP also checks active(), so
				// no click follows.
				itsPressed = false;
				hideTooltip();
			}
			repaint();
		}
	}

	public boolean getButtonEnabled()
	{
		return itsButtonEnabled;
	}

	/** Shows the button pressed until it is set back; clicks still act. */
	public void setPermaPressed(boolean pressed)
	{
		if (pressed != itsPermaPressed)
		{
			itsPermaPressed = pressed;
			repaint();
		}
	}

	public boolean getPermaPressed()
	{
		return itsPermaPressed;
	}

	/**
	 * Tells that a click on the perma-pressed button does something new (such as copying a
	 * selection): it then shows raised under the mouse, with its own tooltip.
	 */
	public void setPermaPressedClickable(boolean clickable)
	{
		itsPermaPressedClickable = clickable;
		repaint();
	}

	public void setPermaPressedClickableTooltip(String text)
	{
		itsPermaPressedClickableTooltip = text;
	}

	/** Help shown from the button's right-click menu. */
	public void setHelp(FISTuiHelp help)
	{
		itsHelp = help;
	}

	private boolean active()
	{
		// Both the button's own flag and the AWT enabled state must allow input.
		return itsButtonEnabled && isEnabled();
	}

	//
	// Hooks for subclasses.
	//

	/** Called before each press is handled. */
	protected void mouseButtonPreDown()
	{
	}

	/** Called when the mouse button goes down on the enabled button. */
	protected void mouseButtonDown(int x, int y)
	{
	}

	/** Called when a click completes; returns true to post the action. */
	protected boolean mouseButtonUp()
	{
		return true;
	}

	/** A key typed while the button has the focus; returns true when it was used. */
	protected boolean keyClick(int key)
	{
		switch (key)
		{
			case ' ':
			case '\n':
				if (mouseButtonUp())
					doAction(0);
				// Space and enter are used up even when mouseButtonUp refuses the action; the
				// action then gets modifiers 0.
				return true;
		}
		return false;
	}

	//
	// Events.
	//

	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
			case Event.MOUSE_ENTER:
				itsHover = true;
				// Coming back over the button with the press still held shows it pressed again.
				if (itsTracking)
					itsPressed = true;
				startTooltip(evt.x, evt.y);
				repaint();
				return true;
			case Event.MOUSE_EXIT:
				itsHover = false;
				// Leaving clears itsPressed but keeps itsTracking, so coming back in restores the
				// press.
				itsPressed = false;
				hideTooltip();
				repaint();
				return true;
			case Event.MOUSE_DOWN:
				hideTooltip();
				// The press on a disabled button is consumed without tracking, so no click can
				// follow.
				if (!active())
					return true;
				// In this event model META_MASK marks the right mouse button; it opens help
				// instead of pressing.
				if ((evt.modifiers & Event.META_MASK) != 0)
				{
					showHelpMenu(evt.x, evt.y);
					return true;
				}
				if (itsKeyboardable)
					requestFocus();
				// The hook runs before the state changes and before mouseButtonDown.
				mouseButtonPreDown();
				// The action later gets the modifiers of the press, not those of the release.
				itsModifiers = evt.modifiers;
				itsPressed = itsTracking = true;
				repaint();
				mouseButtonDown(evt.x, evt.y);
				return true;
			case Event.MOUSE_DRAG:
				if (itsTracking)
				{
					// Only the look follows the drag: raised outside the button, pressed inside
					// it.
					boolean in = inside(evt.x, evt.y);
					if (in != itsPressed)
					{
						itsPressed = in;
						repaint();
					}
				}
				return true;
			case Event.MOUSE_UP:
				// A click needs a tracked press, a release inside the button, and a button that is
				// still active. It is worked out before the flags are reset.
				boolean click = itsTracking && itsPressed && inside(evt.x, evt.y) && active();
				itsPressed = itsTracking = false;
				repaint();
				// The flags are cleared before mouseButtonUp, so the hook and the action see the
				// button raised.
				if (click && mouseButtonUp())
					doAction(itsModifiers);
				return true;
			case Event.KEY_PRESS:
			case Event.KEY_ACTION:
				if (active() && keyClick(evt.key))
					return true;
				// Keys that are not used fall through to super.handleEvent.
				break;
			case Event.GOT_FOCUS:
				itsHasFocus = true;
				repaint();
				break;
			case Event.LOST_FOCUS:
				itsHasFocus = false;
				repaint();
				break;
		}
		return super.handleEvent(evt);
	}

	private void showHelpMenu(int x, int y)
	{
		FISTuiHelp h = itsHelp;
		if (h == null || !h.helpAvailable(this))
			return;
		// The previous help menu is removed before a new one is added, so at most one is attached.
		if (itsHelpMenu != null)
			remove(itsHelpMenu);
		itsHelpMenu = new PopupMenu();
		// Built anew each time, so the entry is translated in the current language.
		MenuItem mi = new MenuItem(translate("Help"));
		mi.setActionCommand("help");
		itsHelpMenu.add(mi);
		itsHelpMenu.addActionListener(this);
		add(itsHelpMenu);
		itsHelpMenu.show(this, x, y);
	}

	/** The help menu's choice. */
	public void actionPerformed(ActionEvent e)
	{
		FISTuiHelp h = itsHelp;
		if (h != null && "help".equals(e.getActionCommand()))
			h.showHelp(this, getCurrentLanguage());
	}

	//
	// Tooltip.
	//

	private String tooltipText()
	{
		// The clickable tooltip replaces the normal one only while the button is both
		// perma-pressed and clickable.
		if (itsPermaPressed && itsPermaPressedClickable && itsPermaPressedClickableTooltip != null)
			return itsPermaPressedClickableTooltip;
		return itsTooltipText;
	}

	// Shows the tooltip 750 ms after the mouse came in, if it is still over the button then.
	private void startTooltip(final int x, final int y)
	{
		if (tooltipText() == null || !active())
			return;
		// Every start and every hideTooltip raises itsTooltipGen. If the mouse enters (gen 1) and
		// leaves (gen 2), the first thread finds 1 != 2 and shows nothing.
		final int gen = ++itsTooltipGen;
		LocalFISTenvironment.newThread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(750);
				}
				catch (InterruptedException e)
				{
					return;
				}
				// The check and the show go through AwtFISTuiTask.doLater instead of running on
				// the sleeping thread.
				new AwtFISTuiTask()
				{
					public void perform()
					{
						// The mouse must still be over the button, and the button not pressed,
						// after the wait.
						if (gen == itsTooltipGen && itsHover && !itsPressed)
							showTooltip(x, y);
					}
				}.doLater();
			}
		}).start();
	}

	private void showTooltip(int x, int y)
	{
		// Any open tooltip goes first, so there is at most one.
		hideTooltip();
		Container root = AwtFISTuiWindow.rootOf(this);
		if (root == null || !isShowing())
			return;
		// The button's rectangle is given relative to the root, found from the two screen
		// positions.
		java.awt.Point p = getLocationOnScreen(), rp = root.getLocationOnScreen();
		Dimension d = size();
		itsTooltip = new AwtFISTuiTooltip(root, new Rectangle(p.x - rp.x, p.y - rp.y, d.width, d.height), x, y,
				translate(tooltipText()));
	}

	private void hideTooltip()
	{
		// Raised even when no tooltip shows, to cancel one that is still waiting.
		itsTooltipGen++;
		if (itsTooltip != null)
		{
			itsTooltip.destroy();
			itsTooltip = null;
		}
	}

	//
	// Size and drawing.
	//

	private boolean showsLabel()
	{
		return itsLabel != null && itsShowText;
	}

	// Frame width for the style and state.
	private int border()
	{
		return itsStyle == 3 ? 0 : 2;
	}

	private Dimension contentSize(boolean min)
	{
		int w = 0, h = 0;
		if (itsIcon != null)
		{
			Dimension d = min ? itsIcon.minimumSize() : itsIcon.preferredSize();
			w = d.width;
			h = d.height;
		}
		if (showsLabel())
		{
			Dimension d = min ? itsLabel.minimumSize() : itsLabel.preferredSize(getCurrentLanguage());
			if (itsIcon != null)
				w += itsSpace;
			w += d.width;
			h = Math.max(h, d.height);
		}
		int b = border();
		// Text-only buttons get 4 more pixels of width. For example, a 20x16 icon with border 2
		// gives 24x20.
		return new Dimension(w + 2 * b + (itsIcon == null ? 4 : 0), h + 2 * b);
	}

	public Dimension preferredSize()
	{
		Dimension d = contentSize(false);
		// The content size is raised to at least itsPrefW by itsPrefH.
		return new Dimension(Math.max(d.width, itsPrefW), Math.max(d.height, itsPrefH));
	}

	public Dimension minimumSize()
	{
		Dimension d = contentSize(true);
		// Likewise raised to at least itsMinW by itsMinH.
		return new Dimension(Math.max(d.width, itsMinW), Math.max(d.height, itsMinH));
	}

	protected boolean usesLanguage()
	{
		// Only the label depends on the language.
		return itsLabel != null;
	}

	public void paint(Graphics g)
	{
		// update fills the whole area itself, so paint can simply call it.
		update(g);
	}

	public void update(Graphics g)
	{
		Dimension d = size();
		boolean enabled = active();
		boolean hover = itsHover && enabled;
		// A perma-pressed button shows down except while hovered, clickable and not being pressed;
		// then it shows raised under the mouse.
		boolean down = (itsPressed && itsHover) || (itsPermaPressed && !(hover && itsPermaPressedClickable && !itsPressed));
		Color bg = itsColor != null ? itsColor : getBackground();
		// getBackground can be null, for example before the button has a parent.
		if (bg == null)
			bg = Color.lightGray;
		g.setColor(bg);
		g.fillRect(0, 0, d.width, d.height);

		// Style 0 is always framed only for text buttons; icon buttons get a frame from hover or
		// press.
		boolean framed = itsStyle == 1 || itsStyle >= 10 || (itsStyle == 0 && itsIcon == null);
		if (itsStyle != 3 && (framed || hover || down))
			drawFrame(g, d.width, d.height, bg, down, hover);

		int b = border();
		int x = b, y = b, w = d.width - 2 * b, h = d.height - 2 * b;
		// Pressed content shifts one pixel right and down, except in tabs.
		if (down && itsStyle < 10)
		{
			x++;
			y++;
		}
		int repaintDelay = -1;
		if (itsIcon != null)
		{
			int iw = w;
			if (showsLabel())
				iw = Math.min(w, itsIcon.preferredSize().width);
			// Images per set: one plain, plus a hover image, plus a pressed image. With both
			// states, set 2 uses images 6 (plain), 7 (hover) and 8 (pressed).
			int stride = 1 + (itsHoverStates ? 1 : 0) + (itsPressedStates ? 1 : 0);
			int index = itsIconIndex * stride;
			// Pressed wins over hover; the pressed image follows the hover image when there is
			// one.
			if (itsPressedStates && down)
				index += itsHoverStates ? 2 : 1;
			else if (itsHoverStates && hover)
				index += 1;
			// doUpdate returns the delay for the next repaint, or a negative value for none.
			repaintDelay = itsIcon.doUpdate(g, x, y, iw, h, index, enabled, true, bg, this);
			// x and w move past the icon and the space, so the label gets the rest.
			x += iw + itsSpace;
			w -= iw + itsSpace;
		}
		if (showsLabel())
		{
			itsLabel.doUpdate(g, x, y, w, h, enabled, true, Color.black, getCurrentLanguage());
			// The focus shows as a gray rectangle around the label only; an icon-only button shows
			// none.
			if (itsHasFocus && itsKeyboardable)
			{
				g.setColor(Color.gray);
				itsLabel.doDrawRect(g, x, y, w, h);
			}
		}
		if (repaintDelay >= 0)
			AwtFISTuiUtils.repaint(this, repaintDelay);
	}

	private void drawFrame(Graphics g, int w, int h, Color bg, boolean down, boolean hover)
	{
		boolean tab = itsStyle >= 10, bottomTab = itsStyle == 11;
		Container p = getParent();
		// Walks up to the nearest AwtFISTuiPanel, which decides whether image frames are used.
		while (p != null && !(p instanceof AwtFISTuiPanel))
			p = p.getParent();
		// An image is only made for a positive size; otherwise lines are drawn.
		if (p != null && ((AwtFISTuiPanel)p).useImageButtons() && w > 0 && h > 0)
		{
			Image img = itsMeister.getButton(null, w, h, bottomTab ? 180.0 : 0.0, bg, 3, 20,
					true, true, !tab, true, down && !tab, itsPermaPressed, hover);
			// A null image falls back to the drawn lines.
			if (img != null)
			{
				g.drawImage(img, 0, 0, this);
				return;
			}
		}
		// Pressed frames swap light and dark to look sunk; tabs never swap.
		Color light = down && !tab ? Color.gray : Color.white;
		Color dark = down && !tab ? Color.white : Color.gray;
		if (tab)
		{
			// A tab is open toward the cards; the selected one joins them.
			int top = bottomTab ? h - 1 : 0, base = bottomTab ? 0 : h - 1;
			g.setColor(light);
			g.drawLine(0, top, w - 2, top);
			g.drawLine(0, 0, 0, h - 1);
			g.setColor(Color.black);
			g.drawLine(w - 1, 0, w - 1, h - 1);
			// Only a tab that is not selected draws its base line.
			if (!itsPermaPressed)
			{
				g.setColor(bottomTab ? Color.black : Color.white);
				g.drawLine(0, base, w - 1, base);
			}
			return;
		}
		g.setColor(light);
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(0, 0, 0, h - 1);
		g.setColor(dark);
		g.drawLine(w - 1, 0, w - 1, h - 1);
		g.drawLine(0, h - 1, w - 1, h - 1);
		// Style 1, and text buttons of style 0, get a second, inner bevel.
		if (itsStyle == 1 || (itsStyle == 0 && itsIcon == null))
		{
			g.setColor(down ? Color.lightGray : bg.brighter());
			g.drawLine(1, 1, w - 2, 1);
			g.drawLine(1, 1, 1, h - 2);
			g.setColor(down ? bg.brighter() : Color.darkGray);
			g.drawLine(w - 2, 1, w - 2, h - 2);
			g.drawLine(1, h - 2, w - 2, h - 2);
		}
	}

	public void destroy()
	{
		// Raises the tooltip generation too, so a waiting thread shows nothing on this button.
		hideTooltip();
		if (itsHelpMenu != null)
		{
			remove(itsHelpMenu);
			itsHelpMenu = null;
		}
		itsHelp = null;
		// The button owns its icon and label and destroys both, so neither may be shared with
		// another component.
		if (itsIcon != null)
			itsIcon.destroy();
		if (itsLabel != null)
			itsLabel.destroy();
		super.destroy();
	}
}
