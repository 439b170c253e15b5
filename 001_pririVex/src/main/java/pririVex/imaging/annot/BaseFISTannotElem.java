package pririVex.imaging.annot;

import pririVex.BaseFISTprops;
import pririVex.FISTaction;
import pririVex.FISTdimension;
import pririVex.FISTmenuProp;
import pririVex.FISTposition;
import pririVex.FISTsaver;
import pririVex.LocalFISTenvironment;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTimaging;
import pririVex.imaging.FISTraster;

/**
 * Property-backed base for all annotations; each value is a named prop, so subclasses and savers
 * see the same keys.
 */
public
class BaseFISTannotElem
	extends
		BaseFISTprops
	implements
		FISTimaging,
		FISTannotElem
	{
	//{{{ Variables
	private String			itsCreatorID = null;

	private FISTraster	itsIcon = null;

	private FISTraster	itsImage = null;

	private boolean		itsSelected = false;
	//}}}

	//{{{ Constructor(s)
	protected
	BaseFISTannotElem()
		{
		super();

		String[]		colorNames;
		int[]			colorValues;

		addStringProp("title", "Annot");
		addBooleanProp("constrain_ratio");
		addPositionProp("pos");
		addDimensionProp("dim");
		addPositionProp("2ndpos");
		colorNames = new String[]{
			"black", "white", "red", "green", "blue", "cyan", "magenta", "yellow",
			"orange", "pink", "gray", "lightgray", "darkgray" };
		// Packed 0xRRGGBB values, one for each entry in colorNames and in the same order.
		colorValues = new int[]{
			0, 16777215, 16711680, 65280, 255, 65535, 16711935, 16776960, 16762880,
			16756655, 8421504, 12632256, 4210752 };
		// Both color menus share the same name and value lists; they differ only in the third
		// argument, 2 for "color" and 1 for "2ndcolor".
		addMenuProp(
			"color",
			new FISTmenuProp(colorNames, colorValues, 2, FISTmenuProp.OPEN));
		addMenuProp(
			"2ndcolor",
			new FISTmenuProp(colorNames, colorValues, 1, FISTmenuProp.OPEN));
		addIntArrayProp("poly_points");
		// Poly points are a multi-valued prop, and the option 256 is attached to it.
		addPropOptions("poly_points", 256);
		addIntegerProp("line_width", 1);
		addBooleanProp("closed");
		addBooleanProp("filled");
		addBooleanProp("hilighter");
		addStringProp("text");
		// The default alignment code is 5.
		addIntegerProp("text_alignment", 5);
		addBooleanProp("text_locked");
		addBooleanProp("text_is_editable");
		addBooleanProp("text_is_note");
		addDoubleProp("internal_rotation");
		addBooleanProp("bordered");
		addStringProp("existing_text");
		addBooleanProp("existing_text_locked");
		addDoubleProp("arrow_head_angle");
		addDoubleProp("arrow_head_percent");
		addIntegerProp("pixel_point_units");
		addDoubleProp("ref_dpi");
		addBooleanProp("checked");
		addActionProp("act");
		addBooleanProp("permanent");
		}

	//}}}

	//{{{ useFonts() ...
	protected
	void
	useFonts()
		{

		// Font props exist only when a subclass calls this; usesFonts() tests for "font_face".
		addStringProp("font_face", "Helvetica");
		addIntegerProp("point_size", 12);
		}

	//}}}

	//{{{ useImage()
	protected
	void
	useImage()
		{

		addDataProp("image_data");
		}

	//}}}

	//{{{ getMakePos()
	protected
	FISTposition
	getMakePos()
		{
		FISTposition
						fisttposition;

		fisttposition = getPos();
		if (fisttposition == null)
			setPos(fisttposition = new FISTposition());
		return fisttposition;
		}

	//}}}

	//{{{ getMakeDim()
	protected
	FISTdimension
	getMakeDim()
		{
		FISTdimension
						fisttdimension;

		fisttdimension = getDim();
		if (fisttdimension == null)
			setDim(fisttdimension = new FISTdimension());
		return fisttdimension;
		}

	//}}}

	//{{{ newCopy()
	protected
	BaseFISTannotElem
	newCopy()
		{

		// The base type cannot be copied; makeCopy() returns null unless a subclass overrides
		// this.
		return null;
		}

	//}}}

	//{{{ failedSetProp()
	protected
	void
	failedSetProp(
		String			index,
		String[]		options,
		Object			value)
		{
		FISTposition
						fisttposition;
		FISTdimension
						fisttdimension;
		boolean			boolReturn = false;

		// The parts of a poly of several parts come (from copyTo) under their entry names: each
		// is added as a part.
		if ("poly_points".equals(index) && value instanceof int[])
			{
			addPoly((int[])value);
			return;
			}
		// Lets "x", "y", "w"/"width" and "h"/"height" be set as bare keys, case-insensitive, by
		// routing them into the pos or dim prop. This applies only when options is null.
		if (options == null)
			{
			if ("x".equalsIgnoreCase(index))
				{
				fisttposition = getMakePos();
				if (fisttposition != null)
					{
					if (value instanceof Integer)
						{
						fisttposition.setX(((Integer)value).intValue());
						boolReturn = true;
						}
					else
					if (value instanceof String)
						{
						fisttposition.setX((String)value);
						boolReturn = true;
						}
					}
				}
			else
			if ("y".equalsIgnoreCase(index))
				{
				fisttposition = getMakePos();
				if (fisttposition != null)
					{
					if (value instanceof Integer)
						{
						fisttposition.setY(((Integer)value).intValue());
						boolReturn = true;
						}
					else
					if (value instanceof String)
						{
						fisttposition.setY((String)value);
						boolReturn = true;
						}
					}
				}
			else
			if ("w".equalsIgnoreCase(index) || "width".equalsIgnoreCase(index))
				{
				fisttdimension = getMakeDim();
				if (fisttdimension != null)
					{
					if (value instanceof Integer)
						{
						fisttdimension.setWidth(((Integer)value).intValue());
						boolReturn = true;
						}
					else
					if (value instanceof String)
						{
						fisttdimension.setWidth((String)value);
						boolReturn = true;
						}
					}
				}
			else
			if ("h".equalsIgnoreCase(index) || "height".equalsIgnoreCase(index))
				{
				fisttdimension = getMakeDim();
				if (fisttdimension != null)
					{
					if (value instanceof Integer)
						{
						fisttdimension.setHeight(((Integer)value).intValue());
						boolReturn = true;
						}
					else
					if (value instanceof String)
						{
						fisttdimension.setHeight((String)value);
						boolReturn = true;
						}
					}
				}
			}
		// Any key or value type not handled above, such as a Double, falls through to the
		// superclass.
		if (!boolReturn)
			super.failedSetProp(index, options, value);
		}

	//}}}

	//{{{ setTextIsEditable(), setTextIsNote(), unuseFonts()
	public
	void
	setTextIsEditable(
		boolean			editable)
		{

		setBooleanProp("text_is_editable", editable);
		}

	public
	void
	setTextIsNote(
		boolean			note)
		{

		setBooleanProp("text_is_note", note);
		}

	public
	void
	unuseFonts()
		{

		removeProp("font_face");
		removeProp("point_size");
		}

	//}}}

	//{{{ getCreatorID()
	public
	String
	getCreatorID()
		{

		return itsCreatorID;
		}

	//}}}

	//{{{ getIcon()
	public
	FISTraster
	getIcon()
		{

		return itsIcon;
		}

	//}}}

	//{{{ getTitle()
	public
	String
	getTitle()
		{

		return getStringProp("title");
		}

	//}}}

	//{{{ getImage()
	public
	FISTraster
	getImage()
		{
		byte[]				bytearr;

		// The image is decoded lazily from "image_data" once and then cached, so a later change to
		// the data prop is not seen.
		if (itsImage == null)
			{
			bytearr = getDataProp("image_data");
			if (bytearr != null)
				ref(itsImage = FISTannotUtils.newImage(bytearr));
			}
		return itsImage;
		}

	//}}}

	//{{{ getConstrainRatio(), getPos(), getDim(), get2ndPos()
	public
	boolean
	getConstrainRatio()
		{

		return getBooleanProp("constrain_ratio");
		}

	public
	FISTposition
	getPos()
		{

		return getPositionProp("pos");
		}

	public
	FISTdimension
	getDim()
		{

		return getDimensionProp("dim");
		}

	public
	FISTposition
	get2ndPos()
		{

		return getPositionProp("2ndpos");
		}

	//}}}

	//{{{ getRGBcolor(), get2ndRGBcolor(), usesFonts() ...
	public
	int
	getRGBcolor()
		{

		return getIntegerProp("color");
		}

	public
	int
	get2ndRGBcolor()
		{

		return getIntegerProp("2ndcolor");
		}

	public
	boolean
	usesFonts()
		{

		return getProp("font_face") != null;
		}

	public
	String
	getFontFace()
		{

		return getStringProp("font_face");
		}

	public
	int
	getPointSize()
		{

		return getIntegerProp("point_size");
		}

	//}}}

	//{{{ getNumPolys(), getPolyPoints(), getLineWidth() ...
	public
	int
	getNumPolys()
		{
		int				intReturn;

		intReturn = getMultiPropCount("poly_points");
		// A single slot holding a null or empty poly counts as no polys.
		if (intReturn == 1 && getPolyPoints(0) == null)
			intReturn = 0;
		return intReturn;
		}

	public
	int[]
	getPolyPoints(
		int				index)
		{
		Object			objReturn;

		objReturn = getMultiProp("poly_points", index);
		if (objReturn instanceof int[])
			if (!isNull(objReturn))
				return (int[])objReturn;
		return null;
		}

	public
	int
	getLineWidth()
		{

		return getIntegerProp("line_width");
		}

	public
	boolean
	getClosed()
		{

		return getBooleanProp("closed");
		}

	public
	boolean
	getFilled()
		{

		return getBooleanProp("filled");
		}

	public
	boolean
	getHilighter()
		{

		return getBooleanProp("hilighter");
		}

	//}}}

	//{{{ getText(), getTextAlignment(), getTextLocked() ...
	public
	String
	getText()
		{

		return getStringProp("text");
		}

	public
	int
	getTextAlignment()
		{

		return getIntegerProp("text_alignment");
		}

	public
	boolean
	getTextLocked()
		{

		return getBooleanProp("text_locked");
		}

	public
	boolean
	textIsEditable()
		{

		return getBooleanProp("text_is_editable");
		}

	public
	boolean
	textIsNote()
		{

		return getBooleanProp("text_is_note");
		}

	public
	double
	getInternalRotation()
		{

		return getDoubleProp("internal_rotation");
		}

	//}}}

	//{{{ getBordered(), getExistingText(), getExistingTextLocked() ...
	public
	boolean
	getBordered()
		{

		return getBooleanProp("bordered");
		}

	public
	String
	getExistingText()
		{

		return getStringProp("existing_text");
		}

	public
	boolean
	getExistingTextLocked()
		{

		return getBooleanProp("existing_text_locked");
		}

	public
	double
	getArrowHeadAngle()
		{

		return getDoubleProp("arrow_head_angle");
		}

	public
	double
	getArrowHeadPercent()
		{

		return getDoubleProp("arrow_head_percent");
		}

	//}}}

	//{{{ getPixelPointUnits(), getRefDPI(), getChecked()
	public
	int
	getPixelPointUnits()
		{

		return getIntegerProp("pixel_point_units");
		}

	public
	double
	getRefDPI()
		{

		return getDoubleProp("ref_dpi");
		}

	public
	boolean
	getChecked()
		{

		return getBooleanProp("checked");
		}

	//}}}

	//{{{ getAction(), getPermanent(), setCreatorID() ...
	public
	FISTaction
	getAction()
		{

		return getActionProp("act");
		}

	public
	boolean
	getPermanent()
		{

		return getBooleanProp("permanent");
		}

	public
	void
	setCreatorID(
		String			creatorID)
		{

		itsCreatorID = creatorID;
		}

	//}}}

	//{{{ setIcon(), setTitle(), setImage(), setConstrainRatio() ...
	public
	void
	setIcon(
		FISTraster			icon)
		{

		itsIcon = icon;
		ref(icon);
		}

	public
	void
	setTitle(
		String			title)
		{

		setStringProp("title", title);
		}

	public
	void
	setImage(
		FISTraster			image)
		{

		itsImage = image;
		ref(image);
		}

	public
	void
	setConstrainRatio(
		boolean			constrainRatio)
		{

		setBooleanProp("constrain_ratio", constrainRatio);
		}

	public
	void
	setPos(
		FISTposition			pos)
		{

		setPositionProp("pos", pos);
		}

	public
	void
	setDim(
		FISTdimension			dim)
		{

		setDimensionProp("dim", dim);
		}

	public
	void
	set2ndPos(
		FISTposition			posSecond)
		{

		setPositionProp("2ndpos", posSecond);
		}

	//}}}

	//{{{ setRGBcolor(), set2ndRGBcolor(), setFontFace() ...
	public
	void
	setRGBcolor(
		int				RGBcolor)
		{

		setIntegerProp("color", RGBcolor);
		}

	public
	void
	set2ndRGBcolor(
		int				RGBcolor)
		{

		setIntegerProp("2ndcolor", RGBcolor);
		}

	public
	void
	setFontFace(
		String			fontFace)
		{

		setStringProp("font_face", fontFace);
		}

	public
	void
	setPointSize(
		int				pointSize)
		{

		setIntegerProp("point_size", pointSize);
		}

	//}}}

	//{{{ addPoly(), setLineWidth(), setClosed(), setFilled() ...
	public
	void
	addPoly(
		int[]			intarr)
		{

		addIntArrayProp("poly_points", intarr);
		}

	public
	void
	setLineWidth(
		int				lineWidth)
		{

		setIntegerProp("line_width", lineWidth);
		}

	public
	void
	setClosed(
		boolean			closed)
		{

		setBooleanProp("closed", closed);
		}

	public
	void
	setFilled(
		boolean			filled)
		{

		setBooleanProp("filled", filled);
		}

	public
	void
	setHilighter(
		boolean			hilighter)
		{

		setBooleanProp("hilighter", hilighter);
		}

	//}}}

	//{{{ setText(), setTextAlignment(), setTextLocked() ...
	public
	void
	setText(
		String			text)
		{

		setStringProp("text", text);
		}

	public
	void
	setTextAlignment(
		int				alignment)
		{

		setIntegerProp("text_alignment", alignment);
		}

	public
	void
	setTextLocked(
		boolean			locked)
		{

		setBooleanProp("text_locked", locked);
		}

	public
	void
	setInternalRotation(
		double			internalRotation)
		{

		setDoubleProp("internal_rotation", internalRotation);
		}

	//}}}

	//{{{ setBordered() ...
	public
	void
	setBordered(
		boolean			bordered)
		{

		setBooleanProp("bordered", bordered);
		}

	public
	void
	setExistingText(
		String			existingText)
		{

		setStringProp("existing_text", existingText);
		}

	public
	void
	setExistingTextLocked(
		boolean			locked)
		{

		setBooleanProp("existing_text_locked", locked);
		}

	public
	void
	setArrowHeadAngle(
		double			arrowHeadAngle)
		{

		setDoubleProp("arrow_head_angle", arrowHeadAngle);
		}

	public
	void
	setArrowHeadPercent(
		double			arrowHeadPercent)
		{

		setDoubleProp("arrow_head_percent", arrowHeadPercent);
		}

	//}}}

	//{{{ setPixelPointUnits() ...
	public
	void
	setPixelPointUnits(
		int				unit)
		{

		setIntegerProp("pixel_point_units", unit);
		}

	public
	void
	setRefDPI(
		double			refDPI)
		{

		setDoubleProp("ref_dpi", refDPI);
		}

	public
	void
	setChecked(
		boolean			checked)
		{

		setBooleanProp("checked", checked);
		}

	public
	void
	setAction(
		FISTaction			act)
		{

		setActionProp("act", act);
		}

	public
	void
	setPermanent(
		boolean			permanent)
		{

		setBooleanProp("permanent", permanent);
		}

	//}}}

	//{{{ makeCopy(), setSelected(), getSelected()
	/**
	  *	Create a new object and copy all values into it.
	  *
	  *	@return	The new copy, or null if this type cannot be copied.
	  */
	public
	FISTannotElem
	makeCopy()
		{
		BaseFISTannotElem
						annotelem;

		// The copy starts as a fresh instance of the subclass, and then all props are copied into
		// it.
		annotelem = newCopy();
		if (annotelem == null)
			return null;
		copyTo(annotelem);
		// The image and the icon are kept beside the props; the copy shares them.
		if (itsImage != null)
			annotelem.setImage(itsImage);
		if (itsIcon != null)
			annotelem.setIcon(itsIcon);
		return annotelem;
		}

	public
	void
	setSelected(
		boolean			selected)
		{

		itsSelected = selected;
		}

	public
	boolean
	getSelected()
		{

		return itsSelected;
		}

	//}}}

	//{{{ calcConstrainRatio()
	/**
	  *	What ratio would height be in respect to width if annot were constrained?
	  *
	  *	@return	0.0 if not constrained, or ratio of height to width
	  */
	public
	double
	calcConstrainRatio()
		{

		// The base returns 0, meaning not constrained.
		return 0;
		}

	//}}}

	//{{{ drawTo()
	/**
	  *	Draw the annotation into a generic graphic destination.
	  *
	  *	@param fistgraphicdest	The destination.
	  *	@param fistannotresources	Resources.
	  */
	public
	void
	drawTo(
		FISTgraphicDest			fistgraphicdest,
		FISTannotResources		fistannotresources)
		{
		}

	//}}}

	//{{{ hitTo()
	/**
	  * Should the annot be selected for given mouse click?
	  *
	  * @param x	The x coord for the hit test.
	  * @param y	The y coord for the hit test.
	  *	@param extra	For lines, how many pixels from line hit is possible?
	  *
	  * @return Wanted?
	  */
	public
	boolean
	hitTo(
		int				x,
		int				y,
		int				extra)
		{

		return false;
		}

	//}}}

	//{{{ wantsMouseClicks()
	/**
	  * Does this annot wish to receive mouse clicks when selected?
	  *
	  * @return	Has mouse click event handler?
	  */
	public
	boolean
	wantsMouseClicks()
		{

		return false;
		}

	//}}}

	//{{{ mouseClick(), mouseDrag(), mouseUp()
	/**
	  * Handle a mouse click.
	  * Only applies if wantsMouseClicks() above returned true.
	  *
	  * @param x	The x coord of the click.
	  * @param y	The y coord of the click.
	  * @param button	The mouse button.
	  * @param finished	Is the click finishing a drawing motion?
	  *
	  * @return Done?
	  */
	public
	boolean
	mouseClick(
		int				x,
		int				y,
		int				button,
		boolean			finished)
		{

		return false;
		}

	public
	void
	mouseDrag(
		int				x,
		int				y)
		{
		}

	public
	void
	mouseUp()
		{
		}

	//}}}

	//{{{ wantsKeyClicks(), keyClick()
	/**
	  * Does this annot wish to receive key clicks when selected?
	  *
	  * @return Has key click event handler?
	  */
	public
	boolean
	wantsKeyClicks()
		{

		return false;
		}

	/**
	  * Handle a key click.
	  * Only applies if wantsKeyClicks() above returned true.
	  *
	  * @param key	The keyboard key pressed.
	  *	@param modifiers	The modifier keys.
	  */
	public
	void
	keyClick(
		int				key,
		int				modifiers,
		int				flags)
		{
		}

	//}}}

	//{{{ saveTo()
	/**
	  *	Write the annotation out to a FISTsaver instance.
	  *
	  *	@param fistsaver	Writer.
	  */
	public
	void
	saveTo(
		FISTsaver			fistsaver)
		{
		String			strClass;

		if (fistsaver == null)
			return;
		// Only classes that have an exportable name are written; the others are skipped silently.
		strClass = LocalFISTenvironment.getExportableClassName(this);
		if (strClass == null)
			return;
		fistsaver.writeSet(strClass);
		// A cached image that has no data prop is encoded into "image_data" first, so it is saved
		// along with the other props.
		if (itsImage != null)
			if (getDataProp("image_data") == null)
				setDataProp("image_data", FISTannotUtils.saveImage(itsImage));
		saveTo(fistsaver, null, 0);
		fistsaver.writeEOL();
		}

	//}}}

	//{{{ localDestroy()
	protected
	void
	localDestroy()
		{

		// The cached fields are cleared before the superclass destroy runs.
		itsCreatorID = null;

		itsIcon = null;

		itsImage = null;

		super.localDestroy();
		}

	//}}}
	}
