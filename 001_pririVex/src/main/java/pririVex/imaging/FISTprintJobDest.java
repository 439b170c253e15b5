package pririVex.imaging;

/**
 * What a print job that controls the printing asks for each page (pages count from 0).
 */
public interface FISTprintJobDest {

    /**
     * The DPI the page wants to be drawn at on a page of the given size (inches), at most maxDPI
     * for text-only pages; 0 when there is no such page.
     */
    public double calcPageDPI(int pageIx, double reqXDPI, double reqYDPI, boolean matchAspect,
			      double maxDPI);

    /**
     * Draws the page into pageDest, of pageWidth by pageHeight pixels; false when there is no such
     * page or printing was cancelled.
     */
    public boolean printPage(int pageIx, FISTgraphicDest pageDest, double xDPI, double yDPI,
			     int pageWidth, int pageHeight, boolean matchAspect, boolean clipRect);
}
