package pririVex.doc.save;

import pririVex.imaging.export.FISTrasterExporter;
import pririVex.imaging.export.Java214JpegFISTrasterExporter;

/**
 * Saves the first image part of a document as a JPEG file, through
 * Java214JpegFISTrasterExporter.
 */
public class JpegFISTdocSaver extends PngFISTdocSaver {
	public JpegFISTdocSaver() {
		super("jpg", "Image/jpeg");
	}

	/**
	 * Only the exporter differs from PngFISTdocSaver; the first image part is picked and written
	 * as there.
	 */
	protected FISTrasterExporter newExporter() {
		return new Java214JpegFISTrasterExporter();
	}
}
