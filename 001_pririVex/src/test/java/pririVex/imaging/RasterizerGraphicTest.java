package pririVex.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pririVex.FISTmatrixUtils;

/**
 * A page drawn into a raster: fills, clips, transforms and the saved state of the destination.
 */
public class RasterizerGraphicTest {

    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    private static StdFISTgraphicRasterizer rasterizer(StdIntFISTraster ras) {
	StdFISTgraphicRasterizer r = new StdFISTgraphicRasterizer();
	r.setRaster(ras);
	return r;
    }

    // the raster as rows of '#' (the color) and '.' (anything else)
    private static String picture(StdIntFISTraster ras, int color) {
	StringBuffer sb = new StringBuffer();
	for (int y = 0; y < ras.getHeight(); y++) {
	    for (int x = 0; x < ras.getWidth(); x++)
		sb.append(((ras.getPixel(x, y) & 0xFFFFFF) == color) ? '#' : '.');
	    sb.append('\n');
	}
	return sb.toString();
    }

    @Test
    public void pathsFillTheirPixels() {
	// recorded as a page is, then played into the raster
	StdFISTgraphic g = new StdFISTgraphic();
	g.brushColor(1, RED);
	g.fillRect(1, 1, 3, 2);
	// a triangle path: (5,0) (7,0) (7,2) closed
	g.newPath();
	g.moveTo(5, 0);
	g.pathDownAdd();
	g.moveTo(7, 0);
	g.moveTo(7, 2);
	g.closePath();
	g.pathUp();
	g.fillPath();
	StdIntFISTraster ras = new StdIntFISTraster(1, 8, 6);
	rasterizer(ras).rasterize(g, 1.0, true);
	assertEquals(
	    ".....###\n" +
	    ".###..##\n" +
	    ".###...#\n" +
	    "........\n" +
	    "........\n" +
	    "........\n", picture(ras, RED));
    }

    @Test
    public void clipsKeepFillsInside() {
	StdIntFISTraster ras = new StdIntFISTraster(1, 6, 4);
	StdFISTgraphicRasterizer r = rasterizer(ras);
	r.brushColor(1, RED);
	r.clip(1, 1, 3, 2);
	r.fillRect(0, 0, 6, 4);
	assertEquals(
	    "......\n" +
	    ".###..\n" +
	    ".###..\n" +
	    "......\n", picture(ras, RED));

	// a clip path that is no rectangle: the triangle (0,0) (5,0) (0,5), inside the rectangle
	ras = new StdIntFISTraster(1, 6, 6);
	r = rasterizer(ras);
	r.brushColor(1, BLUE);
	r.newPath();
	r.moveTo(0, 0);
	r.pathDownAdd();
	r.moveTo(5, 0);
	r.moveTo(0, 5);
	r.closePath();
	r.pathUp();
	r.clipPath();
	r.newPath();
	r.fillRect(2, 0, 4, 6);
	assertEquals(
	    "..####\n" +
	    "..###.\n" +
	    "..##..\n" +
	    "..#...\n" +
	    "......\n" +
	    "......\n", picture(ras, BLUE));
    }

    @Test
    public void transformsPlaceLinesAndFills() {
	StdIntFISTraster ras = new StdIntFISTraster(1, 10, 8);
	StdFISTgraphicRasterizer r = rasterizer(ras);
	r.penColor(1, GREEN);
	r.setTransform(FISTmatrixUtils.makeTranslateXform(3, 2));
	r.strokeLine(0, 0, 4, 0);
	r.brushColor(1, RED);
	// scaled by 2 about the translated origin: 2 by 1 user units are 4 by 2 pixels... minus the
	// inclusive far edge, as fillRect draws w - 1 by h - 1 user units
	r.applyTransform(FISTmatrixUtils.makeScaleXform(2, 2));
	r.fillRect(0, 1, 3, 2);
	assertEquals(
	    "..........\n" +
	    "..........\n" +
	    "...#####..\n" +
	    "..........\n" +
	    "..........\n" +
	    "..........\n" +
	    "..........\n" +
	    "..........\n", picture(ras, GREEN));
	assertEquals(
	    "..........\n" +
	    "..........\n" +
	    "..........\n" +
	    "..........\n" +
	    "...#####..\n" +
	    "...#####..\n" +
	    "...#####..\n" +
	    "..........\n", picture(ras, RED));
    }

    @Test
    public void regionsFillAtANegativeFractionalOrigin() {
	StdIntFISTraster ras = new StdIntFISTraster(1, 4, 2);
	StdFISTgraphicRasterizer r = rasterizer(ras);
	PolyFISTregion square = new PolyFISTregion();
	square.polyDrawPoly(new int[] { 0, 0, 1, 0, 1, 1, 0, 1 });
	r.brushColor(1, RED);
	// the 2 by 2 pixel square from x -0.5: only the centre of pixel column 0 falls on it
	r.setTransform(FISTmatrixUtils.makeTranslateXform(-0.5, 0));
	r.fillRegion(square);
	assertEquals("#...\n#...\n", picture(ras, RED));
    }

    @Test
    public void savedStateLoadsBack() {
	StdIntFISTraster ras = new StdIntFISTraster(1, 6, 3);
	StdFISTgraphicRasterizer r = rasterizer(ras);
	r.brushColor(1, GREEN);
	r.setTransform(FISTmatrixUtils.makeTranslateXform(2, 0));
	r.saveAll(4);			// a numbered slot
	r.brushColor(1, RED);
	r.setTransform(null);
	r.saveBrush(-1);		// the stack
	r.brushColor(1, BLUE);
	r.loadBrush(-2);
	r.fillRect(0, 0, 1, 1);	// red, untransformed
	r.loadAll(4);
	r.fillRect(0, 1, 2, 1);	// green, moved by 2
	assertEquals("#.....\n......\n......\n", picture(ras, RED));
	assertEquals("......\n..##..\n......\n", picture(ras, GREEN));
    }

    @Test
    public void savedPathLoadsAgainAfterAFill() {
	StdIntFISTraster ras = new StdIntFISTraster(1, 4, 2);
	StdFISTgraphicRasterizer r = rasterizer(ras);
	r.brushColor(1, RED);
	r.newPath();
	r.moveTo(0, 0);
	r.pathDownAdd();
	r.moveTo(1, 0);
	r.moveTo(1, 1);
	r.moveTo(0, 1);
	r.closePath();
	r.pathUp();
	r.savePath(2);
	r.loadPath(2);
	r.fillRect(3, 0, 1, 1);	// a new path of its own
	r.loadPath(2);
	r.fillPath();
	assertEquals("##.#\n##..\n", picture(ras, RED));
    }

    @Test
    public void styledTextIsPlacedByItsAlignment() {
	// as the licence overlay makes it, from text left undecoded
	FISTgraphic centred = FISTgraphicUtils.getS("4f76e2a19c03", 5);
	FISTgraphic topLeft = FISTgraphicUtils.getS("4f76e2a19c03", 1);
	assertTrue(centred.getWidth() > 20 && centred.getHeight() > 5);
	assertEquals(centred.getWidth(), topLeft.getWidth());
	assertTrue(Math.abs(centred.getX() + centred.getWidth() / 2) <= 1);
	assertTrue(Math.abs(centred.getY() + centred.getHeight() / 2) <= 1);
	assertTrue(Math.abs(topLeft.getX()) <= 1 && Math.abs(topLeft.getY()) <= 1);
    }
}
