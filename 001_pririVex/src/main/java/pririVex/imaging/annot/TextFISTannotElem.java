package pririVex.imaging.annot;

import pririVex.FISTdimension;
import pririVex.FISTmatrixUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.StdFISTfontFamily;

/**
 * A text annotation: text in a box at pos (without a dim, the box of its styled size), with an
 * optional background, border and highlighter look. Notes may show as an icon instead.
 */
public class TextFISTannotElem
	extends BaseFISTannotElem
{
	/**
	 * newCopy carries this flag over, since the constructor does not set it.
	 */
	private boolean itsZeroPointSizeOnDimSet = false;

	public TextFISTannotElem ()
	{
		this("Text Annot", true);
	}

	/**
	 * @param fonts false for an element (such as a note icon) whose text has no font of its own.
	 */
	public TextFISTannotElem (String title, boolean fonts)
	{
		super();
		if (fonts)
			useFonts();
		addStringProp("add_before");
		addStringProp("add_after");
		addBooleanProp("delete_when_empty");
		setTitle(title);
	}

	protected BaseFISTannotElem newCopy ()
	{
		TextFISTannotElem e = new TextFISTannotElem(getTitle(), usesFonts());
		e.itsZeroPointSizeOnDimSet = itsZeroPointSizeOnDimSet;
		return e;
	}

	public String getAddBefore () {return getStringProp("add_before");}

	public void setAddBefore (String text) {setStringProp("add_before", text);}

	public String getAddAfter () {return getStringProp("add_after");}

	public void setAddAfter (String text) {setStringProp("add_after", text);}

	public boolean getDeleteWhenEmpty () {return getBooleanProp("delete_when_empty");}

	public void setDeleteWhenEmpty (boolean delete) {setBooleanProp("delete_when_empty", delete);}

	/**
	 * From now on, giving the element a size sets its point size to 0, so that the text is then
	 * fitted to the box (as for a stamp dragged out to a size).
	 */
	public void zeroPointSizeOnDimSet ()
	{
		itsZeroPointSizeOnDimSet = true;
	}

	protected void propChanged (String propName)
	{
		super.propChanged(propName);
		// The != 0 test means a size already 0 is not set again.
		if (itsZeroPointSizeOnDimSet && "dim".equals(propName) && usesFonts()
		&&  getDim() != null && getPointSize() != 0)
			setPointSize(0);
	}

	public void drawTo (FISTgraphicDest fistGDest, FISTannotResources mre)
	{
		FISTposition at = getPos();
		if (at == null)
			return;
		FISTdimension dim = getDim();
		String text = getText();
		// Without a size the text takes the box of its styled size at pos, as its saved form does.
		int[] sd = dim == null && text != null && text.length() > 0 && usesFonts() ? pririVex.imaging.FISTgraphicUtils.getStyledTextDims(
			getRefDPIorDefault(), getFontFace(), FISTannotUtils.getFontUnits(this), getPointSize(), text, getTextAlignment()) : null;
		if (sd != null) dim = new FISTdimension(sd[0], sd[1]);
		int x = at.getX(), y = at.getY();
		double rot = getInternalRotation();
		if (rot != 0.0)
		{
			// Turns about pos, so the box keeps its top-left corner where it was placed.
			fistGDest.saveTransform(-1);
			fistGDest.applyTransform(FISTmatrixUtils.makeTranslateXform(x, y));
			fistGDest.applyTransform(FISTmatrixUtils.makeRotateXform(rot));
			x = 0;
			y = 0;
		}
		if (dim != null)
		{
			int w = dim.getWidth(), h = dim.getHeight();
			if (getFilled() || getHilighter())
			{
				// A highlighter is a see-through box of the main colour over the page.
				if (getHilighter())
				{
					// The opacity is put back to 1.0 right after the fill, so the border and text
					// are opaque.
					fistGDest.brushOpacity(0.4);
					fistGDest.brushColor(1, getRGBcolor());
				}
				else
					fistGDest.brushColor(1, get2ndRGBcolor());
				fistGDest.fillRect(x, y, w, h);
				if (getHilighter())
					fistGDest.brushOpacity(1.0);
			}
			if (getBordered())
			{
				fistGDest.penColor(1, getRGBcolor());
				fistGDest.penWidth(0, getLineWidth());
				fistGDest.strokeRect(x, y, w, h);
			}
		}
		if (text != null && text.length() > 0 && usesFonts())
		{
			fistGDest.penColor(1, getRGBcolor());
			fistGDest.brushColor(1, getRGBcolor());
			FISTfont font = mre != null && mre.getFonts() != null
				? mre.getFonts().getMakeSystemFont(null, getFontFace(), false, 0) : null;
			if (font != null) fistGDest.fontFamily(new StdFISTfontFamily(true, font));
			else fistGDest.fontFace(getFontFace());
			int size = getPointSize();
			if (size <= 0 && dim != null)
				// A zero size fits one line of the text to the height of the box.
				size = Math.max(1, (int)(dim.getHeight() * 72.0 / Math.max(1.0, getRefDPIorDefault()) / countLines(text)));
			if (size <= 0)
				size = 12;
			fistGDest.fontSize(FISTannotUtils.getFontUnits(this), size);
			if (dim != null)
				fistGDest.strokeText(text, x, y, dim.getWidth(), dim.getHeight(), getTextAlignment());
			else
			{
				// Unboxed text starts at pos.
				fistGDest.moveTo(x, y);
				fistGDest.strokeText(text, true);
			}
		}
		if (rot != 0.0)
			fistGDest.loadTransform(-1);
	}

	private double getRefDPIorDefault ()
	{
		double dpi = getRefDPI();
		return dpi > 0.0 ? dpi : 72.0;
	}

	private static int countLines (String text)
	{
		// Only '\n' splits lines: "a\n" counts as 2.
		int n = 1;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n')
				n++;
		return n;
	}

	/**
	 * A boxed text is hit anywhere in its box (widened by tol); an unboxed one within tol of pos.
	 */
	public boolean hitTo (int ptX, int ptY, int tol)
	{
		FISTposition at = getPos();
		if (at == null)
			return false;
		FISTdimension dim = getDim();
		int w = dim != null ? dim.getWidth() : 0;
		int h = dim != null ? dim.getHeight() : 0;
		// A missing or empty box counts as one unit wide. Example: pos (10,10), no dim, tol 2 hits
		// x from 8 to 12.
		return ptX + tol >= at.getX() && ptX - tol < at.getX() + Math.max(w, 1)
			&& ptY + tol >= at.getY() && ptY - tol < at.getY() + Math.max(h, 1);
	}
}
