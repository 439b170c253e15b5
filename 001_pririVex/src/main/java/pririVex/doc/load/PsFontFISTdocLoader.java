/*
 * Turns Type 1 font programs into glyph-set font resources. Type1FontReader parses the program and
 * pulls bytes through readByte. mainDocLoad makes one GlyphDest for each character name. The
 * reader's getChar plays that character's charstring operators into the dest. The dest builds a
 * relative outline path, and mainDocLoad adds the finished glyph to the font's set. For seac
 * accented characters, the dest draws the base and accent charstrings through SubDest. SubDest
 * forwards every path step into the same glyph.
 */
package pririVex.doc.load;

import pririVex.ByteFISTreader;
import pririVex.FISTpropsObj;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.StdFISTfontCharGlyphSet;
import pririVex.imaging.StdFISTfontGlyph;
import pririVex.ps.Type1Font;
import pririVex.ps.Type1FontCharDest;
import pririVex.ps.Type1FontReader;

//=====================================================================================================
// CLASS:       PsFontFISTdocLoader
/**
 * Loads PostScript Type 1 font programs (PFA text, or PFB segments starting with 0x80 0x01) as
 * font resources, one for each font the program defines, named by its FontName: the character
 * set of its encoding and the outline glyphs of its charstrings, in font units (y down on the
 * baseline, as StdFISTfontGlyph keeps them) scaled by its FontMatrix.
 */
public class PsFontFISTdocLoader extends BaseFISTdocLoader implements ByteFISTreader {

	public PsFontFISTdocLoader() {}
	
	/**
	 * Accepts a PFB segment marker, or a PFA header found in the first 20 bytes read as
	 * ISO-8859-1.
	 */
	protected boolean bufIsCompatible(byte[] buf, int off, int len) {
		if (len >= 2 && (buf[off] & 0xff) == 0x80 && buf[off + 1] == 1) return true;
		String s = new String(buf, off, Math.min(len, 20), java.nio.charset.StandardCharsets.ISO_8859_1);
		return s.startsWith("%!PS-AdobeFont") || s.startsWith("%!FontType1");
	}
	
	/**
	 * Type1FontReader reads its input through this method, so parsing draws on this loader's own
	 * stream.
	 */
	public int readByte() { return readC(); }
	
	/**
	 * Fonts whose character set or name list is missing are skipped, so they add no resource. The
	 * reader is destroyed only after every glyph has been pulled from it.
	 */
	protected void mainDocLoad(FISTpropsObj docProps) {
		docProps.addStringProp("File Format", "PostScript Type 1 Font");
		Type1FontReader reader = new Type1FontReader(this);
		String[] names = reader.getFontNames();
		for (int f = 0; names != null && f < names.length; f++) {
			Type1Font font = reader.getFont(names[f]);
			if (font == null) continue;
			FISTfontCharacterSet chset = font.getCharacterSet();
			String[] chars = font.getCharNames();
			if (chset == null || chars == null) continue;
			StdFISTfontCharGlyphSet glyphs = new StdFISTfontCharGlyphSet();
			int[] bbox = font.getBBox();
			// The bbox is in y-up font units, so the bottom edge is negated to get a positive
			// descent.
			if (bbox != null && bbox.length >= 4) {
				glyphs.setMaxAscent(bbox[3]);
				glyphs.setMaxDescent(-bbox[1]);
			}
			double[] m = font.getMatrix();
			// Without a usable FontMatrix, 0.001 is used, the usual 1000-unit em.
			glyphs.setGlyphsScale((m != null && m.length > 0 && m[0] != 0.0) ? m[0] : 0.001);
			for (int i = 0; i < chars.length; i++) {
				GlyphDest dest = new GlyphDest(font);
				font.getChar(chars[i], dest);
				// Closes a subpath that the charstring left open, so each glyph ends lifted.
				dest.finish();
				glyphs.addGlyph(chars[i], dest.itsGlyph);
			}
			addResource(names[f], new TruetypeFontFISTdocLoaderFont(chset, glyphs));
		}
		reader.destroy();
		validate();
	}
	
	
	//=========================================================================================
	// GLYPH DEST: charstring operators to the relative path of an outline glyph
	/** Standard encoding names of the accents seac composes with (codes 0xC1 to 0xCF). */
	private static final String[] ACCENTS = {
		"grave", "acute", "circumflex", "tilde", "macron", "breve", "dotaccent", "dieresis", null,
		"ring", "cedilla", null, "hungarumlaut", "ogonek", "caron" };
	
	/**
	 * Keeps the current point in y-up font units for charstring arithmetic and absolute targets.
	 * Every y written to itsGlyph is negated.
	 */
	private static class GlyphDest implements Type1FontCharDest {
		final StdFISTfontGlyph itsGlyph = new StdFISTfontGlyph();
		private final Type1Font itsFont;
		private double itsX = 0, itsY = 0;		// current point, font units, y up
		/**
		 * True while a subpath is open, meaning pathDownAdd has run and closePath/pathUp has not.
		 */
		private boolean itsDown = false;
		/**
		 * Only the first width a charstring sets is kept.
		 */
		private boolean itsWidthSet = false;
		
		GlyphDest(Type1Font font) { itsFont = font; }
		
		void moveBy(double dx, double dy) {
			// A move while drawing first closes and lifts the open subpath, as a Type 1 moveto
			// ends a contour.
			if (itsDown) { itsGlyph.closePath(); itsGlyph.pathUp(); itsDown = false; }
			itsGlyph.move(dx, -dy);
			itsX += dx; itsY += dy;
		}
		void lineBy(double dx, double dy) {
			if (!itsDown) { itsGlyph.pathDownAdd(); itsDown = true; }
			itsGlyph.move(dx, -dy);
			itsX += dx; itsY += dy;
		}
		void curveBy(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3) {
			if (!itsDown) { itsGlyph.pathDownAdd(); itsDown = true; }
			itsGlyph.bezier(dx1, -dy1, dx2, -dy2, dx3, -dy3);
			// The current point advances by the sum of the three relative legs.
			itsX += dx1 + dx2 + dx3; itsY += dy1 + dy2 + dy3;
		}
		void finish() { if (itsDown) { itsGlyph.closePath(); itsGlyph.pathUp(); itsDown = false; } }
		
		public void hstem(double y, double dy) {}
		public void vstem(double x, double dx) {}
		public void hstem3(double y0, double dy0, double y1, double dy1, double y2, double dy2) {}
		public void vstem3(double x0, double dx0, double x1, double dx1, double x2, double dx2) {}
		public void dotsection() {}
		public void hsbw(double sbx, double wx) { sbw(sbx, 0, wx, 0); }
		public void sbw(double sbx, double sby, double wx, double wy) {
			setWidth(wx);
			// Moves to the side-bearing point as an absolute target. At the start the current
			// point is (0,0), so hsbw(50, 500) moves by (50, 0).
			moveBy(sbx - itsX, sby - itsY);
		}
		public void setWidth(double wx) {
			if (itsWidthSet) return;
			itsWidthSet = true;
			itsGlyph.setWidth(wx);
		}
		/** An accented character: the base character, then the accent moved by adx, ady (less asb). */
		public void seac(double asb, double adx, double ady, int bchar, int achar) {
			String base = stdName(bchar), accent = stdName(achar);
			// The accent offset is taken from the point before seac runs, which is usually the
			// side bearing set by hsbw. For example, with sbx 20, asb 10 and adx 100, the accent
			// starts at x 110.
			double x0 = itsX, y0 = itsY;
			// Letters whose names cannot be derived from the code are skipped, and nothing is
			// drawn for them.
			if (base != null) part(base, 0, 0);
			if (accent != null) part(accent, x0 + adx - asb, y0 + ady);
		}
		private void part(String name, double x, double y) {
			moveBy(x - itsX, y - itsY);
			// The part's charstring runs through a SubDest, so it draws into this glyph. Its own
			// hsbw then moves relative to the point just set.
			itsFont.getChar(name, new SubDest(this));
			finish();
		}
		private static String stdName(int code) {
			if ((code >= 'A' && code <= 'Z') || (code >= 'a' && code <= 'z')) return String.valueOf((char) code);
			// Codes 0xC9 and 0xCC map to null, so no accent is drawn for them.
			if (code >= 0xc1 && code <= 0xcf) return ACCENTS[code - 0xc1];
			if (code == 0xf5) return "dotlessi";
			return null;
		}
		public void rmoveto(double dx, double dy) { moveBy(dx, dy); }
		public void hmoveto(double dx) { moveBy(dx, 0); }
		public void vmoveto(double dy) { moveBy(0, dy); }
		public void rlineto(double dx, double dy) { lineBy(dx, dy); }
		public void hlineto(double dx) { lineBy(dx, 0); }
		public void vlineto(double dy) { lineBy(0, dy); }
		public void rrcurveto(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3) { curveBy(dx1, dy1, dx2, dy2, dx3, dy3); }
		public void hhcurveto(double dx1, double dx2, double dy2, double dx3) { curveBy(dx1, 0, dx2, dy2, dx3, 0); }
		public void vvcurveto(double dy1, double dx2, double dy2, double dy3) { curveBy(0, dy1, dx2, dy2, 0, dy3); }
		public void hvcurveto(double dx1, double dx2, double dy2, double dy3) { curveBy(dx1, 0, dx2, dy2, 0, dy3); }
		public void vhcurveto(double dy1, double dx2, double dy2, double dx3) { curveBy(0, dy1, dx2, dy2, dx3, 0); }
		public void rhcurveto(double dx1, double dy1, double dx2, double dy2, double dx3) { curveBy(dx1, dy1, dx2, dy2, dx3, 0); }
		public void rvcurveto(double dx1, double dy1, double dx2, double dy2, double dy3) { curveBy(dx1, dy1, dx2, dy2, 0, dy3); }
		public void flex(double fd, double dx1, double dy1, double dx2, double dy2, double dx3, double dy3,
				double dx4, double dy4, double dx5, double dy5, double dx6, double dy6) {
			curveBy(dx1, dy1, dx2, dy2, dx3, dy3);
			curveBy(dx4, dy4, dx5, dy5, dx6, dy6);
		}
		public void hflex(double dx1, double dx2, double dy2, double dx3, double dx4, double dx5, double dx6) {
			curveBy(dx1, 0, dx2, dy2, dx3, 0);
			// The second curve negates dy2, so the flex ends at the starting y.
			curveBy(dx4, 0, dx5, -dy2, dx6, 0);
		}
		public void hflex1(double dx1, double dy1, double dx2, double dy2, double dx3, double dx4, double dx5, double dy5, double dx6) {
			curveBy(dx1, dy1, dx2, dy2, dx3, 0);
			// The last leg cancels the earlier vertical movement, so the curve returns to the
			// starting y.
			curveBy(dx4, 0, dx5, dy5, dx6, -(dy1 + dy2 + dy5));
		}
		public void flex1(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3,
				double dx4, double dy4, double dx5, double dy5, double d6) {
			// The larger total extent decides whether d6 is the final x or the final y. The other
			// coordinate returns to the start. For example, with sx 100 and sy 10, d6 is the x leg
			// and the y leg is -10.
			double sx = dx1 + dx2 + dx3 + dx4 + dx5, sy = dy1 + dy2 + dy3 + dy4 + dy5;
			curveBy(dx1, dy1, dx2, dy2, dx3, dy3);
			if (Math.abs(sx) > Math.abs(sy)) curveBy(dx4, dy4, dx5, dy5, d6, -sy);
			else curveBy(dx4, dy4, dx5, dy5, -sx, d6);
		}
		public void setcurrentpoint(double x, double y) {
			// An unchanged point adds nothing. Otherwise the change is drawn as a line while a
			// subpath is open, and as a move when none is.
			if (x == itsX && y == itsY) return;
			if (itsDown) lineBy(x - itsX, y - itsY);
			else moveBy(x - itsX, y - itsY);
		}
		public void closepath() {
			if (itsDown) { itsGlyph.closePath(); itsGlyph.pathUp(); itsDown = false; }
		}
		public void endchar() { finish(); }
		public double getCpX() { return itsX; }
		public double getCpY() { return itsY; }
	}
	
	/** The charstring of a seac part, drawn into the glyph of another dest from its point. */
	private static class SubDest extends GlyphDest {
		private final GlyphDest itsTo;
		/**
		 * The font is null because seac, the only caller of getChar, is a no-op here.
		 */
		SubDest(GlyphDest to) { super(null); itsTo = to; }
		/**
		 * Every path step is forwarded, so SubDest's own current point stays at (0,0) throughout.
		 */
		void moveBy(double dx, double dy) { itsTo.moveBy(dx, dy); }
		void lineBy(double dx, double dy) { itsTo.lineBy(dx, dy); }
		void curveBy(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3) { itsTo.curveBy(dx1, dy1, dx2, dy2, dx3, dy3); }
		void finish() { itsTo.finish(); }
		/**
		 * The part's width must not override the composite's, which hsbw has already set.
		 */
		public void setWidth(double wx) {}
		/**
		 * Nested seac in a part is ignored, so only one level of composition is drawn.
		 */
		public void seac(double asb, double adx, double ady, int bchar, int achar) {}
		/**
		 * Ignored, so a part cannot reposition the composite's current point absolutely.
		 */
		public void setcurrentpoint(double x, double y) {}
		public void closepath() { itsTo.closepath(); }
		public double getCpX() { return itsTo.getCpX(); }
		public double getCpY() { return itsTo.getCpY(); }
	}

}//END of CLASS
