package pririVex.imaging;

/**
 * A graphic filter that changes nothing: output as asked, colors only converted to the requested
 * format, no raster filter. Subclasses override what they change.
 */
public class BaseFISTgraphicFilter extends BaseFISTimaging implements FISTgraphicFilter {

    /**
     * Each method passes its input through, so a subclass overrides only what it changes.
     */
    public boolean filterDoOutput(boolean doOutput) {
	return doOutput;
    }

    public boolean filterDoFontsTextOutput(boolean doFontsTextOutput) {
	return doFontsTextOutput;
    }

    public int filterPenColor(int format, int color, int destFormat) {
	return FISTimagingUtils.convertColor(format, color, destFormat);
    }

    public int filterBrushColor(int format, int color, int destFormat) {
	return FISTimagingUtils.convertColor(format, color, destFormat);
    }

    /**
     * No raster filter here; subclasses that filter rasters return their own.
     */
    public FISTrasterFilter getRasterFilter() {
	return null;
    }
}
