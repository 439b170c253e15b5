/*
 * Writes small test images with the JDK's ImageIO, loads them through FISTdocLoadUtils.loadDoc and
 * checks the size, two pixels and the errors of each image part. It also covers TIFFs in several
 * compressions and page counts, a hand built tiled bilevel TIFF and a hand built 256 colour PCX.
 * Further cases are truncated files, a redirect loop served by a local HttpServer, and a Type 1
 * font program encrypted inside the test that must load as a font resource.
 */
package pririVex.doc.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocImage;
import pririVex.doc.FISTdocPart;
import pririVex.imaging.BitFISTraster;
import pririVex.imaging.BitFISTrasterDest;
import pririVex.imaging.FISTraster;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/** The image loaders as the applet reaches them: FISTdocLoadUtils picks the loader by the data. */
public class ImageFISTdocLoadersTest {

	/** 24 x 16, white with a black (or red) 8 x 4 block at 4,2. */
	static BufferedImage image(int type, int color) {
		BufferedImage img = new BufferedImage(24, 16, type);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 24; x++) {
				// The block covers x 4 to 11 and y 2 to 5, so checkBlock's (5,3) lies inside it
				// and (20,10) outside.
				int c = (x >= 4 && x < 12 && y >= 2 && y < 6) ? color : 0xffffff;
				// A grey image keeps only the low byte of the colour, so 0x404040 is stored as
				// 0x40.
				if (type == BufferedImage.TYPE_BYTE_GRAY) img.getRaster().setSample(x, y, 0, c & 0xff);
				else img.setRGB(x, y, c);
			}
		return img;
	}

	/** Images written by the JDK; TIFF with the compression named (null: none), two pages. */
	static byte[] write(String format, String compression, BufferedImage... pages) throws Exception {
		// Takes the first writer registered for the format; the compression names are the types
		// that writer offers.
		ImageWriter w = ImageIO.getImageWritersByFormatName(format).next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		w.setOutput(ios);
		ImageWriteParam p = w.getDefaultWriteParam();
		if (compression != null) {
			p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			p.setCompressionType(compression);
		}
		// Several images go out as one multi-page sequence; a single image uses a plain write.
		if (pages.length > 1) {
			w.prepareWriteSequence(null);
			for (BufferedImage page : pages) w.writeToSequence(new IIOImage(page, null, null), p);
			w.endWriteSequence();
		}
		else w.write(null, new IIOImage(pages[0], null, null), p);
		ios.close();
		return out.toByteArray();
	}

	static FISTdoc load(byte[] data, FISTdocLoadStatus status) {
		return FISTdocLoadUtils.loadDoc(data, 0, data.length, status, null, null, null);
	}

	/** The RGB of a pixel of the image part: bit (as getBits hands them on), grey and RGB rasters alike. */
	public static int rgb(FISTraster r, int x, int y) {
		if (r instanceof BitFISTraster) {
			final int[] got = new int[1];
			((BitFISTraster) r).getBits(x, y, 1, 1, new BitFISTrasterDest() {
				// Keeps the first int handed on; the caller reads a negative one as black.
				public void setBits(int dx, int dy, int w, int h, int[] bits, int off, int step, int scan) { got[0] = bits[off]; }
				public BitFISTraster getDestBitRaster() { return null; }
			}, 0, 0);
			return (got[0] < 0) ? 0 : 0xffffff;
		}
		int v = r.getPixel(x, y);
		// Format 100 holds one grey byte, which is repeated into red, green and blue: 0x40 becomes
		// 0x404040. Other rasters keep their low 24 bits as RGB.
		return (r.getFormat() == 100) ? (v & 0xff) * 0x010101 : v & 0xffffff;
	}

	static void checkBlock(FISTdoc doc, int part, int color) {
		FISTdocPart p = doc.getDocPart(part);
		assertTrue(p instanceof FISTdocImage);
		FISTraster r = ((FISTdocImage) p).getImageRaster();
		assertEquals(24, r.getWidth());
		assertEquals(16, r.getHeight());
		assertEquals(color, rgb(r, 5, 3));
		assertEquals(0xffffff, rgb(r, 20, 10));
		// Any load error recorded on the part fails the check.
		assertEquals(null, p.getPartErrors());
	}

	@Test
	public void tiffPagesInEachCompressionLoad() throws Exception {
		BufferedImage bits = image(BufferedImage.TYPE_BYTE_BINARY, 0);
		for (String c : new String[] {null, "CCITT RLE", "CCITT T.4", "CCITT T.6", "PackBits", "LZW"}) {
			FISTdoc doc = load(write("tiff", c, bits, bits), null);
			assertNotNull(c, doc);
			// Both pages load as parts; part 1, the second page, is checked.
			assertEquals(c, 2, doc.getNumDocParts());
			checkBlock(doc, 1, 0);
			doc.destroy();
		}
		BufferedImage grey = image(BufferedImage.TYPE_BYTE_GRAY, 0x404040);
		BufferedImage rgb = image(BufferedImage.TYPE_INT_RGB, 0xff0000);
		BufferedImage palette = image(BufferedImage.TYPE_BYTE_INDEXED, 0xff0000);
		for (String c : new String[] {null, "LZW", "Deflate", "JPEG"}) {
			boolean jpeg = "JPEG".equals(c);
			// With JPEG the palette page is left out, and since the coding is lossy only the width
			// of the second page is checked.
			FISTdoc doc = load(jpeg ? write("tiff", c, grey, rgb) : write("tiff", c, grey, rgb, palette), null);
			assertNotNull(c, doc);
			assertEquals(jpeg ? 2 : 3, doc.getNumDocParts());
			if (!jpeg) {
				checkBlock(doc, 0, 0x404040);
				checkBlock(doc, 1, 0xff0000);
				checkBlock(doc, 2, 0xff0000);
			}
			else assertEquals(24, ((FISTdocImage) doc.getDocPart(1)).getImageRaster().getWidth());
			doc.destroy();
		}
	}

	@Test
	public void pngBmpGifAndJpegLoad() throws Exception {
		FISTdoc doc = load(write("png", null, image(BufferedImage.TYPE_INT_RGB, 0xff0000)), null);
		checkBlock(doc, 0, 0xff0000);
		doc.destroy();
		doc = load(write("png", null, image(BufferedImage.TYPE_BYTE_GRAY, 0x404040)), null);
		checkBlock(doc, 0, 0x404040);
		doc.destroy();
		doc = load(write("bmp", null, image(BufferedImage.TYPE_3BYTE_BGR, 0xff0000)), null);
		checkBlock(doc, 0, 0xff0000);
		doc.destroy();
		doc = load(write("gif", null, image(BufferedImage.TYPE_INT_RGB, 0xff0000)), null);
		checkBlock(doc, 0, 0xff0000);
		doc.destroy();
		doc = load(write("jpeg", null, image(BufferedImage.TYPE_INT_RGB, 0)), null);
		FISTraster r = ((FISTdocImage) doc.getDocPart(0)).getImageRaster();
		assertEquals(24, r.getWidth());
		// JPEG is lossy, so only thresholds are tested: the blue byte is below 0x40 inside the
		// block and above 0xC0 outside.
		assertTrue((rgb(r, 6, 4) & 0xff) < 0x40 && (rgb(r, 20, 10) & 0xff) > 0xc0);
		doc.destroy();
	}

	/** 4 x 2, 8 bits a pixel, run length coded, with the 256 colour palette at the end. */
	@Test
	public void pcxOf256ColoursLoads() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] h = new byte[128];
		// A 128 byte PCX header: byte 0 is 10, version 5, run length encoding 1 and 8 bits per
		// pixel. The maximum x of 3 and y of 1 make 4 x 2, with 1 plane and 4 bytes per line.
		h[0] = 10; h[1] = 5; h[2] = 1; h[3] = 8; h[8] = 3; h[10] = 1; h[65] = 1; h[66] = 4;
		o.write(h);
		// Bytes below 0xC0 are pixels; 0xC4 repeats the next byte 4 times. This gives row 0 =
		// 0,1,1,0 and row 1 = 2,2,2,2, and the 12 that follows marks the palette.
		o.write(new byte[] {0, 1, 1, 0, (byte) 0xC4, 2, 12});
		byte[] pal = new byte[768];
		// Entry 0 is white, entry 1 (bytes 3 to 5) red and entry 2 (bytes 6 to 8) blue, matching
		// the three pixels checked.
		pal[0] = pal[1] = pal[2] = pal[3] = pal[8] = (byte) 255;
		o.write(pal);
		FISTdoc doc = load(o.toByteArray(), null);
		FISTraster r = ((FISTdocImage) doc.getDocPart(0)).getImageRaster();
		assertEquals(0xffffff, rgb(r, 0, 0));
		assertEquals(0xff0000, rgb(r, 1, 0));
		assertEquals(0x0000ff, rgb(r, 3, 1));
		assertEquals(null, doc.getDocPart(0).getPartErrors());
		doc.destroy();
	}

	/** 32 x 16 bilevel, uncompressed, in two tiles of 16 x 16: white, then black. */
	@Test
	public void bilevelTiffInTilesLoads() throws Exception {
		// Layout: an 8 byte header, a 2 byte count and 9 entries of 12 bytes, then a 4 byte next
		// offset that ends at 122. Tile 0 is 32 zero bytes at 122 and tile 1 is 32 bytes of 0xFF
		// at 154, ending at 186.
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(186).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 9);
		// Each row is id, count, value, all of type SHORT. Two SHORTs fit in the four value bytes,
		// and little endian puts the first one low, hence 122 | 154 << 16.
		int[][] tags = {{256, 1, 32}, {257, 1, 16}, {258, 1, 1}, {259, 1, 1}, {262, 1, 0}, {322, 1, 16}, {323, 1, 16},
			{324, 2, 122 | 154 << 16}, {325, 2, 32 | 32 << 16}};
		for (int[] t : tags) b.putShort((short) t[0]).putShort((short) 3).putInt(t[1]).putInt(t[2]);
		b.putInt(0).position(154);
		while (b.hasRemaining()) b.put((byte) 0xff);
		FISTdoc doc = load(b.array(), null);
		FISTraster r = ((FISTdocImage) doc.getDocPart(0)).getImageRaster();
		// With photometric 0 the zero tile is white and the 0xFF tile is black.
		assertEquals(0xff, r.getPixel(5, 3) & 0xff);
		assertEquals(0, r.getPixel(20, 3) & 0xff);
		assertEquals(0, r.getPixel(31, 15) & 0xff);
		assertEquals(null, doc.getDocPart(0).getPartErrors());
		doc.destroy();
	}

	@Test
	public void truncatedFilesEndInLoadErrors() throws Exception {
		for (String f : new String[] {"tiff", "png"}) {
			byte[] data = write(f, null, image(BufferedImage.TYPE_INT_RGB, 0xff0000));
			// The TIFF keeps a third of its bytes and the PNG loses its last 30; either way a part
			// comes back carrying errors.
			byte[] cut = Arrays.copyOf(data, "tiff".equals(f) ? data.length / 3 : data.length - 30);
			FISTdoc doc = load(cut, new FISTdocLoadStatus());
			assertNotNull(f, doc);
			String[] errors = doc.getDocPart(0).getPartErrors();
			assertNotNull(f, errors);
			doc.destroy();
		}
	}

	/** A server whose redirects run in a circle ends the load with an I/O error; the load does not hang. */
	@Test(timeout = 30000)
	public void redirectLoopEndsInLoadError() throws Exception {
		// Port 0 takes any free port. The handler sends /a.png to /b.png and everything else back
		// to /a.png, with a 302 and no body.
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			x.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + (x.getRequestURI().getPath().equals("/a.png") ? "/b.png" : "/a.png"));
			x.sendResponseHeaders(302, -1);
			x.close();
		});
		server.start();
		try {
			FISTdocLoadStatus status = new FISTdocLoadStatus();
			// The loop must end in a null document with an I/O error last; the 30 second timeout
			// fails the test if it hangs.
			assertNull(FISTdocLoadUtils.loadDoc(new URL("http://localhost:" + server.getAddress().getPort() + "/a.png"), status, null, null));
			String[] errors = status.getIoErrors();
			assertTrue(errors[errors.length - 1], errors[errors.length - 1].startsWith("IO EXCEPTION"));
		}
		finally { server.stop(0); }
	}

	// ---- a Type 1 font program, eexec and charstrings encrypted as the format has them
	static byte[] encrypt(byte[] p, int r, int skip) {
		byte[] c = new byte[p.length + skip];
		for (int i = 0; i < c.length; i++) {
			// Each cipher byte is the plain byte XOR the high byte of r, and r then moves on with
			// that cipher byte. The first skip bytes encrypt zeros.
			int e = ((i < skip) ? 0 : p[i - skip] & 0xff) ^ (r >> 8);
			r = ((e + r) * 52845 + 22719) & 0xffff;
			c[i] = (byte) e;
		}
		return c;
	}

	/** Charstring of small numbers (v + 139) and operators. */
	static byte[] charstring(int... ops) {
		byte[] b = new byte[ops.length];
		for (int i = 0; i < ops.length; i++) b[i] = (byte) ops[i];
		// Key 4330 with 4 lead bytes, matching lenIV 4 in the private dictionary. Small numbers
		// encode as v + 139, so 239 is 100, 149 is 10 and 49 is -90.
		return encrypt(b, 4330, 4);
	}

	static byte[] type1Font() throws Exception {
		// A: 0 100 hsbw, 10 0 rmoveto, 40 90 rlineto, 40 -90 rlineto, closepath, endchar
		byte[] a = charstring(139, 239, 13, 149, 139, 21, 179, 229, 5, 179, 49, 5, 9, 14);
		// 0 0 hsbw, then endchar: an empty glyph.
		byte[] nd = charstring(139, 139, 13, 14);
		ByteArrayOutputStream priv = new ByteArrayOutputStream();
		priv.write(("dup /Private 8 dict dup begin\n/RD {string currentfile exch readstring pop} executeonly def\n"
			+ "/ND {noaccess def} executeonly def\n/NP {noaccess put} executeonly def\n/lenIV 4 def\n/Subrs 0 array ND\n"
			+ "2 index /CharStrings 2 dict dup begin\n/.notdef " + nd.length + " RD ").getBytes("ISO-8859-1"));
		priv.write(nd);
		priv.write((" ND\n/A " + a.length + " RD ").getBytes("ISO-8859-1"));
		priv.write(a);
		priv.write(" ND\nend\nend\nreadonly put\nnoaccess put\ndup /FontName get exch definefont pop\nmark currentfile closefile\n".getBytes("ISO-8859-1"));
		// The whole private part is eexec encrypted with key 55665 and 4 lead bytes.
		byte[] e = encrypt(priv.toByteArray(), 55665, 4);
		StringBuilder sb = new StringBuilder("%!FontType1-1.0: TestFont 001\n12 dict begin\n/FontName /TestFont def\n/FontType 1 def\n"
			+ "/FontMatrix [0.001 0 0 0.001 0 0] readonly def\n/FontBBox {0 0 100 700} readonly def\n/PaintType 0 def\n"
			+ "/Encoding 256 array 0 1 255 {1 index exch /.notdef put} for dup 65 /A put readonly def\ncurrentdict end\ncurrentfile eexec\n");
		// Hex with 32 bytes per line, followed by 8 lines of 64 zeros and cleartomark as the
		// font's trailer.
		for (int i = 0; i < e.length; i++) sb.append(String.format((i % 32 == 31) ? "%02x\n" : "%02x", e[i] & 0xff));
		sb.append("\n");
		for (int i = 0; i < 8; i++) sb.append("0000000000000000000000000000000000000000000000000000000000000000\n");
		return sb.append("cleartomark\n").toString().getBytes("ISO-8859-1");
	}

	@Test
	public void type1FontLoadsAsFontResource() throws Exception {
		byte[] pfa = type1Font();
		FISTdoc doc = load(pfa, null);
		assertNotNull(doc);
		Object[] res = doc.getDocResources("TestFont");
		assertNotNull(res);
		pririVex.imaging.FISTfont font = (pririVex.imaging.FISTfont) res[0];
		// The Encoding maps code 65 to A, hsbw gives its width of 100 and the top of FontBBox
		// gives the ascent of 700.
		assertEquals("A", font.getCharacterSet().getCharacterName(65));
		assertEquals(100.0, font.getCharGlyphSet().getGlyph("A").getGlyphWidth(), 0.0);
		assertEquals(700, font.getCharGlyphSet().getMaxAscent());
		doc.destroy();
	}
}
