/*
 * Keeps an ordered set of documents, each as an entry of page views (the pages of the document's
 * first view, or one per part), and drives a display client, a page list and a thumbnail thread
 * from that set. Changes such as insertDoc, removeDoc, applyDocSpec and the list callbacks update
 * entries under the object's lock, then refresh the list, the display and the revision after
 * leaving the synchronized block. Whenever the current page view stops being showable, it is reset
 * to the first page shown. What the user did to each page (transform, filters, tone, annotations,
 * notes, bookmarks, hidden or deleted) lives on its DocviewFISTclientRefView and is exported and
 * imported as spec objects. Search markers are kept both in one list and on their page views, and
 * are drawn as an overlay each time a page is handed to the display.
 */
package pririVex.client;

import pririVex.FISTlanguage;
import pririVex.FISTobj;
import pririVex.FISTqueue;
import pririVex.FISTqueueRunnable;
import pririVex.beans.FISTbeanPrintSpec;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocGroup;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.FISTdocViewUtils;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.FISTdocViewSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.doc.spec.InitFISTdocSpecs;
import pririVex.engine.DisplayFISTengine;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SharedFISTfonts;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListController;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.FISTuiProgressPanel;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DocviewFISTclient holds the loaded documents and the list of their pages (a document's first
 * view, or its parts when it has no views), the current document and page, each document's
 * state (what changed since it was loaded or saved: views 1, annotations 2, notes 4,
 * bookmarks 8, hidden pages 16) and spec, bookmarks and search markers; it lists them in a
 * FISTuiList (with a small image of each page, drawn on a thread of its own) and hands the
 * current page to its display client.
 */
public class DocviewFISTclient extends BaseFISTclient
	implements FISTuiListController, FISTqueueRunnable
{
	/**
	 * One document: its pages, its group, its state and spec, its notes.
	 */
	static class Entry
	{
		/**
		 * Compared by identity in findEntry, so two equal but distinct document objects make two
		 * entries.
		 */
		FISTdoc doc;
		/**
		 * May be null; rebuildList asks the group whether document names are hidden, and a re-add
		 * without a group keeps the old one.
		 */
		FISTdocGroup group;
		/**
		 * Holds the state bits in s.states and the spec last applied; applyDocSpec replaces the
		 * object but carries the bits over, and a new entry starts with no spec and bits 0.
		 */
		DocviewFISTclientS s = new DocviewFISTclientS(null, 0);
		/**
		 * Page views in list order; reorder changes this order, so a view's position can differ
		 * from the page index it refers to.
		 */
		Vector views = new Vector();
		/**
		 * Document-level notes; stays null until the first note, and getDocSpecNotes reports null
		 * for both null and empty.
		 */
		Vector notes = null;
		/**
		 * Set by addResourceDoc; such entries have no page views and are skipped by getPages,
		 * getAllDocs, hasDocs and rebuildList.
		 */
		boolean resource = false;
		/**
		 * A soft removal: the entry and its page state stay in itsEntries so restoreDoc can bring
		 * it back; only removeAllDocs(true) drops entries.
		 */
		boolean removed = false;
	}

	/**
	 * The order of this vector is the order of the list, of getPages and of the page menu;
	 * insertDoc can put a document at any position.
	 */
	private Vector itsEntries = new Vector();
	/**
	 * The page view shown; null when there is nothing to show, and reset to the first shown page
	 * by insertDoc, afterRemoval and afterSpecApplied when it is no longer showable.
	 */
	private DocviewFISTclientRefView itsCurrent = null;
	private DisplayFISTclient itsDisplayClient = null;
	private DisplayFISTengine itsDisplayEngine = null;
	private FISTuiList itsUiList = null;
	private FISTuiProgressPanel itsUiProgressPanel = null;
	private SharedFISTfonts itsSharedFonts = null;
	private FISTbeanPrintSpec itsDefaultPrintSpec = null;

	// settings
	private boolean itsAutoDisplay = true;
	/**
	 * Percent; 0 or less means 100 when displayCurrent starts a page from the defaults.
	 */
	private double itsDefaultZoom = 0.0;
	/**
	 * When either fit flag is set, displayCurrent fits the page that way instead of applying the
	 * default zoom.
	 */
	private boolean itsDefaultFitW = false;
	private boolean itsDefaultFitH = false;
	/**
	 * Handed to the display's align when greater than 0; 0 leaves the page where the pan of 0,0
	 * puts it.
	 */
	private int itsDefaultAlign = 0;
	// the default zoom range (percent): the zoom slider's example minimum and the zoom menus'
	// largest entry; min_zoom and max_zoom replace it
	private double itsMinZoom = 10.0;
	/**
	 * A limit of 0 or less is replaced in applyZoomRange by 1 for the minimum or 100000 for the
	 * maximum.
	 */
	private double itsMaxZoom = 1600.0;
	private int itsXformPersistence = 0;
	/**
	 * When greater than 0, saveViewState copies the display's layer filters onto the page view and
	 * displayCurrent hands them back.
	 */
	private int itsLayerFiltersPersistence = 0;
	/**
	 * Read by run: when set, a thumbnail also draws the page's annotations, leaving out note
	 * icons.
	 */
	private boolean itsThumbnailsShowAnnots = false;
	/**
	 * Used by pageName for pages and parts without a name of their own; with no base name set the
	 * word Page is used.
	 */
	private String itsImagePartBaseName = null;
	private String itsPicturePartBaseName = null;
	/**
	 * When set, a page that yields neither a raster nor a graphic is shown, and thumbnailed, as a
	 * framed box with its name and messages.
	 */
	private boolean itsShowPlaceholders = false;
	/**
	 * When set, rebuildList adds " [!]" to the names of pages that have errors or warnings.
	 */
	private boolean itsShowWarningErrors = false;
	/**
	 * When set, rebuildList lists pages without document headings and getSelectNames numbers pages
	 * across all documents.
	 */
	private boolean itsHideDocNames = false;
	private boolean itsHideDocPartsIfHaveViews = false;
	private boolean itsWrapDocNames = false;
	private boolean itsSingleNumbering = false;
	private boolean itsAnnotsHidden = false;
	/**
	 * Edit permissions for list items: even indices (0, 2, 4, 6) apply to part pages and odd ones
	 * (1, 3, 5, 7) to view pages, pairing reorder, hide, delete and copy in that order.
	 */
	private boolean[] itsEditFlags = new boolean[8];

	// markers
	private Vector itsMarkers = new Vector();
	private DocviewFISTclientMarker itsCurrentMarker = null;
	/**
	 * Counter behind newMarkerGroup; the first group handed out is 1, the next 2, and so on.
	 */
	private int itsMarkerGroups = 0;
	/**
	 * Bumped whenever markers are added or removed or the title changes, so a marker list can tell
	 * it must be refetched.
	 */
	private int itsMarkersListRev = 0;
	private String itsMarkersTitle = null;
	private int itsMarkerColor = 0xffff00;
	private int itsCurrentMarkerColor = 0xff8000;
	private int itsNoMarkersColor = 0xc0c0c0;
	private Hashtable itsNoMarkers = new Hashtable();

	// busy and clicked items
	private int itsExtBusy = 0;
	/**
	 * Bumped whenever the set, order or state of the pages shown may have changed, so holders of
	 * getSelectNames results know to fetch them again.
	 */
	private int itsSelectNamesIter = 0;
	/**
	 * These three slots are filled by list callbacks and emptied by the matching take methods, so
	 * each click is handed out once.
	 */
	private FISTdoc itsClickedNotesDoc = null;
	private Object itsClickedWarningErrorItem = null;
	private Object itsDoubleClickedItem = null;

	// list items whose page images are to be drawn, with {width, height, generation}
	private FISTqueue itsImageQueue = new FISTqueue();
	/**
	 * Increases with each image request; generateItemImage returns the number and run hands it
	 * back with the image so the list can match answer to request.
	 */
	private int itsImageGen = 0;
	/**
	 * Held by run while it draws one image, and by removeAllDocs and localDestroy while they empty
	 * or destroy the queue, so neither happens in the middle of a drawing.
	 */
	private Object itsImageLock = new Object();

	public DocviewFISTclient ()
	{
		super();
		// Makes the queue call run(queue) to draw list images away from the caller's thread.
		itsImageQueue.setRunnable(this);
	}

	//
	// collaborators
	//

	public void setDisplayClient (DisplayFISTclient client)
	{
		// The swap happens under the lock; the old client is then detached outside it, saving the
		// current page's view state first so the page keeps its zoom and turn for the next client.
		DisplayFISTclient old;
		synchronized (this)
		{
			old = itsDisplayClient;
			// Setting the same client again returns before anything is redisplayed or the revision
			// changes.
			if (old == client) return;
			itsDisplayClient = client;
		}
		if (old != null)
		{
			saveViewState(old);
			old.clearDisplay();
			unmonitor(old);
			deref(old);
		}
		if (client != null)
		{
			// The new client is referenced and monitored, given this client's engine only when it
			// has none, bounded in zoom, and then shown the current page from scratch.
			ref(client);
			monitor(client);
			if (itsDisplayEngine != null && client.getDisplayEngine() == null)
				client.setDisplayEngine(itsDisplayEngine);
			applyZoomRange(client);
			displayCurrent(true);
		}
		incRevision();
	}

	public synchronized DisplayFISTclient getDisplayClient () {return itsDisplayClient;}

	public void setDisplayEngine (DisplayFISTengine engine)
	{
		DisplayFISTclient dc;
		synchronized (this)
		{
			itsDisplayEngine = engine;
			dc = itsDisplayClient;
		}
		// An engine the display client already has is not replaced; only a client without one
		// takes this engine.
		if (dc != null && dc.getDisplayEngine() == null) dc.setDisplayEngine(engine);
	}

	public synchronized DisplayFISTengine getDisplayEngine () {return itsDisplayEngine;}

	public void setUiList (FISTuiList list)
	{
		FISTuiList old;
		synchronized (this)
		{
			old = itsUiList;
			itsUiList = list;
		}
		// The old list stops calling back into this client before the new one is filled; with a
		// null list rebuildList returns at once.
		if (old != null && old != list) old.setListController(null);
		if (list != null) list.setListController(this);
		rebuildList();
	}

	public synchronized FISTuiList getUiList () {return itsUiList;}

	public synchronized void setUiProgressPanel (FISTuiProgressPanel panel) {itsUiProgressPanel = panel;}

	public synchronized FISTuiProgressPanel getUiProgressPanel () {return itsUiProgressPanel;}

	public synchronized void setSharedFonts (SharedFISTfonts fonts) {itsSharedFonts = fonts;}

	public synchronized void setDefaultPrintSpec (FISTbeanPrintSpec spec) {itsDefaultPrintSpec = spec;}

	public synchronized FISTbeanPrintSpec getDefaultPrintSpec () {return itsDefaultPrintSpec;}

	//
	// settings
	//

	public synchronized void setAutoDisplay (boolean auto) {itsAutoDisplay = auto;}
	public synchronized void setDefaultZoom (double zoom) {itsDefaultZoom = zoom;}
	public synchronized void setDefaultFit (boolean w, boolean h) {itsDefaultFitW = w; itsDefaultFitH = h;}
	public synchronized void setDefaultAlign (int align) {itsDefaultAlign = align;}
	/**
	 * The zoom limits are stored without the lock and pushed at once to the display client
	 * present, if any.
	 */
	public void setMinZoom (double zoom) {itsMinZoom = zoom; applyZoomRange(getDisplayClient());}
	public void setMaxZoom (double zoom) {itsMaxZoom = zoom; applyZoomRange(getDisplayClient());}

	/**
	 * 0: each page starts from the default view; 1 and up: a page keeps the zoom, turn and pan it
	 * was left with.
	 */
	public synchronized void setDisplayXformPersistence (int p) {itsXformPersistence = p;}
	public synchronized int getDisplayXformPersistence () {return itsXformPersistence;}
	public synchronized void setDisplayLayerFiltersPersistence (int p) {itsLayerFiltersPersistence = p;}
	public synchronized void setThumbnailsShowAnnots (boolean show) {itsThumbnailsShowAnnots = show;}
	public synchronized void setGenericImagePartBaseName (String name) {itsImagePartBaseName = name;}
	public synchronized void setGenericPicturePartBaseName (String name) {itsPicturePartBaseName = name;}
	public synchronized void setShowPlaceholders (boolean show) {itsShowPlaceholders = show;}
	public synchronized void setShowWarningErrors (boolean show) {itsShowWarningErrors = show;}
	public void setHideDocNames (boolean hide) {itsHideDocNames = hide; rebuildList();}
	public void setHideDocPartsIfHaveViews (boolean hide) {itsHideDocPartsIfHaveViews = hide;}
	public void setWrapDocNames (boolean wrap) {itsWrapDocNames = wrap;}
	public void setSingleNumbering (boolean single) {itsSingleNumbering = single; rebuildList();}
	public synchronized void setMarkerColor (int rgb) {itsMarkerColor = rgb;}
	public synchronized void setCurrentMarkerColor (int rgb) {itsCurrentMarkerColor = rgb;}
	public synchronized void setNoMarkersColor (int rgb) {itsNoMarkersColor = rgb;}
	public void setDocPartsReorderable (boolean b) {itsEditFlags[0] = b;}
	public void setDocPagesReorderable (boolean b) {itsEditFlags[1] = b;}
	public void setDocPartsHideable (boolean b) {itsEditFlags[2] = b;}
	public void setDocPagesHideable (boolean b) {itsEditFlags[3] = b;}
	public void setDocPartsDeleteable (boolean b) {itsEditFlags[4] = b;}
	public void setDocPagesDeleteable (boolean b) {itsEditFlags[5] = b;}
	public void setDocPartsCopyPasteable (boolean b) {itsEditFlags[6] = b;}
	public void setDocPagesCopyPasteable (boolean b) {itsEditFlags[7] = b;}

	/**
	 * Hides (or shows again) the annotations of the pages shown.
	 */
	public void setAnnotsHidden (boolean hidden)
	{
		synchronized (this) {itsAnnotsHidden = hidden;}
		// A redisplay without reset: when the display still shows the current page only
		// pageDisplayed runs, so zoom and pan are kept.
		displayCurrent(false);
	}

	public synchronized boolean getAnnotsHidden () {return itsAnnotsHidden;}

	/**
	 * Partially loaded documents are shown while they load.
	 */
	public boolean wantsPartialDocs () {return true;}

	private void applyZoomRange (DisplayFISTclient dc)
	{
		// Nothing is set when both limits are 0 or less. Limits are percents multiplied by the
		// client's zoom scale (1 when it reports 0 or less): min 10, max 1600 and scale 2 give a
		// range of 20 to 3200.
		if (dc == null || (itsMinZoom <= 0.0 && itsMaxZoom <= 0.0)) return;
		double scale = dc.getZoomScale();
		if (scale <= 0.0) scale = 1.0;
		double min = itsMinZoom > 0.0 ? itsMinZoom : 1.0, max = itsMaxZoom > 0.0 ? itsMaxZoom : 100000.0;
		dc.getTransformWriter().setZoomRange(min * scale, max * scale);
	}

	//
	// documents
	//

	private synchronized Entry findEntry (FISTdoc doc)
	{
		// A linear identity search over all entries, removed and resource ones included; a
		// document not held (or null) gives null.
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (e.doc == doc) return e;
		}
		return null;
	}

	/**
	 * The page views of a document: those of its first view, else one for each part.
	 */
	private Entry newEntry (FISTdoc doc, FISTdocGroup group)
	{
		Entry e = new Entry();
		e.doc = doc;
		e.group = group;
		// Only view 0 is listed; a document with no views, or whose first view is null, gets one
		// page view per part instead.
		if (doc.getNumDocViews() > 0 && doc.getDocView(0) != null)
		{
			FISTdocView v = doc.getDocView(0);
			for (int i = 0; i < v.getNumViewPages(); i++)
				e.views.addElement(new DocviewFISTclientRefView(doc, 0, i, i));
		}
		else
		{
			for (int i = 0; i < doc.getNumDocParts(); i++)
				e.views.addElement(new DocviewFISTclientRefView(doc, -1, i, i));
		}
		// The specs the document came with (annotation documents, hidden pages, notes) are its first state.
		InitFISTdocSpecs init = doc instanceof InitFISTdocSpecs ? (InitFISTdocSpecs)doc : null;
		// The initial specs are applied with mask 31, every aspect, but applyViewable does not
		// touch the entry's state bits, so a document starts with state 0, as unchanged.
		for (int i = 0; init != null && i < e.views.size(); i++)
		{
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(i);
			Object p = getPageObject(rv);
			FISTdocViewableSpec vs = p instanceof FISTdocViewPage ? (FISTdocViewableSpec)init.getInitPageSpec((FISTdocViewPage)p)
				: p instanceof FISTdocPart ? init.getInitPartSpec((FISTdocPart)p) : null;
			if (vs != null) applyViewable(rv, vs, 31);
		}
		// Notes that belong to the document rather than a page go to the entry's own notes vector.
		FISTdocSpecNote[] notes = init != null ? init.getInitSpecNotes() : null;
		for (int i = 0; notes != null && i < notes.length; i++)
		{
			if (e.notes == null) e.notes = new Vector();
			e.notes.addElement(notes[i]);
		}
		return e;
	}

	private void insertDoc (FISTdoc doc, FISTdocGroup group, int at)
	{
		// A null document is ignored without any refresh.
		if (doc == null) return;
		boolean first;
		synchronized (this)
		{
			Entry old = findEntry(doc);
			if (old != null)
			{
				// A document loaded in part is added again as it grows (see monitoredObjRevised):
				// its pages are taken again, those it had keep their state.
				Entry e = newEntry(doc, group != null ? group : old.group);
				// Old page views are kept at each position where the old and new page view have
				// the same view number, so their state survives. E.g. a part document grows from 3
				// to 5 parts: positions 0 to 2 keep their old objects, 3 and 4 are new; if a first
				// view has appeared since, every position is new.
				for (int i = 0; i < Math.min(old.views.size(), e.views.size()); i++)
					if (((DocviewFISTclientRefView)old.views.elementAt(i)).view == ((DocviewFISTclientRefView)e.views.elementAt(i)).view)
						e.views.setElementAt(old.views.elementAt(i), i);
				old.views = e.views;
				old.removed = false;
				// -2 marks a re-add so the auto-display branch below does not jump to this
				// document again while it loads.
				at = -2;
			}
			else
			{
				// Monitoring the document is what lets monitoredObjRevised re-add it as it grows;
				// removeAllDocs(true) undoes both with unmonitor and deref. A position below 0 or
				// past the end appends.
				ref(doc);
				monitor(doc);
				Entry e = newEntry(doc, group);
				if (at < 0 || at > itsEntries.size()) itsEntries.addElement(e);
				else itsEntries.insertElementAt(e, at);
			}
			// When nothing showable is current, the first page shown of all documents becomes
			// current, not necessarily a page of this document.
			first = itsCurrent == null || !isShowable(itsCurrent);
			if (first)
			{
				Vector pages = getPages();
				itsCurrent = pages.isEmpty() ? null : (DocviewFISTclientRefView)pages.elementAt(0);
			}
			// The first page is always shown; with auto display each document added is shown.
			else if (itsAutoDisplay && at != -2 && !findEntry(doc).views.isEmpty())
			{
				itsCurrent = (DocviewFISTclientRefView)findEntry(doc).views.elementAt(0);
				first = true;
			}
			// The page set has changed, so holders of page-menu names must refetch them.
			itsSelectNamesIter++;
		}
		rebuildList();
		// The display is restarted only when the current page changed; otherwise only the list is
		// rebuilt.
		if (first) displayCurrent(true);
		incRevision();
	}

	public void addDoc (FISTdoc doc) {insertDoc(doc, null, -1);}

	public void addDoc (FISTdoc doc, FISTdocGroup group) {insertDoc(doc, group, -1);}

	public void addDocAt (FISTdoc doc, FISTdocGroup group, int index) {insertDoc(doc, group, index);}

	public void addDocBefore (FISTdoc doc, FISTdocGroup group, FISTdoc before)
	{
		// A missing anchor document gives -1, and the new document is appended.
		int i = indexOfDoc(before);
		insertDoc(doc, group, i >= 0 ? i : -1);
	}

	public void addDocAfter (FISTdoc doc, FISTdocGroup group, FISTdoc after)
	{
		// The new document goes one position past the anchor: an anchor at index 2 inserts at 3; a
		// missing anchor appends.
		int i = indexOfDoc(after);
		insertDoc(doc, group, i >= 0 ? i + 1 : -1);
	}

	private synchronized int indexOfDoc (FISTdoc doc)
	{
		Entry e = findEntry(doc);
		return e != null ? itsEntries.indexOf(e) : -1;
	}

	/**
	 * A document kept for its resources (fonts, overlays) only; it is not listed or shown.
	 */
	public synchronized void addResourceDoc (FISTdoc doc, boolean isProtected)
	{
		// A document already held is left as it is. The resource entry is not monitored and has no
		// page views, so it can never become current.
		if (doc == null || findEntry(doc) != null) return;
		ref(doc);
		Entry e = new Entry();
		e.doc = doc;
		e.resource = true;
		itsEntries.addElement(e);
	}

	/**
	 * Takes a document out of the list; it can be restored until all documents are removed.
	 */
	public void removeDoc (FISTdoc doc)
	{
		// Only the flag is set: references, page state and markers stay, so restoreDoc brings the
		// document back as it was.
		Entry e = findEntry(doc);
		if (e == null) return;
		synchronized (this) {e.removed = true; itsSelectNamesIter++;}
		afterRemoval();
	}

	public void restoreDoc (FISTdoc doc)
	{
		Entry e = findEntry(doc);
		// Restoring a document that is not removed does nothing, not even a refresh.
		if (e == null || !e.removed) return;
		synchronized (this) {e.removed = false; itsSelectNamesIter++;}
		afterRemoval();
	}

	public void restoreAllDocs ()
	{
		synchronized (this)
		{
			for (int i = 0; i < itsEntries.size(); i++) ((Entry)itsEntries.elementAt(i)).removed = false;
			itsSelectNamesIter++;
		}
		afterRemoval();
	}

	/**
	 * Removes every document; for good (they cannot be restored) when permanent.
	 */
	public void removeAllDocs (boolean permanent)
	{
		// a page image being drawn is finished first
		if (permanent) synchronized (itsImageLock) {itsImageQueue.removeAll();}
		// Graphics are collected under the lock and released only after it, each deref pairing
		// with the ref taken in getGraphic.
		Vector graphics = new Vector();
		synchronized (this)
		{
			// Walks from the end so removeElementAt does not shift the entries still to be
			// visited.
			for (int i = itsEntries.size() - 1; i >= 0; i--)
			{
				Entry e = (Entry)itsEntries.elementAt(i);
				if (permanent)
				{
					itsEntries.removeElementAt(i);
					for (int j = 0; j < e.views.size(); j++)
					{
						DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
						if (rv.gr != null) {graphics.addElement(rv.gr); rv.gr = null;}
					}
					// Pairs with the monitor and ref taken when the document was inserted.
					unmonitor(e.doc);
					deref(e.doc);
				}
				else e.removed = true;
			}
			// Markers point at page views of the documents just dropped, so they go too.
			if (permanent) removeAllMarkers();
			itsSelectNamesIter++;
		}
		afterRemoval();
		for (int i = 0; i < graphics.size(); i++) deref((FISTgraphic)graphics.elementAt(i));
	}

	private void afterRemoval ()
	{
		synchronized (this)
		{
			// With nothing current (all were removed) a restored document's first page becomes current.
			if (itsCurrent == null || !isShowable(itsCurrent))
			{
				Vector pages = getPages();
				itsCurrent = pages.isEmpty() ? null : (DocviewFISTclientRefView)pages.elementAt(0);
			}
		}
		rebuildList();
		// The display is reset on every removal or restore, so the current page restarts from its
		// kept transform or the defaults.
		displayCurrent(true);
		incRevision();
	}

	public synchronized boolean hasDocs ()
	{
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (!e.removed && !e.resource) return true;
		}
		return false;
	}

	/**
	 * True when any shown document has text that can be searched.
	 */
	public boolean hasTextDocs ()
	{
		// Builds and keeps the graphic of each page, hidden ones included, until one with text is
		// found, so the first call can draw many pages.
		FISTdoc[] docs = getAllDocs();
		if (docs == null) return false;
		for (int i = 0; i < docs.length; i++)
		{
			Entry e = findEntry(docs[i]);
			for (int j = 0; e != null && j < e.views.size(); j++)
			{
				FISTgraphic gr = getGraphic((DocviewFISTclientRefView)e.views.elementAt(j));
				if (gr != null && gr.hasText()) return true;
			}
		}
		return false;
	}

	/**
	 * The documents shown, in order; null when there are none.
	 */
	public synchronized FISTdoc[] getAllDocs ()
	{
		Vector v = new Vector();
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (!e.removed && !e.resource) v.addElement(e.doc);
		}
		if (v.isEmpty()) return null;
		FISTdoc[] docs = new FISTdoc[v.size()];
		v.copyInto(docs);
		return docs;
	}

	/**
	 * The document with this UID (or, failing that, name or URL text).
	 */
	public synchronized FISTdoc getDoc (String uid)
	{
		// Two passes, so a UID match wins over a name or URL match found earlier: document A named
		// x and document B with UID x give B. Removed and resource documents are searched too.
		if (uid == null) return null;
		for (int i = 0; i < itsEntries.size(); i++)
		{
			FISTdoc d = ((Entry)itsEntries.elementAt(i)).doc;
			if (uid.equals(d.getDocUID())) return d;
		}
		for (int i = 0; i < itsEntries.size(); i++)
		{
			FISTdoc d = ((Entry)itsEntries.elementAt(i)).doc;
			if (uid.equals(d.getDocName()) || (d.getDocURL() != null && uid.equals(d.getDocURL().toString()))) return d;
		}
		return null;
	}

	public synchronized FISTdoc getDoc (URL url)
	{
		if (url == null) return null;
		for (int i = 0; i < itsEntries.size(); i++)
		{
			FISTdoc d = ((Entry)itsEntries.elementAt(i)).doc;
			// URLs are compared by their text forms rather than with URL.equals.
			if (d.getDocURL() != null && url.toString().equals(d.getDocURL().toString())) return d;
		}
		return null;
	}

	/**
	 * The document a page or part (the ref of a display) belongs to.
	 */
	public synchronized FISTdoc getDisplayRefDoc (Object ref)
	{
		DocviewFISTclientRefView rv = findView(ref);
		return rv != null ? rv.doc : null;
	}

	//
	// pages
	//

	private boolean isShowable (DocviewFISTclientRefView rv)
	{
		// A page view no longer in its entry's views, for example one replaced when the document
		// was re-added, counts as not showable.
		Entry e = findEntry(rv.doc);
		return e != null && !e.removed && !e.resource && e.views.contains(rv) && !rv.hidden && !rv.deleted;
	}

	/**
	 * The pages shown, in order, of all documents shown.
	 */
	synchronized Vector getPages ()
	{
		// A new vector each call; the positions in it are the indexes used by select, getSelected,
		// getMarkerDelta and the page menu.
		Vector v = new Vector();
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (e.removed || e.resource) continue;
			for (int j = 0; j < e.views.size(); j++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
				if (!rv.hidden && !rv.deleted) v.addElement(rv);
			}
		}
		return v;
	}

	/**
	 * The page or part object of a page view.
	 */
	static Object getPageObject (DocviewFISTclientRefView rv)
	{
		// A view page when view is 0 or more, else a part by index; null when the view is missing.
		if (rv.view >= 0)
		{
			FISTdocView v = rv.doc.getDocView(rv.view);
			return v != null ? v.getViewPage(rv.index) : null;
		}
		return rv.doc.getDocPart(rv.index);
	}

	/**
	 * The page view of a page, part or document (its first page).
	 */
	synchronized DocviewFISTclientRefView findView (Object ref)
	{
		// Checks run in order per page view: the view itself, the document (which matches only its
		// first page view, even if hidden), the page or part object, then a part placed on a view
		// page. The first match in entry order wins; removed entries are searched too.
		if (ref == null) return null;
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			for (int j = 0; j < e.views.size(); j++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
				if (ref == rv || ref == rv.doc && j == 0) return rv;
				Object p = getPageObject(rv);
				if (p == ref) return rv;
				if (rv.view >= 0 && ref instanceof FISTdocPart && p instanceof FISTdocViewPage)
				{
					FISTdocViewPage vp = (FISTdocViewPage)p;
					for (int k = 0; k < vp.getNumPageParts(); k++)
						if (vp.getPagePart(k) == ref) return rv;
				}
			}
		}
		return null;
	}

	/**
	 * The graphic of a page view, made once and kept: a view page's placed parts, a picture's
	 * graphic, or an image part's raster drawn at its DPI.
	 */
	FISTgraphic getGraphic (DocviewFISTclientRefView rv)
	{
		// The graphic made here is kept on the page view with a reference taken, so it is built
		// once; removeAllDocs(true) releases it.
		if (rv.gr != null) return rv.gr;
		Object p = getPageObject(rv);
		FISTgraphic gr = null;
		if (p instanceof FISTdocViewPage)
			gr = FISTdocViewUtils.makePageGraphic((FISTdocViewPage)p);
		else if (p instanceof FISTdocPicture)
			gr = ((FISTdocPicture)p).getPictureGraphic();
		else if (p instanceof FISTdocImage)
		{
			FISTraster ras = ((FISTdocImage)p).getImageRaster();
			if (ras != null)
			{
				StdFISTgraphic g = new StdFISTgraphic();
				g.setDPI(ras.getDPI());
				g.moveTo(0, 0);
				g.strokeRaster(ras);
				gr = g;
			}
		}
		if (gr != null)
		{
			ref(gr);
			rv.gr = gr;
		}
		return gr;
	}

	public FISTgraphic getDocViewPageGraphic (FISTdocViewPage page)
	{
		DocviewFISTclientRefView rv = findView(page);
		// A page not held gets a fresh graphic that is neither kept nor referenced here.
		return rv != null ? getGraphic(rv) : FISTdocViewUtils.makePageGraphic(page);
	}

	/**
	 * The raster of an image part shown as it is, else null.
	 */
	static FISTraster getRaster (DocviewFISTclientRefView rv)
	{
		// View pages are drawn as graphics; only part pages that are images are handed to the
		// display as plain rasters.
		if (rv.view >= 0) return null;
		Object p = getPageObject(rv);
		return p instanceof FISTdocImage ? ((FISTdocImage)p).getImageRaster() : null;
	}

	//
	// current page and navigation
	//

	public synchronized FISTdoc getCurrentDoc () {return itsCurrent != null ? itsCurrent.doc : null;}

	public synchronized boolean hasCurrentDoc () {return itsCurrent != null;}

	public synchronized FISTdocViewPage getCurrentDocViewPage ()
	{
		if (itsCurrent == null) return null;
		Object p = getPageObject(itsCurrent);
		return p instanceof FISTdocViewPage ? (FISTdocViewPage)p : null;
	}

	/**
	 * Index of the current page among the pages shown, or -1.
	 */
	public synchronized int getSelected ()
	{
		// -1 also when the current page is hidden or deleted, since it is then not among the pages
		// shown.
		return itsCurrent != null ? getPages().indexOf(itsCurrent) : -1;
	}

	public synchronized boolean canFirst () {return getSelected() > 0;}

	public synchronized boolean canPrev () {return getSelected() > 0;}

	public synchronized boolean canNext ()
	{
		// With no current page i is -1, so both next and last are refused.
		int i = getSelected();
		return i >= 0 && i < getPages().size() - 1;
	}

	public synchronized boolean canLast () {return canNext();}

	public void first () {select(0);}

	/**
	 * From the first page this asks for index -1, which select ignores.
	 */
	public void prev () {select(getSelected() - 1);}

	public void next () {select(getSelected() + 1);}

	public void last () {select(getPages().size() - 1);}

	/**
	 * Makes the index-th page shown the current one.
	 */
	public void select (int index)
	{
		Vector pages = getPages();
		// An index outside the pages shown is ignored.
		if (index < 0 || index >= pages.size()) return;
		showView((DocviewFISTclientRefView)pages.elementAt(index));
	}

	public void select (FISTdoc doc)
	{
		Entry e = findEntry(doc);
		if (e == null) return;
		Vector pages = getPages();
		// The document's first page view that is shown now becomes current; a document with none
		// shown, or not held, changes nothing.
		for (int i = 0; i < e.views.size(); i++)
			if (pages.contains(e.views.elementAt(i)))
			{
				showView((DocviewFISTclientRefView)e.views.elementAt(i));
				return;
			}
	}

	public void select (FISTdocPart part) {showView(findView(part));}

	public void select (FISTdocViewPage page) {showView(findView(page));}

	public void select (String uid) {select(getDoc(uid));}

	public void select (URL url) {select(getDoc(url));}

	private void showView (DocviewFISTclientRefView rv)
	{
		// Choosing the page already current returns before any redisplay or revision.
		if (rv == null) return;
		DisplayFISTclient dc;
		synchronized (this)
		{
			if (rv == itsCurrent) return;
			dc = itsDisplayClient;
		}
		// The outgoing page's view state must be saved before itsCurrent changes, because
		// saveViewState writes to whatever page is current.
		if (dc != null) saveViewState(dc);
		synchronized (this) {itsCurrent = rv;}
		FISTuiList list = getUiList();
		if (list != null)
		{
			// List items carry their page view as ref object, so the item is found by the view.
			FISTuiListItem item = list.getItem(rv);
			if (item != null) list.selectItem(item);
		}
		displayCurrent(true);
		incRevision();
	}

	/**
	 * Keeps what the user did to the page shown (its transform, filters, maps) with its view.
	 */
	private void saveViewState (DisplayFISTclient dc)
	{
		DocviewFISTclientRefView rv;
		synchronized (this) {rv = itsCurrent;}
		// Saved only when the display shows the current page's object; otherwise its transform
		// belongs to some other page.
		if (rv == null || dc.getRef() != getPageObject(rv)) return;
		int oldRot = rv.getRot();
		// A copy is kept, so later moves in the display do not change the stored transform.
		rv.xform = new StdFISTrasterTransform(dc.getTransform());
		if (itsLayerFiltersPersistence > 0) rv.layer_filters = dc.getLayerFilters();
		if (dc.getImageMap() instanceof StdFISTrasterMap)
		{
			StdFISTrasterMap m = (StdFISTrasterMap)dc.getImageMap();
			rv.invert = m.getInvert();
			rv.brightness = m.getBrightness();
			rv.contrast = m.getContrast();
		}
		// A changed turn marks the document's views as changed (bit 1): turning a page from 0 to
		// 90 degrees sets it; zoom or pan alone do not.
		if (oldRot != rv.getRot()) setDocState(rv.doc, 1);
	}

	/**
	 * Shows the current page in the display client; with reset the view starts again (from the
	 * page's kept transform, or the defaults), else only what is drawn is renewed.
	 */
	protected void displayCurrent (boolean reset)
	{
		DisplayFISTclient dc;
		DocviewFISTclientRefView rv;
		synchronized (this)
		{
			dc = itsDisplayClient;
			rv = itsCurrent;
		}
		// With no display client nothing happens; with no current page the display is cleared.
		if (dc == null) return;
		if (rv == null)
		{
			dc.clearDisplay();
			return;
		}
		// Image parts go to the display as rasters, others as graphics, and a page yielding
		// neither gets a placeholder when placeholders are on.
		FISTraster ras = getRaster(rv);
		FISTgraphic gr = ras == null ? getGraphic(rv) : null;
		Object ref = getPageObject(rv);
		if (ras == null && gr == null && itsShowPlaceholders) gr = makePlaceholder(rv);
		// Without reset, and with the display already showing this page, only the overlays are
		// renewed; zoom, pan and filters stay.
		if (!reset && dc.getRef() == ref)
		{
			pageDisplayed(dc, rv);
			return;
		}
		// View persistence 1 carries the view shown on to the other pages of its document, 2 to every page.
		DocviewFISTclientRefView shown = findView(dc.getRef());
		// Carrying keeps the display's own transform: with persistence 1, moving from page 2 to
		// page 3 of one document keeps the zoom and pan, while moving to another document starts
		// afresh.
		boolean carry = shown != null && shown != rv && (itsXformPersistence > 1 || itsXformPersistence == 1 && shown.doc == rv.doc);
		boolean keep = carry || itsXformPersistence > 0 && rv.xform != null;
		// Filters are handed over when filter persistence is on or the page view has orig set;
		// otherwise null clears the previous page's filters.
		dc.setLayerFilters(itsLayerFiltersPersistence > 0 || rv.orig != null ? rv.layer_filters : null);
		// A tone map is made only when the page has invert, brightness or contrast set; else the
		// map is cleared.
		if (rv.invert || rv.brightness != 0 || rv.contrast != 0)
		{
			StdFISTrasterMap m = new StdFISTrasterMap();
			m.setInvert(rv.invert);
			m.setBrightness(rv.brightness);
			m.setContrast(rv.contrast);
			dc.setImageMap(m);
		}
		else dc.setImageMap(null);
		if (keep)
		{
			// Fitting is switched off first so the loaded or carried zoom is not overridden when
			// the page is displayed.
			dc.fit(false, false);
			if (!carry) dc.getTransformWriter().loadFrom(rv.xform);
			dc.display(ras, gr, ref);
			// The range is set again after display, so it uses the zoom scale the client reports
			// for the page now shown.
			applyZoomRange(dc);
		}
		else
		{
			// A page with no turn of its own (negative) starts upright; the pan starts at 0,0 and
			// its range is cleared.
			int rot = rv.getRot() >= 0 ? rv.getRot() : 0;
			dc.getTransformWriter().clearPanRange();
			dc.getTransformWriter().setCoarseRotation(rot);
			dc.getTransformWriter().setPan(0, 0);
			dc.display(ras, gr, ref);
			applyZoomRange(dc);
			if (itsDefaultFitW || itsDefaultFitH) dc.fit(itsDefaultFitW, itsDefaultFitH);
			else
			{
				double scale = dc.getZoomScale();
				dc.fit(false, false);
				// Zoom is the default percent times the client's scale: default 0 (thus 100) and
				// scale 1.5 give 150.
				dc.getTransformWriter().setZoom((itsDefaultZoom > 0.0 ? itsDefaultZoom : 100.0) * (scale > 0.0 ? scale : 1.0));
			}
			if (itsDefaultAlign > 0) dc.align(itsDefaultAlign);
		}
		// Marks that the page has been displayed at least once.
		rv.displayed = true;
		pageDisplayed(dc, rv);
	}

	/**
	 * What shows for a page without an image: a page-sized frame with the page's name (and its
	 * errors) in it, in the shared fonts.
	 */
	private FISTgraphic makePlaceholder (DocviewFISTclientRefView rv)
	{
		StdFISTgraphic g = new StdFISTgraphic();
		// At 96 DPI the 816 by 1056 frame is 8.5 by 11 inches, and the text box sits 48 units
		// (half an inch) inside it.
		g.setDPI(96.0);
		g.penColor(1, 0x808080);
		g.penWidth(0, 2);
		g.strokeRect(0, 0, 816, 1056);
		SharedFISTfonts fonts;
		synchronized (this) {fonts = itsSharedFonts;}
		// Without shared fonts, or when they yield no font, the face is given by name instead.
		pririVex.imaging.FISTfont font = fonts != null ? fonts.getMakeSystemFont(null, "Helvetica", false, 0) : null;
		if (font != null) g.fontFamily(new pririVex.imaging.StdFISTfontFamily(true, font));
		else g.fontFace("Helvetica");
		g.fontSize(1, 14);
		g.brushColor(1, 0x808080);
		StringBuffer text = new StringBuffer(pageName(rv));
		String[] errors = pageMessages(rv);
		for (int i = 0; errors != null && i < errors.length; i++) text.append('\n').append(errors[i]);
		g.strokeText(text.toString(), 48, 48, 720, 960, 5);
		return g;
	}

	/**
	 * The errors and warnings of a page (or part), or null for none.
	 */
	private static String[] pageMessages (DocviewFISTclientRefView rv)
	{
		Object p = getPageObject(rv);
		String[] e = null, w = null;
		if (p instanceof FISTdocViewPage) {e = ((FISTdocViewPage)p).getPageErrors(); w = ((FISTdocViewPage)p).getPageWarnings();}
		else if (p instanceof FISTdocPart) {e = ((FISTdocPart)p).getPartErrors(); w = ((FISTdocPart)p).getPartWarnings();}
		// Errors come first, then warnings: 2 errors and 1 warning give 3 messages, the warning at
		// index 2. None at all gives null.
		int n = (e != null ? e.length : 0) + (w != null ? w.length : 0);
		if (n == 0) return null;
		String[] all = new String[n];
		if (e != null) System.arraycopy(e, 0, all, 0, e.length);
		if (w != null) System.arraycopy(w, 0, all, n - w.length, w.length);
		return all;
	}

	/**
	 * Called after a page is handed to the display: draws its markers over it; subclasses add
	 * the annotation layer.
	 */
	protected void pageDisplayed (DisplayFISTclient dc, DocviewFISTclientRefView rv)
	{
		// A page without markers gets a null overlay, which clears the markers of the page shown
		// before.
		dc.setOverlay(getMarkersGraphic(rv));
	}

	/**
	 * The current page's view, or null.
	 */
	protected synchronized DocviewFISTclientRefView getCurrentView () {return itsCurrent;}

	//
	// select names (page menu)
	//

	public synchronized int getSelectNamesIter () {return itsSelectNamesIter;}

	/**
	 * A name for each page shown: the format with %d (document name), %p (page number in its
	 * document), %n (its number of pages), %i (number among all pages) and %t (all pages)
	 * replaced; without a format, the document's name and the page number.
	 */
	public synchronized String[] getSelectNames (String format, FISTlanguage lang)
	{
		Vector pages = getPages();
		if (pages.isEmpty()) return null;
		String[] names = new String[pages.size()];
		for (int i = 0; i < names.length; i++)
		{
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)pages.elementAt(i);
			Entry e = findEntry(rv.doc);
			// Page is translated when a language is given and yields text; otherwise the English
			// word is used.
			String page = lang != null ? lang.translateEnglish("Page") : null;
			if (page == null) page = "Page";
			// Defaults: Page %i with single numbering or hidden names, else %d: Page %p. With the
			// latter, page number 1 of document A comes out as A: Page 2.
			String f = format != null ? format : (itsSingleNumbering || itsHideDocNames ? page + " %i" : "%d: " + page + " %p");
			StringBuffer sb = new StringBuffer();
			for (int k = 0; k < f.length(); k++)
			{
				char c = f.charAt(k);
				// A % at the end is copied as it is; an unknown pair such as %x is copied whole.
				if (c == '%' && k + 1 < f.length())
				{
					char n = f.charAt(++k);
					// %p counts from the page view's own number plus 1, not its position in the
					// list, and %n counts every page view of the document, hidden ones included.
					if (n == 'd') sb.append(rv.doc.getDocName());
					else if (n == 'p') sb.append(rv.number + 1);
					else if (n == 'n') sb.append(e != null ? e.views.size() : 0);
					else if (n == 'i') sb.append(i + 1);
					else if (n == 't') sb.append(names.length);
					else sb.append(c).append(n);
				}
				else sb.append(c);
			}
			names[i] = sb.toString();
		}
		return names;
	}

	//
	// states and specs
	//

	/**
	 * The state bits of a document; -1 for one not held.
	 */
	public synchronized int getDocState (FISTdoc doc)
	{
		// -1 for a document not held, so callers can tell it from 0, unchanged.
		Entry e = findEntry(doc);
		return e != null ? e.s.states : -1;
	}

	public synchronized int getCurrentDocState ()
	{
		return itsCurrent != null ? getDocState(itsCurrent.doc) : -1;
	}

	public synchronized int getAllDocsState ()
	{
		// The OR over every entry, removed and resource ones included: documents with states 1 and
		// 8 give 9.
		int s = 0;
		for (int i = 0; i < itsEntries.size(); i++)
			s |= ((Entry)itsEntries.elementAt(i)).s.states;
		return s;
	}

	/**
	 * Adds state bits to a document (something of it changed).
	 */
	protected void setDocState (FISTdoc doc, int bits)
	{
		synchronized (this)
		{
			Entry e = findEntry(doc);
			// When the bits are all set already, nothing changes and the revision is not bumped.
			if (e == null || (e.s.states & bits) == bits) return;
			e.s.states |= bits;
		}
		incRevision();
	}

	/**
	 * -1 as a mask has every bit set, so ~-1 is 0 and every state bit is cleared.
	 */
	public void resetDocState (FISTdoc doc) {resetDocState(doc, -1);}

	/**
	 * Clears state bits of a document (what they stand for was saved).
	 */
	public void resetDocState (FISTdoc doc, int bits)
	{
		synchronized (this)
		{
			Entry e = findEntry(doc);
			if (e == null) return;
			// Only the given bits go: states 13 with bits 4 gives 9.
			e.s.states &= ~bits;
		}
		incRevision();
	}

	public void resetCurrentDocState ()
	{
		FISTdoc doc = getCurrentDoc();
		if (doc != null) resetDocState(doc);
	}

	public void resetAllDocStates ()
	{
		synchronized (this)
		{
			for (int i = 0; i < itsEntries.size(); i++) ((Entry)itsEntries.elementAt(i)).s.states = 0;
		}
		incRevision();
	}

	/**
	 * The view settings, annotations, notes, bookmarks and hidden pages of a page view, as a spec.
	 */
	private FISTdocViewableSpec makeViewableSpec (DocviewFISTclientRefView rv)
	{
		FISTdocViewableSpec vs;
		// View pages give a page spec with the page's name and URL; parts give a part spec with
		// the index only.
		if (rv.view >= 0)
		{
			FISTdocViewPageSpec ps = new FISTdocViewPageSpec();
			ps.setIndex(rv.index);
			Object p = getPageObject(rv);
			if (p instanceof FISTdocViewPage)
			{
				ps.setName(((FISTdocViewPage)p).getPageName());
				ps.setURL(((FISTdocViewPage)p).getPageURL());
			}
			vs = ps;
		}
		else
		{
			FISTdocPartSpec ps = new FISTdocPartSpec();
			ps.setIndex(rv.index);
			vs = ps;
		}
		// A negative turn means none of the page's own, so none is written and loading the spec
		// leaves the rotation alone.
		if (rv.getRot() >= 0) vs.setViewRot(rv.getRot());
		if (rv.xform != null) vs.setViewFlip(rv.xform.getFlipH(), rv.xform.getFlipV());
		if (rv.initial_rect != null) vs.setViewInitialRect(rv.initial_rect);
		if (rv.invert) vs.setViewInvert(true);
		if (rv.brightness != 0) vs.setViewBrightness(rv.brightness);
		if (rv.contrast != 0) vs.setViewContrast(rv.contrast);
		if (rv.layer_filters != null)
			for (Enumeration en = rv.layer_filters.keys(); en.hasMoreElements(); )
			{
				Object k = en.nextElement();
				vs.addViewLayerFilter(k, (pririVex.imaging.FISTgraphicFilter)rv.layer_filters.get(k));
			}
		vs.addAnnots(rv.annots);
		vs.setHidden(rv.hidden);
		vs.setDeleted(rv.deleted);
		vs.setBookmarked(rv.bookmarked);
		if (rv.notes != null)
			for (int i = 0; i < rv.notes.size(); i++) vs.addNote((FISTdocSpecNote)rv.notes.elementAt(i));
		if (rv.default_print_orientation != null) vs.setDefaultPrintOrientation(rv.default_print_orientation);
		return vs;
	}

	/**
	 * A spec of a document as it is now; null for one not held.
	 */
	public FISTdocSpec getDocSpec (FISTdoc doc)
	{
		Entry e = findEntry(doc);
		if (e == null) return null;
		// The current page's live display state is saved first, so the spec has the zoom and turn
		// now shown.
		DisplayFISTclient dc = getDisplayClient();
		if (dc != null && getCurrentDoc() == doc) saveViewState(dc);
		FISTdocSpec spec = new FISTdocSpec();
		spec.setUID(doc.getDocUID());
		spec.setURL(doc.getDocURL());
		FISTdocViewSpec vspec = null;
		synchronized (this)
		{
			// Every page view is written, hidden and deleted ones included, so their flags go into
			// the spec too.
			for (int i = 0; i < e.views.size(); i++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(i);
				FISTdocViewableSpec vs = makeViewableSpec(rv);
				if (vs instanceof FISTdocViewPageSpec)
				{
					// One view spec is made, taking the view number of the first view page met;
					// part pages go straight into the spec as part specs.
					if (vspec == null)
					{
						vspec = new FISTdocViewSpec();
						vspec.setIndex(rv.view);
						spec.addViewSpec(vspec);
					}
					vspec.addPageSpec((FISTdocViewPageSpec)vs);
				}
				else spec.addPartSpec((FISTdocPartSpec)vs);
			}
			// Document-level notes are added after the page specs.
			if (e.notes != null)
				for (int i = 0; i < e.notes.size(); i++) spec.addNote((FISTdocSpecNote)e.notes.elementAt(i));
		}
		return spec;
	}

	public FISTdocSpec getCurrentDocSpec ()
	{
		FISTdoc doc = getCurrentDoc();
		return doc != null ? getDocSpec(doc) : null;
	}

	public FISTdocSpec[] getAllDocSpecs ()
	{
		// Only documents shown are included; null when there are none.
		FISTdoc[] docs = getAllDocs();
		if (docs == null) return null;
		FISTdocSpec[] specs = new FISTdocSpec[docs.length];
		for (int i = 0; i < docs.length; i++) specs[i] = getDocSpec(docs[i]);
		return specs;
	}

	public FISTdocPartSpec getCurrentDocPartSpec ()
	{
		DocviewFISTclientRefView rv = getCurrentView();
		// The casts below hold because a view number below 0 gives a part spec and 0 or more a
		// view page spec.
		if (rv == null || rv.view >= 0) return null;
		return (FISTdocPartSpec)makeViewableSpec(rv);
	}

	public FISTdocViewPageSpec getCurrentDocViewPageSpec ()
	{
		DocviewFISTclientRefView rv = getCurrentView();
		if (rv == null || rv.view < 0) return null;
		return (FISTdocViewPageSpec)makeViewableSpec(rv);
	}

	public int getDocViewPageSpecViewRot (FISTdocViewPage page)
	{
		DocviewFISTclientRefView rv = findView(page);
		if (rv == null) return 0;
		DisplayFISTclient dc = getDisplayClient();
		// When asking about the current page the display's live turn is saved first; no page or no
		// turn gives 0.
		if (dc != null && rv == getCurrentView()) saveViewState(dc);
		return rv.getRot() >= 0 ? rv.getRot() : 0;
	}

	public Vector getDocPartSpecAnnots (FISTdocPart part)
	{
		DocviewFISTclientRefView rv = findView(part);
		// The page view's own vector is returned, not a copy, so changes to it change the page's
		// annotations.
		return rv != null && rv.view < 0 ? rv.annots : null;
	}

	public Vector getDocViewPageSpecAnnots (FISTdocViewPage page)
	{
		DocviewFISTclientRefView rv = findView(page);
		return rv != null ? rv.annots : null;
	}

	/**
	 * Sets a page view from a viewable spec, for the aspects in states.
	 */
	private void applyViewable (DocviewFISTclientRefView rv, FISTdocViewableSpec vs, int states)
	{
		// Bit 1: when the page already has a transform it is replaced by a copy with the spec's
		// turn and flips; otherwise the turn is kept in pending_rot and a transform is made only
		// when a flip is asked.
		if ((states & 1) != 0)
		{
			if (vs.getUseViewRot() || vs.getUseViewFlipH() || vs.getUseViewFlipV())
			{
				StdFISTrasterTransform x = rv.xform != null ? new StdFISTrasterTransform(rv.xform) : new StdFISTrasterTransform();
				x.setCoarseRotation(vs.getViewRot());
				x.setFlip(vs.getViewFlipH(), vs.getViewFlipV());
				if (rv.xform != null) rv.xform = x; else {rv.pending_rot = vs.getViewRot(); if (vs.getViewFlipH() || vs.getViewFlipV()) rv.xform = x;}
			}
			if (vs.getViewInitialRect() != null) rv.initial_rect = vs.getViewInitialRect();
			// Invert, brightness and contrast are overwritten by the spec's values even when the
			// spec does not set them.
			rv.invert = vs.getViewInvert();
			rv.brightness = vs.getViewBrightness();
			rv.contrast = vs.getViewContrast();
			// The filter table is cloned so the page view and the spec do not share one table.
			if (vs.getViewLayerFilters() != null) rv.layer_filters = (Hashtable)vs.getViewLayerFilters().clone();
			if (vs.getDefaultPrintOrientation() != null) rv.default_print_orientation = vs.getDefaultPrintOrientation();
		}
		if ((states & 2) != 0 && vs.getAnnots() != null)
		{
			// Bit 2: annotations are copied into a new vector, so later edits to the spec's list
			// do not reach the page.
			rv.annots = new Vector();
			for (int i = 0; i < vs.getAnnots().size(); i++) rv.annots.addElement(vs.getAnnots().elementAt(i));
		}
		// Bit 4: page notes are replaced only when the spec has some, and the page is marked as
		// having notes from outside.
		if ((states & 4) != 0 && vs.getNumNotes() > 0)
		{
			rv.notes = new Vector();
			for (int i = 0; i < vs.getNumNotes(); i++) rv.notes.addElement(vs.getNote(i));
			rv.ext_notes = true;
		}
		if ((states & 8) != 0) rv.bookmarked = vs.getBookmarked();
		// Bit 16 sets both hidden and deleted from the spec, so a page can be brought back as well
		// as hidden.
		if ((states & 16) != 0)
		{
			rv.hidden = vs.getHidden();
			rv.deleted = vs.getDeleted();
		}
	}

	public void applyDocSpec (FISTdoc doc, FISTdocSpec spec) {applyDocSpec(doc, spec, 31);}

	/**
	 * Applies the aspects (views 1, annotations 2, notes 4, bookmarks 8, hidden pages 16; a
	 * negative mask means all) of a spec to a document, adding the document when it is not held.
	 */
	public void applyDocSpec (FISTdoc doc, FISTdocSpec spec, int states)
	{
		if (doc == null || spec == null) return;
		// A negative mask becomes 31: -1 applies all five aspects.
		if (states < 0) states = 31;
		// A document not held is added first, which can make it current and display it before the
		// spec is applied.
		if (findEntry(doc) == null) insertDoc(doc, null, -1);
		Entry e = findEntry(doc);
		synchronized (this)
		{
			// The spec is kept with the old state bits, so applying a spec does not mark the
			// document as changed.
			e.s = new DocviewFISTclientS(spec, e.s.states);
			for (int i = 0; i < e.views.size(); i++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(i);
				FISTdocViewableSpec vs = null;
				if (rv.view >= 0)
				{
					for (int v = 0; v < spec.getNumViewSpecs() && vs == null; v++)
					{
						FISTdocViewSpec vspec = spec.getViewSpec(v);
						// A view spec with a negative index matches any view; the first view spec
						// holding a matching page spec wins.
						if (vspec.getIndex() >= 0 && vspec.getIndex() != rv.view) continue;
						for (int p = 0; p < vspec.getNumPageSpecs(); p++)
						{
							FISTdocViewPageSpec ps = vspec.getPageSpec(p);
							// A page spec matches by its index, or by its position when its index
							// is negative: a page spec at position 2 with index -1 goes to the
							// page view whose index is 2.
							if (ps.getIndex() == rv.index || ps.getIndex() < 0 && p == rv.index) {vs = ps; break;}
						}
					}
				}
				else
				{
					for (int p = 0; p < spec.getNumPartSpecs(); p++)
					{
						FISTdocPartSpec ps = spec.getPartSpec(p);
						if (ps.getIndex() == rv.index || ps.getIndex() < 0 && p == rv.index) {vs = ps; break;}
					}
				}
				if (vs != null) applyViewable(rv, vs, states);
			}
			// Document notes are replaced only with bit 4 set and only when the spec has notes.
			if ((states & 4) != 0 && spec.getNumNotes() > 0)
			{
				e.notes = new Vector();
				for (int i = 0; i < spec.getNumNotes(); i++) e.notes.addElement(spec.getNote(i));
			}
			itsSelectNamesIter++;
		}
		afterSpecApplied(doc);
	}

	/**
	 * Applies one viewable spec to every page of a document (adding it when not held).
	 */
	public void applyDocViewSpec (FISTdoc doc, FISTdocViewableSpec vspec)
	{
		if (doc == null || vspec == null) return;
		if (findEntry(doc) == null) insertDoc(doc, null, -1);
		Entry e = findEntry(doc);
		synchronized (this)
		{
			// The same spec goes to every page view, hidden ones too; with mask 31 it can hide or
			// delete them all through bit 16.
			for (int i = 0; i < e.views.size(); i++)
				applyViewable((DocviewFISTclientRefView)e.views.elementAt(i), vspec, 31);
			itsSelectNamesIter++;
		}
		afterSpecApplied(doc);
	}

	private void afterSpecApplied (FISTdoc doc)
	{
		synchronized (this)
		{
			// Unlike afterRemoval, a null current page is left null here.
			if (itsCurrent != null && !isShowable(itsCurrent))
			{
				Vector pages = getPages();
				itsCurrent = pages.isEmpty() ? null : (DocviewFISTclientRefView)pages.elementAt(0);
			}
		}
		rebuildList();
		// The display restarts only when the current page belongs to the document just changed.
		if (getCurrentDoc() == doc) displayCurrent(true);
		incRevision();
	}

	public synchronized int getPriorDocsNumParts ()
	{
		// Counts parts of shown documents before the current one; with no current page every shown
		// document counts. A with 3 parts, B removed with 2, C current: 3.
		int n = 0;
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (itsCurrent != null && e.doc == itsCurrent.doc) break;
			if (!e.removed && !e.resource) n += e.doc.getNumDocParts();
		}
		return n;
	}

	public synchronized int getPriorDocsNumPages ()
	{
		// Counts page views, hidden ones included, of shown documents before the current one.
		int n = 0;
		for (int i = 0; i < itsEntries.size(); i++)
		{
			Entry e = (Entry)itsEntries.elementAt(i);
			if (itsCurrent != null && e.doc == itsCurrent.doc) break;
			if (!e.removed && !e.resource) n += e.views.size();
		}
		return n;
	}

	//
	// notes
	//

	/**
	 * The notes of a document, or null for none.
	 */
	public synchronized FISTdocSpecNote[] getDocSpecNotes (FISTdoc doc)
	{
		Entry e = findEntry(doc);
		// null for a document not held and for one with no notes.
		if (e == null || e.notes == null || e.notes.isEmpty()) return null;
		FISTdocSpecNote[] notes = new FISTdocSpecNote[e.notes.size()];
		e.notes.copyInto(notes);
		return notes;
	}

	public void addDocSpecNote (FISTdoc doc, FISTdocSpecNote note)
	{
		synchronized (this)
		{
			Entry e = findEntry(doc);
			// A null note or a document not held is ignored; otherwise the note is appended and
			// notes (bit 4) are marked changed.
			if (e == null || note == null) return;
			if (e.notes == null) e.notes = new Vector();
			e.notes.addElement(note);
		}
		setDocState(doc, 4);
	}

	/**
	 * The document whose notes were clicked in the list (once), else def.
	 */
	public synchronized FISTdoc takeClickedNotesDoc (FISTdoc def)
	{
		// Handed out once: a second call before the next click returns def.
		FISTdoc d = itsClickedNotesDoc;
		itsClickedNotesDoc = null;
		return d != null ? d : def;
	}

	public synchronized Object takeClickedWarningErrorItem ()
	{
		Object o = itsClickedWarningErrorItem;
		itsClickedWarningErrorItem = null;
		return o;
	}

	//
	// hidden pages and bookmarks
	//

	public synchronized boolean anyPartsOrPagesNotHidden (DocviewFISTclientFilter filter)
	{
		// The third filter argument is null here; with no filter any shown page is enough for
		// true.
		Vector pages = getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)pages.elementAt(i);
			if (filter == null || filter.filter(this, rv.doc, getPageObject(rv), null, rv.annots)) return true;
		}
		return false;
	}

	/**
	 * Shows every page again, then hides those the filter turns down.
	 */
	public void showAllPartsAndPagesExcept (DocviewFISTclientFilter filter)
	{
		synchronized (this)
		{
			// Runs over every non-resource entry, removed ones too; with a null filter every page
			// is unhidden.
			for (int i = 0; i < itsEntries.size(); i++)
			{
				Entry e = (Entry)itsEntries.elementAt(i);
				if (e.resource) continue;
				for (int j = 0; j < e.views.size(); j++)
				{
					DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
					boolean hide = filter != null && filter.filter(this, rv.doc, getPageObject(rv), null, rv.annots);
					// Only pages whose hidden flag really changes mark their document's
					// hidden-pages bit.
					if (hide != rv.hidden)
					{
						rv.hidden = hide;
						e.s.states |= 16;
					}
				}
			}
			itsSelectNamesIter++;
		}
		// afterRemoval moves the current page on when it has just been hidden and refreshes list
		// and display.
		afterRemoval();
	}

	public synchronized boolean canBookmark () {return itsCurrent != null;}

	public synchronized boolean getCurrentBookmarked () {return itsCurrent != null && itsCurrent.bookmarked;}

	public void bookmarkSelected (boolean bookmark)
	{
		DocviewFISTclientRefView rv = getCurrentView();
		// Setting the flag it already has does nothing; a change marks bookmarks (bit 8) on the
		// document.
		if (rv == null || rv.bookmarked == bookmark) return;
		rv.bookmarked = bookmark;
		setDocState(rv.doc, 8);
		incRevision();
	}

	public void bookmark (FISTdoc doc, Object page)
	{
		// With no page the document's first page view is bookmarked; a page already bookmarked is
		// left alone.
		DocviewFISTclientRefView rv = findView(page != null ? page : doc);
		if (rv == null || rv.bookmarked) return;
		rv.bookmarked = true;
		setDocState(rv.doc, 8);
	}

	public void removeAllBookmarks ()
	{
		synchronized (this)
		{
			for (int i = 0; i < itsEntries.size(); i++)
			{
				Entry e = (Entry)itsEntries.elementAt(i);
				for (int j = 0; j < e.views.size(); j++)
				{
					DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
					// Only entries with a page that actually lose a bookmark get bit 8.
					if (rv.bookmarked) {rv.bookmarked = false; e.s.states |= 8;}
				}
			}
		}
		incRevision();
	}

	public synchronized boolean hasAnyBookmarks () {return getNumBookmarkedViewableSpecs() > 0;}

	public synchronized int getNumBookmarkedViewableSpecs ()
	{
		// Counts shown pages only: a bookmarked page that is hidden is not counted.
		int n = 0;
		Vector pages = getPages();
		for (int i = 0; i < pages.size(); i++)
			if (((DocviewFISTclientRefView)pages.elementAt(i)).bookmarked) n++;
		return n;
	}

	/**
	 * Fills docs and specs (parallel) with each bookmarked page; false when there is none.
	 */
	public boolean getBookmarkedDocsAndViewableSpecs (Vector docs, Vector specs)
	{
		// Only shown pages are taken, in page order, with docs and specs growing in step.
		Vector pages = getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)pages.elementAt(i);
			if (!rv.bookmarked) continue;
			docs.addElement(rv.doc);
			specs.addElement(makeViewableSpec(rv));
		}
		return !docs.isEmpty();
	}

	/**
	 * Fills docs and specs with the current page; false when there is none.
	 */
	public boolean getSelectedDocsAndViewableSpecs (Vector docs, Vector specs)
	{
		DocviewFISTclientRefView rv = getCurrentView();
		if (rv == null) return false;
		DisplayFISTclient dc = getDisplayClient();
		// The display's live state is saved first so the spec has the page as it is now shown.
		if (dc != null) saveViewState(dc);
		docs.addElement(rv.doc);
		specs.addElement(makeViewableSpec(rv));
		return true;
	}

	//
	// markers
	//

	public synchronized int newMarkerGroup () {return ++itsMarkerGroups;}

	public FISTclientMarker addMarker (FISTdoc doc, Object page, int[] poly, String title, int group)
	{
		return addMarker(doc, page, poly, -1, title, group);
	}

	public FISTclientMarker addMarker (FISTdoc doc, Object page, int propIndex, String title, int group)
	{
		return addMarker(doc, page, null, propIndex, title, group);
	}

	/**
	 * A marker (a hit of a search) on a page: a polygon of page coordinates, or a page property.
	 */
	private FISTclientMarker addMarker (FISTdoc doc, Object page, int[] poly, int propIndex, String title, int group)
	{
		// With no page given the marker goes on the document's first page view; a page or document
		// not held gives null and no marker.
		DocviewFISTclientRefView rv = findView(page != null ? page : doc);
		if (rv == null) return null;
		DocviewFISTclientMarker m = new DocviewFISTclientMarker(poly, null, propIndex, title, group, rv);
		synchronized (this)
		{
			itsMarkers.addElement(m);
			if (rv.markers == null) rv.markers = new Vector();
			rv.markers.addElement(m);
			// Kept both in the global list and on the page view, which is where getMarkersGraphic
			// looks.
			itsMarkersListRev++;
		}
		// A marker on the current page redraws the overlay without resetting the view.
		if (rv == getCurrentView()) displayCurrent(false);
		incRevision();
		return m;
	}

	/**
	 * Records that a page was searched and has no markers.
	 */
	public synchronized void noMarkers (FISTdoc doc, Object page)
	{
		DocviewFISTclientRefView rv = findView(page != null ? page : doc);
		if (rv != null) rv.no_markers = true;
	}

	public synchronized FISTclientMarker[] getAllMarkers ()
	{
		if (itsMarkers.isEmpty()) return null;
		FISTclientMarker[] a = new FISTclientMarker[itsMarkers.size()];
		itsMarkers.copyInto(a);
		return a;
	}

	public synchronized FISTclientMarker getCurrentMarker () {return itsCurrentMarker;}

	public synchronized int getMarkersListRev () {return itsMarkersListRev;}

	public synchronized String getMarkersTitle () {return itsMarkersTitle;}

	public synchronized void setMarkersTitle (String title) {itsMarkersTitle = title; itsMarkersListRev++;}

	public synchronized boolean hasAnyMarkers () {return !itsMarkers.isEmpty();}

	/**
	 * Pages from the current page to the marker's (negative when it is before it).
	 */
	public synchronized int getMarkerDelta (FISTclientMarker marker)
	{
		// A marker from elsewhere gives -1. A marker on shown page 7 with page 4 current gives 3.
		if (!(marker instanceof DocviewFISTclientMarker)) return -1;
		Vector pages = getPages();
		return pages.indexOf(((DocviewFISTclientMarker)marker).ref_view) - pages.indexOf(itsCurrent);
	}

	public void showMarker (FISTclientMarker marker)
	{
		if (!(marker instanceof DocviewFISTclientMarker)) return;
		DocviewFISTclientMarker m = (DocviewFISTclientMarker)marker;
		DocviewFISTclientMarker old;
		synchronized (this)
		{
			old = itsCurrentMarker;
			itsCurrentMarker = m;
			// The marker is recorded as current both globally and on its page view.
			m.ref_view.current_marker = m;
		}
		// A marker on the current page only redraws the overlay; otherwise its page becomes
		// current.
		if (m.ref_view == getCurrentView()) displayCurrent(false); else showView(m.ref_view);
		DisplayFISTclient dc = getDisplayClient();
		if (dc != null && m.poly != null && m.poly.length >= 2)
		{
			// The display is centred on the middle of the polygon's bounding box, taken over x,y
			// pairs: {10,20, 30,60} spans 10 to 30 and 20 to 60, centre 20,40.
			int l = m.poly[0], t = m.poly[1], r = l, b = t;
			for (int i = 2; i + 1 < m.poly.length; i += 2)
			{
				l = Math.min(l, m.poly[i]); r = Math.max(r, m.poly[i]);
				t = Math.min(t, m.poly[i + 1]); b = Math.max(b, m.poly[i + 1]);
			}
			dc.centerImagePoint((l + r) / 2, (t + b) / 2);
		}
		incRevision();
	}

	public synchronized boolean canNextMarker ()
	{
		// With no current marker the index is -1, so next is allowed whenever a marker exists and
		// goes to the first one.
		int i = itsMarkers.indexOf(itsCurrentMarker);
		return !itsMarkers.isEmpty() && i < itsMarkers.size() - 1;
	}

	public synchronized boolean canPrevMarker ()
	{
		// With no current marker the index is -1, so prev is refused.
		return itsMarkers.indexOf(itsCurrentMarker) > 0;
	}

	public void nextMarker ()
	{
		FISTclientMarker m;
		synchronized (this)
		{
			if (!canNextMarker()) return;
			m = (FISTclientMarker)itsMarkers.elementAt(itsMarkers.indexOf(itsCurrentMarker) + 1);
		}
		showMarker(m);
	}

	public void prevMarker ()
	{
		FISTclientMarker m;
		synchronized (this)
		{
			if (!canPrevMarker()) return;
			m = (FISTclientMarker)itsMarkers.elementAt(itsMarkers.indexOf(itsCurrentMarker) - 1);
		}
		showMarker(m);
	}

	public void removeCurrentMarker ()
	{
		synchronized (this)
		{
			DocviewFISTclientMarker m = itsCurrentMarker;
			if (m == null) return;
			// The next current marker is the one that slid into its place, or the new last:
			// removing index 4 of 5 makes index 3 current.
			int i = itsMarkers.indexOf(m);
			itsMarkers.removeElement(m);
			if (m.ref_view.markers != null) m.ref_view.markers.removeElement(m);
			itsCurrentMarker = itsMarkers.isEmpty() ? null
				: (DocviewFISTclientMarker)itsMarkers.elementAt(Math.min(i, itsMarkers.size() - 1));
			itsMarkersListRev++;
		}
		displayCurrent(false);
		incRevision();
	}

	public void removeAllMarkers ()
	{
		synchronized (this)
		{
			for (int i = 0; i < itsMarkers.size(); i++)
			{
				// Each page view that held markers forgets them, so no overlay is left on any
				// page.
				DocviewFISTclientRefView rv = ((DocviewFISTclientMarker)itsMarkers.elementAt(i)).ref_view;
				rv.markers = null;
				rv.current_marker = null;
			}
			itsMarkers.removeAllElements();
			itsCurrentMarker = null;
			itsMarkersListRev++;
		}
		displayCurrent(false);
		incRevision();
	}

	/**
	 * The markers of a page drawn as see-through boxes (the current marker in its own colour).
	 */
	private FISTgraphic getMarkersGraphic (DocviewFISTclientRefView rv)
	{
		// The overlay takes the page's DPI so polygons in page coordinates land on the page;
		// polygons with fewer than two points are skipped.
		if (rv.markers == null || rv.markers.isEmpty()) return null;
		FISTgraphic page = getGraphic(rv);
		StdFISTgraphic g = new StdFISTgraphic();
		if (page != null) g.setDPI(page.getDPI());
		g.brushOpacity(0.4);
		for (int i = 0; i < rv.markers.size(); i++)
		{
			DocviewFISTclientMarker m = (DocviewFISTclientMarker)rv.markers.elementAt(i);
			if (m.poly == null || m.poly.length < 4) continue;
			g.brushColor(1, m == itsCurrentMarker ? itsCurrentMarkerColor : itsMarkerColor);
			g.fillPoly(m.poly);
		}
		return g;
	}

	//
	// busy
	//

	public synchronized void incExtBusy () {itsExtBusy++;}

	public void decExtBusy ()
	{
		// The count never drops below 0, so an extra decrement is harmless.
		synchronized (this) {if (itsExtBusy > 0) itsExtBusy--;}
		incRevision();
	}

	public synchronized boolean isBusy () {return itsExtBusy > 0;}

	//
	// list
	//

	/**
	 * Lists each document shown (unless names are hidden) with its pages under it.
	 */
	protected void rebuildList ()
	{
		FISTuiList list = getUiList();
		if (list == null) return;
		FISTuiListItem current = null;
		synchronized (this)
		{
			// emptied under the lock too, so that two threads rebuilding at once do not list twice
			list.removeAllItems();
			for (int i = 0; i < itsEntries.size(); i++)
			{
				Entry e = (Entry)itsEntries.elementAt(i);
				if (e.removed || e.resource) continue;
				// Names are hidden for all documents by the setting, or per document by its group.
				boolean hideName = itsHideDocNames || (e.group != null && e.group.getGroupHideDocNames());
				FISTuiListItem docItem = null;
				if (!hideName)
				{
					docItem = list.addItem(e.doc.getDocName());
					// Document headings are clickable and collapsible but not selectable; clicking
					// one goes to its first shown page.
					docItem.setRefObj(e.doc).setClickable().setCollapsable();
				}
				for (int j = 0; j < e.views.size(); j++)
				{
					DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(j);
					if (rv.hidden || rv.deleted) continue;
					String name = pageName(rv);
					// Pages with errors or warnings are flagged when they are to be shown.
					if (itsShowWarningErrors && pageMessages(rv) != null) name = name + " [!]";
					// Pages sit under their document's heading, or at top level when names are
					// hidden.
					FISTuiListItem item = docItem != null ? list.addItem(docItem, name) : list.addItem(name);
					item.setRefObj(rv).setClickable().setSelectable();
					// The page's kind picks its permission: a view page uses odd indices, a part
					// even ones.
					if (itsEditFlags[rv.view >= 0 ? 1 : 0]) item.setReorderable();
					if (itsEditFlags[rv.view >= 0 ? 3 : 2]) item.setHideable();
					if (itsEditFlags[rv.view >= 0 ? 5 : 4]) item.setDeleteable();
					if (itsEditFlags[rv.view >= 0 ? 7 : 6]) item.setCopyable();
					if (rv == itsCurrent) current = item;
				}
			}
		}
		// The current page's item is selected after the lock is left.
		if (current != null) list.selectItem(current);
	}

	private String pageName (DocviewFISTclientRefView rv)
	{
		// The page or part name is used when there is one; otherwise a base name and the page
		// number: number 3 gives Page 4.
		Object p = getPageObject(rv);
		String name = null;
		if (p instanceof FISTdocViewPage) name = ((FISTdocViewPage)p).getPageName();
		else if (p instanceof FISTdocPart) name = ((FISTdocPart)p).getPartName();
		if (name == null)
		{
			String base = p instanceof FISTdocPicture ? itsPicturePartBaseName : itsImagePartBaseName;
			name = (base != null ? base : "Page") + " " + (rv.number + 1);
		}
		return name;
	}

	//
	// FISTuiListController
	//

	public void languageChanged (FISTuiList list) {rebuildList();}

	public void itemClicked (FISTuiList list, FISTuiListItem item)
	{
		// A page item makes that page current; a document item goes to its first shown page.
		Object o = item.getRefObj();
		if (o instanceof DocviewFISTclientRefView) showView((DocviewFISTclientRefView)o);
		else if (o instanceof FISTdoc) select((FISTdoc)o);
	}

	public void itemDoubleClicked (FISTuiList list, FISTuiListItem item)
	{
		// The click is handled first, then the item's object is kept for takeDoubleClickedItem.
		itemClicked(list, item);
		synchronized (this) {itsDoubleClickedItem = item.getRefObj();}
		incRevision();
	}

	/**
	 * What was last double-clicked in the list (a page view or document), once.
	 */
	public synchronized Object takeDoubleClickedItem ()
	{
		Object o = itsDoubleClickedItem;
		itsDoubleClickedItem = null;
		return o;
	}

	/**
	 * Selecting an item acts as clicking it.
	 */
	public void itemSelected (FISTuiList list, FISTuiListItem item) {itemClicked(list, item);}

	public void itemCollapsedOrExpanded (FISTuiList list, FISTuiListItem item) {}

	public Object getItemReclaim (FISTuiList list, FISTuiListItem item) {return item.getRefObj();}

	public void itemNotesClicked (FISTuiList list, FISTuiListItem item)
	{
		Object o = item.getRefObj();
		synchronized (this)
		{
			// A page item stands for its document; anything else clears the slot.
			itsClickedNotesDoc = o instanceof FISTdoc ? (FISTdoc)o
				: o instanceof DocviewFISTclientRefView ? ((DocviewFISTclientRefView)o).doc : null;
		}
		incRevision();
	}

	public void itemWarningErrorClicked (FISTuiList list, FISTuiListItem item)
	{
		Object o = item.getRefObj();
		synchronized (this)
		{
			// A page item is handed out as its page or part object; other objects are handed out
			// as they are.
			itsClickedWarningErrorItem = o instanceof DocviewFISTclientRefView ? getPageObject((DocviewFISTclientRefView)o) : o;
		}
		incRevision();
	}

	public void itemBookmarkClicked (FISTuiList list, FISTuiListItem item)
	{
		Object o = item.getRefObj();
		if (!(o instanceof DocviewFISTclientRefView)) return;
		DocviewFISTclientRefView rv = (DocviewFISTclientRefView)o;
		// Toggles the bookmark and marks bookmarks (bit 8) on the document.
		rv.bookmarked = !rv.bookmarked;
		setDocState(rv.doc, 8);
		incRevision();
	}

	/**
	 * Items hidden or deleted in the list (reason 1 hide, 2 delete) hide or delete their pages.
	 */
	public void itemsChanged (FISTuiList list, int reason, FISTuiListItem[] items)
	{
		if (items == null) return;
		for (int i = 0; i < items.length; i++)
		{
			Object o = items[i].getRefObj();
			// Items for documents are skipped; each page item changed marks its document's
			// hidden-pages bit.
			if (!(o instanceof DocviewFISTclientRefView)) continue;
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)o;
			if (reason == 1) rv.hidden = true;
			else if (reason == 2) rv.deleted = true;
			setDocState(rv.doc, 16);
		}
		afterRemoval();
	}

	/**
	 * A page item's image (the page fitted into x by y) is drawn on the client's thread and handed
	 * to the list; documents have none.
	 */
	public int generateItemImage (FISTuiList list, FISTuiListItem item, int x, int y, int mode)
	{
		// Document items and empty sizes get -1 and no image.
		if (!(item.getRefObj() instanceof DocviewFISTclientRefView) || x <= 0 || y <= 0) return -1;
		int gen;
		// Each request takes the next generation number: three requests get 1, 2 and 3.
		synchronized (this) {gen = ++itsImageGen;}
		itsImageQueue.add(item, new int[] {x, y, gen});
		return gen;
	}

	/**
	 * Drops a request that has not been drawn yet.
	 */
	public void cancelImageGeneration (FISTuiList list, FISTuiListItem item) {itsImageQueue.remove(item);}

	/**
	 * Draws the page images asked for: the page (or its placeholder) turned as it is shown, with
	 * its annotations when thumbnails show them.
	 */
	public void run (FISTqueue queue)
	{
		FISTuiListItem item;
		// Draws requests one by one until the queue is empty.
		while ((item = (FISTuiListItem)queue.getNext()) != null)
		{
			int[] a = (int[])queue.getAssoc();
			Object o = item.getRefObj();
			FISTuiList list = getUiList();
			// Items that are not pages, or a list that has gone, are skipped.
			if (!(o instanceof DocviewFISTclientRefView) || list == null) continue;
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)o;
			FISTraster img;
			// documents are let go only between drawings (see removeAllDocs)
			synchronized (itsImageLock)
			{
				FISTraster ras = getRaster(rv);
				FISTgraphic gr = ras == null ? getGraphic(rv) : null;
				if (ras == null && gr == null && itsShowPlaceholders) gr = makePlaceholder(rv);
				int[] size = DisplayFISTengine.getImageSize(ras, gr);
				// A page with no size gets a null image under its generation, so the list stops
				// waiting for it.
				if (size == null || size[0] <= 0 || size[1] <= 0)
				{
					list.setItemImage(item, a[2], null);
					continue;
				}
				StdFISTrasterTransform x = new StdFISTrasterTransform();
				// Thumbnails follow the page's turn; a negative turn counts as upright.
				x.setCoarseRotation(rv.getRot() >= 0 ? rv.getRot() : 0);
				int[] turned = DisplayFISTengine.getDisplayedSize(size[0], size[1], x);
				// The zoom fits the turned page into the box: a page of 850 by 1100 turned 90
				// degrees is 1100 by 850; in a 100 by 100 box the zoom is about 0.0909 and the
				// image 100 by 77.
				double zoom = Math.min((double)a[0] / turned[0], (double)a[1] / turned[1]);
				x.setZoom(zoom * 100.0);
				FISTgraphic[] ovl = null;
				Vector annots = rv.annots;
				if (itsThumbnailsShowAnnots && annots != null && !annots.isEmpty())
				{
					StdFISTgraphic g = new StdFISTgraphic();
					// The annotation layer takes the raster's or graphic's DPI, so annotations in
					// page coordinates line up.
					double dpi = ras != null ? ras.getDPI() : gr.getDPI();
					if (dpi > 0.0) g.setDPI(dpi);
					pririVex.imaging.annot.FISTannotResources res = new pririVex.imaging.annot.FISTannotResources(0, 1.0);
					for (int i = 0; i < annots.size(); i++)
					{
						pririVex.imaging.annot.FISTannotElem e = (pririVex.imaging.annot.FISTannotElem)annots.elementAt(i);
						// Annotations that have an icon and are text notes are left out of
						// thumbnails.
						if (e.getIcon() == null || !e.textIsNote()) pririVex.imaging.annot.FISTannotUtils.drawToPage(e, g, dpi, res);
					}
					ovl = new FISTgraphic[] {g};
				}
				// Each side is at least 1 pixel, however small the zoom.
				img = DisplayFISTengine.renderNow(ras, gr, false, rv.layer_filters, x,
					null, ovl, Math.max(1, (int)(turned[0] * zoom)), Math.max(1, (int)(turned[1] * zoom)));
			}
			list.setItemImage(item, a[2], img);
			img.decRef(1); // the drawing's own count: the item holds the image now
		}
	}

	public void itemImageRect (FISTuiList list, FISTuiListItem item, int x, int y, int w, int h,
		int left, int top, boolean clipped) {}

	/**
	 * Pages may be moved within their document.
	 */
	public boolean canReorder (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last)
	{
		// Reordering is allowed only when first, last and any next item are pages of one document;
		// moves across documents are refused.
		Object a = first != null ? first.getRefObj() : null, b = last != null ? last.getRefObj() : null;
		Object n = next != null ? next.getRefObj() : null;
		if (!(a instanceof DocviewFISTclientRefView) || !(b instanceof DocviewFISTclientRefView)) return false;
		FISTdoc doc = ((DocviewFISTclientRefView)a).doc;
		return ((DocviewFISTclientRefView)b).doc == doc && (n == null || n instanceof DocviewFISTclientRefView && ((DocviewFISTclientRefView)n).doc == doc);
	}

	/**
	 * Moves the pages first..last before next (to the end with no next), copying them when keepOld.
	 */
	public void reorder (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last, boolean keepOld)
	{
		if (!canReorder(list, next, first, last)) return;
		DocviewFISTclientRefView a = (DocviewFISTclientRefView)first.getRefObj();
		DocviewFISTclientRefView b = (DocviewFISTclientRefView)last.getRefObj();
		Object n = next != null ? next.getRefObj() : null;
		synchronized (this)
		{
			Entry e = findEntry(a.doc);
			// The range is taken by position in the document's views, first to last inclusive.
			int i0 = e.views.indexOf(a), i1 = e.views.indexOf(b);
			Vector moved = new Vector();
			for (int i = i0; i <= i1; i++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)e.views.elementAt(i);
				// With keepOld the pages are copied and the originals stay; otherwise the page
				// views themselves move.
				moved.addElement(keepOld ? new DocviewFISTclientRefView(rv) : rv);
			}
			// Removed from the end so earlier positions do not shift while removing.
			if (!keepOld) for (int i = i1; i >= i0; i--) e.views.removeElementAt(i);
			for (int i = 0; i < moved.size(); i++)
			{
				DocviewFISTclientRefView rv = (DocviewFISTclientRefView)moved.elementAt(i);
				// Each copy takes the document and view of the first page, and the index of the
				// page it copies, with its number reset to that index.
				if (keepOld) {rv.doc = a.doc; rv.view = a.view; rv.index = ((DocviewFISTclientRefView)e.views.elementAt(i0 + i)).index; rv.number = rv.index;}
			}
			// The target is found after removal: views A,B,C,D with B..C moved before A become
			// A,D, then B,C,A,D. With no next the pages go to the end.
			int at = n != null ? e.views.indexOf(n) : e.views.size();
			for (int i = 0; i < moved.size(); i++) e.views.insertElementAt(moved.elementAt(i), at + i);
			// A new order marks the document's views (bit 1) as changed.
			e.s.states |= 1;
			itsSelectNamesIter++;
		}
		rebuildList();
		incRevision();
	}

	public void rightClick (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last) {}

	public void menuChoice (FISTuiList list, String[] path, int index) {}

	public void focusToExternal (FISTuiList list, int side) {}

	//
	// monitoring
	//

	protected void monitoredObjRevised (FISTobj obj)
	{
		// A change in the display client is passed on as a change in this client.
		if (obj == itsDisplayClient) incRevision();
		// A document shown while it loads takes its new pages as it grows.
		else if (obj instanceof FISTdoc)
		{
			Entry e = findEntry((FISTdoc)obj);
			// Re-adding a held document takes the branch in insertDoc that picks up new pages and
			// keeps the old ones' state; removed documents are not re-added.
			if (e != null && !e.removed) insertDoc((FISTdoc)obj, null, -1);
		}
	}

	protected void localDestroy ()
	{
		// The queue is destroyed under the image lock, so a drawing in progress finishes first.
		synchronized (itsImageLock) {itsImageQueue.destroy();}
		// Detaching the display saves the current page's view state and clears the display; the
		// list then stops calling back.
		setDisplayClient(null);
		setUiList(null);
		synchronized (this)
		{
			// the documents' references are released by BaseFIST's destroy, after this
			itsEntries.removeAllElements();
			itsMarkers.removeAllElements();
			itsCurrent = null;
			itsCurrentMarker = null;
			itsDisplayEngine = null;
			itsSharedFonts = null;
			itsDefaultPrintSpec = null;
		}
		super.localDestroy();
	}
}
