/*
 * Bean that shows the annotation list: makeCustom builds a list with an attached scrollbar and an
 * AnnotsListFISTclient bound to that list. syncTool2 then has that list client reconcile with the
 * current annotate client, and enabling needs no extra work.
 */
package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.client.AnnotsListFISTclient;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiScrollbar;

import java.awt.Event;

public class AnnotsListAwtFISTbean extends BaseAnnotateToolAwtFISTbean {

	private AnnotsListFISTclient itsAnnotsListClient;
	private AwtFISTuiList itsList;
	private AwtFISTuiScrollbar itsListScroll;

	protected boolean makeCustom() {
		itsList = new AwtFISTuiList();
		itsListScroll = new AwtFISTuiScrollbar(1);
		add("Center",itsList);
		add("East",itsListScroll);
		itsList.attachScrollbar(itsListScroll);

		itsAnnotsListClient = new AnnotsListFISTclient();
		itsAnnotsListClient.setUiList(itsList);
		return true;
	}

	protected void customEnable(boolean enableIt) {
	}

	protected boolean customEvent(Event e) {
		boolean scrolled = false;
		if (e.id == Event.ACTION_EVENT) {
		} else if (e.id == Event.SCROLL_LINE_UP) {
			scrolled = true;
		} else if (e.id == Event.SCROLL_LINE_DOWN) {
			scrolled = true;
		} else if (e.id == Event.SCROLL_PAGE_UP) {
			scrolled = true;
		} else if (e.id == Event.SCROLL_PAGE_DOWN) {
			scrolled = true;
		} else if (e.id == Event.SCROLL_ABSOLUTE) {
			scrolled = true;
		}
		// A scroll event from its own scrollbar makes the list re-read the scrollbar; every path
		// returns false, so no event is reported as handled.
		if (scrolled && e.target == itsListScroll) {
			itsList.scrollbarChanged();
			return false;
		}
		return false;
	}

	protected void syncTool2(AnnotateFISTclient client) {
		// Null until makeCustom has run.
		if (itsAnnotsListClient != null) {
			itsAnnotsListClient.reconcile(client);
		}
	}

}
