package pririVex.imaging;

/**
 * Base of the graphic sources: the flags a source sets while it is written, telling what kinds of
 * content it holds.
 */
public abstract class BaseFISTgraphicSource extends BaseFISTimaging implements FISTgraphicSource {

    /**
     * Flags start false and are only ever set true, never cleared.
     */
    protected boolean itsHasGraphics = false;
    protected boolean itsHasText = false;
    protected boolean itsHasTextLFs = false;
    protected boolean itsHasTextEffects = false;
    protected boolean itsHasColor = false;
    protected boolean itsHasGrayscale = false;
    protected boolean itsHasComposites = false;
    protected boolean itsHasClips = false;
    protected boolean itsHasFonts = false;
    /**
     * Starts true, so a source with no fonts counts as using system fonts only.
     */
    protected boolean itsAllFontsAreSystem = true;
    protected boolean itsHasLayers = false;
    protected boolean itsHasPenBrushImages = false;
    protected boolean itsHasPenBrushPatterns = false;
    protected boolean itsHasRasters = false;
    protected boolean itsHasRegions = false;

    protected BaseFISTgraphicSource() {
    }

    /**
     * Takes over what a pen or brush image holds: its rasters and tones.
     */
    protected void doHas(FISTgraphic image) {
	// A null image adds nothing. Only the raster, color and grayscale flags are taken from the
	// image.
	if (image == null)
	    return;
	if (image.hasRasters())
	    itsHasRasters = true;
	if (image.hasColor())
	    itsHasColor = true;
	if (image.hasGrayscale())
	    itsHasGrayscale = true;
    }

    public boolean hasText() {
	return itsHasText;
    }

    public boolean hasTextLFs() {
	return itsHasTextLFs;
    }

    public boolean hasColor() {
	return itsHasColor;
    }

    public boolean hasGrayscale() {
	return itsHasGrayscale;
    }

    public boolean hasRasters() {
	return itsHasRasters;
    }
}
