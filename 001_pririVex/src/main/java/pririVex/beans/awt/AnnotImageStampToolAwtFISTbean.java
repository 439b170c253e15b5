package pririVex.beans.awt;

import pririVex.imaging.FISTraster;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.ImageFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;

/**
 * Tool that places a preset image as a stamp; its label names the button and sets it apart from
 * the other stamps.
 */
public class AnnotImageStampToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	private String itsLabel;
	private FISTraster itsImage;
	private boolean itsConstrainRatio = false;
	private boolean itsHilighter = false;

	public AnnotImageStampToolAwtFISTbean() {
		// The image keeps its own colours and has no line.
		setSetRGBcolor(false);
		setSetLineWidth(false);
		// The rotation setting is forced here for image stamps.
		setForceCurrentRotation(true);
		setHelpTool("annot_imagestamp");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton("Image Stamp").setTooltip("New Image Stamp");
	}

	protected int getToolAnnotateMode() {
		return 31;
	}

	protected FISTannotElem makeToolAnnotElem() {
		ImageFISTannotElem elem = new ImageFISTannotElem();
		// The fields are read for each new element, so later setter calls change only later
		// stamps.
		elem.setImage(itsImage);
		elem.setConstrainRatio(itsConstrainRatio);
		elem.setHilighter(itsHilighter);
		return elem;
	}

	public void setLabel(String label) {
		itsLabel = label;
		// As for the text stamps, the label is the extra creator ID.
		this.setExtraCreatorID(itsLabel);
		AwtFISTuiButton button = getButton();
		// The button may not exist yet; then only the creator ID takes the label.
		if (button != null) {
			button.changeLabel(itsLabel,true);
		}
	}

	public void setImage(FISTraster image) {
		itsImage = image;
	}

	public void setConstrainRatio(boolean constrain) {
		itsConstrainRatio = constrain;
	}

	public void setHilighter(boolean hilighter) {
		itsHilighter = hilighter;
	}

}
