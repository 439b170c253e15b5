package pririVex.ui.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;

/**
 * Window drawn inside the viewer: a panel laid over the other components of the outermost
 * container, with a title bar that moves it, a close box and a corner that resizes it. Events
 * other than mouse events that its content does not use go to its owner, the component it was
 * made for; when the window ends itself (close box, or a dialog's answer) the owner is sent a
 * WINDOW_DESTROY event whose target is the window.
 */
public class AwtFISTuiWindow extends AwtFISTuiPanel implements LayoutManager
{
	private static String itsDefaultTitle = "";
	/**
	 * BAR is the title bar's height and the close box's width; GRIP is the side of the resize
	 * corner, in pixels.
	 */
	private static final int BAR = 18, GRIP = 12;

	private String itsTitle;
	private Component itsOwner = null;
	private Component itsCloseMonitor = null;
	private AwtFISTuiPanel itsContent = null;
	private boolean itsContentMade = false;
	private Container itsParent = null;
	/**
	 * A position of -1 means centred in the parent; a size of 0 means the content's preferred
	 * size.
	 */
	private int itsPrefX = -1, itsPrefY = -1, itsPrefW = 0, itsPrefH = 0, itsMinW = 64, itsMinH = 48;
	private AwtFISTuiButton itsEnterButton = null, itsCancelButton = null;
	private int itsDragMode = 0, itsDragX, itsDragY;
	private boolean itsDestroyed = false;

	/** Window with the default title and no owner yet (see createComp). */
	public AwtFISTuiWindow()
	{
		this(null, null);
	}

	public AwtFISTuiWindow(String title, Component owner)
	{
		itsTitle = title;
		itsOwner = owner;
		setLayout(this);
		// The top inset leaves room for the title bar and its 2-pixel border; the other sides have
		// 3 pixels for the frame.
		setInsets(BAR + 2, 3, 3, 3);
	}

	/** Title of windows made without one. */
	public static void setDefaultTitle(String title)
	{
		itsDefaultTitle = title;
	}

	public String getTitle()
	{
		// The default is read at each call, so a later setDefaultTitle also changes untitled
		// windows already made.
		return itsTitle != null ? itsTitle : itsDefaultTitle;
	}

	/** Component the window's closing is told to instead of closing it. */
	public void setCloseMonitor(Component monitor)
	{
		itsCloseMonitor = monitor;
	}

	public void setPrefPos(int x, int y)
	{
		itsPrefX = x;
		itsPrefY = y;
	}

	public void setPrefSize(int w, int h)
	{
		itsPrefW = w;
		itsPrefH = h;
	}

	public void setMinSize(int w, int h)
	{
		itsMinW = w;
		itsMinH = h;
	}

	public void setDefaultEnterButton(AwtFISTuiButton b)
	{
		itsEnterButton = b;
	}

	public void setDefaultCancelButton(AwtFISTuiButton b)
	{
		itsCancelButton = b;
	}

	/** The panel to put the window's components into. */
	public Container getContent()
	{
		if (itsContent == null)
		{
			itsContent = new AwtFISTuiPanel();
			add(itsContent);
		}
		return itsContent;
	}

	/** Makes c the whole content of the window. */
	protected void setContent(Component c)
	{
		Container cont = getContent();
		// Anything put into the content before is dropped.
		cont.removeAll();
		cont.setLayout(new BorderLayout());
		cont.add("Center", c);
	}

	/** Fills the content when the window is first created; subclasses use setContent. */
	protected void customDoContent()
	{
	}

	/** Hands a focus request to the content when the window comes up. */
	protected void customDoFocus()
	{
	}

	/** Events of the content for the window itself; returns true when used. */
	protected boolean customDoEvent(Event e)
	{
		return false;
	}

	/** Called when the window ends itself; true when it took the end over (see doDestroy). */
	protected boolean customDoDestroy()
	{
		return false;
	}

	//
	// Creating.
	//

	/**
	 * The container above c that windows and tooltips are laid over: the applet, or else the
	 * outermost container below a real window.
	 */
	static Container rootOf(Component c)
	{
		Container root = null;
		// Walks up to the outermost container that is not a Window and stops early at an applet.
		// The result is null when c has no parent or when its parent is a Window.
		for (Container p = c != null ? c.getParent() : null; p != null && !(p instanceof Window); p = p.getParent())
		{
			root = p;
			if (p instanceof java.applet.Applet)
				break;
		}
		return root;
	}

	/** The container the window is shown in when made for c (see rootOf). */
	protected Container createComp1(Component c)
	{
		Container root = rootOf(c);
		// c itself is used when it is a container with no such container above it.
		if (root == null && c instanceof Container && !(c instanceof Window))
			root = (Container)c;
		return root;
	}

	/** Makes c the owner; false when there is no container to show the window in. */
	protected boolean createComp2(Component c, Container parent, boolean create)
	{
		if (parent == null)
			return false;
		itsOwner = c;
		// With create false, only the owner is set and the window is not shown.
		return !create || create(parent);
	}

	/** Shows the window over the outermost container above the owner c. */
	public boolean createComp(Component c)
	{
		return createComp2(c, createComp1(c), true);
	}

	/** Size of the container the window would be shown in, or null. */
	public Dimension getCompParentSize(Component c)
	{
		Container p = createComp1(c);
		return p != null ? p.size() : null;
	}

	/** Shows the window in parent, on top of its other components. */
	public boolean create(Container parent)
	{
		if (parent == null || itsDestroyed)
			return false;
		// The content is filled only once, so a create after a detach only attaches the window
		// again.
		if (!itsContentMade)
		{
			itsContentMade = true;
			getContent();
			customDoContent();
		}
		return attach(parent);
	}

	/** Puts the window (back) in parent. */
	public boolean attach(Container parent)
	{
		if (parent == null)
			return false;
		itsParent = parent;
		// Index 0 puts the window in front of the parent's other components.
		parent.add(this, 0);
		Dimension ps = parent.size();
		Dimension pref = preferredSize();
		// The size is the set size, or else the preferred one, at least the minimum and at most
		// the parent's size when the parent has one. E.g. preferred 500 x 400 in a 300 x 600
		// parent gives 300 x 400.
		int w = Math.max(itsPrefW > 0 ? itsPrefW : pref.width, itsMinW);
		int h = Math.max(itsPrefH > 0 ? itsPrefH : pref.height, itsMinH);
		if (ps.width > 0 && ps.height > 0)
		{
			w = Math.min(w, ps.width);
			h = Math.min(h, ps.height);
		}
		int x = itsPrefX >= 0 ? itsPrefX : (ps.width - w) / 2;
		int y = itsPrefY >= 0 ? itsPrefY : (ps.height - h) / 2;
		// Clamped so the window stays inside the parent; e.g. x 250 with w 100 in a 300-wide
		// parent gives 200. With a parent of size 0 this gives 0.
		x = Math.max(0, Math.min(x, ps.width - w));
		y = Math.max(0, Math.min(y, ps.height - h));
		reshape(x, y, w, h);
		validate();
		show();
		repaint();
		return true;
	}

	/** Takes the window out of its parent without destroying it. */
	public void detach()
	{
		Container p = getParent();
		if (p != null)
		{
			p.remove(this);
			p.repaint();
		}
	}

	/**
	 * Ends the window: tells the owner with WINDOW_DESTROY, then destroys it. A modal dialog's
	 * answer only wakes its waiter, which ends the dialog; with a close monitor, the monitor is told
	 * instead of closing.
	 */
	public void doDestroy()
	{
		if (itsDestroyed || customDoDestroy())
			return;
		if (itsCloseMonitor != null)
		{
			// With a close monitor the window stays up, and the monitor decides.
			itsCloseMonitor.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
			return;
		}
		// The owner is told before destroy clears itsOwner.
		Component owner = itsOwner;
		if (owner != null)
			owner.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
		destroy();
	}

	/**
	 * Takes the window off the screen and destroys its components; a dialog's components are
	 * kept, as they hold the answer that is read after it ends.
	 */
	public void destroy()
	{
		if (itsDestroyed)
			return;
		// The flag is set first, so any later doDestroy, create or destroy returns at once.
		itsDestroyed = true;
		detach();
		itsParent = null;
		itsOwner = itsCloseMonitor = null;
		itsEnterButton = itsCancelButton = null;
		// The content is taken out before super.destroy, so the dialog's answer survives the
		// destruction of the other components.
		if (this instanceof AwtFISTuiDialog && itsContent != null)
			remove(itsContent);
		super.destroy();
	}

	//
	// Layout: the content fills the window inside the title bar and the frame; other components
	// (windows laid over this one) keep their own places.
	//

	public void layoutContainer(Container parent)
	{
		if (itsContent != null)
		{
			Insets in = insets();
			Dimension d = size();
			itsContent.reshape(in.left, in.top, d.width - in.left - in.right, d.height - in.top - in.bottom);
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return frameAround(itsContent != null ? itsContent.preferredSize() : new Dimension(0, 0));
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return frameAround(itsContent != null ? itsContent.minimumSize() : new Dimension(0, 0));
	}

	private Dimension frameAround(Dimension d)
	{
		Insets in = insets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	//
	// Events.
	//

	public boolean handleEvent(Event e)
	{
		if (e.target == this)
			switch (e.id)
			{
				case Event.MOUSE_DOWN:
					// A press in the title bar's rightmost BAR + 2 pixels hits the close box.
					if (e.y < BAR + 2 && e.x >= size().width - BAR - 2)
					{
						close();
						return true;
					}
					// Mode 1 moves the window (a press in the title bar), mode 2 resizes it (a
					// press within GRIP of the lower right corner), and mode 0 ignores the drags.
					itsDragMode = e.y < BAR + 2 ? 1 : (e.x >= size().width - GRIP && e.y >= size().height - GRIP) ? 2 : 0;
					itsDragX = e.x;
					itsDragY = e.y;
					return true;
				case Event.MOUSE_DRAG:
					drag(e.x, e.y);
					return true;
				case Event.MOUSE_UP:
					itsDragMode = 0;
					return true;
			}
		if (customDoEvent(e))
			return true;
		if (e.id == Event.KEY_PRESS && e.target != this)
		{
			// Enter and Escape from the content press the default buttons, but only when a button
			// is enabled both as a button and as a component.
			AwtFISTuiButton b = e.key == '\n' ? itsEnterButton : e.key == 27 ? itsCancelButton : null;
			if (b != null && b.getButtonEnabled() && b.isEnabled())
			{
				b.doAction(0);
				return true;
			}
		}
		// Other events of the content go to the owner and count as used, except mouse events and
		// WINDOW_DESTROY.
		if (e.target != this && itsOwner != null && e.id != Event.WINDOW_DESTROY && !isMouse(e))
		{
			itsOwner.postEvent(e);
			return true;
		}
		return super.handleEvent(e);
	}

	/** True for the mouse events, which are not handed on to the owner. */
	static boolean isMouse(Event e)
	{
		// This relies on the Event ids from MOUSE_DOWN to MOUSE_DRAG being one range, which also
		// holds move, enter and exit.
		return e.id >= Event.MOUSE_DOWN && e.id <= Event.MOUSE_DRAG;
	}

	// The close box: the close monitor is told, or else the window ends.
	private void close()
	{
		if (itsCloseMonitor != null)
			itsCloseMonitor.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
		else
			doDestroy();
	}

	private void drag(int x, int y)
	{
		java.awt.Rectangle b = bounds();
		if (itsDragMode == 1)
		{
			Dimension ps = getParent() != null ? getParent().size() : null;
			// e.x is relative to the window, which moves with it, so the press point stays under
			// the pointer without itsDragX being changed.
			int nx = b.x + x - itsDragX, ny = b.y + y - itsDragY;
			if (ps != null)
			{
				nx = Math.max(0, Math.min(nx, ps.width - b.width));
				ny = Math.max(0, Math.min(ny, ps.height - b.height));
			}
			move(nx, ny);
		}
		else if (itsDragMode == 2)
		{
			// Here e.x is relative to the unmoved corner of the window; the size is held at the
			// minimum at least.
			int nw = Math.max(itsMinW, b.width + x - itsDragX);
			int nh = Math.max(itsMinH, b.height + y - itsDragY);
			// The press point moves only by the change the window really made. E.g. width 100,
			// minimum 64 and a drag 50 to the left give width 64 and move itsDragX by -36, so no
			// offset builds up while the size is held.
			itsDragX += nw - b.width;
			itsDragY += nh - b.height;
			resize(nw, nh);
			// Lays the content out at the new size.
			validate();
		}
	}

	public void paint(Graphics g)
	{
		Dimension d = size();
		Color bg = getBackground();
		g.setColor(bg != null ? bg : Color.lightGray);
		g.fill3DRect(0, 0, d.width, d.height, true);
		g.setColor(new Color(0x404080));
		g.fillRect(2, 2, d.width - 4, BAR);
		g.setColor(Color.white);
		g.setFont(new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11));
		// The baseline lies 3 pixels above the bottom of the title bar.
		g.drawString(translate(getTitle()), 6, 2 + BAR - 5);
		// Close box.
		int cx = d.width - BAR - 1;
		g.setColor(Color.lightGray);
		// The close box is a (BAR - 2)-pixel square at the right end of the bar, inside the area
		// that handleEvent takes as the close box.
		g.fill3DRect(cx, 3, BAR - 2, BAR - 2, true);
		g.setColor(Color.black);
		g.drawLine(cx + 4, 7, cx + BAR - 7, BAR - 4);
		g.drawLine(cx + BAR - 7, 7, cx + 4, BAR - 4);
		// Resize grip.
		g.setColor(Color.gray);
		for (int i = 4; i < GRIP; i += 4)
			g.drawLine(d.width - i, d.height - 2, d.width - 2, d.height - i);
		super.paint(g);
	}
}
