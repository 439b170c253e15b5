/*
 * Loads a 20 x 10 PNG under a default name and submits one png export request to
 * DocexportFISTengine. The bytes are collected through an output generator that the request calls
 * for each file, then decoded to check the image.
 */
package pririVex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import pririVex.doc.FISTdoc;
import pririVex.doc.load.FISTdocLoadConfig;
import pririVex.doc.load.FISTdocLoadStatus;
import pririVex.doc.load.FISTdocLoadUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Test;

/** An export as the save/export bean asks for it: one request, files opened by the caller. */
public class DocexportFISTengineTest {

	@Test
	public void pageIsExportedAsPng() throws Exception {
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// Only row 3 is white; the rest stays at the zero a new TYPE_INT_RGB image starts with, so
		// row 4 must read back black.
		for (int x = 0; x < 20; x++) img.setRGB(x, 3, 0xffffff);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		byte[] data = png.toByteArray();
		FISTdoc doc = FISTdocLoadUtils.loadDoc(data, 0, data.length, new FISTdocLoadStatus(),
			new FISTdocLoadConfig().defaultName("line.png"), null, null);
		assertNotNull(doc);

		// For each file the generator appends a label of type and page number, then the stream, so
		// each file takes two entries.
		final Vector files = new Vector();
		DocexportFISTengineRequest req = new DocexportFISTengineRequest(doc, "png");
		req.outputGen(new FISTengineOutputGen() {
			public OutputStream newOutputStream(FISTengine e, FISTengineRequest r, String[] types, int pageNo) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				files.addElement(types[0] + ":" + pageNo);
				files.addElement(out);
				return out;
			}
		});
		DocexportFISTengine engine = new DocexportFISTengine();
		FISTengineResponse res = engine.waitForResponse(engine.submitRequest(req));
		assertEquals(1, ((DocexportFISTengineResponse) res).getNumFiles());
		// This one-file export asks for its stream with page number -1.
		assertEquals("png:-1", files.elementAt(0));
		BufferedImage back = ImageIO.read(new java.io.ByteArrayInputStream(((ByteArrayOutputStream) files.elementAt(1)).toByteArray()));
		assertEquals(20, back.getWidth());
		assertEquals(0xffffff, back.getRGB(5, 3) & 0xffffff);
		assertEquals(0, back.getRGB(5, 4) & 0xffffff);
	}
}
