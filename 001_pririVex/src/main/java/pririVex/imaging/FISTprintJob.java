package pririVex.imaging;

import pririVex.FISTobj;
import pririVex.FISTranges;

/**
 * A print job of the platform or of a print library: set up (with or without dialogs), then
 * either pages are drawn one after the other into getPageGraphicDest() with nextPage(), or, for a
 * job that controls the printing, printTo() asks a FISTprintJobDest for each page.
 * Orientation flags: 1 portrait, 2 landscape.
 */
public interface FISTprintJob extends FISTobj {

    public FISTprintJobInfo getJobInfo();

    public void setJobName(String name);

    public void setMaxPages(int max);

    public void setHaveSelection(boolean have);

    public void setNumCopies(int num);

    public void setPageRanges(FISTranges ranges);

    /**
     * flags: 1 portrait, 2 landscape.
     */
    public void setDefaultOrientation(int flags);

    /**
     * Makes setup() show no dialog.
     */
    public void setNoDialogs();

    /** False when the job cannot be set up or the user cancelled; see getSetupError(). */
    public boolean setup();

    public String getSetupError();

    public int getNumCopies();

    public FISTranges getPageRanges();

    /** True when the job asks for its pages itself, through printTo. */
    public boolean controlsPrinting();

    /**
     * Only for a job whose controlsPrinting() is true; other jobs draw each page into
     * getPageGraphicDest() and call nextPage().
     */
    public void printTo(FISTprintJobDest dest);

    public int getFromPage();

    public int getToPage();

    public boolean getUseSelectionPages();

    public double getPageDPI();

    public double getPagePixelAspectRatio();

    public int getPageWidth();

    public int getPageHeight();

    public boolean getPageCanComposite();

    public FISTgraphicDest getPageGraphicDest();

    public String[] getPageErrors();

    /**
     * Ends the page drawn into getPageGraphicDest() and moves to the next.
     */
    public void nextPage();

    public void end();
}
