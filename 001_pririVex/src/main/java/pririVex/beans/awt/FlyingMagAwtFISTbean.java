/*
 * Shows a separate magnifier window that mirrors the main display client's image through a private
 * display client, recentering on the main image's cursor position as it moves. performTool toggles
 * the window: opening builds the window and a zoomable raster display with a zoom popup menu,
 * wires the display to the private client, and copies the main content via syncTool2. Closing,
 * whether by the tool or by the window's close event, goes through deactivateFlyingMag, which
 * saves the bounds and zoom so the next opening restores them. syncTool2 also swaps which cursor
 * and click position objects are monitored, and monitoredObjRevised reacts to their revisions,
 * where a click toggles a paused state shown by the border colour.
 */
package pririVex.beans.awt;

import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTposition;
import pririVex.StdFISTloader;
import pririVex.client.DisplayFISTclient;
import pririVex.engine.DisplayFISTengine;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiRasterDisplay;
import pririVex.ui.awt.AwtFISTuiSuperRasterDisplay;
import pririVex.ui.awt.AwtFISTuiWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.PopupMenu;
import java.awt.Rectangle;

public class FlyingMagAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
	//
	// Members
	//

	private DisplayFISTclient itsDisplayFISTclient;
	/**
	 * Window position and size remembered across openings; the defaults hold until place() or a
	 * closing window overwrites them.
	 */
	private int itsX=20, itsY=20, itsW=250, itsH=200;
	/**
	 * Zoom carried to the next opened display, set from a closing display or from zoom(); null
	 * leaves the new display's own zoom.
	 */
	private String itsZoom=null;

	private AwtFISTuiWindow itsFlyingMag=null;
	private AwtFISTuiRasterDisplay itsRasterDisplay;

	/**
	 * While true, cursor moves no longer recenter the magnifier; each opening resets it to false.
	 */
	private boolean itsPaused;
	/**
	 * Position objects currently registered with monitor(), kept so they can be unmonitored when
	 * the main client hands out different objects.
	 */
	private FISTposition itsMonitoredCursorPos=null;
	private FISTposition itsMonitoredMouseClickPos=null;


	//
	// FlyingMagAwtFISTbean()
	//

	public FlyingMagAwtFISTbean()
	{
		// The magnifier draws through this client of its own, not through the main client passed
		// to the tool methods.
		itsDisplayFISTclient=new DisplayFISTclient();

		// Requests a notification when the "DisplayEngine" object is set; notifyAutoObjectSet then
		// hands that engine to the private client.
		monitorAutoObject("DisplayEngine");

		setHelpTool("flyingmag");
	}


	//
	// Overridden FISTbean protocol
	//

	protected void notifyAutoObjectSet(String id, Object obj)
	{
		if (id.equals("DisplayEngine")==true)
		{
			if (obj instanceof DisplayFISTengine)
			{
				// The client is null after localDestroy, so a late notification is ignored.
				if (itsDisplayFISTclient!=null)
					itsDisplayFISTclient.setDisplayEngine((DisplayFISTengine)obj);
			}
		}
		else
			super.notifyAutoObjectSet(id, obj);
	}


	protected void localDestroy()
	{
		if (itsDisplayFISTclient!=null)
		{
			// Detaches the raster display before the client reference is dropped.
			itsDisplayFISTclient.setUiRasterDisplay(null);
			itsDisplayFISTclient=null;
		}

		super.localDestroy();
	}


	protected void monitoredObjRevised(FISTobj obj)
	{
		if (obj==itsMonitoredCursorPos)
		{
			if (itsPaused==false)
				if (itsDisplayFISTclient!=null)
					itsDisplayFISTclient.centerImagePoint(itsMonitoredCursorPos.getX(), itsMonitoredCursorPos.getY());
		}
		else
		if (obj==itsMonitoredMouseClickPos)
		{
			// Each revision of the click position flips the pause state: the border turns 0xcc0000
			// while paused and 0x00cc00 while live, and unpausing jumps the view to the clicked
			// point.
			itsPaused=!itsPaused;

			if (itsRasterDisplay!=null)
				itsRasterDisplay.setBorder(1, itsPaused==true?0xcc0000:0x00cc00, itsPaused==true?0xcc0000:0x00cc00);

			if (itsPaused==false)
				if (itsDisplayFISTclient!=null)
					itsDisplayFISTclient.centerImagePoint(itsMonitoredMouseClickPos.getX(), itsMonitoredMouseClickPos.getY());
		}
		else
			super.monitoredObjRevised(obj);
	}


	//
	// Core methods
	//

	protected void deactivateFlyingMag(DisplayFISTclient theClient)
	{
		if (itsFlyingMag==null)
			return;

		// Bounds are saved before destroy() so the next performTool reopens at the same place and
		// size.
		Rectangle b=itsFlyingMag.bounds();
		if (b!=null)
		{
			itsX=b.x;
			itsY=b.y;
			itsW=b.width;
			itsH=b.height;
		}

		// The zoom has to be read here, before the display reference is dropped below.
		if (itsRasterDisplay instanceof AwtFISTuiSuperRasterDisplay)
			itsZoom=((AwtFISTuiSuperRasterDisplay)itsRasterDisplay).getZoom();

		itsFlyingMag.destroy();
		itsFlyingMag=null;
		itsRasterDisplay=null;

		if (itsDisplayFISTclient!=null)
			itsDisplayFISTclient.setUiRasterDisplay(null);

		// Clears the button's selected state to match the closed window.
		selectTool(false);
	}


	protected AwtFISTuiButton makeButton()
	{
		return new AwtFISTuiButton(new AwtFISTuiIcon("flyingmag")).setTooltip("Flying Magnifier");
	}


	protected boolean toolEnabled(DisplayFISTclient theClient)
	{
		// Enabled only while the private client exists and the main client has an image.
		return (itsDisplayFISTclient!=null) && theClient.hasImage();
	}


	protected void performTool(DisplayFISTclient theClient)
	{
		if (itsFlyingMag==null)
		{
			if (itsDisplayFISTclient==null)
				return;

			itsFlyingMag=new AwtFISTuiWindow("Flying Magnifier", this);
			itsFlyingMag.setMinSize(64, 64);
			itsFlyingMag.setPrefSize(itsW, itsH);
			// Holding Shift while opening skips the saved position and leaves placement to the
			// window.
			if (getShiftPressed()==false)
				itsFlyingMag.setPrefPos(itsX, itsY);

			Container cnt=itsFlyingMag.getContent();
			// Without a content container the opening is abandoned before anything is wired or the
			// tool is selected.
			if (cnt==null)
			{
				itsFlyingMag=null;
				return;
			}

			itsRasterDisplay=new AwtFISTuiSuperRasterDisplay();
			((AwtFISTuiSuperRasterDisplay)itsRasterDisplay).setResizePanel(itsFlyingMag);
			((AwtFISTuiSuperRasterDisplay)itsRasterDisplay).setDisplayClient(itsDisplayFISTclient);

			PopupMenu m=new PopupMenu();

			m.add("25%");
			m.add("50%");
			m.add("100%");
			m.add("200%");
			m.add("400%");
			m.add("800%");

			m.add("-");

			m.add("1:1 Pixels");
			m.add("2:1 Pixels");
			m.add("4:1 Pixels");

			((AwtFISTuiSuperRasterDisplay)itsRasterDisplay).setZoomMenu(m);

			itsDisplayFISTclient.setUiRasterDisplay(itsRasterDisplay);

			cnt.setLayout(new BorderLayout());
			cnt.add("Center", itsRasterDisplay);

			// The border and the initial content copy happen only when the component is created;
			// the tool is selected either way.
			if (itsFlyingMag.createComp(this)==true)
			{
				itsRasterDisplay.setBorder(1, 0x00cc00, 0x00cc00);

				syncTool2(theClient);
			}

			// The remembered zoom is applied after the initial content copy in syncTool2.
			if ((itsZoom!=null) && (itsRasterDisplay instanceof AwtFISTuiSuperRasterDisplay))
				((AwtFISTuiSuperRasterDisplay)itsRasterDisplay).setZoom(itsZoom);

			itsPaused=false;

			selectTool(true);
		}
		else
			deactivateFlyingMag(theClient);
	}


	protected void syncTool2(DisplayFISTclient theClient)
	{
		if (itsFlyingMag!=null)
		{
			if (itsDisplayFISTclient!=null)
			{
				// The transform is read first and dropped when there is nothing to show, so no
				// flip or rotation is copied onto a cleared display.
				FISTrasterTransform trans=theClient.getTransform();

				// A raster is preferred over a graphic; with neither, the magnifier is cleared.
				FISTraster r=theClient.getRaster();
				if (r!=null)
					itsDisplayFISTclient.display(r);
				else
				{
					FISTgraphic g=theClient.getGraphic();
					if (g!=null)
						itsDisplayFISTclient.display(g);
					else
					{
						itsDisplayFISTclient.clearDisplay();
						trans=null;
					}
				}

				FISTgraphic o=theClient.getOverlay();
				itsDisplayFISTclient.setOverlay(o);

				if (trans!=null)
				{
					FISTrasterTransformWriter transWr=itsDisplayFISTclient.getTransformWriter();
					if (transWr!=null)
					{
						// Only flip and coarse rotation are copied; the magnifier keeps its own
						// zoom.
						transWr.setFlip(trans.getFlipH(), trans.getFlipV());
						transWr.setCoarseRotation(trans.getCoarseRotation());
					}
				}
			}

			// Objects are compared by identity, and registration changes only when the main client
			// returns a different object, so the same object is never monitored twice.
			FISTposition p=theClient.getImageCursorPosition();
			if (p!=itsMonitoredCursorPos)
			{
				if (itsMonitoredCursorPos!=null)
					unmonitor(itsMonitoredCursorPos);

				itsMonitoredCursorPos=p;

				if (itsMonitoredCursorPos!=null)
					monitor(itsMonitoredCursorPos);
			}

			p=theClient.getImageMouseClickPosition();
			if (p!=itsMonitoredMouseClickPos)
			{
				if (itsMonitoredMouseClickPos!=null)
					unmonitor(itsMonitoredMouseClickPos);

				itsMonitoredMouseClickPos=p;

				if (itsMonitoredMouseClickPos!=null)
					monitor(itsMonitoredMouseClickPos);
			}
		}
	}


	//
	// AWT event handling
	//

	public boolean handleEvent(Event e)
	{
		// Closing the window through its frame deactivates it exactly as the tool button does.
		if ((e.id==Event.WINDOW_DESTROY) && (e.target==itsFlyingMag))
		{
			deactivateFlyingMag(getDisplayClient());

			return true;
		}

		return super.handleEvent(e);
	}


	//
	// Properties loading
	//

	public void place(String s, int unitW, int unitH)
	{
		// The placement string is parsed into the PL holder, then the position and size it
		// produced are taken out.
		FlyingMagAwtFISTbeanPL pl=new FlyingMagAwtFISTbeanPL();
		StdFISTloader l=new StdFISTloader(s);
		l.load(pl);

		FISTposition p=pl.takePos();
		if (p!=null)
		{
			// The position is converted with unitW and unitH; the current width and height are
			// passed to getWidth and getHeight.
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


	public void zoom(String s)
	{
		// Takes effect only at the next opening; an open magnifier keeps its zoom.
		itsZoom=s;
	}
}
