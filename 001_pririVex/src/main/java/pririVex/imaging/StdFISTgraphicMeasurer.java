/*
 * Measures a graphic source without drawing it. measure passes this object to the source with
 * output off, while the base class tracks DPIs, bounds and whether visible font text appears, then
 * copies those results into fields that the getters read. Font and text metric callbacks use a
 * renderer built at the output DPI, so text can be measured during the pass; setMeasureOutputDPI
 * must be called before measure to affect it. Getters return fallback values until measure has run
 * or when a result was not available.
 */
package pririVex.imaging;

import pririVex.FISTcharEncoding;

public class StdFISTgraphicMeasurer extends BaseFISTgraphicDest {

	private FISTfontRenderer itsFontRenderer;
	private boolean itsFontRendDoesScale = false;
	private boolean itsCurFontScaled = false;
	private double itsCurFontScale;
	private double[] itsDPIs;
	private int[] itsBounds;
	private boolean itsVisibleFontsText;

	public StdFISTgraphicMeasurer(
		boolean managePaths)
	{
		setDoOutput(false);
		setMonitorDPIs(true);
		setMonitorBounds(true);
		setMonitorVisibleFontsText(true);
		if (managePaths)
			setManagePaths(true);
	}

	public StdFISTgraphicMeasurer()
	{
		this(false);
	}

	/**
	 * Recreates the renderer when the output DPI changes, using 96 when that DPI is not positive.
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
	 * A scale not close to 1 is applied after measuring, to width, height and ascent, instead of
	 * being given to the renderer.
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

	protected void outputFontSpec(FISTfontSpec spec)
	{
		checkFontRenderer();
		itsFontRenderer.setFontSpec(spec);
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
	 * Width combines string width, spacing per character or per space, and the horizontal scale;
	 * e.g. "a b" of width 20 with char spacing 1 and word spacing 3 gives 25 at scale 1.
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
	 * Sets the DPI the font renderer is built for, so it only takes effect for a later measure.
	 */
	public void setMeasureOutputDPI(double dpi)
	{
		setOutputDPI(dpi);
	}

	/**
	 * Each result array is set to null when the base class reports it unavailable, which makes the
	 * getters below fall back.
	 */
	public void measure(FISTgraphicSource src)
	{
		src.getGraphic(this);
		itsDPIs = new double[3];
		if (!getDPIs(itsDPIs))
			itsDPIs = null;
		itsBounds = new int[4];
		if (!getBounds(itsBounds))
			itsBounds = null;
		itsVisibleFontsText = getVisibleFontsText();
	}

	public int getX()
	{
		if (itsBounds != null)
			return itsBounds[0];
		else
			return 0;
	}

	public int getY()
	{
		if (itsBounds != null)
			return itsBounds[1];
		else
			return 0;
	}

	/**
	 * Bounds are inclusive, so x from 10 to 19 gives a width of 10; -1 means no bounds are known.
	 */
	public int getWidth()
	{
		if (itsBounds != null)
			return itsBounds[2] - itsBounds[0] + 1;
		else
			return -1;
	}

	public int getHeight()
	{
		if (itsBounds != null)
			return itsBounds[3] - itsBounds[1] + 1;
		else
			return -1;
	}

	/**
	 * Reads index 0 of the DPI results; getActualDPI reads index 2.
	 */
	public double getDPI()
	{
		if (itsDPIs != null)
			return itsDPIs[0];
		else
			return 0;
	}

	public boolean getHasVisibleFontsText()
	{
		return itsVisibleFontsText;
	}

	public double getActualDPI()
	{
		if (itsDPIs != null)
			return itsDPIs[2];
		else
			return 0;
	}

	protected void localDestroy()
	{
		itsFontRenderer = null;
		itsDPIs = null;
		itsBounds = null;
		super.localDestroy();
	}
}
