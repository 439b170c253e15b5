package pririVex.beans.awt;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.RectFISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Tool that creates a see-through filled rectangle that marks an area the way a highlighter pen
 * does; it shares the rectangle mode.
 */
public class AnnotRectHilighterToolAwtFISTbean extends BaseAnnotToolAwtFISTbean {

	public AnnotRectHilighterToolAwtFISTbean() {
		setHelpTool("annot_recthilighter");
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("recthilightertool"),"Highlight Area")
							.setTooltip("New Highlighted Area");
	}

	protected int getToolAnnotateMode() {
		// Mode 4 is shared with rectangles; only the hilighter flag on the element sets this tool
		// apart.
		return 4;
	}

	protected FISTannotElem makeToolAnnotElem() {
		RectFISTannotElem elem = new RectFISTannotElem();
		// Filled, so the whole area is marked and not just its outline.
		elem.setFilled(true);
		elem.setHilighter(true);
		return elem;
	}

}
