package pririVex.ui.awt;

import pririVex.FISTlanguage;
import pririVex.FISTobj;
import pririVex.FISTobjMonitor;
import pririVex.LocalFISTenvironment;
import pririVex.ui.FISTuiWheelDest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base container of the controls: insets, minimum and preferred sizes, an extra painter, the
 * language of everything inside it, mouse wheel forwarding, monitored engine objects and action
 * events.
 */
public class AwtFISTuiPanel extends Panel implements FISTobjMonitor, MouseWheelListener
{
	private Insets itsInsets = new Insets(0, 0, 0, 0);
	private int itsMinW = 0, itsMinH = 0, itsPrefW = 0, itsPrefH = 0;
	private AwtFISTuiPanelExtraPaint itsExtraPaint = null;
	private int itsExtraPaintType;
	private FISTlanguage itsLanguage = null;
	private boolean itsLanguageSet = false;
	private Component itsWheelDest = null;
	private Hashtable itsMonitored = null;
	private Vector itsRefs = null;
	private boolean itsDestroyed = false;

	public AwtFISTuiPanel()
	{
	}

	//
	// Sizes and painting.
	//

	public void setInsets(int top, int left, int bottom, int right)
	{
		itsInsets = new Insets(top, left, bottom, right);
	}

	public Insets insets()
	{
		// A copy, so a caller that changes the returned Insets does not change this panel's
		// insets.
		return (Insets)itsInsets.clone();
	}

	public AwtFISTuiPanel setMinWidth(int w)
	{
		itsMinW = w;
		return this;
	}

	public AwtFISTuiPanel setMinHeight(int h)
	{
		itsMinH = h;
		return this;
	}

	public void setMinSize(int w, int h)
	{
		itsMinW = w;
		itsMinH = h;
	}

	/** Preferred size to use instead of the layout's; 0 keeps the layout's for that side. */
	public void setPrefSize(int w, int h)
	{
		itsPrefW = w;
		itsPrefH = h;
	}

	public Dimension preferredSize()
	{
		Dimension d = super.preferredSize();
		int w = itsPrefW > 0 ? itsPrefW : d.width;
		int h = itsPrefH > 0 ? itsPrefH : d.height;
		// The minimum wins over both the set and the layout's preferred size. For example, with a
		// layout size of 200x30, setPrefSize(0, 50) and a minimum of 0x80, the result is 200x80.
		return new Dimension(Math.max(w, itsMinW), Math.max(h, itsMinH));
	}

	public Dimension minimumSize()
	{
		Dimension d = super.minimumSize();
		return new Dimension(Math.max(d.width, itsMinW), Math.max(d.height, itsMinH));
	}

	/** Has painter draw on this panel, under its components; type is handed back to it. */
	public void setExtraPaint(AwtFISTuiPanelExtraPaint painter, int type)
	{
		itsExtraPaint = painter;
		itsExtraPaintType = type;
		repaint();
	}

	public void paint(Graphics g)
	{
		// Read once, so setExtraPaint(null) or destroy between the check and the call cannot leave
		// a null painter.
		AwtFISTuiPanelExtraPaint p = itsExtraPaint;
		if (p != null)
		{
			Dimension d = size();
			p.extraPaint(g, 0, 0, d.width, d.height, itsExtraPaintType);
		}
		super.paint(g);
	}

	/** True when buttons inside are drawn as generated images (property ui.image_buttons). */
	public boolean useImageButtons()
	{
		String prop = LocalFISTenvironment.getProp("ui.image_buttons");
		return prop != null && (prop.equalsIgnoreCase("true") || prop.equalsIgnoreCase("yes"));
	}

	/** Lays the parent out again, for when this panel's size has changed. */
	public void revalidateParent()
	{
		Container p = getParent();
		if (p != null)
			AwtFISTuiUtils.revalidate(p);
	}

	/**
	 * Tells the panel that a collapsable panel holding it was maximized (yes) or restored; by
	 * default the panels inside are told.
	 */
	public void notifyMaximization(boolean yes, boolean fromFound)
	{
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
			if (c[i] instanceof AwtFISTuiPanel)
				((AwtFISTuiPanel)c[i]).notifyMaximization(yes, fromFound);
	}

	/** Posts an ACTION_EVENT from this panel, with the given key modifiers, to its parents. */
	public void doAction(int modifiers)
	{
		postEvent(new Event(this, System.currentTimeMillis(), Event.ACTION_EVENT, 0, 0, 0, modifiers, null));
	}

	//
	// Mouse wheel.
	//

	/**
	 * Sends the wheel turns made anywhere over this panel to dest, which is a FISTuiWheelDest
	 * (such as a scrollbar or a display).
	 */
	public void enableMouseWheel(Component dest)
	{
		// The listener is added only while no destination is set, so calling again replaces the
		// destination without adding a second listener.
		if (itsWheelDest == null)
			addMouseWheelListener(this);
		itsWheelDest = dest;
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		Component d = itsWheelDest;
		// Turns of less than a whole notch report 0 and are dropped, and a disabled destination
		// gets nothing.
		if (d instanceof FISTuiWheelDest && d.isEnabled() && e.getWheelRotation() != 0)
			((FISTuiWheelDest)d).wheelRot(e.getWheelRotation());
	}

	//
	// Language.
	//

	/** Sets the language of everything inside this panel; null means English. */
	public void setLanguage(FISTlanguage lang)
	{
		itsLanguage = lang;
		// Kept apart from itsLanguage because null (English) is a real setting that must stop
		// findLanguage here rather than fall through to a parent.
		itsLanguageSet = true;
		currentLanguageChanged();
		// Translated texts can change size, so the layout is redone.
		AwtFISTuiUtils.revalidate(this);
	}

	public FISTlanguage getLanguage()
	{
		return itsLanguage;
	}

	/** Language of the nearest panel from c upward that has one set, null for English. */
	static FISTlanguage findLanguage(Container c)
	{
		// The first panel upward with a language set wins, even if that language is null.
		for (; c != null; c = c.getParent())
			if (c instanceof AwtFISTuiPanel && ((AwtFISTuiPanel)c).itsLanguageSet)
				return ((AwtFISTuiPanel)c).itsLanguage;
		return null;
	}

	public FISTlanguage getCurrentLanguage()
	{
		return findLanguage(this);
	}

	public String translate(String s)
	{
		return AwtFISTuiCanvas.translate(s, getCurrentLanguage());
	}

	/** Passes a change of language on to everything inside. */
	public void currentLanguageChanged()
	{
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] instanceof AwtFISTuiPanel)
				((AwtFISTuiPanel)c[i]).currentLanguageChanged();
			else if (c[i] instanceof AwtFISTuiCanvas)
				((AwtFISTuiCanvas)c[i]).currentLanguageChanged();
		}
	}

	//
	// Engine objects.
	//

	/** Holds a reference to obj until deref or destroy; null is ignored. */
	protected synchronized void ref(FISTobj obj)
	{
		// After destroy nothing is held, since nothing would release it.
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
			// Only objects this panel holds are released, one count per call, so an object passed
			// to ref twice needs deref twice.
			if (obj == null || itsRefs == null || !itsRefs.removeElement(obj))
				return;
		}
		// Released outside the lock, so the panel's monitor is not held while the object runs
		// decRef.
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
			// The current revision becomes the baseline, so only later revisions are reported;
			// monitoring again resets it.
			itsMonitored.put(obj, new int[] { obj.getRevision() });
		}
		// Added after the entry exists, so a revision arriving at once is recognised. This call is
		// outside the lock.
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
			// Stale or repeated notices are ignored. Monitored at revision 3, a notice at 3 is
			// dropped, and one at 4 is passed on and becomes the new baseline.
			if (rev == null || obj.getRevision() <= rev[0])
				return;
			rev[0] = obj.getRevision();
		}
		// The subclass hook runs outside the lock.
		monitoredObjRevised(obj);
	}

	public void objectDestroyed(FISTobj obj)
	{
		synchronized (this)
		{
			// Only for objects still monitored; the entry stays until unmonitor or destroy.
			if (itsMonitored == null || itsMonitored.get(obj) == null)
				return;
		}
		monitoredObjDestroyed(obj);
	}

	/** Drops monitors and references and destroys the components inside. */
	public void destroy()
	{
		Hashtable mon;
		Vector refs;
		synchronized (this)
		{
			if (itsDestroyed)
				return;
			// Set under the lock, so destroy runs once and later ref and monitor calls do nothing.
			itsDestroyed = true;
			mon = itsMonitored;
			itsMonitored = null;
			refs = itsRefs;
			itsRefs = null;
		}
		// Released from the detached copies, outside the lock.
		if (mon != null)
			for (Enumeration e = mon.keys(); e.hasMoreElements();)
				((FISTobj)e.nextElement()).removeMonitor(this);
		if (refs != null)
			for (int i = 0; i < refs.size(); i++)
				((FISTobj)refs.elementAt(i)).decRef(1);
		if (itsWheelDest != null)
		{
			removeMouseWheelListener(this);
			itsWheelDest = null;
		}
		itsExtraPaint = null;
		Component[] c = getComponents();
		for (int i = 0; i < c.length; i++)
			AwtFISTuiUtils.destroy(c[i]);
	}
}
