/*
 * Shows a floating window listing the document view client's markers, with toolbar buttons to
 * delete the current marker, print the list and export it. performTool toggles the window: opening
 * builds a list panel, a referenced MarkersListFISTclient bound to that list, and the toolbar, and
 * closing through deactivateFlyingMarkers records the bounds and the markers-list revision. While
 * the window is open, syncTool2 reconciles the list with the client. While it is closed and auto
 * popup is on, syncTool2 opens the window when the revision has changed since the last close and
 * markers exist.
 */
package pririVex.beans.awt;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.StdFISTloader;
import pririVex.client.DocviewFISTclient;
import pririVex.client.ListExportFISTclient;
import pririVex.client.ListPrintFISTclient;
import pririVex.client.MarkersListFISTclient;
import pririVex.imaging.SharedFISTfonts;
import pririVex.ui.FISTuiList;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;

public class FlyingMarkersAwtFISTbean extends BaseDocviewToolAwtFISTbean
{
	//
	// Members
	//

	private String itsWindowTitle=null;
	private boolean itsAutoPopup=false;
	private boolean itsMonospaced=false;
	private String itsMarkerFormat=null;
	private SharedFISTfonts itsSharedFonts=null;
	private String itsExportDirectory=null;
	private String itsExportFileName=null;

	/**
	 * At the first opening itsX and itsY are offsets from the parent's bottom-right corner,
	 * converted once into absolute coordinates.
	 */
	private boolean itsFirstTime=true;
	private int itsX=20, itsY=20, itsW=250, itsH=200;

	private AwtFISTuiWindow itsFlyingMarkers=null;

	private FISTuiList itsUiList;
	private MarkersListFISTclient itsMarkersListClient;
	private AwtFISTuiButton itsDeleteButton, itsPrintButton, itsExportButton;

	/**
	 * Revision seen at the last close; -1 until the first close, so auto popup reacts to the first
	 * revision other than -1.
	 */
	private int itsLastMarkersListRev=-1;


	//
	// FlyingMarkersAwtFISTbean()
	//

	public FlyingMarkersAwtFISTbean()
	{
		setHelpTool("flyingindex");
	}


	//
	// Core support
	//

	private String getWindowTitle()
	{
		if (itsWindowTitle!=null)
			return itsWindowTitle;
		else
			return "Flying Markers";
	}


	//
	// Core methods
	//

	protected void deactivateFlyingMarkers(DocviewFISTclient theClient)
	{
		if (itsFlyingMarkers==null)
			return;

		// Drops the list and releases the list client, matching the ref() taken in performTool.
		itsUiList=null;

		deref(itsMarkersListClient);
		itsMarkersListClient=null;

		Rectangle b=itsFlyingMarkers.bounds();
		if (b!=null)
		{
			itsX=b.x;
			itsY=b.y;
			itsW=b.width;
			itsH=b.height;
		}

		itsFlyingMarkers.destroy();
		itsFlyingMarkers=null;

		// Recording the revision keeps auto popup from reopening the window just closed until the
		// markers list changes.
		if (theClient!=null)
			itsLastMarkersListRev=theClient.getMarkersListRev();

		selectTool(false);
	}


	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("flyingindex")).setTooltip(getWindowTitle());
	}


	protected boolean toolEnabled(DocviewFISTclient theClient)
	{
		return true;
	}


	protected void performTool(DocviewFISTclient theClient)
	{
		if (itsFlyingMarkers==null)
		{
			itsFlyingMarkers=new AwtFISTuiWindow(getWindowTitle(), this);
			itsFlyingMarkers.setMinSize(128, 64);
			itsFlyingMarkers.setPrefSize(itsW, itsH);
			if (itsFirstTime==true)
			{
				itsFirstTime=false;

				// First placement is measured from the parent's bottom-right corner
				Dimension p=itsFlyingMarkers.getCompParentSize(this);
				if (p!=null)
				{
					// Example with a parent of 800x600 and the defaults 20, 20, 250, 200: x =
					// 800-20-250 = 530 and y = 600-20-200 = 380, which puts the window 20 pixels
					// in from the right and bottom edges.
					itsX=p.width-itsX-itsW;
					itsY=p.height-itsY-itsH;
				}
			}
			if (getShiftPressed()==false)
				itsFlyingMarkers.setPrefPos(itsX, itsY);

			Container cnt=itsFlyingMarkers.getContent();
			// Without a content container the opening is abandoned before the list client is
			// created or referenced.
			if (cnt==null)
			{
				itsFlyingMarkers=null;
				return;
			}

			AwtFISTuiListPanel listPanel=new AwtFISTuiListPanel().hScroll();
			itsUiList=listPanel.getList();
			// Monospacing is read only here, so setMonospaced affects the next opening.
			if (itsMonospaced==true)
				itsUiList.setListMonospaced(true);

			itsMarkersListClient=new MarkersListFISTclient();
			ref(itsMarkersListClient);
			itsMarkersListClient.setUiList(itsUiList);
			itsMarkersListClient.setMarkerFormat(itsMarkerFormat);

			cnt.setLayout(new BorderLayout());

			cnt.add("Center", new AwtFISTuiEnclosure(listPanel, 10, 4));

			AwtFISTuiHorizToolbar toolbar=new AwtFISTuiHorizToolbar().setAlignment(1);

			itsDeleteButton=new AwtFISTuiButton(new AwtFISTuiIcon("deleteop")).setTooltip("Delete Selection");
			toolbar.addSpacedTool(itsDeleteButton);

			itsPrintButton=new AwtFISTuiButton(new AwtFISTuiIcon("print")).setTooltip("Print");
			toolbar.addSpacedTool(itsPrintButton);

			itsExportButton=new AwtFISTuiButton(new AwtFISTuiIcon("savelocal")).setTooltip("Export");
			toolbar.addSpacedTool(itsExportButton);

			toolbar.setInsets(4, 4, 0, 4);

			cnt.add("North", toolbar);

			// The initial fill runs only when component creation succeeds.
			if (itsFlyingMarkers.createComp(this)==true)
				itsMarkersListClient.reconcile(theClient);

			selectTool(true);
		}
		else
			deactivateFlyingMarkers(theClient);
	}


	protected void syncTool2(DocviewFISTclient theClient)
	{
		if (itsFlyingMarkers==null)
		{
			if (itsAutoPopup==true)
			{
				// Opens only when the revision differs from the one recorded at the last close and
				// the client has at least one marker.
				if (theClient.getMarkersListRev()!=itsLastMarkersListRev)
					if (theClient.hasAnyMarkers()==true)
						performTool(theClient);
			}
		}
		else
		{
			if (itsMarkersListClient!=null)
				itsMarkersListClient.reconcile(theClient);
		}
	}


	//
	// AWT event handling
	//

	public boolean handleEvent(Event e)
	{
		switch (e.id)
		{
			case Event.ACTION_EVENT:
			{
				// Removes the client's current marker; the click is consumed even without a
				// client.
				if (e.target==itsDeleteButton)
				{
					DocviewFISTclient theClient=getDocviewClient();
					if (theClient!=null)
						theClient.removeCurrentMarker();
					return true;
				}

				if (e.target==itsPrintButton)
				{
					if (itsUiList!=null)
					{
						// A short-lived print client, destroyed right after printing the list.
						ListPrintFISTclient printClient=new ListPrintFISTclient();

						if (itsSharedFonts!=null)
							printClient.setSharedFonts(itsSharedFonts);

						DocviewFISTclient theClient=getDocviewClient();
						if (theClient!=null)
							printClient.setTitle(theClient.getMarkersTitle());

						printClient.print(itsUiList);

						printClient.destroy();
					}

					return true;
				}

				if (e.target==itsExportButton)
				{
					if (itsUiList!=null)
					{
						ListExportFISTclient exportClient=new ListExportFISTclient();

						// Walks up the parents to the first Frame and hands it to the export
						// client; if there is none, no frame is set.
						Container p=getParent();
						while (p!=null)
						{
							if (p instanceof Frame)
							{
								exportClient.setFrame((Frame)p);
								break;
							}

							p=p.getParent();
						}

						if (itsExportDirectory!=null)
							exportClient.setDirectory(itsExportDirectory);
						if (itsExportFileName!=null)
							exportClient.setFileName(itsExportFileName);

						exportClient.export(itsUiList);

						// Keeps the directory the export client ends with, for the next export.
						String d=exportClient.getDirectory();
						if (d!=null)
							itsExportDirectory=d;

						exportClient.destroy();
					}

					return true;
				}

				break;
			}

			case Event.WINDOW_DESTROY:
			{
				if (e.target==itsFlyingMarkers)
				{
					deactivateFlyingMarkers(getDocviewClient());
					return true;
				}

				break;
			}
		}

		return super.handleEvent(e);
	}


	//
	// Properties setting/loading
	//

	public void setWindowTitle(String s)
	{
		itsWindowTitle=s;

		// An already made button gets the new tooltip as well.
		AwtFISTuiButton b=getButton();
		if (b!=null)
			b.setTooltip(itsWindowTitle);
	}


	public void setAutoPopup(boolean b)
	{
		itsAutoPopup=b;
	}


	public void setMonospaced(boolean b)
	{
		itsMonospaced=b;
	}


	public void setMarkerFormat(String format)
	{
		itsMarkerFormat=format;
		// An open window's list client picks up the format at once.
		if (itsMarkersListClient!=null)
			itsMarkersListClient.setMarkerFormat(itsMarkerFormat);
	}


	public void place(String s, int unitW, int unitH)
	{
		FlyingMarkersAwtFISTbeanPL pl=new FlyingMarkersAwtFISTbeanPL();
		StdFISTloader l=new StdFISTloader(s);
		l.load(pl);

		FISTposition p=pl.takePos();
		if (p!=null)
		{
			itsX=p.getX(1, unitW);
			itsY=p.getY(1, unitH);
		}

		FISTdimension d=pl.takeDim();
		if (d!=null)
		{
			itsW=d.getWidth(itsW, unitW);
			itsH=d.getHeight(itsH, unitH);
		}
	}


	public void setSharedFonts(SharedFISTfonts f)
	{
		itsSharedFonts=f;
	}


	public void setExportDirectory(String s)
	{
		itsExportDirectory=s;
	}


	public void setExportFileName(String s)
	{
		itsExportFileName=s;
	}
}
