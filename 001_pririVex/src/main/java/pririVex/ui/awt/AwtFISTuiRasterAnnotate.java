package pririVex.ui.awt;

import pririVex.ui.FISTuiRasterAnnotate;
import pririVex.ui.FISTuiRasterAnnotateController;
import pririVex.ui.FISTuiRasterDisplayController;

import java.awt.Event;

/**
 * The raster display of the viewer's main view, on which the annotation client shows the
 * document and its annotations. In points mode the plain presses, drags and releases go to the
 * controller as points (the poly, freehand and line tools draw with them).
 */
public class AwtFISTuiRasterAnnotate extends AwtFISTuiRasterDisplay implements FISTuiRasterAnnotate
{
	private FISTuiRasterAnnotateController itsPointsController = null;
	private boolean itsPointsMode = false;
	private boolean itsPointing = false;

	public AwtFISTuiRasterAnnotate()
	{
	}

	public void setDisplayController(FISTuiRasterDisplayController c)
	{
		super.setDisplayController(c);
		// Points need an annotate controller; with any other controller, points mode has no
		// effect.
		itsPointsController = c instanceof FISTuiRasterAnnotateController ? (FISTuiRasterAnnotateController)c : null;
	}

	public void setPointsMode(boolean mode)
	{
		itsPointsMode = mode;
	}

	protected boolean doMouseDown(Event evt, int x, int y)
	{
		// Ctrl, meta (the right button) or shift presses keep their display meaning.
		itsPointing = itsPointsMode && itsPointsController != null
			&& (evt.modifiers & (Event.CTRL_MASK | Event.META_MASK | Event.SHIFT_MASK)) == 0;
		if (!itsPointing) return super.doMouseDown(evt, x, y);
		itsPointsController.pointPress(this, x, y, evt.clickCount);
		return true;
	}

	protected boolean doMouseDrag(Event evt, int x, int y)
	{
		// The controller may have been replaced during the gesture, hence the null checks.
		FISTuiRasterAnnotateController c = itsPointsController;
		if (!itsPointing) return super.doMouseDrag(evt, x, y);
		if (c != null) c.pointDrag(this, x, y);
		return true;
	}

	protected boolean doMouseUp(Event evt, int x, int y)
	{
		FISTuiRasterAnnotateController c = itsPointsController;
		if (!itsPointing) return super.doMouseUp(evt, x, y);
		// The gesture ends here; the next press decides again.
		itsPointing = false;
		if (c != null) c.pointRelease(this, x, y);
		return true;
	}
}
