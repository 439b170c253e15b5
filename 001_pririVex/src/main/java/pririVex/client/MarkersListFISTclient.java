package pririVex.client;

import pririVex.FISTobj;
import pririVex.FISTtextUtils;
import pririVex.doc.FISTdoc;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListController;
import pririVex.ui.FISTuiListItem;

import java.util.Hashtable;

/**
 * This is an implementation of {@link BaseFISTclient} and
 * {@link FISTuiListController} that maintains the appearance of a UI list of
 * {@link FISTclientMarker} objects.
 * 
 */
public class MarkersListFISTclient extends BaseFISTclient implements
		FISTuiListController {
	/**
	 * The UI component for the list.
	 */
	private FISTuiList itsUiList = null;

	/**
	 * The format for the list items.
	 */
	private String itsMarkerFormat = null;

	/**
	 * The loaded client implementation for the UI document view at the last
	 * revision.
	 */
	private DocviewFISTclient itsLoadedDocviewClient = null;

	/**
	 * The loaded revision of the list of all markers.
	 */
	private int itsLoadedMarkersListRev;

	/**
	 * The loaded marker that is selected in the list.
	 */
	private FISTclientMarker itsLoadedMarker;

	/**
	 * Make var=value substitutions in a string using the appropriate properties
	 * about the marker.
	 */
	private String adjust(String title, FISTclientMarker firstMarker,
			FISTclientMarker lastMarker, String format) {
		// Keys not put here are replaced by the empty string passed as the default to substitute,
		// so a marker with no page number yields an empty PAGENUMBER field rather than a literal
		// placeholder.
		Hashtable subst = new Hashtable();

		subst.put("TITLE", title);

		if (firstMarker != null) {
			FISTdoc firstMarkerDoc = firstMarker.getMarkerDoc();
			if (firstMarkerDoc != null) {
				String docName = firstMarkerDoc.getDocName();
				if (docName != null) {
					subst.put("DOCNAME", docName);
				}
			}

			int pageNumber = firstMarker.getMarkerPageNumber();
			// Negative page and line numbers are treated as unknown and left out of the
			// substitution.
			if (pageNumber >= 0) {
				subst.put("PAGENUMBER", "" + pageNumber);
			}

			int lineNumber = firstMarker.getMarkerLineNumber();
			if (lineNumber >= 0) {
				subst.put("LINENUMBER", "" + lineNumber);
			}

			String contextPre = firstMarker.getMarkerContextPre();
			if (contextPre != null) {
				subst.put("CONTEXTPRE", contextPre);
			}

			// CONTEXTPOST comes from lastMarker while the other fields come from firstMarker, so a
			// grouped item shows text before the first marker and after the last; lastMarker must
			// not be null whenever firstMarker is not.
			String contextPost = lastMarker.getMarkerContextPost();
			if (contextPost != null) {
				subst.put("CONTEXTPOST", contextPost);
			}
		}

		String adjusted = FISTtextUtils.substitute(format, subst, "");
		subst.clear();
		return adjusted;
	}

	/**
	 * Remove any list contents.
	 */
	protected void clearList() {
		if (itsUiList == null) {
			return;
		}

		itsUiList.removeAllItems();
	}

	/**
	 * Add one marker to the list.
	 */
	protected void addMarkerToList(FISTclientMarker marker) {
		if (itsUiList == null) {
			return;
		}

		String title = marker.getMarkerTitle();
		if (title == null) {
			title = "marker";
		}
		
		if (itsMarkerFormat != null) {
			title = adjust(title, marker, marker, itsMarkerFormat);
		}

		FISTuiListItem item = itsUiList.addItem(title);
		item.setClickable();
		item.setRefObj(marker);
	}
	
	/**
	 * Add the given markers as a single item to the list.
	 */
	protected void addMarkersToList(FISTclientMarker[] markers, int start, int count) {
		if (itsUiList == null) {
			return;
		}

		String title = null;

		// Titles of a group are joined with no separator; a marker without a title adds "marker"
		// only when it comes first, else a single space. For titles "ab", null, "cd" the result is
		// "ab cd".
		for (int i=0; i<count; i++) {
			String markerTitle = markers[start+i].getMarkerTitle();
			
			if (markerTitle == null) {
				if (title == null) {
					title = "marker";
				} else {
					title += " ";
				}
			} else if (title == null) {
				title = markerTitle;
			} else {
				title += markerTitle;
			}			
		}
		
		if (itsMarkerFormat != null) {
			// count must be at least 1, or start + count - 1 falls before start and the title
			// stays null.
			title = adjust(title, markers[start], markers[start + count - 1],
					itsMarkerFormat);
		}
		
		FISTuiListItem item = itsUiList.addItem(title);
		item.setClickable();
		// A click on a grouped item shows only its first marker, and getItem can find the group
		// only by that first marker.
		item.setRefObj(markers[start]); // only the first marker of the group is referenced
	}

	/**
	 * Select an already added marker in the list.
	 */
	protected void selectMarkerInList(FISTclientMarker marker) {
		if (itsUiList == null) {
			return;
		}

		// A marker that is not the first of a group, or null, is passed through getItem as is; the
		// outcome depends on the list.
		itsUiList.selectItem(itsUiList.getItem(marker));
	}

	/**
	 * This will be called when markers have changed or when the current marker
	 * in the list of markers has changed.
	 */
	protected void monitoredObjRevised(FISTobj tobj) {
		if (tobj instanceof FISTclientMarker) {
		}
	}

	/**
	 * Set the UI list.
	 */
	public synchronized void setUiList(FISTuiList list) {
		// Re-setting the same list is a no-op so its controller is not detached and attached
		// again.
		if (list == itsUiList) {
			return;
		}

		// Detach from the old list first so it stops calling back into this controller.
		if (itsUiList != null) {
			itsUiList.setListController(null);
		}

		itsUiList = list;

		if (itsUiList != null) {
			itsUiList.setListController(this);
		}
	}

	/**
	 * Set the marker format.
	 */
	public synchronized void setMarkerFormat(String format) {
		itsMarkerFormat = format;
	}

	/**
	 * Rebuild the list and the selection when the document view client, its
	 * markers or its current marker have changed.
	 * 
	 * @param docview
	 */
	public synchronized void reconcile(DocviewFISTclient docview) {
		// A different docview forces a full rebuild and reselection even when its revision number
		// matches the stored one.
		boolean justLoaded = false;

		if (docview != itsLoadedDocviewClient) {
			justLoaded = true;
		}
		
		int markersListRev = docview.getMarkersListRev();
		// The list is rebuilt only when the markers revision changes; a rebuild also forces
		// reselection, since clearing the list drops the old selection.
		if (justLoaded || markersListRev != itsLoadedMarkersListRev) {
			clearList();
			
			FISTclientMarker[] allMarkers = docview.getAllMarkers();
			if (allMarkers != null) {
				for (int i=0; i<allMarkers.length; i++) {
					int group = allMarkers[i].getMarkerGroup();
					// Only positive group ids are merged; consecutive markers with the same id
					// form one item, so markers with one id but separated by others become
					// separate items.
					if (group > 0) {
						int j = i+1;
						while (j<allMarkers.length && allMarkers[j].getMarkerGroup() == group) {
							j++;
						}
						int count = j - i;
						// A group of one falls through and is added as a plain marker item.
						if (count > 1) {
							addMarkersToList(allMarkers, i, count);
							// Set to the last marker of the group so the loop's i++ moves to the
							// first marker after it.
							i = j-1; // offset i++
							continue;
						}
					}
					addMarkerToList(allMarkers[i]);
				}
			}

			itsLoadedMarkersListRev = markersListRev;
			justLoaded = true;
		}

		FISTclientMarker currentMarker = docview.getCurrentMarker();
		if (justLoaded || currentMarker != itsLoadedMarker) {
			selectMarkerInList(currentMarker);

			itsLoadedMarker = currentMarker;
		}

		// Stored last so the comparison above always uses the previously reconciled docview.
		itsLoadedDocviewClient = docview;
	}

	/**
	 * {@link FISTuiListController#languageChanged(FISTuiList)}
	 */
	public synchronized void languageChanged(FISTuiList list) {
	}

	/**
	 * {@link FISTuiListController#itemClicked(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemClicked(FISTuiList list, FISTuiListItem item) {
		// Clicks from a list this controller is no longer attached to are ignored.
		if (list != itsUiList) {
			return;
		}

		FISTclientMarker marker = null;
		if (item != null) {
			marker = (FISTclientMarker) item.getRefObj();
		}

		if (marker != null && itsLoadedDocviewClient != null) {
			itsLoadedDocviewClient.showMarker(marker);
		}
	}

	/**
	 * {@link FISTuiListController#itemDoubleClicked(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemDoubleClicked(FISTuiList list,
			FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#itemSelected(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemSelected(FISTuiList list, FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#itemCollapsedOrExpanded(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemCollapsedOrExpanded(FISTuiList list,
			FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#getItemReclaim(FISTuiList, FISTuiListItem)}
	 */
	public synchronized Object getItemReclaim(FISTuiList list,
			FISTuiListItem item) {
		return null;
	}

	/**
	 * {@link FISTuiListController#itemNotesClicked(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemNotesClicked(FISTuiList list,
			FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#itemBookmarkClicked(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemBookmarkClicked(FISTuiList list,
			FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#itemsChanged(FISTuiList, int, FISTuiListItem[])}
	 */
	public synchronized void itemsChanged(FISTuiList list, int start,
			FISTuiListItem[] items) {
	}

	/**
	 * {@link FISTuiListController#canReorder(FISTuiList, FISTuiListItem, FISTuiListItem, FISTuiListItem)}
	 */
	public boolean canReorder(FISTuiList list, FISTuiListItem next,
			FISTuiListItem first, FISTuiListItem last) {
		return false;
	}

	/**
	 * {@link FISTuiListController#reorder(FISTuiList, FISTuiListItem, FISTuiListItem, FISTuiListItem, boolean)}
	 */
	public void reorder(FISTuiList list, FISTuiListItem next,
			FISTuiListItem first, FISTuiListItem last, boolean keepOld) {
	}

	/**
	 * {@link FISTuiListController#generateItemImage(FISTuiList, FISTuiListItem, int, int, int)}
	 */
	public synchronized int generateItemImage(FISTuiList list,
			FISTuiListItem item, int x, int y, int dim) {
		return -1;
	}

	/**
	 * {@link FISTuiListController#cancelImageGeneration(FISTuiList, FISTuiListItem)}
	 */
	public void cancelImageGeneration(FISTuiList list, FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#itemImageRect(FISTuiList, FISTuiListItem, int, int, int, int, int, int, boolean)}
	 */
	public void itemImageRect(FISTuiList list, FISTuiListItem item, int x,
			int y, int w, int h, int left, int top, boolean clipped) {
	}

	/**
	 * {@link FISTuiListController#itemWarningErrorClicked(FISTuiList, FISTuiListItem)}
	 */
	public synchronized void itemWarningErrorClicked(FISTuiList list,
			FISTuiListItem item) {
	}

	/**
	 * {@link FISTuiListController#rightClick(FISTuiList, FISTuiListItem, FISTuiListItem, FISTuiListItem)}
	 */
	public void rightClick(FISTuiList list, FISTuiListItem next,
			FISTuiListItem first, FISTuiListItem last) {
	}

	/**
	 * {@link
	 * FISTuiListController#menuChoice(FISTuiList, String[], int)}
	 */
	public void menuChoice(FISTuiList list, String[] path, int index) {
	}

	/**
	 * {@link FISTuiListController#focusToExternal(FISTuiList, int)}
	 */
	public void focusToExternal(FISTuiList list, int event) {
	}

	/**
	 * Remove UI components and remove listener from client.
	 */
	protected void localDestroy() {
		// Items are removed before the controller is detached so no item keeps a marker reference.
		if (itsUiList != null) {
			itsUiList.removeAllItems();
			itsUiList.setListController(null);
			itsUiList = null;
		}

		itsLoadedDocviewClient = null;
		itsLoadedMarker = null;

		super.localDestroy();
	}

}
