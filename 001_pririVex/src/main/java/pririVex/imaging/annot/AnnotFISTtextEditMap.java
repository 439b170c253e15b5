/*
 * Maps between character positions in an annotation's text lines and pixel coordinates, measured
 * in the annotation's font at a reference DPI. Each public query builds its own measurer,
 * configures it from the held element, wraps it in a converter and reads one answer. It then
 * destroys the measurer, so no measuring state outlives a call. The reference DPI starts at 96 and
 * only affects queries made after setRefDPI changes it. Queries answer -1 or null when no element
 * is held.
 */
package pririVex.imaging.annot;

import pririVex.FISTtextEditMap;
import pririVex.imaging.ComplexFISTgraphicConverter;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.StdFISTgraphicMeasurer;

import java.util.Vector;

public
class AnnotFISTtextEditMap
	implements
		FISTtextEditMap
	{
	//{{{ Variables
	private FISTannotElem
					itsAnnotElem;

	/**
	 * One scale for both sides of a measurement: newMeasurer uses it as output DPI and config as
	 * the destination DPI.
	 */
	private double	itsRefDPI = 96.0;
	//}}}

	//{{{ Constructor(s)
	public
	AnnotFISTtextEditMap(
		FISTannotElem	fistannotelem)
		{

		itsAnnotElem = fistannotelem;
		}

	//}}}

	//{{{ getAnnotElem(), config(), newMeasurer()
	protected
	FISTannotElem
	getAnnotElem()
		{

		return itsAnnotElem;
		}

	protected
	void
	config(
		FISTgraphicDest	fistgraphicdest,
		FISTannotElem	fistannotelem)
		{

		// Setting the destination DPI to the same reference keeps measured sizes in the same units
		// the converter reports.
		fistgraphicdest.setDPI(itsRefDPI);

		fistgraphicdest.fontFace(fistannotelem.getFontFace());
		// The size is passed as a unit kind from FISTannotUtils plus the element's point size, so
		// one point size can mean pixels or points depending on the element.
		fistgraphicdest.fontSize(
			FISTannotUtils.getFontUnits(fistannotelem), fistannotelem.getPointSize());
		}

	protected
	StdFISTgraphicMeasurer
	newMeasurer()
		{
		StdFISTgraphicMeasurer
						fistgraphicmeasurer;

		fistgraphicmeasurer = new StdFISTgraphicMeasurer();
		fistgraphicmeasurer.setMeasureOutputDPI(itsRefDPI);
		return fistgraphicmeasurer;
		}

	//}}}

	//{{{ setRefDPI(), getMapLineHeight(), getMapAreaHeight()
	public
	void
	setRefDPI(
		double	refDPI)
		{

		itsRefDPI = refDPI;
		}

	public
	int
	getMapLineHeight()
		{
		FISTannotElem
						fistannotelem;
		StdFISTgraphicMeasurer
						fistgraphicmeasurer;
		ComplexFISTgraphicConverter
						fistgraphicconverter;
		int				intReturn;

		fistannotelem = getAnnotElem();
		// -1 is the no-element result, as a line height is otherwise a measured size.
		if (fistannotelem == null)
			return -1;
		fistgraphicmeasurer = newMeasurer();
		// Configuring must come before building the converter so its measurements use this
		// element's font.
		config(fistgraphicmeasurer, fistannotelem);
		fistgraphicconverter = new ComplexFISTgraphicConverter(fistgraphicmeasurer);
		intReturn = fistgraphicconverter.getLineHeight();
		// Read the result first; the measurer is destroyed after every query.
		fistgraphicmeasurer.destroy();
		return intReturn;
		}

	public
	int
	getMapAreaHeight()
		{

		return -1;
		}

	//}}}

	//{{{ mapPos2XY(), mapXY2Pos()
	public
	int[]
	mapPos2XY(
		Vector			stringVec,
		int				pos,
		int				linePos)
		{
		FISTannotElem
						fistannotelem;
		StdFISTgraphicMeasurer
						fistgraphicmeasurer;
		ComplexFISTgraphicConverter
						fistgraphicconverter;
		int[]			intarrReturn;

		fistannotelem = getAnnotElem();
		if (fistannotelem == null)
			return null;
		fistgraphicmeasurer = newMeasurer();
		config(fistgraphicmeasurer, fistannotelem);
		fistgraphicconverter = new ComplexFISTgraphicConverter(fistgraphicmeasurer);
		// Turns a position in the line vector into x,y using the element's text alignment, so the
		// same text maps differently when aligned differently.
		intarrReturn =
			fistgraphicconverter.getStyledVectorXY(
			stringVec, fistannotelem.getTextAlignment(), pos, linePos);
		fistgraphicmeasurer.destroy();
		return intarrReturn;
		}

	public
	int[]
	mapXY2Pos(
		Vector			stringVec,
		int				x,
		int				y)
		{
		FISTannotElem
						fistannotelem;
		StdFISTgraphicMeasurer
						fistgraphicmeasurer;
		ComplexFISTgraphicConverter
						fistgraphicconverter;
		int[]			intarrReturn;

		fistannotelem = getAnnotElem();
		if (fistannotelem == null)
			return null;
		fistgraphicmeasurer = newMeasurer();
		config(fistgraphicmeasurer, fistannotelem);
		fistgraphicconverter = new ComplexFISTgraphicConverter(fistgraphicmeasurer);
		// The inverse of mapPos2XY: a point back to a text position, with the same alignment.
		intarrReturn =
			fistgraphicconverter.getStyledVectorPos(
			stringVec, fistannotelem.getTextAlignment(), x, y);
		fistgraphicmeasurer.destroy();
		return intarrReturn;
		}

	//}}}
	}
