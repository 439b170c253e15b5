/*
 * Builds a three page TIFF in memory (grey, RGB and one bit, each 24 x 16 with the same dark
 * block), loads it as a document and sends it through the savers FISTdocSaveUtils makes for tiff,
 * png, jpeg and text, and through the bmp raster exporter, loading each result back with
 * FISTdocLoadUtils. The helpers run in a fixed order: save checks and drives a saver, reload
 * flattens its buffer into one array and loads it, and pixel reads one page back as an RGB value
 * after checking that its size survived.
 */
package pririVex.doc.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import pririVex.ByteFISTbuffer;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.load.FISTdocLoadUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.export.FISTimagingExportUtils;
import pririVex.imaging.export.FISTrasterExporter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The export types of the export dialog, each written and loaded back. */
public class ExportFISTdocSaversTest {

	/** A two page TIFF: a grey page and an RGB page, 24 x 16 with a dark block at 4,2. */
	static FISTdoc imageDoc() throws Exception {
		BufferedImage grey = new BufferedImage(24, 16, BufferedImage.TYPE_BYTE_GRAY);
		BufferedImage rgb = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
		BufferedImage bits = new BufferedImage(24, 16, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 24; x++) {
				// The block covers x 4 to 11 and y 2 to 5, so the probes at 5,3 fall inside it and
				// those at 20,10 outside.
				boolean in = x >= 4 && x < 12 && y >= 2 && y < 6;
				grey.getRaster().setSample(x, y, 0, in ? 0x40 : 0xff);
				rgb.setRGB(x, y, in ? 0x0000ff : 0xffffff);
				bits.setRGB(x, y, in ? 0 : 0xffffff);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each writeToSequence call adds one page; closing the image output stream pushes its
		// buffered bytes into out before toByteArray reads them.
		javax.imageio.ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		w.setOutput(ImageIO.createImageOutputStream(out));
		w.prepareWriteSequence(null);
		w.writeToSequence(new javax.imageio.IIOImage(grey, null, null), null);
		w.writeToSequence(new javax.imageio.IIOImage(rgb, null, null), null);
		w.writeToSequence(new javax.imageio.IIOImage(bits, null, null), null);
		w.endWriteSequence();
		((javax.imageio.stream.ImageOutputStream) w.getOutput()).close();
		byte[] b = out.toByteArray();
		return FISTdocLoadUtils.loadDoc(b, 0, b.length, null, null);
	}

	static FISTdoc reload(ByteFISTbuffer buf) {
		assertNotNull(buf);
		byte[] b = buf.makeSingleArray();
		return FISTdocLoadUtils.loadDoc(b, 0, b.length, null, null);
	}

	/**
	 * The type doubles as the assertion message, so a missing saver names itself; the output is
	 * set before saveDoc, and the saver is destroyed once the buffer is filled.
	 */
	static ByteFISTbuffer save(String type, FISTdoc doc) {
		FISTdocSaver saver = FISTdocSaveUtils.newDocSaver(type);
		assertNotNull(type, saver);
		assertTrue(saver.canSaveDoc(doc));
		ByteFISTbuffer buf = new ByteFISTbuffer();
		saver.setDocOutput(buf);
		saver.saveDoc(doc);
		saver.destroy();
		return buf;
	}

	static int pixel(FISTdoc doc, int part, int x, int y) {
		FISTraster r = ((FISTdocImage) doc.getDocPart(part)).getImageRaster();
		assertEquals(24, r.getWidth());
		assertEquals(16, r.getHeight());
		return pririVex.doc.load.ImageFISTdocLoadersTest.rgb(r, x, y);
	}

	@Test
	public void imageTypesSaveAndLoadBack() throws Exception {
		FISTdoc doc = imageDoc();
		FISTdoc tiff = reload(save("tiff", doc));
		assertEquals(3, tiff.getNumDocParts());
		// The grey sample 0x40 comes back as the RGB value 0x404040.
		assertEquals(0x404040, pixel(tiff, 0, 5, 3));
		assertEquals(0x0000ff, pixel(tiff, 1, 5, 3));
		assertEquals(0xffffff, pixel(tiff, 1, 20, 10));
		assertEquals(0, pixel(tiff, 2, 5, 3));
		assertEquals(0xffffff, pixel(tiff, 2, 20, 10));
		tiff.destroy();
		FISTdoc png = reload(save("png", doc));
		// PNG keeps a single page, and its grey block shows it is the first one.
		assertEquals(1, png.getNumDocParts());
		assertEquals(0x404040, pixel(png, 0, 5, 3));
		png.destroy();
		FISTdoc jpeg = reload(save("jpeg", doc));
		// JPEG is lossy, so only the blue byte is bounded: near 0x40 inside the block, near white
		// outside.
		assertTrue((pixel(jpeg, 0, 5, 3) & 0xff) < 0x60);
		assertTrue((pixel(jpeg, 0, 20, 10) & 0xff) > 0xe0);
		jpeg.destroy();
		// Pages 1 and 2 go straight through the raster exporter: the RGB page's block stays
		// 0x0000ff, and the one bit page's block reads 0.
		for (int page = 1; page <= 2; page++) {
			FISTrasterExporter bmp = FISTimagingExportUtils.newRasterExporter("bmp");
			FISTdoc bmpDoc = reload(bmp.export(((FISTdocImage) doc.getDocPart(page)).getImageRaster(), null));
			assertEquals((page == 1) ? 0x0000ff : 0, pixel(bmpDoc, 0, 5, 3));
			assertEquals(0xffffff, pixel(bmpDoc, 0, 20, 10));
			bmpDoc.destroy();
		}
		doc.destroy();
	}

	@Test
	public void textTypeSavesTheLines() {
		byte[] text = "first line\nsecond line".getBytes();
		FISTdoc doc = FISTdocLoadUtils.loadDoc(text, 0, text.length, null, null);
		byte[] saved = save("text", doc).makeSingleArray();
		// trim drops any whitespace the saver writes around the lines.
		assertEquals("first line\nsecond line", new String(saved).trim());
		doc.destroy();
	}
}
