/*
 * Turns the text a graphic source draws into index entries. index hands this object to the source,
 * and the source calls back the font and text methods. Each text run is measured with a renderer
 * matched to the output DPI and split into words and breaks, or into single letters, each with a
 * four-corner box in output coordinates. Word fragments from successive runs whose boxes meet are
 * merged into one pending word, which is sent to the FISTindexer at each break, each new line and
 * the end of indexing. Drawing calls are ignored.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;
import pririVex.FISTgeomUtils;
import pririVex.FISTindexUtils;
import pririVex.FISTindexer;

public class StdFISTgraphicIndexer extends BaseFISTgraphicDest {

	private boolean itsWordBased;
	private boolean itsNonspaceBreaks;
	private FISTfontRenderer itsFontRenderer;
	private boolean itsFontRendDoesScale = false;
	private boolean itsCurFontScaled = false;
	private double itsCurFontScale;
	private FISTindexer itsDest = null;
	/**
	 * Shared box buffer returned by getTempPoly; each call overwrites it, so callers must read or
	 * copy it before the next call.
	 */
	private int[] itsTempPoly = null;
	/**
	 * Word still being built from text fragments, or null when none is pending; its box is
	 * itsWordPoly, whose edge number itsWordPolyEdge is moved outward as fragments join.
	 */
	private String itsWord = null;
	private int[] itsWordPoly = null;
	private int itsWordPolyPoints;
	private int itsWordPolyEdge;
	private int itsLineX, itsLineY, itsLineDX, itsLineDY;	// baseline of the text before
	private double itsLineHeight = 0;						// its height; 0 after a line feed

	public StdFISTgraphicIndexer(
		boolean wordBased,
		boolean nonSpaceBreaks)
	{
		itsWordBased = wordBased;
		itsNonspaceBreaks = nonSpaceBreaks;
		setOutputMoveTos(true);
		setDoOutput(true);
	}

	/**
	 * Keeps one renderer for the current output DPI, using 96 when that DPI is not positive; a
	 * renderer made for another DPI is released and replaced, so every metric below comes from the
	 * current resolution.
	 */
	private void checkFontRenderer()
	{
		double curDPI = getOutputDPI();
		if (curDPI <= 0)
			curDPI = 96.0;
		if (itsFontRenderer != null && itsFontRenderer.getDPI() != curDPI) {
			deref(itsFontRenderer);
			itsFontRenderer = null;
		}
		if (itsFontRenderer == null) {
			itsFontRenderer = FISTrasterUtils.newFontRenderer(curDPI);
			ref(itsFontRenderer);
		}
	}

	/**
	 * Sends the pending word to the indexer unless it is empty or no indexer is set, and clears it
	 * in every case so it is sent at most once.
	 */
	private void dumpWord()
	{
		if (itsWord == null)
			return;
		if (itsWord.length() > 0 && itsDest != null)
			itsDest.indexWord(itsWord, itsWordPoly);
		itsWord = null;
	}

	private boolean linesAlign(
		int l1p1x,
		int l1p1y,
		int l1p2x,
		int l1p2y,
		int l2p1x,
		int l2p1y,
		int l2p2x,
		int l2p2y)
	{
		// TBI
		return false;
	}

	/**
	 * The current box counts as a continuation of the stored word when its first corner or its
	 * last corner (corner 3) lies inside the stored box, or when the alignment test on the stored
	 * box's growing edge succeeds.
	 */
	private boolean wordsOverlap(
		int[] word1Poly,
		int word1Points,
		int[] word2Poly,
		int word2Points,
		int word2Edge)
	{
		int ptX, ptY;
		// Check point 0 of word 1
		ptX = word1Poly[0];
		ptY = word1Poly[1];
		if (FISTgeomUtils.ptInPoly(word2Poly, word2Points, ptX, ptY))
			return true;
		// Check the last point of word 1
		ptX = word1Poly[2 * word1Points - 2];
		ptY = word1Poly[2 * word1Points - 1];
		if (FISTgeomUtils.ptInPoly(word2Poly, word2Points, ptX, ptY))
			return true;
		// Check whether word 1 lines up with edge word2Edge of word 2
		int e2x = word2Edge * 2;
		if (linesAlign(
			word2Poly[e2x],
			word2Poly[e2x + 1],
			word2Poly[e2x + 2],
			word2Poly[e2x + 3],
			word1Poly[0],
			word1Poly[1],
			word1Poly[2 * word1Points - 2],
			word1Poly[2 * word1Points - 1]))
		{
			return true;
		}
		return false;
	}

	/**
	 * Builds the box of a text piece: dims holds width, height and ascent, dy is the offset along
	 * the baseline, and dx and reverse go to doRotD. Before doRotD and the offset by the output
	 * position, the corners are (dy, -ascent), (dy+width, -ascent), (dy+width, height-ascent) and
	 * (dy, height-ascent); e.g. width 30, height 12, ascent 9 and dy 10 give (10,-9), (40,-9),
	 * (40,3), (10,3). A non-positive ascent puts the top at the baseline.
	 */
	private int[] getTempPoly(double[] dims, boolean reverse,
		double dx, double dy)
	{
		double ctvh = 0;
		if (dims[2] > 0)
			ctvh = -dims[2];
		if (itsTempPoly == null)
			itsTempPoly = new int[8];
		int offX = getOutputX();
		int offY = getOutputY();
		// With no ascent offset and no advance along the baseline, the first corner is the output
		// origin itself, so it needs no rotation.
		if (ctvh != 0 || dy != 0) {
			doRotD(dy, ctvh, reverse, dx, itsTempPoly, 0);
			itsTempPoly[0] += offX;
			itsTempPoly[1] += offY;
		} else {
			itsTempPoly[0] = offX;
			itsTempPoly[1] = offY;
		}
		doRotD(dy + dims[0], ctvh, reverse, dx, itsTempPoly, 2);
		itsTempPoly[2] += offX;
		itsTempPoly[3] += offY;
		doRotD(dy + dims[0], ctvh + dims[1], reverse, dx, itsTempPoly, 4);
		itsTempPoly[4] += offX;
		itsTempPoly[5] += offY;
		doRotD(dy, ctvh + dims[1], reverse, dx, itsTempPoly, 6);
		itsTempPoly[6] += offX;
		itsTempPoly[7] += offY;
		return itsTempPoly;
	}

	/**
	 * Starts a new pending word, or appends to the pending word when the fragment's box meets its
	 * box. On a merge, the fragment's edge 1 (corners 1 and 2, its far side) is copied over the
	 * pending box's growing edge; e.g. a pending box from x 0 to 50 and a fragment from 50 to 80
	 * leave one box from 0 to 80. A fragment that does not meet flushes the old word first.
	 */
	private void addWord(String word, double[] dims, boolean reverse,
		double dx, double dy)
	{
		int[] curPoly = getTempPoly(dims, reverse, dx, dy);
		int curPolyPoints = 4;
		int curPolyEdge = 1;
		boolean addToPoly = true;
		if (itsWord != null) {
			if (wordsOverlap(
				curPoly, curPolyPoints, itsWordPoly, itsWordPolyPoints, itsWordPolyEdge))
			{
				itsWord += word;
				int p0x = 2 * itsWordPolyEdge;
				int c0x = 2 * curPolyEdge;
				itsWordPoly[p0x] = curPoly[c0x];
				itsWordPoly[p0x + 1] = curPoly[c0x + 1];
				itsWordPoly[p0x + 2] = curPoly[c0x + 2];
				itsWordPoly[p0x + 3] = curPoly[c0x + 3];
				addToPoly = false;
			} else
				dumpWord();
		}
		if (addToPoly) {
			itsWord = word;
			if (itsWordPoly == null)
				itsWordPoly = new int[2 * curPolyPoints];
			// Copied because curPoly is the shared buffer that the next getTempPoly call
			// overwrites.
			System.arraycopy(curPoly, 0, itsWordPoly, 0, 2 * curPolyPoints);
			itsWordPolyPoints = curPolyPoints;
			itsWordPolyEdge = curPolyEdge;
		}
	}

	/**
	 * The pending word is flushed before the break is indexed, so entries arrive in order and no
	 * word is merged across a break.
	 */
	private void addBreak(String breakStr, double[] dims, boolean reverse,
		double dx, double dy)
	{
		dumpWord();
		int[] curPoly = getTempPoly(dims, reverse, dx, dy);
		if (itsDest != null)
			itsDest.indexBreak(breakStr, curPoly);
	}

	/**
	 * Letters are indexed at once as one-character words and are never merged.
	 */
	private void addLetter(String letStr, double[] dims, boolean reverse,
		double dx, double dy)
	{
		int[] curPoly = getTempPoly(dims, reverse, dx, dy);
		if (itsDest != null)
			itsDest.indexWord(letStr, curPoly);
	}

	//
	// Methods for BaseFISTgraphicDest
	//

	protected void outputMoveTo(int withX, int andY)
	{
		// Moves, lines and fills carry no text, so nothing is indexed for them.
		return;
	}

	protected void outputLine(int x1, int y1, int x2, int y2)
	{
		return;
	}

	protected void outputFillPoly(int[] poly)
	{
		return;
	}

	protected void outputFillMultiPoly(int[][] polys)
	{
		return;
	}

	protected void outputFontFace(String face)
	{
		checkFontRenderer();
		itsFontRenderer.setFontFace(face);
	}

	protected void outputFontStyle(int style)
	{
		checkFontRenderer();
		itsFontRenderer.setFontStyle(style);
	}

	/**
	 * When the renderer is not marked as scaling, a scale other than 1 is kept in itsCurFontScale
	 * and applied later to measured widths, heights and ascents, while the renderer itself is
	 * sized at scale 1.
	 */
	protected void outputFontSize(
		int unit,
		double size,
		double scale)
	{
		checkFontRenderer();
		if (itsFontRendDoesScale || deq(scale, 1.0))
			itsCurFontScaled = false;
		else {
			itsCurFontScaled = true;
			itsCurFontScale = scale;
			scale = 1.0;
		}
		// Unit 2 and 3 give the size in tenths and twentieths, unit 40 relative to the transform scale
		switch (unit) {
		case 2:
			itsFontRenderer.setPointSize(size / 10.0, scale);
			break;
		case 3:
			itsFontRenderer.setPointSize(size / 20.0, scale);
			break;
		case 40:
			itsFontRenderer.setFontScale(getTransformScale() * size * scale);
			break;
		default:
			itsFontRenderer.setPointSize(size, scale);
			break;
		}
	}

	protected boolean canOutputFont(FISTfont tfont)
	{
		return true;
	}

	protected void outputFont(FISTfont tfont)
	{
		checkFontRenderer();
		itsFontRenderer.setFont(tfont);
	}

	/**
	 * Width is the renderer's string width, scaled as above and by the user X ratio when the size
	 * is in user units. Character spacing is added for each character and word spacing for each
	 * space, and the total is multiplied by the horizontal text scale. For example, "a b" of width
	 * 20 with spacings 1 and 3 at scale 1 gives 20+1+3+1 = 25. dims[1] gets the line height and
	 * dims[2], when present, the ascent.
	 */
	protected boolean outputGetTextDimensions(
		String text,
		FISTcharEncoding nativeEncoding,
		double[] dims)
	{
		checkFontRenderer();
		FISTcharEncoding rendEnc = itsFontRenderer.getEncoding();
		text = adjust(text, nativeEncoding, rendEnc);
		dims[0] = itsFontRenderer.getStringWidth(text);
		dims[1] = itsFontRenderer.getLineHeight();
		if (itsCurFontScaled) {
			dims[0] *= itsCurFontScale;
			dims[1] *= itsCurFontScale;
		}
		if (textFontSizeIsUser())
			dims[0] *= getUserXRatio();
		double curCharSpace = getOutputTextCharSpace();
		if (textCharSpaceIsUser())
			curCharSpace *= getUserXRatio();
		double curWordSpace = getOutputTextWordSpace();
		if (textWordSpaceIsUser())
			curWordSpace *= getUserXRatio();
		for (int i = 0; i < text.length(); i++) {
			if (isSpace(text.charAt(i), rendEnc))
				dims[0] += curWordSpace;
			else
				dims[0] += curCharSpace;
		}
		dims[0] *= getOutputTextHorizScale();
		if (dims.length >= 3) {
			dims[2] = itsFontRenderer.getMaxAscent();
			if (itsCurFontScaled)
				dims[2] *= itsCurFontScale;
		}
		return true;
	}

	protected double outputGetTextLineAscent()
	{
		checkFontRenderer();
		double ret = itsFontRenderer.getMaxAscent();
		if (itsCurFontScaled)
			ret *= itsCurFontScale;
		return ret;
	}

	protected double outputGetTextLineHeight()
	{
		checkFontRenderer();
		double ret = itsFontRenderer.getLineHeight();
		if (itsCurFontScaled)
			ret *= itsCurFontScale;
		return ret;
	}

	/**
	 * Returns the width of the whole run, taken before dims is reused. A negative line height is
	 * made positive, with the ascent negated and the swap flag flipped, so the boxes face the
	 * other way.
	 */
	protected double outputText(
		String text,
		FISTcharEncoding nativeEncoding,
		int startX,
		int startY,
		boolean swapXY,
		double ctvH)
	{
		double[] dims = new double[3];
		outputGetTextDimensions(text, nativeEncoding, dims);
		double ret = dims[0];
		if (dims[1] < 0) {
			dims[1] = -dims[1];
			dims[2] = -dims[2];
			swapXY = !swapXY;
		}
		// Text that starts off the baseline of the text before it is on a new line, as after a
		// line feed, so that the lines of a source without line feeds (a PDF) are kept.
		int x = getOutputX(), y = getOutputY();
		// The cross product with the previous baseline vector, divided by 1000, is the distance
		// from that baseline when the vector spans 1000 units. For example, with a previous
		// baseline at y 100, vector (1000,0) and height 20, a run at y 112 gives 12 > 10, so a new
		// line.
		if (itsLineHeight > 0 && Math.abs((x - itsLineX) * (double) itsLineDY -
				(y - itsLineY) * (double) itsLineDX) / 1000.0 > itsLineHeight / 2) {
			dumpWord();
			if (itsDest != null)
				itsDest.indexNewLine();
		}
		// Records this run's baseline for the test above: a box 1000 long and 0 high from the
		// run's start gives the start point and a direction vector along the baseline.
		int[] base = getTempPoly(new double[] {1000.0, 0.0, 0.0}, swapXY, ctvH, 0.0);
		itsLineX = base[0];
		itsLineY = base[1];
		itsLineDX = base[2] - base[0];
		itsLineDY = base[3] - base[1];
		itsLineHeight = dims[1];
		// breakIndex gives the first break character, or a negative value when none is left. Text
		// before the break is added as a word at curX, and the consecutive break characters after
		// it are added as one break at the word's end. curX then moves past both and the rest is
		// handled the same way; e.g. "ab  cd" gives the word "ab", a two-space break, and "cd"
		// left pending.
		if (itsWordBased) {
			int curC, nextC;
			double curX = 0;
			nextC = FISTindexUtils.breakIndex(text, nativeEncoding, itsNonspaceBreaks);
			while (nextC >= 0) {
				double adjX = curX;
				if (nextC > 0) {
					String untirw = text.substring(0, nextC);
					outputGetTextDimensions(untirw, nativeEncoding, dims);
					adjX += dims[0];
					addWord(adjust(untirw, nativeEncoding, null), dims, swapXY, ctvH, curX);
				}
				curC = nextC + 1;
				while (curC < text.length() &&
						FISTindexUtils.isBreak(text.charAt(curC), nativeEncoding, itsNonspaceBreaks))
				{
					curC++;
				}
				String tirw = text.substring(nextC, curC);
				outputGetTextDimensions(tirw, nativeEncoding, dims);
				addBreak(adjust(tirw, nativeEncoding, null), dims, swapXY, ctvH, adjX);
				// When a word came first, dims holds only the break's width, so word and break are
				// measured together to advance curX.
				if (nextC > 0)
					outputGetTextDimensions(text.substring(0, curC), nativeEncoding, dims);
				curX += dims[0];
				text = text.substring(curC);
				// Measured now because dims is what the final addWord uses when no break remains.
				outputGetTextDimensions(text, nativeEncoding, dims);
				nextC = FISTindexUtils.breakIndex(text, nativeEncoding, itsNonspaceBreaks);
			}
			// The last word stays pending rather than flushed, so the next run can extend it when
			// its box meets this one.
			if (text.length() > 0)
				addWord(adjust(text, nativeEncoding, null), dims, swapXY, ctvH, curX);
		} else {
			// Each character is placed at the width of the text before it, measured anew for every
			// index.
			for (int i = 0; i < text.length(); i++) {
				String ltr = text.substring(i, i + 1);
				double curX = 0;
				if (i > 0) {
					outputGetTextDimensions(text.substring(0, i), nativeEncoding, dims);
					curX += dims[0];
				}
				outputGetTextDimensions(ltr, nativeEncoding, dims);
				addLetter(adjust(ltr, nativeEncoding, null), dims, swapXY, ctvH, curX);
			}
		}
		return ret;
	}

	protected void outputFittedText(
		String text, FISTcharEncoding nativeEncoding,
		int startX, int startY, int width, int height,
		int justH, int justV, int wordSpace, int charSpace)
	{}

	protected void outputRaster(
		FISTraster tRaster,
		int startX,
		int startY,
		boolean mirrorX,
		boolean mirrorY,
		double ctvH)
	{}

	protected void outputFillRegion(
		FISTregion tRegion,
		int startX,
		int startY,
		boolean mirrorX,
		boolean mirrorY,
		double ctvH)
	{}

	protected void outputRegion(
		FISTregion tRegion,
		int startX,
		int startY,
		boolean mirrorX,
		boolean mirrorY,
		double ctvH,
		FISTraster tRaster)
	{}

	/**
	 * The line height is reset so that the baseline test in outputText does not report the next
	 * run as a second new line.
	 */
	public void textLF()
	{
		super.textLF();
		dumpWord();
		itsLineHeight = 0;
		if (itsDest != null)
			itsDest.indexNewLine();
	}

	/**
	 * The destination must be set before the source calls back, and the last pending word is
	 * flushed before the destination is cleared, because dumpWord only indexes while a destination
	 * is set.
	 */
	public void index(FISTgraphicSource src, FISTindexer dest)
	{
		itsDest = dest;
		if (itsDest != null)
			itsDest.indexStartLines();
		src.getGraphic(this);
		dumpWord();
		itsDest = null;
	}

	protected void localDestroy()
	{
		itsFontRenderer = null;
		super.localDestroy();
	}
}
