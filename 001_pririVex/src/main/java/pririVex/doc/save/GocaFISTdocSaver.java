package pririVex.doc.save;

import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTwriter;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTtextUtils;
import pririVex.imaging.annot.ArrowLineFISTannotElem;
import pririVex.imaging.annot.ArrowPolyFISTannotElem;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.LineFISTannotElem;
import pririVex.imaging.annot.OvalFISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.imaging.annot.XFISTannotElem;

/**
 * This class is used by ModcaFISTdocSaver to write an annotation as GOCA drawing orders: one
 * segment, at 1440 units an inch from the annotation's position, y upwards from a window whose
 * top is 0 (see writeDescriptor). The annotation type goes into the graphics data descriptor so
 * that GocaFISTdocLoader can make the same annotation again; a highlighter starts with a Set Mix
 * of Or (X'01').
 */
public class GocaFISTdocSaver extends BaseFISTdocSaver {
	/** Annotation types of the descriptor. */
	public static final int LINE = 1, ARROW_LINE = 2, RECT = 3, OVAL = 4, POLY = 5, ARROW_POLY = 6, X = 7, TEXT = 0x0f;
	/** A line width of 1.0 in Set Fractional Line Width is a hundredth of an inch. */
	public static final double NORMAL_LINE_WIDTH_INCH = 0.01;

	private int itsCodePage = -1;
	/**
	 * Set by saveAnnot for each annotation: units per pixel of its reference DPI (1440 / refDPI),
	 * and the position that maps to 0,0.
	 */
	private double itsScale = 1.0;
	private int itsOffX = 0, itsOffY = 0;

	public GocaFISTdocSaver() {
		super("goca", "Image/goca");
	}

	public GocaFISTdocSaver(ModcaFISTdocSaver theSaver) {
		super("goca", "Image/goca", theSaver);
	}

	public void setCodePage(int theCP) {
		itsCodePage = theCP;
	}

	/**
	 * The type of an annotation in the descriptor: 0x0f for text, -1 for annotations that are not
	 * saved as MO:DCA.
	 */
	public static int getAnnotType(FISTannotElem theAnnot) {
		// The arrow checks come before the plain ones, so an arrow annotation that is also an
		// instance of the plain class still gets its arrow type.
		if (theAnnot instanceof ArrowLineFISTannotElem) return ARROW_LINE;
		if (theAnnot instanceof LineFISTannotElem) return LINE;
		if (theAnnot instanceof ArrowPolyFISTannotElem) return ARROW_POLY;
		if (theAnnot instanceof PolyFISTannotElem) return POLY;
		if (theAnnot instanceof RectFISTannotElem) return RECT;
		if (theAnnot instanceof OvalFISTannotElem) return OVAL;
		if (theAnnot instanceof XFISTannotElem) return X;
		if (theAnnot instanceof TextFISTannotElem) return TEXT;
		return -1;
	}

	/**
	 * Graphics data descriptor: the window specification (X'F6': 1440 units an inch, the window
	 * from x 0 and from y 0 downwards) and the annotation type (X'01', a word).
	 */
	public static void writeDescriptor(int theType, ByteFISTwriter theWriter) {
		// The annotation type ends the descriptor as a big-endian word, so only its low 16 bits
		// are kept.
		byte[] d = new byte[] {
			(byte) 0xf6, 18, 0x00, 0x00, 0x00,	// flags, reserved, unit base 10 inches
			0x38, 0x40, 0x38, 0x40,				// 14400 units each way
			0x38, 0x40,							// image resolution
			0x00, 0x00, 0x7f, (byte) 0xff,		// x left, x right
			(byte) 0x80, 0x01, 0x00, 0x00,		// y bottom, y top
			0x00,
			0x01, 2, (byte) (theType >> 8), (byte) theType };
		theWriter.writeBytes(d, 0, d.length);
	}

	//-----------------------------------------------------------------------------------------
	// coordinates: 1440 units an inch from the annotation position, y upwards
	private int gx(int x) { return (int) ((x - itsOffX) * itsScale + 0.5); }
	/**
	 * Annotation y grows downwards and GOCA y upwards, hence the negation. At 200 DPI (scale 7.2),
	 * a point 100 pixels below the position gives -720.
	 */
	private int gy(int y) { return -(int) ((y - itsOffY) * itsScale + 0.5); }

	private void writeSWord(int v) {
		// Clamps to the signed 16-bit range and writes the two's complement word. For example,
		// 40000 becomes 0x7fff and -1 becomes 0xffff.
		writeWord(Math.max(-32768, Math.min(32767, v)) & 0xffff);
	}

	private void writeColor(int rgb) {
		// Set Process Color: RGB, 8 bits a component
		writeC(0xb2);
		// 13 bytes follow: a zero, the RGB space byte, 4 zeros, the bit counts 8, 8, 8, 0 and the
		// three components.
		writeC(13);
		writeC(0);
		writeC(0x01);
		for (int i = 0; i < 4; i++) writeC(0);
		writeC(8); writeC(8); writeC(8); writeC(0);
		writeC((rgb >> 16) & 0xff);
		writeC((rgb >> 8) & 0xff);
		writeC(rgb & 0xff);
	}

	private void writeLineWidth(int width, double refDPI) {
		// Set Fractional Line Width: integer and 1/256 parts of the normal width
		double w = width / refDPI / NORMAL_LINE_WIDTH_INCH;
		int f = (int) (w * 256.0 + 0.5);
		writeC(0x11);
		writeC(2);
		// The integer part saturates at 255; the fraction byte is taken from f as is.
		writeC(Math.min(255, f >> 8));
		writeC(f & 0xff);
	}

	private void writeLine(int[] pts) {
		// Line at Given Position: the start and the points it goes on to, then Line at Current
		// Position for the points past the 63 that one order holds
		for (int s = 0; s < pts.length; s += 126) {
			int n = Math.min(126, pts.length - s);
			writeC((s == 0) ? 0xc1 : 0x81);
			writeC(n * 2);
			for (int i = s; i < s + n; i += 2) {
				writeSWord(gx(pts[i]));
				writeSWord(gy(pts[i + 1]));
			}
		}
	}

	private void writeBox(int x, int y, int w, int h) {
		writeC(0xc0);
		// 10 bytes follow: two zero bytes, then two opposite corners, (x,y) and (x+w,y+h).
		writeC(10);
		writeC(0);
		writeC(0);
		writeSWord(gx(x));
		writeSWord(gy(y));
		writeSWord(gx(x + w));
		writeSWord(gy(y + h));
	}

	private void writeOval(int x, int y, int w, int h) {
		// Set Arc Parameters (P, Q the half axes), then a Full Arc at the center, multiplier 1
		writeC(0x22);
		writeC(8);
		// The half axes are scaled but not offset. For example, a width of 100 pixels at scale 7.2
		// gives P = 360.
		writeSWord((int) (w * itsScale / 2 + 0.5));
		writeSWord((int) (h * itsScale / 2 + 0.5));
		writeSWord(0);
		writeSWord(0);
		writeC(0xc7);
		writeC(6);
		// The center is the left edge plus half the width, and the top edge minus half the height,
		// because GOCA y grows upwards.
		writeSWord(gx(x) + (int) (w * itsScale / 2 + 0.5));
		writeSWord(gy(y) - (int) (h * itsScale / 2 + 0.5));
		writeC(1);
		writeC(0);
	}

	/**
	 * Begin Area and End Area bracket the outline orders of a filled region.
	 */
	private void beginArea() { writeC(0x68); writeC(0x80); }
	private void endArea() { writeC(0x60); writeC(0); }

	/** A shape, filled in an area in the color and outlined (always if not filled, else if bordered). */
	private void writeShape(BaseFISTannotElem a, int kind, int[] pts) {
		boolean filled = a.getFilled();
		if (filled) {
			writeColor(a.getRGBcolor());
			beginArea();
			// an area closes itself, so a closed outline's closing point is left out of it
			writeKind(kind, a, (pts != null && a.getClosed()) ? java.util.Arrays.copyOf(pts, pts.length - 2) : pts);
			endArea();
		}
		if (!filled || a.getBordered()) {
			// When filled, the first color went into the fill, so the border takes the second
			// color.
			writeColor(filled ? a.get2ndRGBcolor() : a.getRGBcolor());
			writeLineWidth(a.getLineWidth(), a.getRefDPI());
			writeKind(kind, a, pts);
		}
	}

	/**
	 * RECT and OVAL draw from the annotation's position and dimension and ignore pts; any other
	 * kind draws pts as a polyline, so pts must not be null then.
	 */
	private void writeKind(int kind, BaseFISTannotElem a, int[] pts) {
		FISTposition p = a.getPos();
		FISTdimension d = a.getDim();
		switch (kind) {
		case RECT: writeBox(p.getX(), p.getY(), d.getWidth(), d.getHeight()); break;
		case OVAL: writeOval(p.getX(), p.getY(), d.getWidth(), d.getHeight()); break;
		default: writeLine(pts); break;
		}
	}

	/**
	 * Save the drawing orders of the annotation, in a Begin Segment of their length.
	 */
	public void saveAnnot(FISTannotElem theAnnot, FISTdimension theDim) {
		// Annotations that are not BaseFISTannotElem write nothing, not even a segment.
		if (!(theAnnot instanceof BaseFISTannotElem)) return;
		BaseFISTannotElem a = (BaseFISTannotElem) theAnnot;
		FISTposition pos = a.getPos();
		double refDPI = a.getRefDPI();
		// Without a position or a positive DPI, nothing is written; the scale below divides by
		// refDPI.
		if (pos == null || refDPI <= 0.0) return;
		// For example, 300 DPI gives a scale of 4.8.
		itsScale = 1440.0 / refDPI;
		itsOffX = pos.getX();
		itsOffY = pos.getY();
		ByteFISTbuffer orders = new ByteFISTbuffer();
		// From here, writeC and writeSWord go into orders, so the Begin Segment below can hold
		// their length. No return may come between this and setIntercept(null).
		setIntercept(orders);
		if (a.getHilighter()) {
			// Set Mix: a highlighter's colour mixes with (ORs) what is under it rather than covering it
			writeC(0x0c);
			writeC(0x01);
		}
		// A type of -1 falls to default: the segment is still written, with no orders.
		int type = getAnnotType(theAnnot);
		switch (type) {
		case LINE:
		case ARROW_LINE: {
			FISTposition p2 = a.get2ndPos();
			// A line without a second position writes no orders.
			if (p2 == null) break;
			writeColor(a.getRGBcolor());
			writeLineWidth(a.getLineWidth(), refDPI);
			writeLine(new int[] {pos.getX(), pos.getY(), p2.getX(), p2.getY()});
			break;
		}
		case RECT:
		case OVAL:
			if (a.getDim() != null) writeShape(a, type, null);
			break;
		case X: {
			FISTdimension d = a.getDim();
			if (d == null) break;
			// An X is the two diagonals of the annotation's box.
			int x0 = pos.getX(), y0 = pos.getY(), x1 = x0 + d.getWidth(), y1 = y0 + d.getHeight();
			writeColor(a.getRGBcolor());
			writeLineWidth(a.getLineWidth(), refDPI);
			writeLine(new int[] {x0, y0, x1, y1});
			writeLine(new int[] {x1, y0, x0, y1});
			break;
		}
		case POLY:
		case ARROW_POLY:
			for (int i = 0; i < a.getNumPolys(); i++) {
				int[] rel = a.getPolyPoints(i);
				// Point lists are relative to the position; one with fewer than two points is
				// skipped.
				if (rel == null || rel.length < 4) continue;
				boolean closed = a.getClosed();
				// A closed outline gets its first point again at the end. For a filled shape,
				// writeShape removes that point from the area again.
				int[] pts = new int[rel.length + (closed ? 2 : 0)];
				for (int j = 0; j < rel.length; j += 2) {
					pts[j] = pos.getX() + rel[j];
					pts[j + 1] = pos.getY() + rel[j + 1];
				}
				if (closed) {
					pts[rel.length] = pts[0];
					pts[rel.length + 1] = pts[1];
				}
				if (a.getFilled()) writeShape(a, POLY, pts);
				else {
					writeColor(a.getRGBcolor());
					writeLineWidth(a.getLineWidth(), refDPI);
					writeLine(pts);
				}
			}
			break;
		case TEXT: {
			String text = FISTtextUtils.deStyle(a.getText());
			if (text == null) break;
			writeColor(a.getRGBcolor());
			// Set Character Cell: width and height of the point size, in the units
			int cell = (int) (a.getPointSize() * 20.0 + 0.5);
			writeC(0x33);
			writeC(4);
			writeSWord(cell);
			writeSWord(cell);
			int y = pos.getY();
			// The cell height back in annotation pixels. y grows by it before each line, so the
			// first baseline is one line below the position. For example, 240 units at scale 4.8
			// gives 50.
			int lineH = (int) (cell / itsScale + 0.5);
			while (text != null) {
				// Text ending in '\n' gives one more, empty line.
				int nl = text.indexOf('\n');
				String line = (nl >= 0) ? text.substring(0, nl) : text;
				text = (nl >= 0) ? text.substring(nl + 1) : null;
				y += lineH;
				// Character String at Given Position: the baseline point, then the characters, then
				// Character String at Current Position for the characters past the 251 that one order holds
				for (int s = 0; s == 0 || s < line.length(); s += 251) {
					int n = Math.min(251, line.length() - s);
					writeC((s == 0) ? 0xc3 : 0x83);
					writeC((s == 0) ? 4 + n : n);
					if (s == 0) {
						writeSWord(gx(pos.getX()));
						writeSWord(gy(y));
					}
					for (int i = s; i < s + n; i++)
						writeC(ModcaFISTdocSaveUtils.getChar(line.charAt(i), itsCodePage));
				}
			}
			break;
		}
		default:
			break;
		}
		setIntercept(null);
		// Begin Segment: name, flags, length of the orders, predecessor
		writeC(0x70);
		// 12 bytes follow: the name (a dword of 1), two flag bytes, the orders' length as a word,
		// and the predecessor.
		writeC(12);
		writeDWord(1);
		writeC(0);
		writeC(0);
		writeWord(orders.getLength());
		writeDWord(0);
		// The orders follow their header.
		orders.writeTo(getByteWriter());
	}
}
