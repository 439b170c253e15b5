package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTraster;
import pririVex.imaging.export.FISTrasterExporter;
import pririVex.imaging.export.PngFISTrasterExporter;

import java.util.Vector;

/**
 * Saves the first image part of a document as a PNG file, through PngFISTrasterExporter;
 * JpegFISTdocSaver does the same as JPEG.
 */
public class PngFISTdocSaver extends BaseFISTdocSaver {
	public PngFISTdocSaver() {
		super("png", "Image/png");
	}

	protected PngFISTdocSaver(String fE, String mT) {
		super(fE, mT);
	}

	protected FISTrasterExporter newExporter() {
		return new PngFISTrasterExporter();
	}

	public boolean canSaveDoc(FISTdoc doc) {
		// A document can be saved only if some image part has a raster.
		return TiffFISTdocSaver.getRasters(doc).size() > 0;
	}

	public void saveDoc(FISTdoc doc) {
		Vector rasters = TiffFISTdocSaver.getRasters(doc);
		// initWrite and completeWrite run even without rasters, so an empty file is written then.
		initWrite();
		if (rasters.size() > 0) {
			FISTrasterExporter exporter = newExporter();
			exporter.setProgress(getDocProgress());
			// Only the first raster is written; any others are dropped.
			ByteFISTbuffer buf = exporter.export((FISTraster) rasters.elementAt(0), null);
			if (buf != null) {
				// The buffer and the exporter are destroyed once their bytes are out. A null
				// export writes no bytes.
				buf.writeTo(this);
				buf.destroy();
			}
			exporter.destroy();
		}
		completeWrite();
	}

	/** The page is saved as the document holds it; view settings are not applied. */
	public void saveDoc(FISTdoc doc, FISTdocViewableSpec[] specs) {
		saveDoc(doc);
	}

	/** The same with a document spec (as exports of the current document pass it). */
	public void saveDoc(FISTdoc doc, FISTdocSpec spec, boolean copyAnnotations, boolean copyMarked) {
		saveDoc(doc);
	}
}
