package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.doc.save.GocaFISTdocSaver;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.annot.ArrowLineFISTannotElem;
import pririVex.imaging.annot.ArrowPolyFISTannotElem;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.LineFISTannotElem;
import pririVex.imaging.annot.OvalFISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.imaging.annot.XFISTannotElem;

import java.util.Vector;

//=====================================================================================================
// CLASS:       GocaFISTdocLoader
/**
 * Loads the graphics (GOCA) of a MO:DCA page: the drawing orders of the segments (lines and
 * relative lines, boxes, full arcs, areas, character strings, colors and line widths) in the window of the graphics
 * data descriptor, y upwards, drawn into one picture part at the page's units. In special
 * annotation mode the orders make the annotation whose type the descriptor names (as
 * GocaFISTdocSaver writes it), at the position the annotation save wrote before it, a highlighter
 * where its Set Mix ORs.
 */
public class GocaFISTdocLoader extends BaseFISTdocLoader {

	// descriptor: resolution x, y (units in 10 inches), window x left, y top, annotation type
	private static final int D_XRES = 0, D_YRES = 1, D_XL = 2, D_YT = 3, D_TYPE = 4;
	/** Orders of the fixed two byte format. */
	private static final String SHORT_ORDERS = "\u0004\u0008\n\u000c\r\u0018\u0019\u0028\u0029\u0038\u0039\u003a\u003b\u003c\u0068";

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private BaseFISTdocLoader	itsOwner;
	private int					itsCodePage = -1;
	private double				itsDPI = 1440.0;
	private double				itsWidthInches = 0.0, itsHeightInches = 0.0;
	private int[]				itsSpecialPos = null;
	private int[]				itsDesc = null;
	
	// drawing state, in descriptor units
	private double		itsScale = 1.0;			// page units a descriptor unit
	private double		itsUnitsDPI = 1440.0;
	private int			itsCurX = 0, itsCurY = 0;
	private int			itsColor = 0;
	private int			itsLineWidth = -1;		// page units, -1 the default
	private int			itsArcP = 0, itsArcQ = 0;
	private int			itsCellH = 0;
	private boolean		itsInArea = false;
	private boolean		itsAreaBoundary = false;
	private StdFISTgraphic	itsGr = null;
	private boolean		itsDrawn = false;
	
	// annotation being made
	private BaseFISTannotElem	itsAnnot = null;
	private Vector		itsPolyPts = null;		// int[] of each line started at a given position
	private StringBuffer	itsText = null;


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	public GocaFISTdocLoader() {}
	
	public GocaFISTdocLoader(BaseFISTdocLoader owner) {
		super(owner);
		itsOwner = owner;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// SETTINGS
	public void setCodePage(int codePage) { itsCodePage = codePage; }
	public void setMeasurementUnitsDPI(double dpi) { itsDPI = dpi; }
	public void setObjectSpaceInches(double width, double height) { itsWidthInches = width; itsHeightInches = height; }
	public void setSpecialPos(int x, int y) { itsSpecialPos = new int[] {x, y}; }
	public void setDescriptor(Object desc) { if (desc instanceof int[]) itsDesc = (int[]) desc; }
	
	
	//-----------------------------------------------------------------------------------------
	// READ DESCRIPTOR: the parameters of a graphics data descriptor field, read by the MO:DCA loader
	public static Object readDescriptor(BaseFISTdocLoader loader) {
		int[] desc = {-1, -1, 0, Integer.MIN_VALUE, -1};
		int id;
		while ((id = loader.readC()) >= 0) {
			int len = loader.readC();
			if (len < 0) break;
			int[] p = new int[len];
			for (int i = 0; i < len; i++) p[i] = loader.readC();
			if (id == 0xf6 && len >= 15) {			// window specification
				int base = p[2];
				desc[D_XRES] = (p[3] << 8) | p[4];
				desc[D_YRES] = (p[5] << 8) | p[6];
				if (base == 1) {					// 10 centimeters
					desc[D_XRES] = (int) (desc[D_XRES] * 2.54 + 0.5);
					desc[D_YRES] = (int) (desc[D_YRES] * 2.54 + 0.5);
				}
				desc[D_XL] = (short) ((p[9] << 8) | p[10]);
				desc[D_YT] = (short) ((p[15] << 8) | p[16]);
			}
			else if (id == 0x01 && len >= 2) desc[D_TYPE] = (p[0] << 8) | p[1];
		}
		return desc;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FORMAT: only ever made by the MO:DCA loader
	protected boolean bufIsCompatible(byte[] buf, int off, int len) { return false; }
	
	protected void setAnnotPageVars(Object annot) {
		if (itsOwner != null) itsOwner.setAnnotPageVars(annot);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// COORDINATES: page units from the top left of the window
	private int px(int x) { return d2i((x - ((itsDesc != null) ? itsDesc[D_XL] : 0)) * itsScale); }
	private int py(int y) {
		int top = (itsDesc != null && itsDesc[D_YT] != Integer.MIN_VALUE) ? itsDesc[D_YT] : (int) (itsHeightInches * itsUnitsDPI);
		return d2i((top - y) * itsScale);
	}
	
	private int sword(int[] p, int i) { return (short) ((p[i] << 8) | p[i + 1]); }
	
	
	//-----------------------------------------------------------------------------------------
	// MAIN DOC LOAD
	protected void mainDocLoad(FISTpropsObj docProps) {
		setBigEndian(true);
		itsUnitsDPI = (itsDesc != null && itsDesc[D_XRES] > 0) ? itsDesc[D_XRES] / 10.0 : itsDPI;
		if (specialAnnotMode()) {
			itsScale = 1440.0 / itsUnitsDPI;
			itsAnnot = newAnnot((itsDesc != null) ? itsDesc[D_TYPE] : -1);
			itsPolyPts = new Vector();
		}
		else {
			itsScale = itsDPI / itsUnitsDPI;
			itsGr = new StdFISTgraphic();
			itsGr.setDPI(itsDPI);
			itsGr.clipOrigin();
			itsGr.moveTo(0, 0);
			itsGr.includePos();					// placed from the origin of the object space
		}
		int code;
		while ((code = readC()) >= 0) {
			if (code == 0x00) continue;									// no operation
			int len;
			if (SHORT_ORDERS.indexOf((char) code) >= 0) len = 1;
			else if ((len = readC()) < 0) break;
			int[] p = new int[len];
			for (int i = 0; i < len; i++) {
				if ((p[i] = readC()) < 0) {
					addLoadError("GOCA TRUNCATED ORDER 0x" + Integer.toHexString(code));
					p = null;
					break;
				}
			}
			if (p == null) break;
			if (itsAnnot != null || itsGr != null) order(code, p);
		}
		if (itsAnnot != null) finishAnnot();
		else if (itsGr != null && itsDrawn) addGraphic(itsGr);
		itsGr = null;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// ORDERS
	private void order(int code, int[] p) {
		switch (code) {
		case 0x70: break;															// begin segment
		case 0x0c: if (itsAnnot != null && p[0] == 0x01) itsAnnot.setHilighter(true); break;	// set mix
		case 0x0a: itsColor = ModcaFISTdocLoadUtils.getRGB(p[0]); break;			// set color
		case 0x26: if (p.length >= 2) itsColor = ModcaFISTdocLoadUtils.getRGB((p[0] << 8) | p[1]); break;
		case 0xb2:																	// set process color
			if (p.length >= 13 && p[1] == 0x01) itsColor = (p[10] << 16) | (p[11] << 8) | p[12];
			break;
		case 0x19: itsLineWidth = lineWidth(p[0] * 256); break;					// set line width
		case 0x11: if (p.length >= 2) itsLineWidth = lineWidth((p[0] << 8) | p[1]); break;
		case 0x21: if (p.length >= 4) { itsCurX = sword(p, 0); itsCurY = sword(p, 2); } break;
		case 0x22: if (p.length >= 4) { itsArcP = sword(p, 0); itsArcQ = sword(p, 2); } break;
		case 0x33: if (p.length >= 4) itsCellH = sword(p, 2); break;				// character cell
		case 0x68:																	// begin area
			itsInArea = true;
			itsAreaBoundary = (p[0] & 0x40) != 0;
			if (itsAnnot != null) {
				itsAnnot.setFilled(true);
				itsAnnot.setRGBcolor(itsColor);
			}
			break;
		case 0x60: itsInArea = false; break;										// end area
		case 0xc1:
		case 0x81: {																// lines
			int i = 0;
			if (code == 0xc1 && p.length >= 4) { itsCurX = sword(p, 0); itsCurY = sword(p, 2); i = 4; }
			int n = (p.length - i) / 4;
			int[] pts = new int[(n + 1) * 2];
			pts[0] = itsCurX; pts[1] = itsCurY;
			for (int k = 1; k <= n; k++, i += 4) {
				pts[2 * k] = sword(p, i);
				pts[2 * k + 1] = sword(p, i + 2);
			}
			itsCurX = pts[pts.length - 2];
			itsCurY = pts[pts.length - 1];
			lines(pts, code == 0xc1);
			break;
		}
		case 0xe1:
		case 0xa1: {																// relative lines
			int i = 0;
			if (code == 0xe1 && p.length >= 4) { itsCurX = sword(p, 0); itsCurY = sword(p, 2); i = 4; }
			int n = (p.length - i) / 2;
			int[] pts = new int[(n + 1) * 2];
			pts[0] = itsCurX; pts[1] = itsCurY;
			for (int k = 1; k <= n; k++, i += 2) {
				pts[2 * k] = pts[2 * k - 2] + (byte) p[i];
				pts[2 * k + 1] = pts[2 * k - 1] + (byte) p[i + 1];
			}
			itsCurX = pts[pts.length - 2];
			itsCurY = pts[pts.length - 1];
			lines(pts, code == 0xe1);
			break;
		}
		case 0xc0:
		case 0x80: {																// box
			int i = 2;										// after the flags and a reserved byte
			int x0 = itsCurX, y0 = itsCurY;
			if (code == 0xc0 && p.length >= 10) { x0 = sword(p, 2); y0 = sword(p, 4); i = 6; }
			if (p.length < i + 4) break;
			int x1 = sword(p, i), y1 = sword(p, i + 2);
			shape(false, Math.min(x0, x1), Math.max(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
			break;
		}
		case 0xc7:
		case 0x87: {																// full arc
			int i = 0;
			if (code == 0xc7 && p.length >= 6) { itsCurX = sword(p, 0); itsCurY = sword(p, 2); i = 4; }
			double m = (p.length >= i + 2) ? p[i] + p[i + 1] / 256.0 : 1.0;
			int rx = (int) (Math.abs(itsArcP) * m + 0.5), ry = (int) (Math.abs(itsArcQ) * m + 0.5);
			shape(true, itsCurX - rx, itsCurY + ry, 2 * rx, 2 * ry);
			break;
		}
		case 0xc3:
		case 0x83: {																// character string
			int i = 0;
			if (code == 0xc3 && p.length >= 4) { itsCurX = sword(p, 0); itsCurY = sword(p, 2); i = 4; }
			int[] lut = ModcaFISTdocLoadUtils.getUnicodeTable(itsCodePage);
			StringBuffer sb = new StringBuffer();
			for (; i < p.length; i++) sb.append((char) lut[p[i]]);
			text(new String(sb), code == 0xc3);
			break;
		}
		default:
			break;
		}
	}
	
	/** Page units (or 1440ths in annotation mode) of a width in 1/256 of the normal line width. */
	private int lineWidth(int w256) {
		double inch = w256 / 256.0 * 0.01;
		return Math.max(1, d2i(inch * ((itsGr != null) ? itsDPI : 1440.0)));
	}
	
	
	//-----------------------------------------------------------------------------------------
	// DRAWING (or gathering the annotation)
	private void lines(int[] pts, boolean start) {
		if (itsAnnot != null) {
			if (start || itsPolyPts.size() == 0) itsPolyPts.addElement(pts);
			else {
				int[] last = (int[]) itsPolyPts.lastElement();
				int[] joined = new int[last.length + pts.length - 2];
				System.arraycopy(last, 0, joined, 0, last.length);
				System.arraycopy(pts, 2, joined, last.length, pts.length - 2);
				itsPolyPts.setElementAt(joined, itsPolyPts.size() - 1);
			}
			if (!itsInArea) outline();
			return;
		}
		int[] xy = new int[pts.length];
		for (int i = 0; i < pts.length; i += 2) { xy[i] = px(pts[i]); xy[i + 1] = py(pts[i + 1]); }
		if (itsInArea) {
			itsGr.brushColor(1, itsColor);
			itsGr.fillPoly(xy);
		}
		if (!itsInArea || itsAreaBoundary) {
			pen();
			itsGr.strokePoly(xy);
		}
		itsDrawn = true;
	}
	
	private void pen() {
		itsGr.penColor(1, itsColor);
		itsGr.penWidth(0, (itsLineWidth > 0) ? itsLineWidth : Math.max(1, d2i(itsDPI * 0.01)));
	}
	
	/** A box or an oval from its top left (y upwards) and size, in descriptor units. */
	private void shape(boolean oval, int x, int yTop, int w, int h) {
		if (itsAnnot != null) {
			if (itsAnnot.getDim() == null) {
				itsAnnot.setPos(annotPos(x, yTop));
				itsAnnot.setDim(new FISTdimension(d2i(w * itsScale), d2i(h * itsScale)));
			}
			if (!itsInArea) outline();
			return;
		}
		int X = px(x), Y = py(yTop), W = d2i(w * itsScale), H = d2i(h * itsScale);
		if (itsInArea) {
			itsGr.brushColor(1, itsColor);
			if (oval) itsGr.fillOval(X, Y, W, H);
			else itsGr.fillRect(X, Y, W, H);
		}
		if (!itsInArea || itsAreaBoundary) {
			pen();
			if (oval) itsGr.strokeOval(X, Y, W, H);
			else itsGr.strokeRect(X, Y, W, H);
		}
		itsDrawn = true;
	}
	
	/** A string at a given position starts a line of an annotation; one at the current position goes on with it. */
	private void text(String s, boolean start) {
		if (itsAnnot != null) {
			if (itsText == null) itsText = new StringBuffer();
			else if (start) itsText.append('\n');
			itsText.append(s);
			itsAnnot.setRGBcolor(itsColor);
			return;
		}
		double pt = (itsCellH > 0) ? itsCellH / itsUnitsDPI * 72.0 : 10.0;
		itsGr.fontFace("Helvetica");
		itsGr.fontSize(1, pt);
		itsGr.brushColor(1, itsColor);
		itsGr.moveTo(px(itsCurX), py(itsCurY));
		itsGr.strokeText(s, true);
		itsDrawn = true;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// ANNOTATION
	private BaseFISTannotElem newAnnot(int type) {
		switch (type) {
		case GocaFISTdocSaver.LINE: return new LineFISTannotElem();
		case GocaFISTdocSaver.ARROW_LINE: return new ArrowLineFISTannotElem();
		case GocaFISTdocSaver.RECT: return new RectFISTannotElem();
		case GocaFISTdocSaver.OVAL: return new OvalFISTannotElem();
		case GocaFISTdocSaver.POLY: return new PolyFISTannotElem();
		case GocaFISTdocSaver.ARROW_POLY: return new ArrowPolyFISTannotElem();
		case GocaFISTdocSaver.X: return new XFISTannotElem();
		case GocaFISTdocSaver.TEXT: return new TextFISTannotElem();
		default: return null;
		}
	}
	
	private FISTposition annotPos(int x, int y) {
		int sx = (itsSpecialPos != null) ? itsSpecialPos[0] : 0, sy = (itsSpecialPos != null) ? itsSpecialPos[1] : 0;
		return new FISTposition(sx + px(x), sy + py(y));
	}
	
	/** A line or shape outside an area: the annotation's outline (its border if it is filled). */
	private void outline() {
		if (itsAnnot.getFilled()) {
			itsAnnot.setBordered(true);
			itsAnnot.set2ndRGBcolor(itsColor);
		}
		else itsAnnot.setRGBcolor(itsColor);
		if (itsLineWidth > 0) itsAnnot.setLineWidth(itsLineWidth);
	}
	
	private void finishAnnot() {
		BaseFISTannotElem a = itsAnnot;
		itsAnnot = null;
		a.setRefDPI(1440.0);
		int[] first = (itsPolyPts.size() > 0) ? (int[]) itsPolyPts.elementAt(0) : null;
		if (a instanceof LineFISTannotElem && first != null && first.length >= 4) {
			a.setPos(annotPos(first[0], first[1]));
			a.set2ndPos(annotPos(first[2], first[3]));
		}
		else if (a instanceof PolyFISTannotElem) {
			a.setPos(annotPos(((itsDesc != null) ? itsDesc[D_XL] : 0), 0));
			FISTposition o = a.getPos();
			for (int i = 0; i < itsPolyPts.size(); i++) {
				int[] pts = (int[]) itsPolyPts.elementAt(i);
				int n = pts.length;
				if (!a.getFilled() && n > 4 && pts[0] == pts[n - 2] && pts[1] == pts[n - 1]) {
					a.setClosed(true);
					n -= 2;
				}
				int[] rel = new int[n];
				for (int k = 0; k < n; k += 2) {
					FISTposition q = annotPos(pts[k], pts[k + 1]);
					rel[k] = q.getX() - o.getX();
					rel[k + 1] = q.getY() - o.getY();
				}
				a.addPoly(rel);
			}
		}
		else if (a instanceof XFISTannotElem && first != null && first.length >= 4) {
			FISTposition p0 = annotPos(first[0], first[1]), p1 = annotPos(first[2], first[3]);
			a.setPos(new FISTposition(Math.min(p0.getX(), p1.getX()), Math.min(p0.getY(), p1.getY())));
			a.setDim(new FISTdimension(Math.abs(p1.getX() - p0.getX()), Math.abs(p1.getY() - p0.getY())));
		}
		else if (a instanceof TextFISTannotElem) {
			a.setPos(annotPos(((itsDesc != null) ? itsDesc[D_XL] : 0), 0));
			if (itsText != null) a.setText(new String(itsText));
			if (itsCellH > 0) a.setPointSize(d2i(itsCellH / itsUnitsDPI * 72.0));
			if (itsWidthInches > 0.0 && itsHeightInches > 0.0)
				a.setDim(new FISTdimension(d2i(itsWidthInches * 1440.0), d2i(itsHeightInches * 1440.0)));
		}
		Vector v = new Vector();
		v.addElement(a);
		addLoadedAnnots(null, v);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// LOCAL DESTROY
	protected void localDestroy() {
		itsOwner = null;
		itsGr = null;
		itsAnnot = null;
		itsPolyPts = null;
		super.localDestroy();
	}

}//END of CLASS
