package pririVex.doc.load;

import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTpropsObj;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.StdFISTgraphic;
import pririVex.imaging.annot.TextFISTannotElem;

import java.util.Vector;

//=====================================================================================================
// CLASS:       PtocaFISTdocLoader
/**
 * Loads the presentation text (PTOCA) of a MO:DCA page: chains of control sequences (X'2BD3',
 * then length, type and parameters; an odd type chains the next one) that move the inline and
 * baseline position, select coded fonts, draw rules and present transparent text. The text and
 * rules become one picture part at the page's units. In special annotation mode the text of the
 * object becomes a note annotation at the position the annotation save wrote before it.
 */
public class PtocaFISTdocLoader extends BaseFISTdocLoader {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private BaseFISTdocLoader			itsOwner;
	private PtocaFISTdocLoadResources	itsResources = null;
	private int							itsCodePage = -1;
	private int							itsCharSet = -1;
	private int							itsFontTypeface = -1;
	private int							itsFontWidth = -1;
	private FISTfont					itsFont = null;
	private double						itsDPI = 1440.0;
	private double						itsWidthInches = 0.0;
	private double						itsHeightInches = 0.0;
	private int[]						itsSpecialPos = null;
	private byte[]						itsInitial = null;
	private int							itsInitialPos = 0;
	
	// text state
	private int		itsI = 0, itsB = 0;
	private int		itsMargin = 0;
	private int		itsBaselineIncr = 0;
	private int		itsOrient = 0;			// degrees of the I axis
	private int		itsColor = 0;
	private StdFISTgraphic	itsGr = null;
	private boolean	itsFontChanged = true;
	private StringBuffer	itsText = new StringBuffer();	// all the text, lines ended by \n
	private final StringBuffer	itsRun = new StringBuffer();	// text at the current position
	private boolean	itsDrawn = false;


	//-----------------------------------------------------------------------------------------
	// CONSTRUCT
	public PtocaFISTdocLoader() {}
	
	public PtocaFISTdocLoader(BaseFISTdocLoader owner) {
		super(owner);
		itsOwner = owner;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// SETTINGS
	public void setCodePage(int codePage) { itsCodePage = codePage; itsFontChanged = true; }
	public void setCharSet(int charSet) { itsCharSet = charSet; }
	public void setFontTypeface(int typeface) { itsFontTypeface = typeface; itsFont = null; itsFontChanged = true; }
	public void setFontWidth(int width) { itsFontWidth = width; itsFontChanged = true; }
	public void setFont(FISTfont font) { itsFont = font; itsFontChanged = true; }
	public void setMeasurementUnitsDPI(double dpi) { itsDPI = dpi; }
	public void setObjectSpaceInches(double width, double height) { itsWidthInches = width; itsHeightInches = height; }
	public void setSpecialPos(int x, int y) { itsSpecialPos = new int[] {x, y}; }
	public void setResources(PtocaFISTdocLoadResources resources) { itsResources = resources; }
	/** Control sequences of the text descriptor, applied before the data. */
	public void setInitialConditions(byte[] conditions) { itsInitial = conditions; itsInitialPos = 0; }
	
	
	//-----------------------------------------------------------------------------------------
	// FORMAT: only ever made by the MO:DCA loader
	protected boolean bufIsCompatible(byte[] buf, int off, int len) { return false; }
	
	protected void setAnnotPageVars(Object annot) {
		if (itsOwner != null) itsOwner.setAnnotPageVars(annot);
	}
	
	
	//-----------------------------------------------------------------------------------------
	// INPUT: the initial conditions first
	private int next() {
		if (itsInitial != null) {
			if (itsInitialPos < itsInitial.length) return itsInitial[itsInitialPos++] & 0xff;
			itsInitial = null;
			return -2;
		}
		return readC();
	}
	
	private int word(int[] p, int i) {
		return (p.length >= i + 2) ? (short) ((p[i] << 8) | p[i + 1]) : 0;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// MAIN DOC LOAD
	protected void mainDocLoad(FISTpropsObj docProps) {
		setBigEndian(true);
		itsGr = new StdFISTgraphic();
		itsGr.setDPI(itsDPI);
		itsGr.clipOrigin();
		itsGr.moveTo(0, 0);
		itsGr.includePos();					// placed from the origin of the object space
		boolean chained = itsInitial != null && !(itsInitial.length > 1 && itsInitial[0] == 0x2b && itsInitial[1] == (byte) 0xd3);
		int c;
		while ((c = next()) != -1) {
			if (c == -2) { chained = false; continue; }
			if (!chained) {
				if (c == 0x2b) {
					int d = next();
					if (d == 0xd3) { chained = true; continue; }
					putChar(c);
					if (d >= 0) putChar(d);
				}
				else putChar(c);
				continue;
			}
			// control sequence: length (with itself and the type), type, parameters
			int len = c, type = next();
			if (len < 2 || type < 0) { addLoadError("PTOCA BAD CONTROL SEQUENCE"); break; }
			int[] p = new int[len - 2];
			for (int i = 0; i < p.length; i++) if ((p[i] = next()) < 0) { addLoadError("PTOCA TRUNCATED"); p = null; break; }
			if (p == null) break;
			chained = (type & 1) != 0;
			control(type & 0xfe, p);
		}
		flushText();
		finishObject();
	}
	
	
	//-----------------------------------------------------------------------------------------
	// CONTROL SEQUENCES
	private void control(int type, int[] p) {
		switch (type) {
		case 0xc0: itsMargin = word(p, 0); break;									// SIM
		case 0xc6: flushText(); itsI = word(p, 0); break;							// AMI
		case 0xc8: flushText(); itsI += word(p, 0); break;							// RMI
		case 0xd0: itsBaselineIncr = word(p, 0); break;								// SBI
		case 0xd2: flushText(); itsB = word(p, 0); break;							// AMB
		case 0xd4: flushText(); itsB += word(p, 0); break;							// RMB
		case 0xd8: flushText(); newLine(); break;									// BLN
		case 0xda: for (int i = 0; i < p.length; i++) putChar(p[i]); break;		// TRN
		case 0xe4: flushText(); rule(word(p, 0), p.length >= 4 ? word(p, 2) : 0, true); break;	// DIR
		case 0xe6: flushText(); rule(word(p, 0), p.length >= 4 ? word(p, 2) : 0, false); break;	// DBR
		case 0xf0:																	// SCFL
			flushText();
			if (p.length >= 1 && itsResources != null) itsResources.setCodedFontLocal(this, p[0]);
			break;
		case 0xf6:																	// STO
			flushText();
			itsOrient = (((p.length >= 2) ? ((p[0] << 8) | p[1]) : 0) / 128) % 360;
			break;
		case 0x74:																	// STC
			flushText();
			if (p.length >= 2) itsColor = ModcaFISTdocLoadUtils.getRGB((p[0] << 8) | p[1]);
			break;
		case 0x80:																	// SEC: RGB
			flushText();
			if (p.length >= 13 && p[1] == 1) itsColor = (p[10] << 16) | (p[11] << 8) | p[12];
			break;
		default:
			break;
		}
	}
	
	private void newLine() {
		itsText.append('\n');
		itsB += itsBaselineIncr;
		itsI = itsMargin;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// TEXT
	private void putChar(int c) {
		int[] lut = ModcaFISTdocLoadUtils.getUnicodeTable(itsCodePage);
		itsRun.append((itsFont != null) ? (char) c : (char) lut[c & 0xff]);
		itsText.append((char) lut[c & 0xff]);
	}
	
	private double[] xy(int i, int b) {
		double w = itsWidthInches * itsDPI, h = itsHeightInches * itsDPI;
		switch (itsOrient) {
		case 90: return new double[] {w - b, i};
		case 180: return new double[] {w - i, h - b};
		case 270: return new double[] {b, h - i};
		default: return new double[] {i, b};
		}
	}
	
	private void applyFont() {
		if (!itsFontChanged) return;
		itsFontChanged = false;
		if (itsFont != null) {
			itsGr.setFont(itsFont);
			return;
		}
		String face = ModcaFISTdocLoadUtils.getTypefaceFace(itsFontTypeface);
		if (face == null) face = getEnvProp("doc.load.modca.codedfont.default_face");
		if (face == null) face = "TimesRoman";
		FISTfontFamily family = getFontFamily(face);
		if (family != null) itsGr.fontFamily(family);
		else itsGr.fontFace(face);
		itsGr.fontStyle(ModcaFISTdocLoadUtils.getTypefaceStyle(itsFontTypeface));
		double pt = ModcaFISTdocLoadUtils.getTypefacePointSize(itsFontTypeface, itsFontWidth);
		itsGr.fontSize(1, (pt > 0.0) ? pt : 10.0);
	}
	
	/** Present the text gathered at the current position, which moves on by its width. */
	private void flushText() {
		if (itsRun.length() == 0) return;
		String s = new String(itsRun);
		itsRun.setLength(0);
		if (specialAnnotMode()) return;
		applyFont();
		itsGr.brushColor(1, itsColor);
		double[] at = xy(itsI, itsB);
		if (itsOrient == 0) {
			itsGr.moveTo(at[0], at[1]);
			itsGr.strokeText(s, true);
		}
		else {
			double r = Math.toRadians(itsOrient);
			itsGr.saveTransform(1);
			itsGr.applyTransform(new double[] {Math.cos(r), Math.sin(r), 0, -Math.sin(r), Math.cos(r), 0, at[0], at[1], 1});
			itsGr.moveTo(0, 0);
			itsGr.strokeText(s, true);
			itsGr.loadTransform(1);
		}
		itsDrawn = true;
		itsI += measure(s);
	}
	
	/** Width of a string in the units, from the font size: half an em a character. */
	private int measure(String s) {
		double pt = ModcaFISTdocLoadUtils.getTypefacePointSize(itsFontTypeface, itsFontWidth);
		if (pt <= 0.0) pt = 10.0;
		return d2i(s.length() * pt * 0.5 * itsDPI / 72.0);
	}
	
	/** A rule from the current position along the I axis (or the B axis), width 0 for the default. */
	private void rule(int len, int width, boolean iAxis) {
		if (width <= 0) width = Math.max(1, d2i(itsDPI / 100.0));
		if (!specialAnnotMode()) {
			double[] a = xy(itsI, itsB);
			double[] b = iAxis ? xy(itsI + len, itsB + width) : xy(itsI + width, itsB + len);
			int x = (int) Math.min(a[0], b[0]), y = (int) Math.min(a[1], b[1]);
			itsGr.brushColor(1, itsColor);
			itsGr.fillRect(x, y, (int) Math.abs(b[0] - a[0]), (int) Math.abs(b[1] - a[1]));
			itsDrawn = true;
		}
	}
	
	
	//-----------------------------------------------------------------------------------------
	// FINISH: the picture, or the note annotation in special annotation mode
	private void finishObject() {
		if (specialAnnotMode()) {
			TextFISTannotElem annot = new TextFISTannotElem();
			annot.setTextIsNote(true);
			String text = new String(itsText);
			while (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
			annot.setText(text);
			annot.setRefDPI(itsDPI);
			if (itsSpecialPos != null) annot.setPos(new FISTposition(itsSpecialPos[0], itsSpecialPos[1]));
			if (itsWidthInches > 0.0 && itsHeightInches > 0.0)
				annot.setDim(new FISTdimension(d2i(itsWidthInches * itsDPI), d2i(itsHeightInches * itsDPI)));
			String face = ModcaFISTdocLoadUtils.getTypefaceFace(itsFontTypeface);
			if (face != null) annot.setFontFace(face);
			double pt = ModcaFISTdocLoadUtils.getTypefacePointSize(itsFontTypeface, itsFontWidth);
			if (pt > 0.0) annot.setPointSize(d2i(pt));
			if (itsOrient != 0) annot.setInternalRotation((360 - itsOrient) % 360);
			Vector v = new Vector();
			v.addElement(annot);
			addLoadedAnnots(null, v);
			return;
		}
		if (itsDrawn) addGraphic(itsGr);
		itsGr = null;
	}
	
	
	//-----------------------------------------------------------------------------------------
	// LOCAL DESTROY
	protected void localDestroy() {
		itsOwner = null;
		itsResources = null;
		itsFont = null;
		itsGr = null;
		super.localDestroy();
	}

}//END of CLASS
