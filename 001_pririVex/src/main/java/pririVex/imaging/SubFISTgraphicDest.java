package pririVex.imaging;

/**
 * A helper destination that draws in the device space of a parent destination: its paths are
 * filled through the parent's output, painted with this destination's brush (the parent sets it
 * to its own pen or brush). The parent uses it for thick, dashed and clipped lines.
 */
public class SubFISTgraphicDest extends BaseFISTgraphicDest {

    private BaseFISTgraphicDest itsParent;

    public SubFISTgraphicDest(BaseFISTgraphicDest parent, double outputDPI) {
	itsParent = parent;
	setOutputDPI(outputDPI);
	setManagePaths(true);
    }

    // the parent's brush becomes ours for the time of one output
    private void startBrush() {
	// Every fill goes through startBrush first, so the brush saved here is the one loadBrush(-2)
	// brings back after the parent's fill.
	itsParent.saveBrush(-1);
	// Only the colour, pattern and opacity are copied, so each fill shows this destination's
	// brush, not the parent's.
	itsParent.brushColor(getOutputBrushFormat(), getOutputBrushColor(getOutputBrushFormat()));
	itsParent.brushPattern(getOutputBrushPatMask());
	itsParent.brushOpacity(getOutputBrushOpacity());
    }

    protected void outputFillPoly(int[] polyData) {
	startBrush();
	itsParent.outputFillPoly(polyData);
	itsParent.loadBrush(-2);
    }

    protected void outputFillMultiPoly(int[][] polyData) {
	startBrush();
	itsParent.outputFillMultiPoly(polyData);
	itsParent.loadBrush(-2);
    }

    protected void localDestroy() {
	// This only drops the reference; the parent itself is not destroyed.
	itsParent = null;
	super.localDestroy();
    }
}
