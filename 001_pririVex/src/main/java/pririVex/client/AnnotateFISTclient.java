package pririVex.client;

import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.StdFISTmenuExt;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotResources;
import pririVex.imaging.annot.FISTannotUtils;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.imaging.screen.IconFISTscreenObj;
import pririVex.imaging.screen.IconsFISTscreenGroup;
import pririVex.ui.FISTuiRasterAnnotate;
import pririVex.ui.FISTuiRasterAnnotateController;
import pririVex.ui.FISTuiRasterDisplay;

import java.util.Vector;

/**
 * AnnotateFISTclient is a display client that also shows and edits the annotations of the image
 * shown: in mode 0 the annotations only run (an element that takes clicks gets them), in mode 1
 * the user selects one (click), moves it (arrow keys) or deletes it (delete key), and in any
 * other mode a rectangle dragged out (or, for a stamp, a click) makes a new element from the
 * mode's template element. The line modes (7, 8) draw from the press to the release, the poly
 * modes (9, 10) take a point a press (a drag from it adds the next) until a double-click, the
 * pencil (11) makes an element of each drag and the pencil poly (12) a part of each drag until a
 * double-click or another mode. Every change can be undone and redone and marks the annotations
 * modified.
 */
public class AnnotateFISTclient extends DisplayFISTclient implements FISTuiRasterAnnotateController
{
	/**
	 * The page's own list, not a copy: edits change the page.
	 */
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
	private FISTannotElem itsDrawing = null;
	private int[] itsPressAt = null;
	private boolean itsDragAdded = false;
	/**
	 * The last element taken off and its former index, so that putting it straight back with
	 * addAnnotation is undone as a reorder.
	 */
	private FISTannotElem itsTakenOff = null;
	private int itsTakenOffAt = -1;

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
		// Passing false redraws without marking the annotations modified.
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
		// Drawing modes drag out the rectangle for a new element, unless the display holds a
		// selection.
		if (ui != null && mode > 1 && getUiSelection() == null) ui.setDragRectMode(true);
		// Modes 7 to 12 take raw press, drag and release points instead.
		if (ui instanceof FISTuiRasterAnnotate) ((FISTuiRasterAnnotate)ui).setPointsMode(isPointsMode(mode));
	}

	private static boolean isPointsMode (int mode) {return mode >= 7 && mode <= 12;}

	//
	// the annotations
	//

	/**
	 * Shows and edits the given list of annotations (that of the page shown; null for none); the
	 * list itself is changed as the user edits.
	 */
	public void setAnnotationList (Vector annots)
	{
		// The element being drawn is kept or taken off in the old list before the new one replaces
		// it.
		finishDrawing();
		synchronized (this)
		{
			itsAnnots = annots;
			itsAnnotsModified = false;
			if (itsSelected != null) itsSelected.setSelected(false);
			itsSelected = null;
			itsIconToOpen = null;
			// Baseline for text tracking in getAnnotsModified.
			itsTextSeen = textOf(annots);
		}
		// Undos and redos refer to elements of the old list, so none survive a list change.
		clearUndos();
		clearRedos();
		updateIcons();
		annotsChanged(false);
	}

	public synchronized Vector getAnnotationList () {return itsAnnots;}

	public synchronized FISTannotElem[] getAnnotations ()
	{
		// An empty list reads as no list. The copy is made under the lock, so drawing and hit
		// testing work on a snapshot.
		if (itsAnnots == null || itsAnnots.isEmpty()) return null;
		FISTannotElem[] a = new FISTannotElem[itsAnnots.size()];
		itsAnnots.copyInto(a);
		return a;
	}

	public synchronized boolean getAnnotsModified ()
	{
		// Text is compared only while not yet modified. Once set, the flag stays set until
		// resetAnnotsModified.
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
		int from;
		synchronized (this)
		{
			// An element put back right after it was taken off (moved to the front or back) was
			// moved: undoing puts it back where it was.
			from = elem == itsTakenOff ? itsTakenOffAt : -1;
			itsTakenOff = null;
		}
		// An element made with no place (a text stamp by command) goes to the middle of the page,
		// in the image's units as a drawn one; a note without one stays an icon.
		int[] size = elem != null && elem.getPos() == null && !elem.textIsNote() ? getImageSize() : null;
		if (size != null) elem.setPos(new FISTposition(size[0] / 2, size[1] / 2));
		// The ref DPI is set only when unset and the image's is known, so the centre, given in
		// image units, is read at the right scale.
		if (size != null && elem.getRefDPI() <= 0.0 && getImageDPI() > 0.0) elem.setRefDPI(getImageDPI());
		// With no list shown, insert fails and no undo is recorded.
		if (elem == null || !insert(elem, -1)) return;
		addUndo(from >= 0 ? (FISTclientUndo)new Reorder(elem, from) : new Change(elem, -1, null));
		annotsChanged(true);
	}

	/**
	 * Takes an element off the page shown (not undoable: for elements never finished, or put
	 * back at once by addAnnotation).
	 */
	public void removeAnnotation (FISTannotElem elem)
	{
		synchronized (this)
		{
			// The index is taken before the element is removed.
			itsTakenOffAt = itsAnnots == null ? -1 : itsAnnots.indexOf(elem);
			itsTakenOff = elem;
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
			// An index of -1, or one past the end, appends.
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
		// Modes 0 and 1 take no template. Switching between drawing modes keeps the current one.
		setAnnotateModeAndElem(mode, mode > 1 ? itsApplyElem : null);
	}

	public synchronized int getAnnotateMode () {return itsAnnotateMode;}

	/**
	 * Sets the mode and its element: the template new elements are made from (modes above 1), or
	 * the element to select (mode 1).
	 */
	public void setAnnotateModeAndElem (int mode, FISTannotElem elem)
	{
		finishDrawing();
		synchronized (this)
		{
			itsAnnotateMode = mode;
			// Mode 1 selects the element. Other modes clear the selection, so getAnnotateElem
			// gives the template.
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
		// Callers hold the lock.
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
			// Permanent elements are never deleted. The check re-enters this object's own lock.
			if (!canDeleteAnnotateElem() || itsAnnots == null) return;
			elem = itsSelected;
			// The index is kept so that undo puts the element back at the same place in the
			// stacking order.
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
		// The previous refs are removed first, so the group never shows an icon twice.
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
			// The graphics and opacities vectors run in parallel, one opacity per graphic.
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
		// With no DPI known, the graphic keeps its default.
		if (dpi > 0.0) g.setDPI(dpi);
		for (int i = 0; i < annots.length; i++)
		{
			FISTannotElem e = annots[i];
			FISTraster icon = e.getIcon();
			boolean asIcon = icon != null && e.textIsNote();
			if (asIcon)
			{
				// Note icons are shown by the screen group when there is one, else on the page.
				if (group == null && e.getPos() != null)
				{
					// For example, a 32 by 32 icon at scale 1.5 is drawn 48 by 48.
					int w = (int)(icon.getWidth() * res.getIconScale()), h = (int)(icon.getHeight() * res.getIconScale());
					g.moveTo(e.getPos().getX(), e.getPos().getY());
					g.strokeRaster(icon, 40, w, h);
				}
			}
			else
			{
				// A highlighter shape is see-through over the page (a text draws its own box so).
				boolean see = e instanceof BaseFISTannotElem && ((BaseFISTannotElem)e).getHilighter() && !e.usesFonts();
				if (see) {g.penOpacity(0.4); g.brushOpacity(0.4);}
				FISTannotUtils.drawToPage(e, g, dpi, res);
				// Opacity is restored so that later elements are drawn opaque.
				if (see) {g.penOpacity(1.0); g.brushOpacity(1.0);}
			}
			if (e == sel)
			{
				double s = FISTannotUtils.getPageScale(e, dpi);
				int[] r = getBounds(e, s);
				if (r != null)
				{
					// The frame stands clear of all the element draws: half its pen, an arrow head (a note
					// shown as an icon draws none of its own).
					StdFISTgraphic m = new StdFISTgraphic();
					m.setDPI(dpi);
					if (!asIcon) FISTannotUtils.drawToPage(e, m, dpi, res);
					if (m.getWidth() > 0)
					{
						// The frame covers the union of the element's bounds and all it actually
						// drew.
						int x = Math.min(r[0], m.getX()), y = Math.min(r[1], m.getY());
						r = new int[] {x, y, Math.max(r[0] + r[2], m.getX() + m.getWidth()) - x, Math.max(r[1] + r[3], m.getY() + m.getHeight()) - y};
					}
					m.destroy();
					// Three pixels plus half the scaled pen. For example, line width 5 at scale
					// 0.5 gives 3 + ceil(1.25) = 5.
					int p = 3 + (int)Math.ceil(e.getLineWidth() * s / 2);
					g.penColor(1, res.getSelectionRGB());
					g.penWidth(0, 1);
					g.strokeRect(r[0] - p, r[1] - p, r[2] + 2 * p, r[3] + 2 * p);
				}
			}
		}
		return g;
	}

	/**
	 * x, y, w, h around an element (its box, its two points, or its polygons), scaled by s from
	 * its units to the image's; null for none.
	 */
	static int[] getBounds (FISTannotElem e, double s)
	{
		// An element with no position has no bounds.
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
			// Poly points are x, y pairs relative to the position; an odd trailing value is
			// ignored.
			for (int k = 0; pts != null && k + 1 < pts.length; k += 2)
			{
				l = Math.min(l, p.getX() + pts[k]); r = Math.max(r, p.getX() + pts[k]);
				t = Math.min(t, p.getY() + pts[k + 1]); b = Math.max(b, p.getY() + pts[k + 1]);
			}
		}
		// For example, l 100, t 200, r 300, b 250 at s 0.2 gives {20, 40, 40, 10}.
		return new int[] {(int)Math.round(l * s), (int)Math.round(t * s), (int)Math.round((r - l) * s), (int)Math.round((b - t) * s)};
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
		double dpi = getImageDPI();
		// Searched from the end, because later elements are drawn on top.
		for (int i = annots.length - 1; i >= 0; i--)
		{
			// the point and the reach of 2 in the element's units (its ref DPI, 1440 from MO:DCA)
			double s = FISTannotUtils.getPageScale(annots[i], dpi);
			// For example, at s 0.2 the image point 100, 50 becomes 500, 250 with a reach of 10.
			if (annots[i].hitTo((int)Math.round(x / s), (int)Math.round(y / s), (int)Math.round(2 / s))) return annots[i];
		}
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
		// A click outside the image is ignored.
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
		// && binds tighter: mode 1, or a hit element that may not be drawn over. In a drawing
		// mode, the latter switches to mode 1 with it selected.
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
		// Mode 1 overlap needs a template of exactly the element's class; subclasses do not count.
		return o == 2 || o == 1 && t != null && t.getClass() == e.getClass();
	}

	public void displayRect (FISTuiRasterDisplay display, int x, int y, int w, int h)
	{
		// Modes 0 and 1 leave the rectangle to the base display client.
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
				// The rectangle is clamped into the image. For example, in a 1000 wide image, x
				// 990 with w 50 gives w 10, and x -5 becomes 0.
				x = Math.max(0, Math.min(x, size[0] - 1));
				y = Math.max(0, Math.min(y, size[1] - 1));
				w = Math.min(w, size[0] - x);
				h = Math.min(h, size[1] - y);
			}
		}
		e.setPos(new FISTposition(x, y));
		if (w > 0 || h > 0)
		{
			// Two-point elements take the far corner as their end point; others take a size.
			if (t.get2ndPos() != null || isTwoPoint(e)) e.set2ndPos(new FISTposition(x + w, y + h));
			else
			{
				double ratio = e.calcConstrainRatio();
				// Width leads. For example, w 300 at ratio 1.5 gives h 200.
				if (e.getConstrainRatio() && ratio > 0.0) h = (int)(w / ratio);
				e.setDim(new FISTdimension(w, h));
			}
		}
		double dpi = getImageDPI();
		if (dpi > 0.0 && e.getRefDPI() <= 0.0) e.setRefDPI(dpi);
		// addAnnotation records the undo; the new element is then selected.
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

	//
	// points (FISTuiRasterAnnotateController)
	//

	public void pointPress (FISTuiRasterAnnotate display, int x, int y, int clickCount)
	{
		int[] p = displayToImage(x, y);
		if (p == null) return;
		int mode = getAnnotateMode();
		// A double-click ends a poly instead of adding a point. A second press alone also arrives
		// here first.
		if (clickCount >= 2 && (mode == 9 || mode == 10 || mode == 12))
		{
			finishDrawing();
			return;
		}
		synchronized (this)
		{
			itsPressAt = p;
			itsDragAdded = false;
		}
		// A poly takes the pressed point as its next corner.
		if (mode == 9 || mode == 10) addPoint(p, false);
	}

	public void pointDrag (FISTuiRasterAnnotate display, int x, int y)
	{
		int[] p = displayToImage(x, y);
		int[] at;
		boolean added;
		// The flag is set under the same lock it is read, so only one drag step counts as the
		// first.
		synchronized (this) {at = itsPressAt; added = itsDragAdded; itsDragAdded = true;}
		// A drag that has not yet left the press point is ignored and the flag restored, so a
		// plain click starts nothing.
		if (p == null || at == null || !added && p[0] == at[0] && p[1] == at[1])
		{
			synchronized (this) {itsDragAdded = added;}
			return;
		}
		int mode = getAnnotateMode();
		if (mode == 7 || mode == 8)
		{
			// A line starts at the press only once the pointer really moves.
			if (!added) startDrawing(at);
			FISTannotElem e;
			synchronized (this) {e = itsDrawing;}
			if (e != null) e.set2ndPos(new FISTposition(p[0], p[1]));
			annotsChanged(false);
		}
		else if (mode == 9 || mode == 10) addPoint(p, added);
		else if (mode == 11 || mode == 12)
		{
			// The first step of a drag starts the stroke (a new element, or a new part) at the press.
			if (!added) addPart(at);
			addPoint(p, false);
		}
	}

	public void pointRelease (FISTuiRasterAnnotate display, int x, int y)
	{
		int mode = getAnnotateMode();
		synchronized (this) {itsPressAt = null;}
		// Polys (9, 10, 12) end on a double-click, so a release keeps them going.
		if (mode == 7 || mode == 8 || mode == 11) finishDrawing();
	}

	/**
	 * Starts a new element from the template at an image point, shown while it is drawn.
	 */
	private FISTannotElem startDrawing (int[] p)
	{
		FISTannotElem t;
		synchronized (this) {t = itsApplyElem;}
		FISTannotElem e = t != null ? t.makeCopy() : null;
		if (e == null) return null;
		e.setPos(new FISTposition(p[0], p[1]));
		double dpi = getImageDPI();
		if (dpi > 0.0 && e.getRefDPI() <= 0.0) e.setRefDPI(dpi);
		synchronized (this) {itsDrawing = e;}
		insert(e, -1);
		return e;
	}

	/**
	 * A new part of the element drawn (the element itself when none is drawn) starting at p.
	 */
	private void addPart (int[] p)
	{
		FISTannotElem e;
		synchronized (this) {e = itsDrawing;}
		if (e == null) e = startDrawing(p);
		if (e == null) return;
		FISTposition at = e.getPos();
		// Points are relative to the position. A new element is placed at p, so its first part
		// starts at 0, 0.
		e.addPoly(new int[] {p[0] - at.getX(), p[1] - at.getY()});
	}

	/**
	 * Adds p to the last part of the element drawn (starting one at p when none is drawn), or
	 * with replace moves its last point there.
	 */
	private void addPoint (int[] p, boolean replace)
	{
		FISTannotElem e;
		synchronized (this) {e = itsDrawing;}
		if (e == null)
		{
			addPart(p);
			annotsChanged(false);
			return;
		}
		int part = e.getNumPolys() - 1;
		int[] old = e.getPolyPoints(part);
		// With no parts, part is -1. Points are set through the "poly_points" property, so
		// elements that are not props objects are not extended.
		if (part < 0 || old == null || !(e instanceof FISTpropsObj)) return;
		FISTposition at = e.getPos();
		// For example, old {0, 0, 10, 5} with a new point 12, 7 becomes {0, 0, 10, 5, 12, 7}, or
		// {0, 0, 12, 7} with replace.
		int n = replace ? old.length - 2 : old.length;
		int[] pts = new int[n + 2];
		System.arraycopy(old, 0, pts, 0, n);
		pts[n] = p[0] - at.getX();
		pts[n + 1] = p[1] - at.getY();
		((FISTpropsObj)e).setMultiProp("poly_points", part, pts);
		annotsChanged(false);
	}

	/**
	 * Ends the element drawn: kept as a change that can be undone (and selected) when it has a
	 * line to show, else taken off.
	 */
	private void finishDrawing ()
	{
		FISTannotElem e;
		synchronized (this)
		{
			// The fields are cleared under the lock first, so the calls below, which may come back
			// here, find nothing to finish.
			e = itsDrawing;
			itsDrawing = null;
			itsPressAt = null;
		}
		if (e == null) return;
		int[] pts = e.getPolyPoints(0);
		// It must have an end point, or at least two points (four values) in its first part.
		if (e.get2ndPos() == null && (pts == null || pts.length < 4))
		{
			// No undo was recorded for it, so it goes without one.
			removeAnnotation(e);
			return;
		}
		// Undoing this Change at -1 takes the element off again.
		addUndo(new Change(e, -1, null));
		setAnnotateElem(e);
	}

	/**
	 * Delete removes the selected element; the arrow keys move it (by 10 with shift); other keys
	 * go to an element that wants them.
	 */
	public boolean keyClick (FISTuiRasterDisplay display, int special, int key, int modifiers)
	{
		FISTannotElem e = getCopyableElem();
		// With no selection, or in mode 0, keys go to the base display client.
		if (e == null || getAnnotateMode() == 0) return super.keyClick(display, special, key, modifiers);
		if (key == 127 || key == 8 && special == 0)
		{
			if (!canDeleteAnnotateElem()) return false;
			deleteAnnotateElem();
			return true;
		}
		// Modifier bit 1 is shift.
		int step = (modifiers & 1) != 0 ? 10 : 1;
		int dx = 0, dy = 0;
		// the display's special keys: 1 up, 2 down, 3 left, 4 right
		if (special == 1)
		{
			if (key == 3) dx = -step;
			else if (key == 4) dx = step;
			else if (key == 1) dy = -step;
			else if (key == 2) dy = step;
		}
		if (dx != 0 || dy != 0)
		{
			// image points on the page, in the element's units (its ref DPI, 1440 from MO:DCA)
			double s = FISTannotUtils.getPageScale(e, getImageDPI());
			FISTposition at = e.getPos();
			if (at != null)
			{
				// The step counts in image pixels and is converted back to element units. For
				// example, s 0.2 and x 500 give round(100) + 1 = 101, then 505, so dx is 5.
				dx = (int)Math.round((Math.round(at.getX() * s) + dx) / s) - at.getX();
				dy = (int)Math.round((Math.round(at.getY() * s) + dy) / s) - at.getY();
			}
			moveElem(e, dx, dy);
			// The converted dx, dy are recorded, so undo returns the element exactly.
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

	/**
	 * Poly points are relative to the position and move with it; the size is unchanged.
	 */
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

	/**
	 * A change made to an element (a property tool's) also marks the annotations modified and
	 * draws them again.
	 */
	public void addUndo (FISTclientUndo undo)
	{
		super.addUndo(undo);
		// Every recorded change redraws and marks the annotations modified.
		annotsChanged(true);
	}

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
					// Present: it is removed, and the reverse change re-inserts it at the index it
					// had.
					int i = itsAnnots.indexOf(elem);
					if (i < 0) return null;
					itsAnnots.removeElementAt(i);
					if (itsSelected == elem) select(null);
					return new Change(elem, i, null);
				}
				// The list may have shrunk since, so the index is clamped to append.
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
	 * An element moved in the list (to the front or back); undoing puts it back at its index.
	 */
	private class Reorder implements FISTclientUndo, FISTclientRedo
	{
		FISTannotElem elem;
		int at;

		Reorder (FISTannotElem elem, int at) {this.elem = elem; this.at = at;}

		private Reorder flip ()
		{
			synchronized (AnnotateFISTclient.this)
			{
				// Without the element in the list, nothing is done and null is returned.
				int i = itsAnnots == null ? -1 : itsAnnots.indexOf(elem);
				if (i < 0) return null;
				itsAnnots.removeElementAt(i);
				// The index is clamped to the list, which is one shorter after the removal.
				itsAnnots.insertElementAt(elem, Math.min(at, itsAnnots.size()));
				return new Reorder(elem, i);
			}
		}

		public FISTclientRedo undo (FISTclient c) {return flip();}

		public FISTclientUndo redo (FISTclient c) {return flip();}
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
			Object ref = group.takeDoubleClickedRef();
			if (ref instanceof FISTannotElem)
			{
				setAnnotateElem((FISTannotElem)ref);
				openCurrentIcon(false);
			}
			return;
		}
		super.monitoredObjRevised(obj);
	}

	protected void localDestroy ()
	{
		// References are dropped before the base destroy.
		itsAnnots = null;
		itsSelected = null;
		itsApplyElem = null;
		itsIconToOpen = null;
		itsDrawing = null;
		itsTakenOff = null;
		itsIconsGroup = null;
		itsPopup = null;
		itsSharedFonts = null;
		super.localDestroy();
	}
}
