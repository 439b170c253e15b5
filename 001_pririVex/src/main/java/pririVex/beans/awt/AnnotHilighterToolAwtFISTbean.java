package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.PolyFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a freehand see-through stroke like a highlighter pen's; it shares the
 * freehand mode of the pencil.
 */
public class AnnotHilighterToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotHilighterToolAwtFISTbean() {
		setHelpTool("annot_hilighter");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("hilightertool"),"Highlighter")
							.setTooltip("New Highlighter Stroke");
	}

	protected int getToolAnnotateMode() {
		return 11;
	}

	protected FISTannotElem makeToolAnnotElem() {
		PolyFISTannotElem elem = new PolyFISTannotElem();
		// This is a plain polyline element; only the highlighter flag sets it apart.
		elem.setHilighter(true);
		return elem;
	}

}
