package pririVex.client;

import pririVex.FISTselection;
import pririVex.engine.DisplayFISTengine;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.ui.awt.AwtFISTuiClipboard;

import java.awt.Toolkit;

/**
 * Selects a rectangle of the image shown and copies it, as a raster, to the clipboard: at the
 * image's own size, or at the zoom shown; drawn by the display's engine, or by one of its own.
 */
public class SelectImageFISTclient extends BaseSelectFISTclient
{
	private DisplayFISTengine itsEngine = null;
	/**
	 * True only while itsEngine was made here; only such an engine is deref'd.
	 */
	private boolean itsOwnEngine = false;
	private boolean itsUseCurrentZoom = false;
	private DisplayFISTclient itsDisplayClient = null;

	public SelectImageFISTclient ()
	{
		super();
	}

	public synchronized void useDisplayEngine (DisplayFISTengine engine)
	{
		// An engine made by getSelectedRaster is released before the display's engine takes its
		// place; a display engine is never deref'd here.
		if (itsOwnEngine) deref(itsEngine);
		itsEngine = engine;
		itsOwnEngine = false;
	}

	public synchronized void useCurrentZoom (boolean use) {itsUseCurrentZoom = use;}

	public synchronized void perform (DisplayFISTclient client)
	{
		itsDisplayClient = client;
		super.perform(client);
	}

	/**
	 * The selected part of the image, or null.
	 */
	public FISTraster getSelectedRaster ()
	{
		DisplayFISTclient dc;
		DisplayFISTengine engine;
		synchronized (this)
		{
			dc = itsDisplayClient;
			// The engine is made on first use, under the lock, so two callers never make two.
			if (itsEngine == null)
			{
				itsEngine = new DisplayFISTengine();
				ref(itsEngine);
				itsOwnEngine = true;
			}
			engine = itsEngine;
		}
		FISTselection sel = getClientSelection();
		if (dc == null || sel == null || !sel.hasSelection()) return null;
		int[] r = sel.getSelectedRect();
		int[] size = dc.getImageSize();
		// An empty rectangle, of zero or negative width or height, gives null.
		if (r == null || size == null || r[2] <= 0 || r[3] <= 0) return null;
		FISTraster ras = dc.getRaster();
		// The graphic is drawn only when the display has no raster.
		FISTgraphic gr = ras == null ? dc.getGraphic() : null;
		double zoom = itsUseCurrentZoom ? dc.getTransform().getZoomPercent() : 100.0;
		StdFISTrasterTransform x = new StdFISTrasterTransform();
		x.setZoom(zoom);
		// Rounded up so no part of the selection is cut off: 101 pixels at 150% gives ceil(151.5)
		// = 152.
		int w = (int)Math.ceil(r[2] * zoom / 100.0), h = (int)Math.ceil(r[3] * zoom / 100.0);
		// The pan puts the centre of the rectangle at the centre of the raster drawn.
		double cx = r[0] + r[2] / 2.0 - size[0] / 2.0, cy = r[1] + r[3] / 2.0 - size[1] / 2.0;
		// Example: image 200 by 100, rectangle (0, 0, 50, 50) at 100% gives cx = -75, cy = -25, so
		// the pan is (75, 25).
		x.setPan((int)Math.round(-cx * zoom / 100.0), (int)Math.round(-cy * zoom / 100.0));
		return engine.render(ras, gr, dc.getHideRasters(), dc.getLayerFilters(), x, dc.getImageMap(), w, h);
	}

	/**
	 * Copies the selected part of the image to the system clipboard.
	 */
	protected boolean performCopy ()
	{
		FISTraster ras = getSelectedRaster();
		if (ras == null) return false;
		try
		{
			new AwtFISTuiClipboard(Toolkit.getDefaultToolkit().getSystemClipboard()).copy(ras);
		}
		catch (Exception e)
		{
			errorMsg("no clipboard: " + e);
			return false;
		}
		return true;
	}

	protected void localDestroy ()
	{
		if (itsOwnEngine) deref(itsEngine);
		itsEngine = null;
		itsDisplayClient = null;
		super.localDestroy();
	}
}
