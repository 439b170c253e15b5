package pririVex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import pririVex.ByteFISTreader;
import pririVex.FISTmatrixUtils;
import pririVex.imaging.font.TruetypeFontReader;

/**
 * A TrueType font read from its file draws its glyphs.
 */
public class TruetypeFontTest {

    /**
     * The test reads this font file from a fixed path, so the file must be there.
     */
    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    private static TruetypeFontReader read() throws Exception {
	final byte[] bytes = Files.readAllBytes(Paths.get(FONT));
	return new TruetypeFontReader(new ByteFISTreader() {
	    int itsPos = 0;

	    public int readByte() {
		// -1 marks the end of the bytes.
		return (itsPos < bytes.length) ? bytes[itsPos++] & 0xFF : -1;
	    }
	});
    }

    @Test
    public void glyphOfTheFontFillsItsShape() throws Exception {
	TruetypeFontReader font = read();
	assertEquals("DejaVuSans", font.getPostscriptName());
	int a = -1;
	// The first glyph mapped to 'A' is taken.
	for (int g = 0; g < font.getNumGlyphs() && a < 0; g++)
	    if (font.getGlyphUnicode(g) == 'A')
		a = g;
	assertEquals("A", font.getGlyphName(a));
	FISTfontGlyph glyph = font.getGlyph(a);
	assertNotNull(glyph);
	assertTrue(glyph.getGlyphIsPath());

	// the glyph at 48 pixels to the em, on a baseline 44 pixels down
	StdIntFISTraster ras = new StdIntFISTraster(1, 48, 48);
	StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer();
	r.setRaster(ras);
	r.brushColor(1, 0xFF0000);
	r.moveTo(4, 44);
	// This scales font units to 48 pixels per em, from the origin set by moveTo (4, 44).
	double k = 48.0 / font.getUnitsPerEm();
	r.setTransform(FISTmatrixUtils.makeScaleXform(k, k));
	r.newPath();
	glyph.getGlyph(r);
	r.fillPath();

	// The bounds start past the raster, so the first red pixel sets each of them.
	int x0 = 48, x1 = -1, y0 = 48, y1 = -1, n = 0;
	for (int y = 0; y < 48; y++)
	    for (int x = 0; x < 48; x++)
		if ((ras.getPixel(x, y) & 0xFFFFFF) == 0xFF0000) {
		    n++;
		    x0 = Math.min(x0, x);
		    x1 = Math.max(x1, x);
		    y0 = Math.min(y0, y);
		    y1 = Math.max(y1, y);
		}
	// a capital A: as high as the cap height (about 0.73 em), about 0.68 em wide, standing on
	// the baseline, open between its legs
	assertEquals(44, y1);
	// The cap height of about 0.73 em is 0.73 * 48, about 35 pixels.
	assertTrue("height " + (y1 - y0 + 1), Math.abs((y1 - y0 + 1) - 35) <= 1);
	// About 0.68 em is 0.68 * 48, about 33 pixels.
	assertTrue("width " + (x1 - x0 + 1), Math.abs((x1 - x0 + 1) - 33) <= 2);
	assertTrue("filled " + n, n > 200 && n < 700);
	// The middle of the baseline row must be empty: the gap between the legs.
	assertEquals(0, ras.getPixel((x0 + x1) / 2, 44) & 0xFFFFFF);
    }

    @Test
    public void fontCutShortStillNamesItsGlyphs() throws Exception {
	final byte[] bytes = Files.readAllBytes(Paths.get(FONT));
	TruetypeFontReader font = new TruetypeFontReader(new ByteFISTreader() {
	    int itsPos = 0;

	    public int readByte() {
		// The reader ends 30000 bytes early, yet every glyph must still have a name.
		return (itsPos < bytes.length - 30000) ? bytes[itsPos++] & 0xFF : -1;
	    }
	});
	assertTrue(font.getNumGlyphs() > 0);
	for (int g = 0; g < font.getNumGlyphs(); g++)
	    assertNotNull(font.getGlyphName(g));
    }

    // "A" in the font, 24 pixels to the em, on the baseline at (2, 30) moved by dx
    private static StdIntFISTraster text(FISTfont font, int dx) {
	StdIntFISTraster ras = new StdIntFISTraster(1, 50, 36);
	StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer();
	r.setRaster(ras);
	r.penColor(1, 0xFF0000);
	r.setTransform(FISTmatrixUtils.makeTranslateXform(dx, 0));
	r.setFont(font);
	r.fontSize(40, 24);
	r.moveTo(2, 30);
	r.strokeText("A", false);
	return ras;
    }

    @Test
    public void transformPlacesText() throws Exception {
	// the font as the TrueType loader makes it, for the ASCII characters
	TruetypeFontReader tt = read();
	StdFISTfontCharacterSet chars = new StdFISTfontCharacterSet();
	StdFISTfontCharGlyphSet glyphs = new StdFISTfontCharGlyphSet();
	// Glyph coordinates are scaled by 1 / units per em, so they are in ems.
	glyphs.setGlyphsScale(1.0 / tt.getUnitsPerEm());
	for (int g = 0; g < tt.getNumGlyphs(); g++)
	    if (tt.getGlyphUnicode(g) >= 0 && tt.getGlyphUnicode(g) < 128) {
		chars.addCharacter(tt.getGlyphUnicode(g), tt.getGlyphName(g));
		glyphs.addGlyph(tt.getGlyphName(g), tt.getGlyph(g));
	    }
	FISTfont font = new StdFISTfont(chars, glyphs);

	StdIntFISTraster at0 = text(font, 0), at10 = text(font, 10);
	int ink = 0, bottom = -1;
	for (int y = 0; y < 36; y++)
	    for (int x = 0; x < 50; x++) {
		int p = at0.getPixel(x, y) & 0xFFFFFF;
		if (p == 0xFF0000) {
		    ink++;
		    bottom = y;
		}
		// x < 40 keeps x + 10 inside the 50-wide raster. Moved by 10, the text must match pixel
		// for pixel, 10 columns over.
		if (x < 40)
		    assertEquals(p, at10.getPixel(x + 10, y) & 0xFFFFFF);
	    }
	// a capital A of cap height about 17 pixels, standing on the baseline
	assertTrue("ink " + ink, ink > 60);
	// About 0.73 * 24 = 17.5 pixels high, with the bottom on or just above the baseline at y = 30.
	assertTrue("bottom " + bottom, bottom >= 28 && bottom <= 30);
    }
}
