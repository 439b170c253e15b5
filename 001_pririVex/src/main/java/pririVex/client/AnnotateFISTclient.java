package pririVex.client;

import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTposition;
import pririVex.StdFISTmenuExt;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotResources;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.imaging.screen.IconFISTscreenObj;
import pririVex.imaging.screen.IconsFISTscreenGroup;
import pririVex.ui.FISTuiRasterDisplay;

import java.util.Vector;

/**
 * AnnotateFISTclient is a display client that also shows and edits the annotations of the image
 * shown: in mode 0 the annotations only run (an element that takes clicks gets them), in mode 1
 * the user selects one (click), moves it (arrow keys) or deletes it (delete key), and in any
 * other mode a rectangle dragged out (or, for a stamp, a click) makes a new element from the
 * mode's template element. Every change can be undone and redone and marks the annotations
 * modified.
 */
public class AnnotateFISTclient extends DisplayFISTclient
{
	private Vector itsAnnots = null;
	private boolean itsAnnotsModified = false;
	private int itsAnnotateMode = 0;
	private FISTannotElem itsApplyElem = null;
	private FISTannotElem itsSelected = null;
	private FISTannotElem itsDummyElem = new TextFISTannotElem();
	private FISTannotElem itsIconToOpen = null;
	private boolean itsIconOpenDeleteOnCancel = false;
	private boolean itsIconOpen = false;
	private boolean itsConstrain = false;
	private int itsNewOverlapSelect = 0;
	private boolean itsTrackText = false;
	private double itsIconScale = 1.0;
	private int itsSelectionRGB = 0x0000ff;
	private IconsFISTscreenGroup itsIconsGroup = null;
	private Vector itsIconRefs = new Vector();
	private StdFISTmenuExt itsPopup = null;
	private SharedFISTfonts itsSharedFonts = null;
	private String itsTextSeen = null;

	public AnnotateFISTclient ()
	{
		super();
	}

	//
	// settings
	//

	public synchronized void setSharedFonts (SharedFISTfonts fonts) {itsSharedFonts = fonts;}

	public synchronized void setConstrainAnnotations (boolean constrain) {itsConstrain = constrain;}

	/**
	 * Which elements a new one may be drawn over: 0 none, 1 those of the same kind, 2 all; a
	 * click on an element it may not be drawn over selects that element instead.
	 */
	public synchronized void setNewOverlapSelect (int overlap) {itsNewOverlapSelect = overlap;}

	/**
	 * With tracking on, a change of an element's text alone also counts as a modification.
	 */
	public synchronized void setTrackAnnotationsText (boolean track) {itsTrackText = track;}

	public void setIconScale (double scale)
	{
		synchronized (this) {itsIconScale = scale;}
		annotsChanged(false);
	}

	public void setDefaultSelectionRGB (int rgb)
	{
		synchronized (this) {itsSelectionRGB = rgb;}
		annotsChanged(false);
	}

	/**
	 * The screen group note icons are shown in (over the view) instead of on the page.
	 */
	public void setIconsScreenGroup (IconsFISTscreenGroup group)
	{
		synchronized (this)
		{
			unmonitor(itsIconsGroup);
			itsIconsGroup = group;
			monitor(group);
		}
		updateIcons();
	}

	/**
	 * The menu shown when the user right-clicks the display.
	 */
	public synchronized void setPopup (StdFISTmenuExt popup) {itsPopup = popup;}

	public void setUiRasterDisplay (FISTuiRasterDisplay ui)
	{
		super.setUiRasterDisplay(ui);
		applyMode();
	}

	protected void applyMode ()
	{
		super.applyMode();
		FISTuiRasterDisplay ui = getUiRasterDisplay();
		int mode;
		synchronized (this) {mode = itsAnnotateMode;}
		if (ui != null && mode > 1 && getUiSelection() == null) ui.setDragRectMode(true);
	}

	//
	// the annotations
	//

	/**
	 * Shows and edits the given list of annotations (that of the page shown; null for none); the
	 * list itself is changed as the user edits.
	 */
	public void setAnnotationList (Vector annots)
	{
		synchronized (this)
		{
			itsAnnots = annots;
			itsAnnotsModified = false;
			if (itsSelected != null) itsSelected.setSelected(false);
			itsSelected = null;
			itsIconToOpen = null;
			itsTextSeen = textOf(annots);
		}
		clearUndos();
		clearRedos();
		updateIcons();
		annotsChanged(false);
	}

	public synchronized Vector getAnnotationList () {return itsAnnots;}

	public synchronized FISTannotElem[] getAnnotations ()
	{
		if (itsAnnots == null || itsAnnots.isEmpty()) return null;
		FISTannotElem[] a = new FISTannotElem[itsAnnots.size()];
		itsAnnots.copyInto(a);
		return a;
	}

	public synchronized boolean getAnnotsModified ()
	{
		if (!itsAnnotsModified && itsTrackText && itsAnnots != null)
		{
			String now = textOf(itsAnnots);
			if (now != null ? !now.equals(itsTextSeen) : itsTextSeen != null) itsAnnotsModified = true;
		}
		return itsAnnotsModified;
	}

	/**
	 * Starts counting modifications again (after the annotations were saved).
	 */
	public synchronized void resetAnnotsModified ()
	{
		itsAnnotsModified = false;
		itsTextSeen = textOf(itsAnnots);
	}

	private static String textOf (Vector annots)
	{
		if (annots == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < annots.size(); i++)
			sb.append(((FISTannotElem)annots.elementAt(i)).getText()).append('\0');
		return sb.toString();
	}

	/**
	 * Adds an element to the page shown, as a change that can be undone.
	 */
	public void addAnnotation (FISTannotElem elem)
	{
		if (elem == null || !insert(elem, -1)) return;
		addUndo(new Change(elem, -1, null));
		annotsChanged(true);
	}

	/**
	 * Takes an element off the page shown (not undoable: for elements never finished).
	 */
	public void removeAnnotation (FISTannotElem elem)
	{
		synchronized (this)
		{
			if (itsAnnots == null || !itsAnnots.removeElement(elem)) return;
			if (itsSelected == elem) itsSelected = null;
			if (itsIconToOpen == elem) itsIconToOpen = null;
		}
		updateIcons();
		annotsChanged(true);
	}

	private boolean insert (FISTannotElem elem, int at)
	{
		synchronized (this)
		{
			if (itsAnnots == null) return false;
			if (at < 0 || at > itsAnnots.size()) itsAnnots.addElement(elem); else itsAnnots.insertElementAt(elem, at);
			// Kept alive while the page may still hold it (specs and undos take and drop theirs).
			ref(elem);
		}
		updateIcons();
		return true;
	}

	/**
	 * Marks the annotations modified (when they were) and draws them again.
	 */
	protected void annotsChanged (boolean modified)
	{
		synchronized (this)
		{
			if (modified) itsAnnotsModified = true;
		}
		redisplay();
		incRevision();
	}

	//
	// mode, selection, template and dummy element
	//

	public void setAnnotateMode (int mode)
	{
		setAnnotateModeAndElem(mode, mode > 1 ? itsApplyElem : null);
	}

	public synchronized int getAnnotateMode () {return itsAnnotateMode;}

	/**
	 * Sets the mode and its element: the template new elements are made from (modes above 1), or
	 * the element to select (mode 1).
	 */
	public void setAnnotateModeAndElem (int mode, FISTannotElem elem)
	{
		synchronized (this)
		{
			itsAnnotateMode = mode;
			if (mode == 1)
			{
				select(elem);
			}
			else
			{
				select(null);
				itsApplyElem = mode > 1 ? elem : null;
			}
		}
		applyMode();
		annotsChanged(false);
	}

	private void select (FISTannotElem elem)
	{
		if (itsSelected != null) itsSelected.setSelected(false);
		itsSelected = elem;
		if (elem != null) elem.setSelected(true);
	}

	/**
	 * The selected element; with none, in a drawing mode, the template element.
	 */
	public synchronized FISTannotElem getAnnotateElem ()
	{
		if (itsSelected != null) return itsSelected;
		return itsAnnotateMode > 1 ? itsApplyElem : null;
	}

	public void setAnnotateElem (FISTannotElem elem)
	{
		synchronized (this) {select(elem);}
		annotsChanged(false);
	}

	/**
	 * Holds the colour, line width and font chosen while nothing is selected; tools give them to
	 * the elements they make.
	 */
	public synchronized FISTannotElem getDummyElem () {return itsDummyElem;}

	public synchronized FISTannotElem getCopyableElem () {return itsSelected;}

	public synchronized boolean canDeleteAnnotateElem ()
	{
		return itsSelected != null && !itsSelected.getPermanent();
	}

	/**
	 * Deletes the selected element, as a change that can be undone.
	 */
	public void deleteAnnotateElem ()
	{
		FISTannotElem elem;
		int at;
		synchronized (this)
		{
			if (!canDeleteAnnotateElem() || itsAnnots == null) return;
			elem = itsSelected;
			at = itsAnnots.indexOf(elem);
			if (at < 0) return;
			itsAnnots.removeElementAt(at);
			select(null);
		}
		addUndo(new Change(elem, at, null));
		updateIcons();
		annotsChanged(true);
	}

	//
	// icons
	//

	public boolean isIcon (TextFISTannotElem elem)
	{
		return elem != null && elem.getIcon() != null;
	}

	/**
	 * Asks for the current element (a note icon) to be opened for editing; the opening tool
	 * takes it on the revision that follows.
	 */
	public void openCurrentIcon (boolean deleteOnCancel)
	{
		synchronized (this)
		{
			if (itsSelected == null) return;
			itsIconToOpen = itsSelected;
			itsIconOpenDeleteOnCancel = deleteOnCancel;
		}
		incRevision();
	}

	/**
	 * The element to open, once; with mark, it counts as open until releaseOpenIcon.
	 */
	public synchronized FISTannotElem takeIconToOpenElem (boolean mark)
	{
		FISTannotElem e = itsIconToOpen;
		itsIconToOpen = null;
		if (e != null && mark) itsIconOpen = true;
		return e;
	}

	public synchronized boolean getIconOpenDeleteOnCancel () {return itsIconOpenDeleteOnCancel;}

	public void releaseOpenIcon ()
	{
		synchronized (this) {itsIconOpen = false;}
		updateIcons();
		annotsChanged(false);
	}

	/**
	 * Puts the note icons of the page in the icons screen group, when there is one.
	 */
	private void updateIcons ()
	{
		IconsFISTscreenGroup group;
		Vector annots;
		synchronized (this) {group = itsIconsGroup; annots = itsAnnots;}
		if (group == null) return;
		for (int i = 0; i < itsIconRefs.size(); i++) group.removeRef(itsIconRefs.elementAt(i));
		itsIconRefs.removeAllElements();
		if (annots == null) return;
		for (int i = 0; i < annots.size(); i++)
		{
			FISTannotElem e = (FISTannotElem)annots.elementAt(i);
			if (e.getIcon() != null && e.textIsNote())
			{
				group.add(new IconFISTscreenObj(e.getIcon()), e);
				itsIconRefs.addElement(e);
			}
		}
	}

	//
	// drawing
	//

	protected void getOverlays (Vector graphics, Vector opacities)
	{
		super.getOverlays(graphics, opacities);
		FISTgraphic g = getAnnotsGraphic();
		if (g != null)
		{
			graphics.addElement(g);
			opacities.addElement(new Double(getOverlayOpacity()));
		}
	}

	/**
	 * The annotations of the page, and a frame in the selection colour around the selected one,
	 * drawn in image coordinates; null for none.
	 */
	protected FISTgraphic getAnnotsGraphic ()
	{
		FISTannotElem[] annots = getAnnotations();
		if (annots == null) return null;
		FISTannotResources res;
		FISTannotElem sel;
		IconsFISTscreenGroup group;
		synchronized (this)
		{
			res = new FISTannotResources(itsSelectionRGB, itsIconScale, itsSharedFonts);
			sel = itsSelected;
			group = itsIconsGroup;
		}
		StdFISTgraphic g = new StdFISTgraphic();
		double dpi = getImageDPI();
		if (dpi > 0.0) g.setDPI(dpi);
		for (int i = 0; i < annots.length; i++)
		{
			FISTannotElem e = annots[i];
			FISTraster icon = e.getIcon();
			if (icon != null && e.textIsNote())
			{
				// Note icons are shown by the screen group when there is one, else on the page.
				if (group == null && e.getPos() != null)
				{
					int w = (int)(icon.getWidth() * res.getIconScale()), h = (int)(icon.getHeight() * res.getIconScale());
					g.moveTo(e.getPos().getX(), e.getPos().getY());
					g.strokeRaster(icon, 40, w, h);
				}
			}
			else e.drawTo(g, res);
			if (e == sel)
			{
				int[] r = getBounds(e);
				if (r != null)
				{
					g.penColor(1, res.getSelectionRGB());
					g.penWidth(0, 1);
					g.strokeRect(r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4);
				}
			}
		}
		return g;
	}

	/**
	 * x, y, w, h around an element (its box, its two points, or its polygons); null for none.
	 */
	static int[] getBounds (FISTannotElem e)
	{
		FISTposition p = e.getPos();
		if (p == null) return null;
		int l = p.getX(), t = p.getY(), r = l, b = t;
		FISTdimension d = e.getDim();
		if (d != null) {r = l + d.getWidth(); b = t + d.getHeight();}
		FISTposition p2 = e.get2ndPos();
		if (p2 != null)
		{
			l = Math.min(l, p2.getX()); r = Math.max(r, p2.getX());
			t = Math.min(t, p2.getY()); b = Math.max(b, p2.getY());
		}
		for (int i = 0; i < e.getNumPolys(); i++)
		{
			int[] pts = e.getPolyPoints(i);
			for (int k = 0; pts != null && k + 1 < pts.length; k += 2)
			{
				l = Math.min(l, p.getX() + pts[k]); r = Math.max(r, p.getX() + pts[k]);
				t = Math.min(t, p.getY() + pts[k + 1]); b = Math.max(b, p.getY() + pts[k + 1]);
			}
		}
		return new int[] {l, t, r - l, b - t};
	}

	//
	// user actions
	//

	/**
	 * The topmost element at an image point, or null.
	 */
	private FISTannotElem hit (int x, int y)
	{
		FISTannotElem[] annots = getAnnotations();
		if (annots == null) return null;
		for (int i = annots.length - 1; i >= 0; i--)
			if (annots[i].hitTo(x, y, 2)) return annots[i];
		return null;
	}

	/**
	 * A click with ctrl (or the right button) opens the note icon under it, else shows the popup
	 * menu; a plain click runs (mode 0), selects (mode 1, or an element a new one may not be
	 * drawn over) or places a stamp.
	 */
	public void mouseClick (FISTuiRasterDisplay display, int x, int y, boolean shift, boolean ctrl)
	{
		super.mouseClick(display, x, y, shift, ctrl);
		int[] p = displayToImage(x, y);
		if (p == null) return;
		int mode = getAnnotateMode();
		FISTannotElem e = hit(p[0], p[1]);
		if (ctrl)
		{
			if (e != null && e.getIcon() != null && e.textIsNote())
			{
				setAnnotateElem(e);
				openCurrentIcon(false);
			}
			else showPopup();
			return;
		}
		if (mode == 0)
		{
			if (e != null && e.wantsMouseClicks() && e.mouseClick(p[0], p[1], 1, true)) annotsChanged(true);
			return;
		}
		if (mode == 1 || e != null && !mayOverlap(e))
		{
			if (mode != 1) setAnnotateModeAndElem(1, e);
			else setAnnotateElem(e);
			return;
		}
		FISTannotElem t;
		synchronized (this) {t = itsApplyElem;}
		// A template with no size of its own (a stamp) is placed where the user clicks.
		if (t != null && t.getDim() == null && t.get2ndPos() == null) create(p[0], p[1], 0, 0);
	}

	private boolean mayOverlap (FISTannotElem e)
	{
		int o;
		FISTannotElem t;
		synchronized (this) {o = itsNewOverlapSelect; t = itsApplyElem;}
		return o == 2 || o == 1 && t != null && t.getClass() == e.getClass();
	}

	public void displayRect (FISTuiRasterDisplay display, int x, int y, int w, int h)
	{
		if (getAnnotateMode() <= 1)
		{
			super.displayRect(display, x, y, w, h);
			return;
		}
		int[] r = displayRectToImage(x, y, w, h);
		if (r != null) create(r[0], r[1], r[2], r[3]);
	}

	/**
	 * Makes a new element from the template over the image rectangle (a point for w and h 0).
	 */
	private void create (int x, int y, int w, int h)
	{
		FISTannotElem t;
		synchronized (this) {t = itsApplyElem;}
		if (t == null) return;
		FISTannotElem e = t.makeCopy();
		if (e == null) return;
		if (itsConstrain)
		{
			int[] size = getImageSize();
			if (size != null)
			{
				x = Math.max(0, Math.min(x, size[0] - 1));
				y = Math.max(0, Math.min(y, size[1] - 1));
				w = Math.min(w, size[0] - x);
				h = Math.min(h, size[1] - y);
			}
		}
		e.setPos(new FISTposition(x, y));
		if (w > 0 || h > 0)
		{
			if (t.get2ndPos() != null || isTwoPoint(e)) e.set2ndPos(new FISTposition(x + w, y + h));
			else
			{
				double ratio = e.calcConstrainRatio();
				if (e.getConstrainRatio() && ratio > 0.0) h = (int)(w / ratio);
				e.setDim(new FISTdimension(w, h));
			}
		}
		double dpi = getImageDPI();
		if (dpi > 0.0 && e.getRefDPI() <= 0.0) e.setRefDPI(dpi);
		addAnnotation(e);
		setAnnotateElem(e);
	}

	/**
	 * Lines (and arrows) are made by their two end points.
	 */
	private static boolean isTwoPoint (FISTannotElem e)
	{
		return e instanceof pririVex.imaging.annot.LineFISTannotElem;
	}

	/**
	 * Delete removes the selected element; the arrow keys move it (by 10 with shift); other keys
	 * go to an element that wants them.
	 */
	public boolean keyClick (FISTuiRasterDisplay display, int special, int key, int modifiers)
	{
		FISTannotElem e = getCopyableElem();
		if (e == null || getAnnotateMode() == 0) return super.keyClick(display, special, key, modifiers);
		if (key == 127 || key == 8 && special == 0)
		{
			if (!canDeleteAnnotateElem()) return false;
			deleteAnnotateElem();
			return true;
		}
		int step = (modifiers & 1) != 0 ? 10 : 1;
		int dx = 0, dy = 0;
		if (special == 1)
		{
			if (key == java.awt.Event.LEFT) dx = -step;
			else if (key == java.awt.Event.RIGHT) dx = step;
			else if (key == java.awt.Event.UP) dy = -step;
			else if (key == java.awt.Event.DOWN) dy = step;
		}
		if (dx != 0 || dy != 0)
		{
			moveElem(e, dx, dy);
			addUndo(new Move(e, dx, dy));
			annotsChanged(true);
			return true;
		}
		if (e.wantsKeyClicks())
		{
			e.keyClick(key, modifiers, special);
			annotsChanged(true);
			return true;
		}
		return false;
	}

	static void moveElem (FISTannotElem e, int dx, int dy)
	{
		FISTposition p = e.getPos();
		if (p != null) e.setPos(new FISTposition(p.getX() + dx, p.getY() + dy));
		FISTposition p2 = e.get2ndPos();
		if (p2 != null) e.set2ndPos(new FISTposition(p2.getX() + dx, p2.getY() + dy));
	}

	/**
	 * A right click shows the popup menu; its choice runs the item's command.
	 */
	public void menuChoice (FISTuiRasterDisplay display, String[] items, int index)
	{
		StdFISTmenuExt popup;
		synchronized (this) {popup = itsPopup;}
		if (popup != null) popup.select(null, index);
	}

	/**
	 * Shows the popup menu, when there is one.
	 */
	private void showPopup ()
	{
		FISTuiRasterDisplay ui = getUiRasterDisplay();
		StdFISTmenuExt popup;
		synchronized (this) {popup = itsPopup;}
		if (ui != null && popup != null) ui.displayPopupMenu(popup.getMenuItems());
	}

	//
	// undo and redo
	//

	public void doUndo ()
	{
		super.doUndo();
		annotsChanged(true);
	}

	public void doRedo ()
	{
		super.doRedo();
		annotsChanged(true);
	}

	/**
	 * An element added (at -1) or taken away (at its index); undoing it does the opposite.
	 */
	private class Change implements FISTclientUndo, FISTclientRedo
	{
		FISTannotElem elem;
		int at;

		Change (FISTannotElem elem, int at, Object unused)
		{
			this.elem = elem;
			this.at = at;
		}

		private Change flip ()
		{
			synchronized (AnnotateFISTclient.this)
			{
				if (itsAnnots == null) return null;
				if (at < 0)
				{
					int i = itsAnnots.indexOf(elem);
					if (i < 0) return null;
					itsAnnots.removeElementAt(i);
					if (itsSelected == elem) select(null);
					return new Change(elem, i, null);
				}
				if (at > itsAnnots.size()) at = itsAnnots.size();
				itsAnnots.insertElementAt(elem, at);
				return new Change(elem, -1, null);
			}
		}

		public FISTclientRedo undo (FISTclient c)
		{
			Change r = flip();
			updateIcons();
			return r;
		}

		public FISTclientUndo redo (FISTclient c)
		{
			Change u = flip();
			updateIcons();
			return u;
		}
	}

	/**
	 * An element moved by dx, dy.
	 */
	private static class Move implements FISTclientUndo, FISTclientRedo
	{
		FISTannotElem elem;
		int dx, dy;

		Move (FISTannotElem elem, int dx, int dy) {this.elem = elem; this.dx = dx; this.dy = dy;}

		public FISTclientRedo undo (FISTclient c)
		{
			moveElem(elem, -dx, -dy);
			return new Move(elem, -dx, -dy);
		}

		public FISTclientUndo redo (FISTclient c)
		{
			moveElem(elem, -dx, -dy);
			return new Move(elem, -dx, -dy);
		}
	}

	//
	// monitoring
	//

	protected void monitoredObjRevised (FISTobj obj)
	{
		IconsFISTscreenGroup group;
		synchronized (this) {group = itsIconsGroup;}
		if (obj == group && group != null)
		{
			// A double-clicked note icon is opened for editing.
			if (group.takeDoubleClicked())
			{
				Object ref = group.getDoubleClickedRef();
				if (ref instanceof FISTannotElem)
				{
					setAnnotateElem((FISTannotElem)ref);
					openCurrentIcon(false);
				}
			}
			return;
		}
		super.monitoredObjRevised(obj);
	}

	protected void localDestroy ()
	{
		itsAnnots = null;
		itsSelected = null;
		itsApplyElem = null;
		itsIconToOpen = null;
		itsIconsGroup = null;
		itsPopup = null;
		itsSharedFonts = null;
		super.localDestroy();
	}
}
