package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterSet;
import pririVex.imaging.export.TiffFISTrasterExporter;

import java.util.Vector;

/**
 * Saves the image parts of a document as one multi-page TIFF file, a page for each image, through
 * TiffFISTrasterExporter.
 */
public class TiffFISTdocSaver extends BaseFISTdocSaver {
	public TiffFISTdocSaver() {
		super("tif", "Image/tiff");
	}

	/** The rasters of the image parts of a document, in part order. */
	static Vector getRasters(FISTdoc doc) {
		// Parts without a raster are skipped, so there can be fewer pages than parts. A null
		// document gives an empty vector.
		Vector v = new Vector();
		for (int i = 0; doc != null && i < doc.getNumDocParts(); i++) {
			Object part = doc.getDocPart(i);
			if (part instanceof FISTdocImage && ((FISTdocImage) part).getImageRaster() != null)
				v.addElement(((FISTdocImage) part).getImageRaster());
		}
		return v;
	}

	public boolean canSaveDoc(FISTdoc doc) {
		return getRasters(doc).size() > 0;
	}

	public void saveDoc(FISTdoc doc) {
		final Vector rasters = getRasters(doc);
		// The write is begun and completed even without rasters, which leaves an empty file.
		initWrite();
		if (rasters.size() > 0) {
			TiffFISTrasterExporter exporter = new TiffFISTrasterExporter();
			exporter.setProgress(getDocProgress());
			// A view over the vector; there are no associated objects (getAssoc always gives
			// null).
			ByteFISTbuffer buf = exporter.export(new FISTrasterSet() {
				public int getSize() { return rasters.size(); }
				public FISTraster getRaster(int index) { return (FISTraster) rasters.elementAt(index); }
				public Object getAssoc(int index) { return null; }
			});
			if (buf != null) {
				buf.writeTo(this);
				buf.destroy();
			}
			exporter.destroy();
		}
		completeWrite();
	}

	/** The pages are saved as the document holds them; view settings are not applied. */
	public void saveDoc(FISTdoc doc, FISTdocViewableSpec[] specs) {
		saveDoc(doc);
	}

	/** The same with a document spec (as exports of the current document pass it). */
	public void saveDoc(FISTdoc doc, FISTdocSpec spec, boolean copyAnnotations, boolean copyMarked) {
		saveDoc(doc);
	}
}
