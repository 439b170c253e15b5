package pririVex.imaging.annot;

import pririVex.FISTgeomUtils;
import pririVex.FISTmatrixUtils;
import pririVex.LocalFISTenvironment;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdIntFISTraster;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Shared drawing and image work of the annotation elements.
 */
public class FISTannotUtils
{
	/**
	 * The units an element's point size is given in: its pixel_point_units when set, else points
	 * (1).
	 */
	public static int getFontUnits (FISTannotElem elem)
	{
		if (elem instanceof BaseFISTannotElem)
		{
			// Units of 0 or less count as unset.
			int units = ((BaseFISTannotElem)elem).getPixelPointUnits();
			if (units > 0)
				return units;
		}
		return 1;
	}

	/**
	 * The three points (tip, left barb, right barb) of the head at (x2, y2) of the segment from
	 * (x1, y1); null for a segment of no length.
	 */
	private static int[] arrowHead (BaseFISTannotElem elem, int x1, int y1, int x2, int y2)
	{
		double dx = x2 - x1, dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len <= 0.0)
			return null;
		// An unset angle is 30 degrees each side; an unset size is 10 pixels plus twice the line.
		double angle = elem.getArrowHeadAngle();
		if (angle <= 0.0)
			angle = 30.0;
		double percent = elem.getArrowHeadPercent();
		// The percent is of the segment's length. Example: 200 long at 25 gives a head 50 long;
		// with no percent and line width 2 it is 14.
		double head = percent > 0.0 ? len * percent / 100.0 : 10 + 2 * elem.getLineWidth();
		// back points from the tip toward the start, and the barbs lie angle to either side of it.
		// Example: (0,0) to (100,0), head 14, angle 30 gives barbs (88,-7) and (88,7).
		double back = Math.atan2(-dy, -dx);
		double a = Math.toRadians(angle);
		return new int[] {
			x2, y2,
			x2 + (int)Math.round(head * Math.cos(back + a)), y2 + (int)Math.round(head * Math.sin(back + a)),
			x2 + (int)Math.round(head * Math.cos(back - a)), y2 + (int)Math.round(head * Math.sin(back - a))};
	}

	/**
	 * The scale from the element's units (its ref DPI) to the page's DPI; 1 when either is unset.
	 */
	public static double getPageScale (FISTannotElem elem, double dpi)
	{
		// Example: made at 1440 and drawn on a 300 DPI page, the scale is 300 / 1440, about 0.208.
		return dpi > 0.0 && elem.getRefDPI() > 0.0 ? dpi / elem.getRefDPI() : 1.0;
	}

	/**
	 * Draws the element on a graphic at the page's DPI: an element made at another DPI (1440 from
	 * a MO:DCA annotation document) is scaled to the page's, drawn at its own DPI so that its text
	 * keeps its point size.
	 */
	public static void drawToPage (FISTannotElem elem, FISTgraphicDest dest, double dpi, FISTannotResources resources)
	{
		double s = getPageScale(elem, dpi);
		// The DPI is set to the element's own only after the scale is in place, so text measured
		// in points at that DPI comes out at the right size once scaled.
		if (s != 1.0) {dest.saveGlobal(-1); dest.globalTransform(FISTmatrixUtils.makeScaleXform(s, s)); dest.setDPI(elem.getRefDPI());}
		elem.drawTo(dest, resources);
		// The page's DPI is put back, because the destination's DPI was changed above.
		if (s != 1.0) {dest.loadGlobal(-2); dest.setDPI(dpi);}
	}

	/**
	 * Fills the head, in the element's colour, at the end (x2, y2) of the segment.
	 */
	public static void drawArrowHead (BaseFISTannotElem elem, int x1, int y1, int x2, int y2, FISTgraphicDest dest)
	{
		int[] pts = arrowHead(elem, x1, y1, x2, y2);
		if (pts == null)
			return;
		// This sets the brush to the element's colour in format 1 (RGB), replacing whatever brush
		// the caller had.
		dest.brushColor(1, elem.getRGBcolor());
		dest.fillPoly(pts);
	}

	public static boolean hitArrowHead (BaseFISTannotElem elem, int x1, int y1, int x2, int y2, int x, int y, int extra)
	{
		int[] pts = arrowHead(elem, x1, y1, x2, y2);
		if (pts == null)
			return false;
		// The outline is closed by repeating the tip, so points near any of the three sides hit
		// within 2 * extra + 1.
		return FISTgeomUtils.ptInPoly(pts, x, y)
			|| FISTgeomUtils.ptOnThickPoly(new int[] {pts[0], pts[1], pts[2], pts[3], pts[4], pts[5], pts[0], pts[1]}, x, y, 2 * extra + 1);
	}

	/**
	 * Decodes image data (PNG, GIF, JPEG, BMP) saved with an image annotation; null when it cannot
	 * be read.
	 */
	public static FISTraster newImage (byte[] data)
	{
		if (data == null)
			return null;
		BufferedImage bi;
		try
		{
			// ImageIO.read gives null, not an exception, when no reader knows the data.
			bi = ImageIO.read(new ByteArrayInputStream(data));
		}
		catch (IOException e)
		{
			return null;
		}
		if (bi == null)
			return null;
		int w = bi.getWidth(), h = bi.getHeight();
		// Format 11 is ARGB, which is what getRGB writes.
		StdIntFISTraster ras = new StdIntFISTraster(11, w, h);
		int[] buf = ras.getIntBuffer();
		// A row of the raster's buffer is its width plus the line increment, so each row is
		// written at its own start.
		int off = ras.getIntBufferOffset(), incr = ras.getWidth() + ras.getIntBufferLineIncr();
		for (int y = 0; y < h; y++)
			bi.getRGB(0, y, w, 1, buf, off + y * incr, w);
		return ras;
	}

	/**
	 * Encodes a raster as PNG, the form newImage reads back; null when it cannot be written.
	 */
	public static byte[] saveImage (FISTraster ras)
	{
		if (ras == null)
			return null;
		int w = ras.getWidth(), h = ras.getHeight();
		if (w <= 0 || h <= 0)
			return null;
		int format = ras.getFormat();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int pix = ras.getPixel(x, y);
				// ARGB pixels are kept as they are; any other format is turned into RGB and made
				// opaque.
				bi.setRGB(x, y, format == 11 ? pix
					: 0xff000000 | pririVex.imaging.FISTimagingUtils.convertColor(format, pix, 1));
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			// ImageIO.write returns false when no PNG writer is at hand.
			if (!ImageIO.write(bi, "png", out))
				return null;
		}
		catch (IOException e)
		{
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * The icon a note shows on the page: the one the page gave (note_icon_url), else a 16x16
	 * yellow sheet with a folded corner and lines of writing, on a clear ground.
	 */
	public static FISTraster newNoteIcon ()
	{
		// A raster put in the environment takes the place of the drawn icon.
		Object given = LocalFISTenvironment.getObject("imaging.annot.note_icon");
		if (given instanceof FISTraster) return (FISTraster)given;
		int n = 16;
		StdIntFISTraster ras = new StdIntFISTraster(11, n, n);
		int[] buf = ras.getIntBuffer();
		int off = ras.getIntBufferOffset(), incr = ras.getWidth() + ras.getIntBufferLineIncr();
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++)
			{
				// 0 is a clear pixel in ARGB, so everything outside the sheet shows the page.
				int pix = 0;
				boolean fold = x + (n - 1 - y) >= n + 10;
				// The sheet covers 1 to 14 on both axes, less the top-right triangle where x - 9 >
				// y, which is the folded-off corner.
				if (x >= 1 && x <= 14 && y >= 1 && y <= 14 && !(x > 9 && y < 6 && x - 9 > y))
				{
					// The diagonal x - 9 == y is the crease of the folded corner.
					boolean edge = x == 1 || x == 14 || y == 1 || y == 14 || x - 9 == y && x > 9;
					// The writing is on the odd rows 5, 7, 9 and 11, from x 3 to 12.
					boolean line = y >= 5 && y <= 12 && (y & 1) == 1 && x >= 3 && x <= 12;
					pix = edge ? 0xff000000 : line ? 0xff606060 : fold ? 0xffd0c060 : 0xfffff080;
				}
				buf[off + y * incr + x] = pix;
			}
		return ras;
	}
}
