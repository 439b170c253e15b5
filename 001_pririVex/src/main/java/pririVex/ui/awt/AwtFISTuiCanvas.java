package pririVex.ui.awt;

import pririVex.FISTlanguage;
import pririVex.FISTobj;
import pririVex.FISTobjMonitor;
import pririVex.imaging.FISTraster;
import pririVex.imaging.awt.AwtFISTrasterImageProducer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the drawn controls: preferred and minimum sizes, the language of the enclosing panel,
 * the enduring focus (kept while toolbar buttons are clicked), monitored engine objects, action
 * events and a rubber-band rectangle.
 */
public class AwtFISTuiCanvas extends Canvas implements FISTobjMonitor
{
	/** Preferred size set by setPrefSize; 0 means take the natural size. */
	protected int itsPrefW = 0, itsPrefH = 0;
	protected int itsMinW = 0, itsMinH = 0;
	private boolean itsToolbarHideable = false;
	private boolean itsEnduring = false;
	/**
	 * Static, so there is one enduring focus for all canvases; it is read and written only under
	 * the class lock.
	 */
	private static Component itsEnduringFocus = null;
	private Hashtable itsMonitored = null;
	private Vector itsRefs = null;
	/**
	 * itsRectX of -1 means no rectangle is under way; liveRect, drawRect and finishRect do nothing
	 * until startRect sets it.
	 */
	private int itsRectX = -1, itsRectY, itsRectX2, itsRectY2;
	private boolean itsRectDrawn = false;
	private boolean itsDestroyed = false;

	public AwtFISTuiCanvas()
	{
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

	public Dimension preferredSize()
	{
		Dimension m = minimumSize();
		// Preferred never falls below minimum; a preferred size of 0 x 0 with a minimum of 40 x 20
		// gives 40 x 20.
		return new Dimension(Math.max(itsPrefW, m.width), Math.max(itsPrefH, m.height));
	}

	public Dimension minimumSize()
	{
		return new Dimension(itsMinW, itsMinH);
	}

	/** A toolbar may leave out a hideable canvas (a spacer) when it runs out of room. */
	public void setToolbarHideable(boolean hideable)
	{
		itsToolbarHideable = hideable;
	}

	public boolean getToolbarHideable()
	{
		return itsToolbarHideable;
	}

	//
	// Language.
	//

	/** Language of the nearest enclosing panel that has one, null for English. */
	public FISTlanguage getCurrentLanguage()
	{
		return AwtFISTuiPanel.findLanguage(getParent());
	}

	public String translate(String s)
	{
		return translate(s, getCurrentLanguage());
	}

	public static String translate(String s, FISTlanguage lang)
	{
		if (s == null || lang == null)
			return s;
		String t = lang.translateEnglish(s);
		// Without a translation the English text is kept.
		return t != null ? t : s;
	}

	/** True when what is drawn depends on the language. */
	protected boolean usesLanguage()
	{
		return false;
	}

	/** Called by the enclosing panel when its language changes. */
	public void currentLanguageChanged()
	{
		if (usesLanguage())
		{
			invalidate();
			repaint();
		}
	}

	//
	// Enduring focus: taken by components that edit, kept while other controls get the focus.
	//

	public void setEnduringFocus(boolean enduring)
	{
		itsEnduring = enduring;
	}

	/** The component that holds the enduring focus, or null. */
	public static synchronized Component getEnduringFocus()
	{
		return itsEnduringFocus;
	}

	private static void takeEnduringFocus(AwtFISTuiCanvas c)
	{
		Component old;
		synchronized (AwtFISTuiCanvas.class)
		{
			old = itsEnduringFocus;
			itsEnduringFocus = c;
		}
		// The old holder is told after the lock is released, so enduringFocusLost may take the
		// lock again. It is not told when it takes the focus again itself.
		if (old != c && old instanceof AwtFISTuiCanvas)
			((AwtFISTuiCanvas)old).enduringFocusLost();
	}

	/** Called when another component takes the enduring focus from this one. */
	protected void enduringFocusLost()
	{
	}

	public boolean gotFocus(Event evt, Object what)
	{
		if (itsEnduring)
			takeEnduringFocus(this);
		return super.gotFocus(evt, what);
	}

	//
	// Actions.
	//

	/** Posts an ACTION_EVENT from this control, with the given key modifiers, to its parents. */
	public void doAction(int modifiers)
	{
		postEvent(new Event(this, System.currentTimeMillis(), Event.ACTION_EVENT, 0, 0, 0, modifiers, null));
	}

	//
	// Drawing helpers.
	//

	/** Fills the whole control with its background. */
	public void clearRect(Graphics g)
	{
		Dimension d = size();
		Color c = getBackground();
		// A null background leaves the colour the Graphics already has.
		if (c != null)
			g.setColor(c);
		g.fillRect(0, 0, d.width, d.height);
	}

	public Image createImage(ImageProducer producer)
	{
		return AwtFISTuiUtils.createdImage(super.createImage(producer));
	}

	/** Image showing the raster's pixels, or null for no raster. */
	public Image createImage(FISTraster ras)
	{
		return ras != null ? createImage(new AwtFISTrasterImageProducer(ras)) : null;
	}

	public void destroyImage(Image img)
	{
		AwtFISTuiUtils.destroyCreatedImage(img);
	}

	/** Starts a rubber-band rectangle at (x, y). */
	public void startRect(int x, int y)
	{
		itsRectX = itsRectX2 = x;
		itsRectY = itsRectY2 = y;
		itsRectDrawn = false;
	}

	/** Moves the rectangle's far corner; returns it as {x, y, w, h} without drawing it. */
	public int[] liveRect(int x, int y)
	{
		if (itsRectX < 0)
			return null;
		itsRectX2 = x;
		itsRectY2 = y;
		return rect();
	}

	/** Moves the far corner and draws the rectangle in XOR, wiping the previous one. */
	public void drawRect(int x, int y)
	{
		if (itsRectX < 0)
			return;
		Graphics g = getGraphics();
		if (g == null)
			return;
		g.setXORMode(Color.white);
		g.setColor(Color.black);
		// XOR drawing twice restores the pixels, so the last rectangle is drawn again to wipe it
		// before the corner moves.
		if (itsRectDrawn)
			xorRect(g);
		itsRectX2 = x;
		itsRectY2 = y;
		xorRect(g);
		itsRectDrawn = true;
		g.dispose();
	}

	/**
	 * Wipes the rectangle and returns it as {x, y, w, h}, or null when none was started or it was
	 * never dragged out (a click).
	 */
	public int[] finishRect()
	{
		if (itsRectX < 0)
			return null;
		if (itsRectDrawn)
		{
			Graphics g = getGraphics();
			if (g != null)
			{
				g.setXORMode(Color.white);
				g.setColor(Color.black);
				xorRect(g);
				g.dispose();
			}
		}
		int[] r = rect();
		// Only zero width and zero height count as a click; a drag along one axis still returns a
		// flat rectangle.
		if (r[2] == 0 && r[3] == 0)
			r = null;
		itsRectX = -1;
		itsRectDrawn = false;
		return r;
	}

	private void xorRect(Graphics g)
	{
		int[] r = rect();
		g.drawRect(r[0], r[1], r[2], r[3]);
	}

	private int[] rect()
	{
		return new int[] { Math.min(itsRectX, itsRectX2), Math.min(itsRectY, itsRectY2),
				Math.abs(itsRectX2 - itsRectX), Math.abs(itsRectY2 - itsRectY) };
	}

	//
	// Engine objects.
	//

	/** Holds a reference to obj until deref or destroy; null is ignored. */
	protected synchronized void ref(FISTobj obj)
	{
		// After destroy, no count is taken, because destroy would never release it.
		if (obj == null || itsDestroyed)
			return;
		obj.incRef();
		if (itsRefs == null)
			itsRefs = new Vector();
		itsRefs.addElement(obj);
	}

	protected void deref(FISTobj obj)
	{
		synchronized (this)
		{
			// decRef runs only for an object this canvas holds. removeElement takes one
			// occurrence, so an object ref'd twice needs two derefs.
			if (obj == null || itsRefs == null || !itsRefs.removeElement(obj))
				return;
		}
		obj.decRef(1);
	}

	/** Calls monitoredObjRevised when obj gets a newer revision; null is ignored. */
	protected void monitor(FISTobj obj)
	{
		synchronized (this)
		{
			if (obj == null || itsDestroyed)
				return;
			if (itsMonitored == null)
				itsMonitored = new Hashtable();
			// The revision is kept in a one-element array so objectRevised can raise it in place.
			itsMonitored.put(obj, new int[] { obj.getRevision() });
		}
		obj.addMonitor(this);
	}

	protected void unmonitor(FISTobj obj)
	{
		if (obj == null)
			return;
		obj.removeMonitor(this);
		synchronized (this)
		{
			if (itsMonitored != null)
				itsMonitored.remove(obj);
		}
	}

	protected void monitoredObjRevised(FISTobj obj)
	{
	}

	protected void monitoredObjDestroyed(FISTobj obj)
	{
	}

	public void objectRevised(FISTobj obj)
	{
		synchronized (this)
		{
			int[] rev = itsMonitored != null ? (int[])itsMonitored.get(obj) : null;
			// Only a revision newer than the one stored passes. Repeats, older revisions and
			// objects not monitored (or after destroy) are dropped.
			if (rev == null || obj.getRevision() <= rev[0])
				return;
			rev[0] = obj.getRevision();
		}
		monitoredObjRevised(obj);
	}

	public void objectDestroyed(FISTobj obj)
	{
		synchronized (this)
		{
			// A destroy notice for an object this canvas no longer monitors is ignored.
			if (itsMonitored == null || itsMonitored.get(obj) == null)
				return;
		}
		monitoredObjDestroyed(obj);
	}

	/** Drops every monitor and reference and gives up the enduring focus. */
	public void destroy()
	{
		Hashtable mon;
		Vector refs;
		synchronized (this)
		{
			// A second destroy returns here, so no reference is released twice.
			if (itsDestroyed)
				return;
			itsDestroyed = true;
			// The tables are detached under the lock and released outside it, so callbacks fired
			// by removeMonitor or decRef find no table and do nothing.
			mon = itsMonitored;
			itsMonitored = null;
			refs = itsRefs;
			itsRefs = null;
		}
		if (mon != null)
			for (java.util.Enumeration e = mon.keys(); e.hasMoreElements();)
				((FISTobj)e.nextElement()).removeMonitor(this);
		if (refs != null)
			for (int i = 0; i < refs.size(); i++)
				((FISTobj)refs.elementAt(i)).decRef(1);
		synchronized (AwtFISTuiCanvas.class)
		{
			if (itsEnduringFocus == this)
				itsEnduringFocus = null;
		}
	}
}
