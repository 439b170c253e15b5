/*
 * Text stamp tool bean: each new element gets the configured text with DATE, TIME, USERNAME and
 * HOSTNAME tags filled in by FISTtextUtils.substitute, plus any appearance settings that were
 * given. Setters store settings in fields whose initial values mean unset, and setting a font
 * face, point size or color also changes base-class flags from the constructor. The label doubles
 * as the extra creator ID.
 */
package pririVex.beans.awt;

import pririVex.FISTdateUtils;
import pririVex.FISTnetUtils;
import pririVex.FISTtextUtils;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.TextFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;

import java.util.Date;
import java.util.Hashtable;

public class AnnotTextStampToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	private String itsLabel;
	private String itsText;
	private boolean itsTextIsEditable = false;
	/**
	 * A value of -1 for the colors and pixel-point units, or 0 for the point size, means unset, so
	 * makeToolAnnotElem leaves the element's own value.
	 */
	private int itsRGBcolor = -1;
	private int its2ndRGBcolor = -1;
	private String itsFontFace = null;
	private int itsPointSize = 0;
	private boolean itsFilled = false;
	private boolean itsBordered = false;
	private boolean itsHilighter = false;
	private int itsPixelPointUnits = -1;

	public AnnotTextStampToolAwtFISTbean() {
		setSetFontProps(true);
		setForceCurrentRotation(true);
		setHelpTool("annot_textstamp");
	}

	public AnnotTextStampToolAwtFISTbean(String label, String text) {
		this();
		setLabel(label);
		setText(text);
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton("Text Stamp").setTooltip("New Text Stamp");
	}

	protected int getToolAnnotateMode() {
		return 30;
	}

	protected FISTannotElem makeToolAnnotElem() {
		TextFISTannotElem elem = new TextFISTannotElem();
		String text = itsText;
		// The tag table is built anew on each call, so date and time reflect the moment each stamp
		// is made.
		Hashtable tags = new Hashtable();
		Date now = new Date();
		tags.put("DATE",FISTdateUtils.getDate(now));
		tags.put("TIME",FISTdateUtils.getTime(now));
		String username = null;
		// Reading a system property can throw, for example a SecurityException, and the user-name
		// tag is then left out.
		try {
			username = System.getProperty("user.name");
		} catch (Exception ex) {
		}
		if (username != null) {
			tags.put("USERNAME",username);
		}
		String hostname = FISTnetUtils.getLocalHostName();
		if (hostname != null) {
			tags.put("HOSTNAME",hostname);
		}
		text = FISTtextUtils.substitute(text,tags,null);
		tags.clear();
		elem.setText(text);
		elem.setTextIsEditable(itsTextIsEditable);
		if (itsRGBcolor >= 0) {
			elem.setRGBcolor(itsRGBcolor);
		}
		if (its2ndRGBcolor >= 0) {
			elem.set2ndRGBcolor(its2ndRGBcolor);
		}
		if (itsFontFace != null) {
			elem.setFontFace(itsFontFace);
		}
		if (itsPointSize > 0) {
			elem.setPointSize(itsPointSize);
		}
		elem.setFilled(itsFilled);
		elem.setBordered(itsBordered);
		elem.setHilighter(itsHilighter);
		if (itsPixelPointUnits >= 0) {
			elem.setPixelPointUnits(itsPixelPointUnits);
		}
		elem.zeroPointSizeOnDimSet();
		return elem;
	}

	public void setLabel(String label) {
		itsLabel = label;
		// Also stored as the extra creator ID; a button that already exists is relabelled.
		this.setExtraCreatorID(itsLabel);
		AwtFISTuiButton button = getButton();
		if (button != null) {
			button.changeLabel(itsLabel,true);
		}
	}

	public String getLabel() {
		return itsLabel;
	}

	public void setText(String text) {
		itsText = text;
	}

	public String getText() {
		return itsText;
	}

	public void setTextIsEditable(boolean editable) {
		itsTextIsEditable = editable;
	}

	public boolean getTextIsEditable() {
		return itsTextIsEditable;
	}

	public void setRGBcolor(int rgb) {
		itsRGBcolor = rgb;
		// A negative rgb turns the base-class flag on and any fixed color turns it off; e.g.
		// setRGBcolor(0xFF0000) passes false.
		setSetRGBcolor(itsRGBcolor < 0);
	}

	public void set2ndRGBcolor(int rgb) {
		its2ndRGBcolor = rgb;
	}

	public void setFontFace(String facename) {
		itsFontFace = facename;
		// A fixed face, like a fixed point size, turns off the font flag that the constructor
		// turned on.
		setSetFontProps(false);
	}

	public void setPointSize(int pointsize) {
		itsPointSize = pointsize;
		setSetFontProps(false);
	}

	public void setFilled(boolean filled) {
		itsFilled = filled;
	}

	public boolean getFilled() {
		return itsFilled;
	}

	public void setBordered(boolean bordered) {
		itsBordered = bordered;
	}

	public boolean getBordered() {
		return itsBordered;
	}

	public void setHilighter(boolean hilighter) {
		itsHilighter = hilighter;
	}

	public boolean getHilighter() {
		return itsHilighter;
	}

	public void setPixelPointUnits(int units) {
		itsPixelPointUnits = units;
	}

	public int getPixelPointUnits() {
		return itsPixelPointUnits;
	}

}
