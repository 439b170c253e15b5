/*
 * Mirrors an AnnotateFISTclient's annotations into a FISTuiList and routes list events back to
 * that client. reconcile reads the client's annotations and selected element, compares them and
 * their labels with what was last listed, and rebuilds the list only on a change. Clicks and
 * selections hand the referenced annotation back to the client, and a double-click also opens a
 * note. setUiList swaps the controller on the old and new lists, then calls reconcile with the
 * last client so the new list is filled.
 */
package pririVex.client;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListController;
import pririVex.ui.FISTuiListItem;

/**
 * Lists the annotations of the page an AnnotateFISTclient shows (by title, and text when they
 * have some) and keeps the list in step with it: clicking an item selects that annotation,
 * double-clicking a note opens it.
 */
public class AnnotsListFISTclient extends BaseFISTclient
	implements FISTuiListController
{
	private FISTuiList itsList = null;
	private AnnotateFISTclient itsClient = null;
	/**
	 * The annotations, selection and labels last listed; reconcile compares against these to skip
	 * needless rebuilds.
	 */
	private FISTannotElem[] itsShown = null;
	private FISTannotElem itsShownSel = null;
	private String[] itsTexts = null;

	public AnnotsListFISTclient ()
	{
		super();
	}

	public void setUiList (FISTuiList list)
	{
		synchronized (this)
		{
			if (itsList != null) itsList.setListController(null);
			itsList = list;
			// Clearing this makes the next reconcile see a change and fill the new list, unless
			// the client has no annotations either.
			itsShown = null;
		}
		if (list != null) list.setListController(this);
		reconcile(itsClient);
	}

	/**
	 * Lists the client's annotations again when they changed, and selects its selected one.
	 */
	public void reconcile (AnnotateFISTclient client)
	{
		FISTuiList list;
		FISTannotElem[] annots = client != null ? client.getAnnotations() : null;
		FISTannotElem sel = client != null ? client.getCopyableElem() : null;
		boolean same;
		synchronized (this)
		{
			itsClient = client;
			list = itsList;
			// The non-short-circuit & makes sameTexts run every time, so itsTexts always records
			// the current labels. Labels catch a title or text edited in place, which the element
			// comparison does not see.
			same = java.util.Arrays.equals(annots, itsShown) & sel == itsShownSel & sameTexts(annots);
			itsShown = annots;
			itsShownSel = sel;
		}
		if (list == null || same) return;
		// The list is rebuilt from scratch, so any earlier item selection is lost and restored
		// below.
		list.removeAllItems();
		FISTuiListItem selItem = null;
		for (int i = 0; annots != null && i < annots.length; i++)
		{
			FISTuiListItem item = list.addItem(label(annots[i]));
			item.setRefObj(annots[i]).setClickable().setSelectable();
			// The selection is matched by identity, the same way the comparison above tests it.
			if (annots[i] == sel) selItem = item;
		}
		if (selItem != null) list.selectItem(selItem);
	}

	private boolean sameTexts (FISTannotElem[] annots)
	{
		// A null array yields an empty label array, so null and no annotations compare as the
		// same.
		String[] t = new String[annots != null ? annots.length : 0];
		for (int i = 0; i < t.length; i++) t[i] = label(annots[i]);
		boolean same = java.util.Arrays.equals(t, itsTexts);
		itsTexts = t;
		return same;
	}

	private static String label (FISTannotElem e)
	{
		String title = e.getTitle(), text = e.getText();
		if (text == null || text.length() == 0) return title;
		// For example, a 50-character text keeps its first 40 characters plus "...". Title "A"
		// with text "x\ny" gives "A: x y".
		if (text.length() > 40) text = text.substring(0, 40) + "...";
		return title + ": " + text.replace('\n', ' ');
	}

	//
	// FISTuiListController
	//

	public void itemClicked (FISTuiList list, FISTuiListItem item)
	{
		AnnotateFISTclient c;
		synchronized (this) {c = itsClient;}
		Object o = item.getRefObj();
		// Mode 1 together with the element selects that annotation in the client.
		if (c != null && o instanceof FISTannotElem) c.setAnnotateModeAndElem(1, (FISTannotElem)o);
	}

	public void itemDoubleClicked (FISTuiList list, FISTuiListItem item)
	{
		// The annotation is selected first, so openCurrentIcon acts on it.
		itemClicked(list, item);
		AnnotateFISTclient c;
		synchronized (this) {c = itsClient;}
		Object o = item.getRefObj();
		if (c != null && o instanceof FISTannotElem && ((FISTannotElem)o).textIsNote()) c.openCurrentIcon(false);
	}

	/**
	 * A selection, for example from the keyboard, has the same effect as a click.
	 */
	public void itemSelected (FISTuiList list, FISTuiListItem item) {itemClicked(list, item);}

	public void languageChanged (FISTuiList list) {}
	public void itemCollapsedOrExpanded (FISTuiList list, FISTuiListItem item) {}
	public Object getItemReclaim (FISTuiList list, FISTuiListItem item) {return null;}
	public void itemNotesClicked (FISTuiList list, FISTuiListItem item) {}
	public void itemWarningErrorClicked (FISTuiList list, FISTuiListItem item) {}
	public void itemBookmarkClicked (FISTuiList list, FISTuiListItem item) {}
	public void itemsChanged (FISTuiList list, int reason, FISTuiListItem[] items) {}
	/**
	 * Returning -1 means no item images are drawn.
	 */
	public int generateItemImage (FISTuiList list, FISTuiListItem item, int x, int y, int mode) {return -1;}
	public void cancelImageGeneration (FISTuiList list, FISTuiListItem item) {}
	public void itemImageRect (FISTuiList list, FISTuiListItem item, int x, int y, int w, int h, int left, int top, boolean clipped) {}
	public boolean canReorder (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last) {return false;}
	public void reorder (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last, boolean keepOld) {}
	public void rightClick (FISTuiList list, FISTuiListItem next, FISTuiListItem first, FISTuiListItem last) {}
	public void menuChoice (FISTuiList list, String[] path, int index) {}
	public void focusToExternal (FISTuiList list, int side) {}

	protected void localDestroy ()
	{
		// This detaches the list from this controller before the references are dropped.
		setUiList(null);
		itsClient = null;
		itsShown = null;
		super.localDestroy();
	}
}
