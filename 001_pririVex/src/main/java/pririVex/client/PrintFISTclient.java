package pririVex.client;

import pririVex.FISTmatrixUtils;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.engine.DisplayFISTengine;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTprintJob;
import pririVex.imaging.FISTprintJobDest;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotResources;
import pririVex.imaging.awt.Java2AwtFISTprintJob;

import java.util.Vector;

/**
 * PrintFISTclient prints pages of a DocviewFISTclient (the displayed view 0, all pages 1, the
 * pages chosen in the print dialog 2, the current page 3, or the bookmarked pages 4) through a
 * print job: the one given, else a FISTX job where the environment asks for FISTX, else a Java 2
 * (java.awt.print) job. Each page is placed on the paper as the print spec says (scale, fit,
 * centre, turn to fit, annotations, header and footer), and the document notes may follow each
 * document. Progress and errors go to a PrintFISTclientDest.
 */
public class PrintFISTclient extends BaseFISTclient
	implements FISTprintJobDest
{
	private boolean itsNoDialogs = false;
	private int itsCopies = 1;
	private boolean itsPrintNotes = false;
	private DisplayFISTengine itsDisplayEngine = null;

	// the print under way
	private DocviewFISTclient itsDocview = null;
	private FISTclientPrintSpec itsSpec = null;
	private PrintFISTclientDest itsDest = null;
	private Vector itsPages = null;		// page views, or FISTdoc for a page of notes
	private boolean itsDisplayedView = false;

	public PrintFISTclient ()
	{
		super();
	}

	public synchronized void setNoDialogs (boolean noDialogs) {itsNoDialogs = noDialogs;}

	public synchronized void setCopies (int copies) {itsCopies = Math.max(1, copies);}

	public synchronized void setPrintNotes (boolean notes) {itsPrintNotes = notes;}

	/**
	 * Image parts are drawn through this engine (as the display draws them) instead of as
	 * graphics.
	 */
	public synchronized void useDisplayEngine (DisplayFISTengine engine) {itsDisplayEngine = engine;}

	/**
	 * Prints; with wait false the printing goes on in a thread of its own.
	 * @return false when there was nothing to print or the job could not be set up.
	 */
	public boolean print (final DocviewFISTclient dvc, int range, FISTprintJob job,
		FISTclientPrintSpec spec, boolean wait, final PrintFISTclientDest dest)
	{
		if (dvc == null) return false;
		Vector pages = choosePages(dvc, range);
		if (pages.isEmpty())
		{
			if (dest != null) dest.setPrintError(this, "Nothing to print");
			return false;
		}
		if (spec == null) spec = dvc.getDefaultPrintSpec();
		synchronized (this)
		{
			itsDocview = dvc;
			itsSpec = spec;
			itsDest = dest;
			itsPages = pages;
			// Range 0 prints with the display's own rotation and zoom.
			itsDisplayedView = range == 0;
		}
		FISTdoc doc = dvc.getCurrentDoc();
		String title = doc != null && doc.getDocName() != null ? doc.getDocName() : "Print";
		if (dest != null) dest.setPrintJobInfo(this, title, null);
		boolean ok;
		if (job != null) ok = setupJob(job, title, range);
		else
		{
			// FISTX where its device library is there and sets up a job, else Java 2 printing.
			job = newFistxJob();
			ok = job != null && setupJob(job, title, range);
			if (!ok)
			{
				// A FISTX job that failed setup is ended before falling back to Java 2 printing.
				if (job != null) job.end();
				job = new Java2AwtFISTprintJob();
				ok = setupJob(job, title, range);
			}
		}
		if (!ok)
		{
			// The job here may be the Java 2 fallback, which reports its own error.
			String err = job.getSetupError();
			if (err != null && dest != null) dest.setPrintError(this, err);
			job.end();
			return false;
		}
		final FISTprintJob tjob = job;
		Runnable r = new Runnable()
		{
			public void run () {runJob(tjob);}
		};
		if (wait) r.run();
		else new Thread(r, "PrintFISTclient").start();
		return true;
	}

	private boolean setupJob (FISTprintJob job, String title, int range)
	{
		job.setJobName(title);
		job.setMaxPages(itsPages.size());
		job.setHaveSelection(range == 2);
		job.setNumCopies(itsCopies);
		if (itsNoDialogs) job.setNoDialogs();
		Object first = itsPages.elementAt(0);
		if (first instanceof DocviewFISTclientRefView)
		{
			String o = ((DocviewFISTclientRefView)first).default_print_orientation;
			// 1 is portrait and 2 landscape; any other value leaves the job's default.
			if ("portrait".equalsIgnoreCase(o)) job.setDefaultOrientation(1);
			else if ("landscape".equalsIgnoreCase(o)) job.setDefaultOrientation(2);
		}
		return job.setup();
	}

	/**
	 * A FISTX print job, or null where the FISTX device library is not on the class path (the
	 * job is loaded by name, so the viewer runs without it; its own references to the library
	 * resolve only when it runs, so the library is looked for here).
	 */
	private FISTprintJob newFistxJob ()
	{
		try
		{
			Class.forName("fistx.FISTXenvironment");
			return (FISTprintJob)Class.forName("pririVex.imaging.fistx.FistxFISTprintJob").newInstance();
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	private Vector choosePages (DocviewFISTclient dvc, int range)
	{
		Vector all = dvc.getPages(), pages = new Vector();
		DocviewFISTclientRefView cur = dvc.getCurrentView();
		FISTdoc lastDoc = null;
		for (int i = 0; i < all.size(); i++)
		{
			DocviewFISTclientRefView rv = (DocviewFISTclientRefView)all.elementAt(i);
			// && binds tighter than ||, so ranges 1 and 2 take every page (the job is only told a
			// selection exists), 0 and 3 take the current view, and 4 takes bookmarked views.
			boolean take = range == 1 || range == 2 || (range == 0 || range == 3) && rv == cur || range == 4 && rv.bookmarked;
			if (!take) continue;
			// A notes page for a document goes after its last taken page and before the next
			// document's first, and only for a document that has notes.
			if (itsPrintNotes && lastDoc != null && lastDoc != rv.doc && dvc.getDocSpecNotes(lastDoc) != null) pages.addElement(lastDoc);
			pages.addElement(rv);
			lastDoc = rv.doc;
		}
		// The last document's notes page closes the list.
		if (itsPrintNotes && lastDoc != null && dvc.getDocSpecNotes(lastDoc) != null) pages.addElement(lastDoc);
		return pages;
	}

	private void runJob (FISTprintJob job)
	{
		PrintFISTclientDest dest;
		Vector pages;
		// A snapshot, so a print started meanwhile does not change this run.
		synchronized (this) {dest = itsDest; pages = itsPages;}
		if (dest != null)
		{
			dest.startingPrint(this);
			dest.enablePrintCancel(this);
		}
		if (job.controlsPrinting()) job.printTo(this);
		else
		{
			// The caller drives a job that does not: page by page, within its from and to pages.
			int n = itsPages.size();
			// From and to are 1-based; a to of 0 or less means the last page. With 5 pages, from 0
			// and to 9 print pages 1 to 5 (p = 0..4).
			int from = Math.max(1, job.getFromPage()), to = job.getToPage() > 0 ? Math.min(n, job.getToPage()) : n;
			for (int p = from - 1; p < to; p++)
			{
				FISTgraphicDest gd = job.getPageGraphicDest();
				if (gd == null) break;
				double dpi = job.getPageDPI();
				if (!printPage(p, gd, dpi, dpi * job.getPagePixelAspectRatio(), job.getPageWidth(), job.getPageHeight(), false, false)) break;
				String[] errors = job.getPageErrors();
				if (errors != null && dest != null) dest.setPrintPageErrors(this, "" + (p + 1), errors);
				// The job moves to a new sheet only between pages, not after the last.
				if (p + 1 < to) job.nextPage();
			}
		}
		job.end();
		if (dest != null) dest.finishingPrint(this);
		synchronized (this)
		{
			// Clears the state only if no later print has put in pages of its own since this one
			// started.
			if (itsPages == pages)
			{
				itsDocview = null;
				itsPages = null;
				itsDest = null;
			}
		}
	}

	//
	// FISTprintJobDest
	//

	/**
	 * Pages are drawn as vectors, at the DPI asked for.
	 */
	public double calcPageDPI (int pageIx, double reqXDPI, double reqYDPI, boolean matchAspect, double maxDPI)
	{
		Vector pages = itsPages;
		// 0.0 tells the job this index has no page.
		if (pages == null || pageIx < 0 || pageIx >= pages.size()) return 0.0;
		return maxDPI;
	}

	public boolean printPage (int pageIx, FISTgraphicDest pageDest, double xDPI, double yDPI,
		int pageWidth, int pageHeight, boolean matchAspect, boolean clipRect)
	{
		DocviewFISTclient dvc;
		FISTclientPrintSpec spec;
		PrintFISTclientDest dest;
		Vector pages;
		synchronized (this)
		{
			dvc = itsDocview; spec = itsSpec; dest = itsDest; pages = itsPages;
		}
		if (dvc == null || pages == null || pageIx < 0 || pageIx >= pages.size()) return false;
		int n = pages.size();
		if (dest != null) dest.setPrintStatus(this, "Printing page " + (pageIx + 1) + " of " + n);
		Object item = pages.elementAt(pageIx);
		FISTdoc doc = item instanceof FISTdoc ? (FISTdoc)item : ((DocviewFISTclientRefView)item).doc;
		Object context = item instanceof DocviewFISTclientRefView ? DocviewFISTclient.getPageObject((DocviewFISTclientRefView)item) : doc;
		pageDest.setDPI(xDPI);
		pageDest.globalFilter(new PrintFISTclientFTF());
		int top = 0, bottom = pageHeight;
		if (spec != null)
		{
			FISTgraphic h = spec.getPageHeader(doc, context, pageIx + 1, n, pageWidth, pageHeight, xDPI);
			if (h != null)
			{
				h.getGraphic(pageDest);
				top = h.getY() + h.getHeight();
			}
			FISTgraphic f = spec.getPageFooter(doc, context, pageIx + 1, n, pageWidth, pageHeight, xDPI);
			if (f != null)
			{
				f.getGraphic(pageDest);
				bottom = Math.min(bottom, f.getY());
			}
		}
		if (item instanceof FISTdoc)
		{
			printNotes(dvc, doc, pageDest, xDPI, pageWidth, top, bottom);
			return true;
		}
		DocviewFISTclientRefView rv = (DocviewFISTclientRefView)item;
		FISTgraphic gr = dvc.getGraphic(rv);
		if (gr == null)
		{
			if (dest != null) dest.setPrintPageErrors(this, "" + (pageIx + 1), new String[] {"The page has no image"});
			return true;
		}
		placePage(dvc, rv, gr, spec, pageDest, xDPI, pageWidth, top, bottom);
		return true;
	}

	/**
	 * Draws the page (and its annotations) scaled, turned and placed in the area of the paper
	 * between top and bottom.
	 */
	private void placePage (DocviewFISTclient dvc, DocviewFISTclientRefView rv, FISTgraphic gr,
		FISTclientPrintSpec spec, FISTgraphicDest pd, double dpi, int pw, int top, int bottom)
	{
		// Keeps the height at least 1 so fit never becomes 0.
		int aw = pw, ah = Math.max(1, bottom - top);
		// A graphic with no DPI is taken as 72 dpi.
		double gdpi = gr.getDPI() > 0.0 ? gr.getDPI() : 72.0;
		int rot = 0;
		double scale = dpi / gdpi;
		DisplayFISTclient dc = dvc.getDisplayClient();
		FISTrasterTransform xf = dc != null && dc.getRef() == DocviewFISTclient.getPageObject(rv) ? dc.getTransform() : null;
		if (spec == null || spec.getPrintAtCurrentOrientation() || itsDisplayedView)
			rot = xf != null ? xf.getCoarseRotation() : Math.max(0, rv.getRot());
		// At 90 or 270 degrees, the page's width and height swap on paper.
		boolean turned = rot % 180 != 0;
		double gw = turned ? gr.getHeight() : gr.getWidth(), gh = turned ? gr.getWidth() : gr.getHeight();
		// Turns a quarter when the page's long side and the area's long side disagree.
		if (spec != null && spec.getPrintRotateToFit() && (gw > gh) != (aw > ah))
		{
			rot = (rot + 90) % 360;
			double t = gw; gw = gh; gh = t;
		}
		// The display's zoom is used only while the display shows this very page (xf is set).
		if ((itsDisplayedView || spec != null && spec.getPrintConstantScaling()) && dc != null && xf != null && dc.getZoomScale() > 0.0)
			scale *= dc.getZoom() / 100.0;
		else if (spec != null && spec.getPrintScale() > 0.0)
			scale *= spec.getPrintScale();
		// Fit is the factor that just fills the area. A 612 x 792 page at 72 dpi printed at 300
		// dpi has scale 4.17, giving 2550 x 3300; in a 2400 x 3000 area, fit = min(0.94, 0.91) =
		// 0.91.
		double fit = Math.min(aw / (gw * scale), ah / (gh * scale));
		if (spec == null || spec.getPrintScaleToFit())
		{
			// A page is always shrunk to fit, but grown only when the spec allows more than 100
			// percent, and then no further than that cap.
			if (fit < 1.0) scale *= fit;
			else if (spec != null && spec.getPrintScaleUpToPercent() > 100.0)
				scale *= Math.min(fit, spec.getPrintScaleUpToPercent() / 100.0);
		}
		double sw = gw * scale, sh = gh * scale;
		double ox = 0, oy = top;
		if (spec == null || spec.getPrintCenter())
		{
			ox = (aw - sw) / 2.0;
			oy = top + (ah - sh) / 2.0;
		}
		// The order matters: the graphic's centre goes to the origin, is turned and scaled there,
		// then moves to the centre of the placed area. Turning about the centre keeps a turned
		// page inside its box.
		double[] m = FISTmatrixUtils.makeTranslateXform(-gr.getWidth() / 2.0, -gr.getHeight() / 2.0);
		m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeRotateXform(rot), m);
		m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeScaleXform(scale, scale), m);
		m = FISTmatrixUtils.applyXform(FISTmatrixUtils.makeTranslateXform(ox + sw / 2.0, oy + sh / 2.0), m);
		DisplayFISTengine engine;
		synchronized (this) {engine = itsDisplayEngine;}
		FISTraster ras = engine != null ? DocviewFISTclient.getRaster(rv) : null;
		// Text in the document's fonts is not put out to the job (PrintFISTclientFTF): a page that
		// shows such text is drawn as the display draws it, as is an image part.
		boolean fonts = gr instanceof StdFISTgraphic && ((StdFISTgraphic)gr).hasVisibleFontsText();
		if (ras != null || fonts)
		{
			// Drawn by the display engine, at the size it takes on the paper.
			StdFISTrasterTransform x = new StdFISTrasterTransform();
			x.setCoarseRotation(rot);
			x.setZoom(scale * 100.0);
			int w = (int)Math.ceil(sw), h = (int)Math.ceil(sh);
			FISTraster out = ras != null ? engine.render(ras, null, false, null, x, null, w, h)
				: DisplayFISTengine.renderNow(null, gr, false, null, x, null, null, w, h);
			if (out != null)
			{
				pd.moveTo((int)Math.round(ox), (int)Math.round(oy));
				pd.strokeRaster(out, 0, w, h);
				// With the rendered raster in ras, the vector drawing below is skipped.
				ras = out;
			}
			else ras = null;
		}
		// Paired with the load at the end, so annotations are drawn with the same page transform.
		pd.saveTransform(-1);
		pd.applyTransform(m);
		if (ras == null)
		{
			// The inner save undoes the graphic's own origin shift before the annotations are
			// drawn.
			pd.saveTransform(-1);
			pd.applyTransform(FISTmatrixUtils.makeTranslateXform(-gr.getX(), -gr.getY()));
			gr.getGraphic(pd);
			pd.loadTransform(-1);
		}
		boolean has_sel = dc != null && dc.getClientSelection() != null && dc.getClientSelection().hasSelection();
		if ((spec == null || spec.getPrintAnnotations(true) || has_sel && spec.getPrintAnnotations(has_sel)) && rv.annots != null)
		{
			FISTannotResources res = new FISTannotResources(0, 1.0);
			for (int i = 0; i < rv.annots.size(); i++)
			{
				FISTannotElem e = (FISTannotElem)rv.annots.elementAt(i);
				FISTraster icon = e.getIcon();
				// Note annotations that show as an icon are left off the paper.
				if (icon == null || !e.textIsNote()) e.drawTo(pd, res);
			}
		}
		pd.loadTransform(-1);
	}

	/**
	 * A page with the text of a document's notes.
	 */
	private void printNotes (DocviewFISTclient dvc, FISTdoc doc, FISTgraphicDest pd, double dpi, int pw, int top, int bottom)
	{
		FISTdocSpecNote[] notes = dvc.getDocSpecNotes(doc);
		if (notes == null) return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < notes.length; i++)
		{
			if (notes[i] == null || notes[i].getText() == null) continue;
			if (notes[i].getName() != null) sb.append(notes[i].getName()).append('\n');
			sb.append(notes[i].getText()).append("\n\n");
		}
		// Half an inch, e.g. 150 at 300 dpi.
		int margin = (int)(dpi / 2);
		pd.penColor(1, 0);
		pd.brushColor(1, 0);
		pd.fontFace("TimesRoman");
		pd.fontSize(1, 12.0);
		pd.strokeText(sb.toString(), margin, top + margin, Math.max(1, pw - 2 * margin), Math.max(1, bottom - top - 2 * margin), 1);
	}

	protected void localDestroy ()
	{
		itsDocview = null;
		itsSpec = null;
		itsDest = null;
		itsPages = null;
		itsDisplayEngine = null;
		super.localDestroy();
	}
}
