/*
 * Panel that hosts a document list for a DocviewFISTclient, with a scrollbar and a progress panel,
 * in either vertical or horizontal layout. It watches the "DisplayEngine" and "DisplayClient" auto
 * objects and forwards whichever it receives to the current doc client. It also publishes that
 * client as "DocviewClient". setDocviewFISTclient moves the list and progress panel from the old
 * client to the new one. notifyMaximization rearranges scrollbars and the progress panel when the
 * panel is maximized.
 */
package pririVex.beans.awt;

import pririVex.FISTawtUtils;
import pririVex.client.DisplayFISTclient;
import pririVex.client.DocviewFISTclient;
import pririVex.engine.DisplayFISTengine;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiProgressPanel;
import pririVex.ui.awt.AwtFISTuiScrollbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Scrollbar;

public class DocviewAwtFISTbean extends BaseAwtFISTbean
{

	public DocviewAwtFISTbean()
	{
		this(new DocviewFISTclient());
	}
	
	public DocviewAwtFISTbean(DocviewFISTclient dvfc)
	{
		this(dvfc,false);
	}
	
	/**
	 * Vertical layout puts the list in the centre with a vertical scrollbar east and progress
	 * south. Horizontal layout uses a horizontal scrollbar south and progress east. The client is
	 * set last, so the list and panels already exist when it is attached.
	 */
	public DocviewAwtFISTbean(DocviewFISTclient dvfc,boolean horiz)
	{
		monitorAutoObject("DisplayEngine");
		FISTawtUtils.registerComponent(this);
		
		itsHorizOrientation = horiz;
		setLayout(new BorderLayout());
		
		itsList = new AwtFISTuiList();
		add("Center",itsList);
		if (itsHorizOrientation)
		{
			itsList.setHorizMode(2);
			itsList.setMinHeight(108);
			itsListHScroll = new AwtFISTuiScrollbar(Scrollbar.HORIZONTAL);
			add("South",itsListHScroll);	
		}
		else
		{
			itsList.setMinWidth(112);
			itsListScroll = new AwtFISTuiScrollbar(Scrollbar.VERTICAL);
			add("East",itsListScroll);	
		}
		itsList.setBgColor(new Color(0xf4f4f4));
		if (itsListScroll != null)
			itsList.attachScrollbar(itsListScroll);
		if (itsListHScroll != null)
			itsList.attachHScrollbar(itsListHScroll);

		itsProgressPanel = new AwtFISTuiProgressPanel();
		add(itsHorizOrientation ? "East" : "South",itsProgressPanel);
		
		// Only the vertical layout has a vertical scrollbar at this point, so mouse-wheel support
		// is tied to it.
		if (!itsHorizOrientation)
			enableMouseWheel(itsListScroll);
		
		monitorAutoObject("DisplayClient");
		setDocviewFISTclient(dvfc);
	}
	
	/**
	 * A value for "DisplayEngine" that is not a DisplayFISTengine is ignored and the previous
	 * engine is kept; other names go to the superclass.
	 */
	protected void notifyAutoObjectSet(String autoObjectName,Object autoObject)
	{
		if (autoObjectName.equals("DisplayEngine"))
		{
			if (autoObject instanceof DisplayFISTengine)
			{
				synchronized (this)
				{
					itsDisplayEngine = (DisplayFISTengine)autoObject;
					if (itsDocviewFISTclient != null)
						itsDocviewFISTclient.setDisplayEngine(itsDisplayEngine);
				}
			}
		}
		else if (autoObjectName.equals("DisplayClient"))
		{
			// Anything other than a display client clears it, so the doc client is never left
			// pointing at a stale one. Under the lock, as localDestroy runs, so a notify can't
			// reach the doc client once the destroy has let it go.
			synchronized (this)
			{
				if (autoObject instanceof DisplayFISTclient)
				{
					itsAutoDisplayClient = (DisplayFISTclient)autoObject;
				}
				else
					itsAutoDisplayClient = null;
				if (itsDocviewFISTclient != null)
					itsDocviewFISTclient.setDisplayClient(itsAutoDisplayClient);
			}
		}
		else
			super.notifyAutoObjectSet(autoObjectName,autoObject);		
	}
	
	/**
	 * The doc client's display client is cleared only if this bean supplied it, and the client is
	 * detached from the list before the list is destroyed. The superclass cleanup runs last.
	 */
	protected void localDestroy()
	{
		if (itsDocviewFISTclient != null)
		{
			if (itsAutoDisplayClient != null)
			{
				itsDocviewFISTclient.setDisplayClient(null);
			}
			itsDocviewFISTclient.setUiList(null);
			itsDocviewFISTclient = null;
		}
		if (itsList != null)
		{
			itsList.destroy();
			itsList = null;
		}
		if (itsListScroll != null)
		{
			itsListScroll.destroy();
			itsListScroll = null;
		}
		if (itsListHScroll != null)
		{
			itsListHScroll.destroy();
			itsListHScroll = null;
		}
		itsDisplayEngine = null;
		itsAutoDisplayClient = null;
		super.localDestroy();
	}

	/**
	 * The component is enabled before the client's UI, and disable below runs in the reverse
	 * order.
	 */
	public void enable()
	{
		super.enable();
		synchronized(this)
		{
			if (itsDocviewFISTclient != null)
				itsDocviewFISTclient.setUiDisabled(false);
		}
	}
	
	public void disable()
	{
		synchronized(this)
		{
			if (itsDocviewFISTclient != null)
				itsDocviewFISTclient.setUiDisabled(true);
		}
		super.disable();
	}
	
	/**
	 * Only scroll events whose target is one of this bean's scrollbars return true, after telling
	 * the list to re-read that bar. Action events, scroll events from other components and all
	 * other events return false, so they are passed on.
	 */
	public boolean handleEvent(Event evt)
	{
		boolean result = true;
		boolean processed = false;
		switch (evt.id)
		{
		case Event.ACTION_EVENT:
			result = false;
			break;
		case Event.SCROLL_LINE_UP:
		case Event.SCROLL_LINE_DOWN:
		case Event.SCROLL_PAGE_UP:
		case Event.SCROLL_PAGE_DOWN:
		case Event.SCROLL_ABSOLUTE:
			processed = true;
			break;
		default:
			result = false;
		}
		if (processed)
		{
			result = false;
			if (evt.target == itsListScroll)
			{
				itsList.scrollbarChanged();
				result = true;
			}
			else if (evt.target == itsListHScroll)
			{
				itsList.hScrollbarChanged();
				result = true;
			}
		}

		return result;
	}

	//
	// PUBLIC SETTINGS METHODS
	//

	public void setListMinWidth(int w) {if (itsList != null) itsList.setMinWidth(w);}
	public void setListMaxWidth(int w) {if (itsList != null) itsList.setMaxWidth(w);}
	public void setListPrefImageSize(int w,int h) {if (itsList != null) itsList.setPrefImageSize(w,h);}


	/**
	 * The new client is ref'd before the lock and the old one deref'd after it, so setting the
	 * same client again does not release it in between. Unlike the list, the old client's progress
	 * panel is cleared only if it still holds this bean's panel. The auto object is re-registered
	 * even when dvfc is null.
	 */
	public void setDocviewFISTclient(DocviewFISTclient dvfc)
	{
		ref(dvfc);
	
		DocviewFISTclient oldDvfc = null;
		synchronized(this)
		{
			if (itsDocviewFISTclient != null)
			{
				if (itsAutoDisplayClient != null)
					itsDocviewFISTclient.setDisplayClient(null);
				itsDocviewFISTclient.setUiList(null);
				if (itsDocviewFISTclient.getUiProgressPanel() == itsProgressPanel)
				 itsDocviewFISTclient.setUiProgressPanel(null);
			}
			oldDvfc = itsDocviewFISTclient;
			
			itsDocviewFISTclient = dvfc;
			if (itsDocviewFISTclient != null)
			{
				// do init of the client given the new display and controls
				itsDocviewFISTclient.setUiList(itsList);
				itsDocviewFISTclient.setUiProgressPanel(itsProgressPanel);
				if (itsDisplayEngine != null)
					itsDocviewFISTclient.setDisplayEngine(itsDisplayEngine);
				if (itsAutoDisplayClient != null)
					itsDocviewFISTclient.setDisplayClient(itsAutoDisplayClient);
			}
			registerAutoObject("DocviewClient",itsDocviewFISTclient);
		}
		deref(oldDvfc);
	}


	//
	// PUBLIC RUN-TIME STATE ACCESSORS
	//

	public Component getFocusable()
	{
		return itsList;
	}

	// rearranges list mode, scrollbars and progress panel on maximization
	public void notifyMaximization(boolean maximized,boolean autoscrollEnabled)
	{
		// don't do anything if we don't maximize (leave in same com mode)
		if (!maximized)
		{
			// Leaving maximized mode changes nothing, so the layout chosen while maximized stays.
			return;
		}
		if (itsList == null)
			return;
		
		// Horizontal layout with autoscroll swaps the progress panel for a vertical scrollbar east
		// and list mode 1. Without autoscroll, it detaches that scrollbar, restores mode 2 and
		// puts progress back east. Vertical layout does the same with a horizontal scrollbar south
		// and restores mode 0.
		if (itsHorizOrientation)
		{
			if (autoscrollEnabled)
			{
				if (itsList != null)
				{
					remove(itsProgressPanel);
					if (itsListScroll == null)
						itsListScroll = new AwtFISTuiScrollbar(Scrollbar.VERTICAL);
					add("East",itsListScroll);
					itsList.attachScrollbar(itsListScroll);
					itsList.setHorizMode(1);
				}
				
			}
			else
			{
				itsList.detachScrollbar();
				if (itsListScroll != null)
					remove(itsListScroll);

				itsList.setHorizMode(2);
				add("East",itsProgressPanel);
			}
		}
		else // !itsHorizOrientation
		{
			if (autoscrollEnabled)
			{
				remove(itsProgressPanel);
				if (itsListHScroll== null)
					itsListHScroll = new AwtFISTuiScrollbar(Scrollbar.HORIZONTAL);
				add("South",itsListHScroll);
				itsList.attachHScrollbar(itsListHScroll);
				itsList.setHorizMode(1);
			}
			else
			{
				itsList.detachHScrollbar();
				if (itsListHScroll != null)
					remove(itsListHScroll);
				itsList.setHorizMode(0);
				add("South",itsProgressPanel);
			}
		}
	}

	private DisplayFISTengine			itsDisplayEngine;

	private boolean					itsHorizOrientation;

	private AwtFISTuiList				itsList;
		/**
		 * Each scrollbar is created by the constructor for its own layout, or later by
		 * notifyMaximization for the other layout; until then it is null.
		 */
		private AwtFISTuiScrollbar		itsListScroll = null;
		private AwtFISTuiScrollbar		itsListHScroll = null;
	private AwtFISTuiProgressPanel		itsProgressPanel;

	private DocviewFISTclient			itsDocviewFISTclient;
	/**
	 * Set only from the "DisplayClient" auto object; when non-null, it tells the detach code that
	 * the doc client's display client came from here.
	 */
	private DisplayFISTclient			itsAutoDisplayClient;
}
