package pririVex.client;

import pririVex.FISTmatrixUtils;
import pririVex.FISTobj;
import pririVex.FISTposition;
import pririVex.FISTselection;
import pririVex.engine.DisplayFISTengine;
import pririVex.engine.FISTengineTicket;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicFilter;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterMap;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.imaging.StdFISTrasterMap;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.StdIntFISTraster;
import pririVex.ui.FISTuiRasterDisplay;
import pririVex.ui.FISTuiRasterDisplayController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DisplayFISTclient shows a raster or a graphic in a raster display: the user's zoom, fit, pan,
 * quarter turns and flips go through its transform, the image and display maps change its
 * colours (brightness, inversion, grayscale), layer filters and hidden rasters change what a
 * graphic draws, an overlay graphic is drawn over the image, and screen graphics over the view.
 * Drawing is done by a DisplayFISTengine in the background; the display is given the result.
 */
public class DisplayFISTclient extends BaseFISTclient
	implements FISTuiRasterDisplayController
{
	// what is shown
	private FISTraster itsRaster = null;
	private FISTgraphic itsGraphic = null;
	private Object itsRef = null;

	// how it is shown
	private StdFISTrasterTransform itsTransform = new StdFISTrasterTransform();
	private FISTrasterMap itsImageMap = null;
	private FISTrasterMap itsDisplayMap = null;
	private boolean itsGrayscale = false;
	private boolean itsBitmap = false;
	private boolean itsHideRasters = false;
	private boolean itsInteractiveQuality = false;
	private Hashtable itsLayerFilters = null;
	private FISTgraphic itsOverlay = null;
	private double itsOverlayOpacity = 1.0;
	private double itsFixedOverlayOpacity = 1.0;
	private boolean itsFitW = false;
	private boolean itsFitH = false;
	private int itsAlign = 0;
	private int itsActiveAlign = 0;
	private int itsClearRGB = 0xc0c0c0;
	private Vector itsScreens = null;

	// user interaction
	private int itsMode = 0;	// 0 pan, 1 drag zoom, 2 select
	private FISTselection itsUiSelection = null;
	private FISTselection itsClientSelection = null;
	private FISTposition itsImageCursorPos = null;
	private FISTposition itsImageClickPos = null;

	// display
	private FISTuiRasterDisplay itsUi = null;
	private DisplayFISTengine itsEngine = null;
	private int itsViewW = 0;
	private int itsViewH = 0;
	private StdIntFISTraster itsDisplayRas = null;
	private boolean itsDisplayRasShown = false;
	private FISTengineTicket itsTicket = null;
	// the transform as the client last left it; a revision that differs was made by the user
	private double itsFitZoom = 0.0;
	private double itsLastZoom = 100.0;
	private int itsLastRot = 0;
	private int itsLastPanX = 0;
	private int itsLastPanY = 0;

	public DisplayFISTclient ()
	{
		super();
		// The transform is referenced and monitored so that changes made through the display's
		// writer come back as revisions.
		ref(itsTransform);
		monitor(itsTransform);
	}

	//
	// display and engine
	//

	/**
	 * Attaches the raster display the client draws into (null detaches it).
	 */
	public void setUiRasterDisplay (FISTuiRasterDisplay ui)
	{
		FISTuiRasterDisplay old;
		synchronized (this)
		{
			old = itsUi;
			itsUi = ui;
			// A newly attached display has no raster yet, so the next result must go through
			// setRaster.
			itsDisplayRasShown = false;
		}
		// Re-attaching the same display keeps its controller and writer.
		if (old != null && old != ui)
		{
			old.setDisplayController(null);
			old.setTransformWriter(null);
		}
		if (ui != null)
		{
			ui.setDisplayController(this);
			ui.setTransformWriter(new DisplayClientXformWriter(this));
			ui.setClearColor(itsClearRGB);
			ui.setWatchCursorPos(true);
			ui.setWatchMouseClicks(true);
			applyMode();
		}
		redisplay();
	}

	public synchronized FISTuiRasterDisplay getUiRasterDisplay ()
	{
		return itsUi;
	}

	public void setDisplayEngine (DisplayFISTengine engine)
	{
		synchronized (this)
		{
			if (itsEngine == engine) return;
			if (itsEngine != null) itsEngine.forgetDisplay(this);
			itsEngine = engine;
		}
		redisplay();
	}

	public synchronized DisplayFISTengine getDisplayEngine ()
	{
		return itsEngine;
	}

	//
	// what is shown
	//

	public void display (FISTraster ras)
	{
		display(ras, null, null);
	}

	public void display (FISTgraphic gr)
	{
		display(null, gr, null);
	}

	/**
	 * Shows a raster or a graphic; ref is what the image stands for (a document page, ...).
	 * A new image is fitted again when a fit is on, and aligned by the default alignment.
	 */
	public void display (FISTraster ras, FISTgraphic gr, Object ref)
	{
		synchronized (this)
		{
			if (itsRaster != ras)
			{
				unmonitor(itsRaster); deref(itsRaster);
				itsRaster = ras;
				ref(ras); monitor(ras);
			}
			if (itsGraphic != gr)
			{
				unmonitor(itsGraphic); deref(itsGraphic);
				itsGraphic = gr;
				ref(gr); monitor(gr);
			}
			itsRef = ref;
			// The selections are dropped because their rectangles belong to the previous image.
			if (itsClientSelection != null) itsClientSelection.unselect();
			if (itsUiSelection != null) itsUiSelection.unselect();
		}
		imageChanged();
	}

	public void clearDisplay ()
	{
		display(null, null, null);
	}

	public synchronized FISTraster getRaster () {return itsRaster;}

	public synchronized FISTgraphic getGraphic () {return itsGraphic;}

	public synchronized Object getRef () {return itsRef;}

	/**
	 * The raster or graphic shown, or null.
	 */
	public synchronized Object getImageObject ()
	{
		return itsRaster != null ? (Object)itsRaster : (Object)itsGraphic;
	}

	public synchronized boolean hasImage ()
	{
		return itsRaster != null || itsGraphic != null;
	}

	/**
	 * Width and height of the image shown, or null.
	 */
	public synchronized int[] getImageSize ()
	{
		return DisplayFISTengine.getImageSize(itsRaster, itsGraphic);
	}

	public synchronized double getImageDPI ()
	{
		if (itsRaster != null) return itsRaster.getDPI();
		if (itsGraphic != null) return itsGraphic.getDPI();
		return 0.0;
	}

	//
	// transform, zoom, fit, alignment
	//

	public FISTrasterTransform getTransform () {return itsTransform;}

	public FISTrasterTransformWriter getTransformWriter () {return itsTransform;}

	/**
	 * Factor from a zoom the user names (100 = actual size) to the transform's zoom: the display's
	 * DPI over the image's; 0 when there is no image or display.
	 */
	public double getZoomScale ()
	{
		FISTuiRasterDisplay ui = getUiRasterDisplay();
		double idpi = getImageDPI();
		if (ui == null || !hasImage()) return 0.0;
		double ddpi = ui.getDisplayDPI();
		// If either DPI is unknown the scale is 1. A display at 96 and an image at 300 give 0.32,
		// so 100 percent actual size is a transform zoom of 32.
		if (idpi <= 0.0 || ddpi <= 0.0) return 1.0;
		return ddpi / idpi;
	}

	/**
	 * The zoom as the user names it (percent of actual size).
	 */
	public double getZoom ()
	{
		double scale = getZoomScale();
		double z = itsTransform.getZoomPercent();
		// Continuing the example, a transform at 32 with scale 0.32 reads as 100.
		return scale > 0.0 ? z / scale : z;
	}

	public synchronized boolean getFitW () {return itsFitW;}

	public synchronized boolean getFitH () {return itsFitH;}

	/**
	 * Zooms so the image fits the width, the height or both of the view, and keeps it fitted
	 * (through resizes, turns and new images) until the user zooms.
	 */
	public void fit (boolean w, boolean h)
	{
		synchronized (this)
		{
			itsFitW = w;
			itsFitH = h;
		}
		applyFit();
	}

	public synchronized void setAlign (int align)
	{
		itsAlign = align;
	}

	public synchronized int getActiveAlign () {return itsActiveAlign;}

	/**
	 * Pans so the image sits at the alignment (1..9, rows of three from the top left; 5 is the
	 * centre) of the view, and keeps it there through zooms and turns until the user pans.
	 */
	public void align (int align)
	{
		synchronized (this)
		{
			itsActiveAlign = align;
		}
		// After a turn (the transform writer aligns again) a fit is made anew for the turned image.
		if ((getFitW() || getFitH()) && itsTransform.getCoarseRotation() != itsLastRot) applyFit(); else updatePan();
	}

	//
	// maps, filters, overlays
	//

	public synchronized FISTrasterMap getImageMap () {return itsImageMap;}

	public void setImageMap (FISTrasterMap map)
	{
		synchronized (this)
		{
			if (map == itsImageMap) return;
			unmonitor(itsImageMap); deref(itsImageMap);
			itsImageMap = map;
			ref(map); monitor(map);
		}
		redisplay();
	}

	public synchronized FISTrasterMap getDisplayMap () {return itsDisplayMap;}

	public void setDisplayMap (FISTrasterMap map)
	{
		synchronized (this)
		{
			if (map == itsDisplayMap) return;
			unmonitor(itsDisplayMap); deref(itsDisplayMap);
			itsDisplayMap = map;
			ref(map); monitor(map);
		}
		redisplay();
	}

	public synchronized boolean getGrayscale () {return itsGrayscale;}

	public void setGrayscale (boolean gray)
	{
		synchronized (this) {itsGrayscale = gray;}
		redisplay();
	}

	/**
	 * In bitmap mode the display shows only black and white (each pixel to the nearer of the two).
	 */
	public synchronized boolean getBitmap () {return itsBitmap;}

	public void setBitmap (boolean bitmap)
	{
		synchronized (this) {itsBitmap = bitmap;}
		redisplay();
	}

	public synchronized boolean getHideRasters () {return itsHideRasters;}

	public void setHideRasters (boolean hide)
	{
		synchronized (this) {itsHideRasters = hide;}
		redisplay();
	}

	/**
	 * With interactive quality on, a raster shown smaller than its size is drawn by averaging
	 * rather than by picking pixels.
	 */
	public synchronized boolean getInteractiveQuality () {return itsInteractiveQuality;}

	public void setInteractiveQuality (boolean quality)
	{
		synchronized (this) {itsInteractiveQuality = quality;}
		redisplay();
	}

	public synchronized FISTgraphicFilter getLayerFilter (Object layer)
	{
		return itsLayerFilters != null ? (FISTgraphicFilter)itsLayerFilters.get(layer) : null;
	}

	/**
	 * Filters what the graphic draws in a layer (null takes the filter away).
	 */
	public void setLayerFilter (Object layer, FISTgraphicFilter filter)
	{
		synchronized (this)
		{
			// A new table each time, so a drawing under way keeps the one it was given.
			Hashtable t = itsLayerFilters != null ? (Hashtable)itsLayerFilters.clone() : new Hashtable();
			if (filter != null) t.put(layer, filter); else t.remove(layer);
			// An empty table is stored as null, so no filters always reads as null.
			itsLayerFilters = t.isEmpty() ? null : t;
		}
		redisplay();
	}

	public synchronized Hashtable getLayerFilters ()
	{
		return itsLayerFilters;
	}

	public void setLayerFilters (Hashtable filters)
	{
		synchronized (this)
		{
			// The table is cloned, so later changes to the caller's table do not reach a drawing.
			itsLayerFilters = (filters == null || filters.isEmpty()) ? null : (Hashtable)filters.clone();
		}
		redisplay();
	}

	public synchronized FISTgraphic getOverlay () {return itsOverlay;}

	/**
	 * A graphic in image coordinates drawn over the image (markers, links).
	 */
	public void setOverlay (FISTgraphic overlay)
	{
		synchronized (this)
		{
			if (overlay == itsOverlay) return;
			unmonitor(itsOverlay); deref(itsOverlay);
			itsOverlay = overlay;
			ref(overlay); monitor(overlay);
		}
		redisplay();
	}

	public synchronized double getOverlayOpacity () {return itsOverlayOpacity;}

	public void setOverlayOpacity (double opacity)
	{
		synchronized (this) {itsOverlayOpacity = opacity;}
		redisplay();
	}

	/**
	 * Opacity of the fixed overlay (set with setOverlay); 0 hides it.
	 */
	public synchronized double getFixedOverlayOpacity () {return itsFixedOverlayOpacity;}

	public void setFixedOverlayOpacity (double opacity)
	{
		synchronized (this) {itsFixedOverlayOpacity = opacity;}
		redisplay();
	}

	public void setClearRGB (int rgb)
	{
		FISTuiRasterDisplay ui;
		synchronized (this)
		{
			itsClearRGB = rgb;
			// Dropping the display raster makes redisplay build a new one cleared to the new
			// colour.
			itsDisplayRas = null;
			ui = itsUi;
		}
		if (ui != null) ui.setClearColor(rgb);
		redisplay();
	}

	/**
	 * Shows a graphic over the view at pos (alignment frame 1, top left) for a while: a few
	 * seconds when the checksum is the one of a licensed viewer, else for good.
	 */
	public void addScreen (FISTgraphic gr, FISTposition pos, int checksum)
	{
		if (gr == null) return;
		DisplayFISTclientScreen s = new DisplayFISTclientScreen();
		s.gr = gr;
		s.pos = pos;
		// The screen ends 5000 ms from now. Otherwise kill_time stays 0 and the screen is shown
		// until destroy.
		s.kill_time = checksum == 5432 ? System.currentTimeMillis() + 5000 : 0;
		synchronized (this)
		{
			if (itsScreens == null) itsScreens = new Vector();
			itsScreens.addElement(s);
			ref(gr);
		}
		redisplay();
	}

	//
	// modes and selection
	//

	public synchronized boolean getPanMode () {return itsMode == 0;}

	public void setPanMode (boolean pan)
	{
		// Leaving pan mode goes to drag zoom. Select mode is kept while it is active.
		setMode(pan ? 0 : (itsMode == 0 ? 1 : itsMode));
	}

	public synchronized boolean getDragZoomMode () {return itsMode == 1;}

	public void setDragZoomMode (boolean dragZoom)
	{
		setMode(dragZoom ? 1 : 0);
	}

	private void setMode (int mode)
	{
		synchronized (this)
		{
			itsMode = mode;
			if (mode != 2)
			{
				itsUiSelection = null;
				itsClientSelection = null;
			}
		}
		applyMode();
		redisplay();
		incRevision();
	}

	protected void applyMode ()
	{
		FISTuiRasterDisplay ui;
		int mode;
		synchronized (this) {ui = itsUi; mode = itsMode;}
		if (ui == null) return;
		ui.setDragRectMode(mode == 1);
		ui.setSelectMode(mode == 2 ? FISTselection.SELECTMODE_RECT : FISTselection.SELECTMODE_OFF);
	}

	/**
	 * Puts the display in select mode: what the user drags out goes, in view coordinates, to the
	 * ui selection and, in image coordinates, to the client selection.
	 */
	public void setSelections (FISTselection ui_sel, FISTselection client_sel)
	{
		synchronized (this)
		{
			itsUiSelection = ui_sel;
			itsClientSelection = client_sel;
			// The mode follows the ui selection. Without one, the display returns to pan even if a
			// client selection is given.
			itsMode = ui_sel != null ? 2 : 0;
			if (client_sel != null) client_sel.setRef(getImageObject());
		}
		applyMode();
		incRevision();
	}

	public synchronized FISTselection getUiSelection () {return itsUiSelection;}

	public synchronized FISTselection getClientSelection () {return itsClientSelection;}

	public synchronized FISTposition getImageCursorPosition () {return itsImageCursorPos;}

	public synchronized FISTposition getImageMouseClickPosition () {return itsImageClickPos;}

	/**
	 * Pans so that the image point is at the centre of the view.
	 */
	public void centerImagePoint (int x, int y)
	{
		double[] m = getImageXform();
		if (m == null) return;
		double[] p = {x, y};
		FISTmatrixUtils.xformPoint(m, p);
		// The alignment is cleared so later zooms and resizes do not pan back to it.
		synchronized (this) {itsActiveAlign = 0;}
		// The pan moves the point to the view centre. With an 800x600 view and the point at
		// (500,200), that is (-100,100).
		itsTransform.pan((int)Math.round(itsViewW / 2.0 - p[0]), (int)Math.round(itsViewH / 2.0 - p[1]));
	}

	//
	// coordinates
	//

	/**
	 * The matrix from image to view coordinates, or null with no image.
	 */
	public double[] getImageXform ()
	{
		int[] size = getImageSize();
		if (size == null) return null;
		return DisplayFISTengine.getImageXform(size[0], size[1], itsTransform, itsViewW, itsViewH);
	}

	/**
	 * The image point under a view point, or null with no image.
	 */
	public int[] displayToImage (int x, int y)
	{
		double[] m = getImageXform();
		if (m == null) return null;
		// Sampling at the pixel centre (+0.5) and using floor rounds points left or above the
		// image down: -0.3 gives -1, not 0.
		return new int[] {
			(int)Math.floor(FISTmatrixUtils.getUntransformedX(m, x + 0.5, y + 0.5)),
			(int)Math.floor(FISTmatrixUtils.getUntransformedY(m, x + 0.5, y + 0.5))};
	}

	/**
	 * The image rectangle (x, y, w, h) under a view rectangle.
	 */
	public int[] displayRectToImage (int x, int y, int w, int h)
	{
		int[] a = displayToImage(x, y), b = displayToImage(x + w, y + h);
		// b is null whenever a is, since both come from the same transform.
		if (a == null) return null;
		int l = Math.min(a[0], b[0]), t = Math.min(a[1], b[1]);
		return new int[] {l, t, Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])};
	}

	//
	// FISTuiRasterDisplayController
	//

	public void displayResized (FISTuiRasterDisplay display, int width, int height)
	{
		synchronized (this)
		{
			if (width == itsViewW && height == itsViewH) return;
			itsViewW = width;
			itsViewH = height;
		}
		if (itsFitW || itsFitH) applyFit(); else updatePan();
		redisplay();
	}

	public void cursorPosChange (FISTuiRasterDisplay display, int x, int y)
	{
		int[] p = displayToImage(x, y);
		synchronized (this)
		{
			itsImageCursorPos = MovingPos.moved(itsImageCursorPos, p);
		}
		incRevision();
	}

	/**
	 * A position that is kept and revised as the pointer moves or clicks, so that those who
	 * monitor it (the magnifier) follow it.
	 */
	private static class MovingPos extends FISTposition
	{
		MovingPos (int[] p) {super(p[0], p[1]);}

		static FISTposition moved (FISTposition old, int[] p)
		{
			if (p == null) return null;
			if (!(old instanceof MovingPos)) return new MovingPos(p);
			old.setX(p[0]);
			old.setY(p[1]);
			((MovingPos)old).incRevision();
			return old;
		}
	}

	public void mouseClick (FISTuiRasterDisplay display, int x, int y, boolean shift, boolean ctrl)
	{
		int[] p = displayToImage(x, y);
		synchronized (this)
		{
			itsImageClickPos = MovingPos.moved(itsImageClickPos, p);
		}
		incRevision();
	}

	/**
	 * In drag zoom mode the rectangle is zoomed to fill the view.
	 */
	public void displayRect (FISTuiRasterDisplay display, int x, int y, int w, int h)
	{
		if (!getDragZoomMode() || w <= 0 || h <= 0 || !hasImage()) return;
		// The centre is taken before the zoom changes the mapping.
		int[] c = displayToImage(x + w / 2, y + h / 2);
		// A 200x100 rectangle in an 800x600 view gives min(4, 6) = 4, so the zoom is scaled by 400
		// percent.
		double factor = Math.min((double)itsViewW / w, (double)itsViewH / h);
		// Fit and alignment are dropped first, so the revision from this zoom neither refits nor
		// re-aligns.
		synchronized (this) {itsFitW = itsFitH = false; itsActiveAlign = 0;}
		itsTransform.scaleZoom(factor * 100.0);
		updatePan();
		// Centring comes after updatePan, which sets the pan range for the new zoom.
		if (c != null) centerImagePoint(c[0], c[1]);
	}

	public void selectRect (FISTuiRasterDisplay display, int x, int y, int w, int h)
	{
		FISTselection ui_sel, client_sel;
		synchronized (this) {ui_sel = itsUiSelection; client_sel = itsClientSelection;}
		if (ui_sel != null) ui_sel.selectRect(x, y, w, h);
		if (client_sel != null)
		{
			int[] r = displayRectToImage(x, y, w, h);
			if (r != null)
			{
				client_sel.setRef(getImageObject());
				client_sel.setRotation(itsTransform.getCoarseRotation());
				client_sel.setZoom(itsTransform.getZoomPercent());
				client_sel.selectRect(r[0], r[1], r[2], r[3]);
				redisplay();
			}
		}
	}

	public void finishSelectingRect (FISTuiRasterDisplay display)
	{
		FISTselection ui_sel, client_sel;
		synchronized (this) {ui_sel = itsUiSelection; client_sel = itsClientSelection;}
		if (ui_sel != null) ui_sel.finishSelecting();
		if (client_sel != null) client_sel.finishSelecting();
		incRevision();
	}

	public boolean keyClick (FISTuiRasterDisplay display, int special, int key, int modifiers)
	{
		return false;
	}

	public void menuChoice (FISTuiRasterDisplay display, String[] items, int index)
	{
	}

	public void requestUndo (FISTuiRasterDisplay display)
	{
		doUndo();
		redisplay();
	}

	public void requestRedo (FISTuiRasterDisplay display)
	{
		doRedo();
		redisplay();
	}

	//
	// drawing
	//

	/**
	 * The overlay graphics (in image coordinates) and their opacities; subclasses add theirs.
	 */
	protected void getOverlays (Vector graphics, Vector opacities)
	{
		synchronized (this)
		{
			if (itsOverlay != null && itsFixedOverlayOpacity > 0.0 && itsOverlayOpacity > 0.0)
			{
				graphics.addElement(itsOverlay);
				// The two opacities multiply, capped at 1: 0.5 and 0.8 give 0.4.
				opacities.addElement(new Double(Math.min(1.0, itsFixedOverlayOpacity * itsOverlayOpacity)));
			}
			// The selection being made, see-through over the image (in its own colour when it has one).
			int[] r = itsMode == 2 && itsClientSelection != null ? itsClientSelection.getSelectedRect() : null;
			if (r != null && r[2] > 0 && r[3] > 0 && (itsGraphic != null || itsRaster != null))
			{
				StdFISTgraphic g = new StdFISTgraphic();
				g.setDPI(itsGraphic != null ? itsGraphic.getDPI() : itsRaster.getDPI());
				int rgb = itsClientSelection.getSelectedColor();
				// A negative colour means the selection has none of its own.
				g.brushColor(1, rgb >= 0 ? rgb : 0x3366ff);
				g.fillRect(r[0], r[1], r[2], r[3]);
				graphics.addElement(g);
				opacities.addElement(new Double(0.3));
			}
		}
	}

	/**
	 * A new image: fitted again when a fit is on, else panned to the alignment.
	 */
	protected void imageChanged ()
	{
		synchronized (this)
		{
			// Alignment 0 keeps whatever alignment is active.
			if (itsAlign > 0) itsActiveAlign = itsAlign;
		}
		if (itsFitW || itsFitH) applyFit(); else updatePan();
		redisplay();
		incRevision();
	}

	private void applyFit ()
	{
		int[] size = getImageSize();
		boolean w, h;
		synchronized (this) {w = itsFitW; h = itsFitH;}
		if (size == null || itsViewW <= 0 || itsViewH <= 0 || (!w && !h)) return;
		// A quarter-turned image is fitted with its sides swapped: 1000x2000 turned 90 fits as
		// 2000 wide and 1000 high.
		boolean turned = (itsTransform.getCoarseRotation() % 180) != 0;
		double iw = turned ? size[1] : size[0], ih = turned ? size[0] : size[1];
		// For example, a view 800 wide and an image 1600 wide give zoom 50. A zero side counts as
		// 100.
		double zw = iw > 0 ? itsViewW * 100.0 / iw : 100.0, zh = ih > 0 ? itsViewH * 100.0 / ih : 100.0;
		double zoom = (w && h) ? Math.min(zw, zh) : w ? zw : zh;
		// The pan range is cleared here. updatePan then sets one for the new zoom.
		itsTransform.clearPanRange();
		itsTransform.setZoom(zoom);
		itsTransform.setPan(0, 0);
		// The fit zoom is recorded so the transform revision this zoom causes is not taken for a
		// user zoom that gives up the fit.
		synchronized (this) {itsFitZoom = itsTransform.getZoomPercent();}
		updatePan();
	}

	/**
	 * Sets the pan range to what keeps the image in view, and the pan to the active alignment.
	 */
	private void updatePan ()
	{
		int[] size = getImageSize();
		if (size == null || itsViewW <= 0 || itsViewH <= 0) return;
		int[] shown = DisplayFISTengine.getDisplayedSize(size[0], size[1], itsTransform);
		int align;
		synchronized (this) {align = itsActiveAlign;}
		// Alignment 0 uses the centre for the range but sets no pan. For example, align 3 gives
		// col 2, row 0, which is the right edge at the top.
		int col = align > 0 ? (align - 1) % 3 : 1, row = align > 0 ? (align - 1) / 3 : 1;
		int ax = panFor(col, shown[0], itsViewW), ay = panFor(row, shown[1], itsViewH);
		// When the shown image is larger than the view, it may pan half the excess each way: 1200
		// shown in 800 allows -200..200. A smaller image is pinned at its alignment pan.
		int rx = Math.abs(shown[0] - itsViewW) / 2, ry = Math.abs(shown[1] - itsViewH) / 2;
		if (shown[0] > itsViewW) itsTransform.setPanRangeX(-rx, rx); else itsTransform.setPanRangeX(ax, ax);
		if (shown[1] > itsViewH) itsTransform.setPanRangeY(-ry, ry); else itsTransform.setPanRangeY(ay, ay);
		if (align > 0) itsTransform.setPan(ax, ay);
		// Recording the transform here keeps the revision caused by setPan from looking like a
		// user pan.
		noteXform();
	}

	/**
	 * Records the transform as the client leaves it.
	 */
	private synchronized void noteXform ()
	{
		itsLastZoom = itsTransform.getZoomPercent();
		itsLastRot = itsTransform.getCoarseRotation();
		itsLastPanX = itsTransform.getPanX();
		itsLastPanY = itsTransform.getPanY();
	}

	/**
	 * The pan that puts an edge (0 low, 2 high) or the centre (1) of an image of size shown at
	 * the same place in a view of size view.
	 */
	private static int panFor (int at, int shown, int view)
	{
		// For example, view 800 and shown 600 give d=100, so at 0 the pan is -100 and at 2 it is
		// 100. A larger image makes d negative.
		int d = (view - shown) / 2;
		return at == 0 ? -d : at == 2 ? d : 0;
	}

	/**
	 * Has the engine draw the display again (when anything it draws from changed).
	 */
	public void redisplay ()
	{
		FISTuiRasterDisplay ui;
		DisplayFISTengine engine;
		StdIntFISTraster dras;
		FISTengineTicket ticket = null, old_ticket;
		synchronized (this)
		{
			ui = itsUi;
			engine = itsEngine;
			if (ui == null || engine == null || itsViewW <= 0 || itsViewH <= 0) return;
			// With no image, the pending ticket is taken over so it can be unmonitored below.
			if (itsRaster == null && itsGraphic == null)
			{
				old_ticket = itsTicket;
				itsTicket = null;
			}
			else old_ticket = null;
		}
		if (!hasImage())
		{
			if (old_ticket != null) unmonitor(old_ticket);
			engine.forgetDisplay(this);
			ui.clearDisplay();
			synchronized (this) {itsDisplayRasShown = false;}
			return;
		}
		Vector graphics = new Vector(), opacities = new Vector();
		getOverlays(graphics, opacities);
		FISTgraphic screen = getScreenGraphic();
		FISTgraphic[] ovl = new FISTgraphic[graphics.size()];
		graphics.copyInto(ovl);
		double[] ops = new double[ovl.length];
		for (int i = 0; i < ops.length; i++) ops[i] = ((Double)opacities.elementAt(i)).doubleValue();
		synchronized (this)
		{
			// The display raster is reused while the view size holds. A new one is cleared to the
			// clear colour and is not yet shown, so it goes out via setRaster.
			if (itsDisplayRas == null || itsDisplayRas.getWidth() != itsViewW || itsDisplayRas.getHeight() != itsViewH)
			{
				deref(itsDisplayRas);
				itsDisplayRas = new StdIntFISTraster(1, itsViewW, itsViewH);
				itsDisplayRas.setClearPixVal(itsClearRGB & 0xffffff);
				itsDisplayRas.clearPix(itsClearRGB & 0xffffff);
				ref(itsDisplayRas);
				itsDisplayRasShown = false;
			}
			dras = itsDisplayRas;
			ticket = engine.submitDisplay(this, itsRaster, itsGraphic, itsHideRasters, itsLayerFilters,
				ovl, ops, itsTransform, itsActiveAlign, itsInteractiveQuality ? 1 : 0,
				getEffectiveImageMap(), getEffectiveDisplayMap(), screen, dras);
			// With no ticket, the previous one is kept.
			if (ticket == null) return;
			old_ticket = itsTicket;
			itsTicket = ticket;
		}
		// The older ticket is dropped so its late response does not count as the current one.
		if (old_ticket != null) unmonitor(old_ticket);
		ui.rasterPending();
		monitor(ticket);
		// The response may be ready before monitoring starts. Checking here means it is never
		// missed.
		if (ticket.isResponseReady()) monitoredObjRevised(ticket);
	}

	/**
	 * The image map with grayscale added when it is on.
	 */
	private FISTrasterMap getEffectiveImageMap ()
	{
		// Only the invert, brightness and contrast of a StdFISTrasterMap are carried into the gray
		// map. Any other image map is left out while grayscale is on.
		if (!itsGrayscale) return itsImageMap;
		StdFISTrasterMap m = new StdFISTrasterMap();
		if (itsImageMap instanceof StdFISTrasterMap)
		{
			StdFISTrasterMap o = (StdFISTrasterMap)itsImageMap;
			m.setInvert(o.getInvert());
			m.setBrightness(o.getBrightness());
			m.setContrast(o.getContrast());
		}
		m.setGray(true);
		return m;
	}

	/**
	 * The display map followed, in bitmap mode, by the reduction to black and white.
	 */
	private FISTrasterMap getEffectiveDisplayMap ()
	{
		if (!itsBitmap) return itsDisplayMap;
		final FISTrasterMap first = itsDisplayMap;
		return new StdFISTrasterMap()
		{
			// This map always changes pixels, so it is never an identity, even without a first
			// map.
			public boolean isIdentity () {return false;}

			public void mapRaster (FISTraster ras)
			{
				if (first != null) first.mapRaster(ras);
				if (!(ras instanceof StdIntFISTraster)) return;
				StdIntFISTraster r = (StdIntFISTraster)ras;
				int[] buf = r.getIntBuffer();
				for (int y = 0; y < r.getHeight(); y++)
					for (int x = 0, o = r.getIntBufferOffset() + y * (r.getWidth() + r.getIntBufferLineIncr()); x < r.getWidth(); x++, o++)
					{
						int p = buf[o];
						// Luminance uses weights of 30/59/11 percent. Pure red (255,0,0) gives 76,
						// below 128, so it turns black.
						int lum = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
						buf[o] = lum >= 128 ? 0xffffff : 0;
					}
			}
		};
	}

	/**
	 * The screen graphics still alive, drawn into one graphic in view coordinates; null for none.
	 */
	private FISTgraphic getScreenGraphic ()
	{
		Vector live = new Vector();
		synchronized (this)
		{
			if (itsScreens == null) return null;
			long now = System.currentTimeMillis();
			// The loop runs backwards so removals skip nothing. Inserting at 0 keeps the screens
			// in the order they were added.
			for (int i = itsScreens.size() - 1; i >= 0; i--)
			{
				DisplayFISTclientScreen s = (DisplayFISTclientScreen)itsScreens.elementAt(i);
				// A kill_time of 0 never expires. Expired screens are dereferenced here, balancing
				// the ref in addScreen.
				if (s.kill_time > 0 && s.kill_time <= now)
				{
					itsScreens.removeElementAt(i);
					deref(s.gr);
				}
				else live.insertElementAt(s, 0);
			}
		}
		if (live.isEmpty()) return null;
		pririVex.imaging.StdFISTgraphic g = new pririVex.imaging.StdFISTgraphic();
		for (Enumeration e = live.elements(); e.hasMoreElements(); )
		{
			DisplayFISTclientScreen s = (DisplayFISTclientScreen)e.nextElement();
			int x = 0, y = 0;
			if (s.pos != null)
			{
				x = s.pos.getX(1, itsViewW - s.gr.getWidth());
				y = s.pos.getY(1, itsViewH - s.gr.getHeight());
			}
			// The transform is saved and restored around each screen so the translations do not
			// pile up.
			g.saveTransform(-1);
			// The graphic's own origin is subtracted so its top left lands at x, y.
			g.applyTransform(FISTmatrixUtils.makeTranslateXform(x - s.gr.getX(), y - s.gr.getY()));
			s.gr.getGraphic(g);
			g.loadTransform(-1);
		}
		return g;
	}

	protected void monitoredObjRevised (FISTobj obj)
	{
		FISTuiRasterDisplay ui;
		DisplayFISTengine engine;
		boolean first;
		synchronized (this)
		{
			ui = itsUi;
			engine = itsEngine;
			// Only the current ticket marks the raster as shown. A response to an older ticket
			// just reloads.
			if (obj == itsTicket)
			{
				itsTicket = null;
				first = !itsDisplayRasShown;
				itsDisplayRasShown = true;
			}
			else first = false;
		}
		if (obj instanceof FISTengineTicket)
		{
			if (engine != null) engine.getResponse((FISTengineTicket)obj);
			unmonitor(obj);
			if (ui != null && ((FISTengineTicket)obj).isResponseReady())
			{
				// The first result after a new display or raster is handed over with setRaster.
				// Later ones only reload the raster the display already holds.
				if (first) ui.setRaster(itsDisplayRas); else ui.reloadRaster();
			}
			incRevision();
			return;
		}
		if (obj == itsTransform)
		{
			// Revisions come in after the change; one that leaves the transform other than the
			// client last left it is the user's.
			double zoom = itsTransform.getZoomPercent();
			int rot = itsTransform.getCoarseRotation();
			boolean zoomed, turned, panned, fitting;
			synchronized (this)
			{
				zoomed = zoom != itsLastZoom;
				turned = rot != itsLastRot;
				panned = itsTransform.getPanX() != itsLastPanX || itsTransform.getPanY() != itsLastPanY;
				fitting = itsFitW || itsFitH;
				// A zoom gives up the fit (a turn keeps it), also when one notice brings a zoom and a
				// turn together; a pan alone gives up the alignment.
				if (zoomed && fitting && zoom != itsFitZoom) itsFitW = itsFitH = fitting = false;
				if (panned && !zoomed && !turned) itsActiveAlign = 0;
			}
			// A turn keeps the fit and is refitted. A zoom or turn redoes the pan range. A pan
			// alone is just recorded.
			if (turned && fitting) applyFit();
			else if (zoomed || turned) updatePan();
			else noteXform();
			redisplay();
			incRevision();
			return;
		}
		// Selection revisions are ignored; selectRect redisplays on its own.
		if (obj == itsUiSelection || obj == itsClientSelection) return;
		redisplay();
	}

	protected void monitoredObjDestroyed (FISTobj obj)
	{
		// When the shown image is destroyed, the display is cleared.
		if (obj == itsRaster || obj == itsGraphic) clearDisplay();
	}

	protected void localDestroy ()
	{
		DisplayFISTengine engine = itsEngine;
		// The engine forgets this display before the fields are cleared.
		if (engine != null) engine.forgetDisplay(this);
		itsUi = null;
		itsEngine = null;
		itsRaster = null;
		itsGraphic = null;
		itsOverlay = null;
		itsImageMap = null;
		itsDisplayMap = null;
		itsScreens = null;
		itsDisplayRas = null;
		itsTicket = null;
		super.localDestroy();
	}
}
