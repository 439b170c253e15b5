package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a new filled rectangle annotation; it shares the rectangle mode and is told
 * apart from the rectangle tool by its creatorID.
 */
public class AnnotFilledRectToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotFilledRectToolAwtFISTbean() {
		setHelpTool("annot_filledrect");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("filledrecttool"),"Filled Rectangle")
							.setTooltip("New Filled Rectangle");
	}

	protected int getToolAnnotateMode() {
		return 4;
	}

	protected FISTannotElem makeToolAnnotElem() {
		RectFISTannotElem elem = new RectFISTannotElem();
		elem.setFilled(true);
		return elem;
	}

}
