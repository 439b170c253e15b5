/*
 * Drives java.awt.print for a FIST print job, acting as both the Pageable and the Printable. setup
 * gets a PrinterJob, registers itself, shows the print dialog unless dialogs are off, and records
 * the imageable page size. printTo stores the destination and runs PrinterJob.print, which calls
 * back getNumberOfPages, getPageFormat, getPrintable and print; print wraps the Graphics in a
 * Java2AwtFISTgraphicDest and asks the destination to draw that page. Options must be set before
 * setup, and printTo only prints after a successful setup.
 */
package pririVex.imaging.awt;

import pririVex.BaseFIST;
import pririVex.FISTmatrixUtils;
import pririVex.FISTranges;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTprintJob;
import pririVex.imaging.FISTprintJobDest;
import pririVex.imaging.FISTprintJobInfo;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class Java2AwtFISTprintJob extends BaseFIST 
    implements FISTprintJob,Pageable,Printable {
    
    private boolean itsForceRGB;
    
    public Java2AwtFISTprintJob() {
        // Read once per job and passed to every printPage call.
        itsForceRGB = getEnvPropBooleanF("imaging.printing_force_rgb");
    }
    
    private String itsSetJobName = "FIST Print Job";
    /**
     * Stays 0 until setMaxPages is called, and with 0 no page index passes the checks in
     * getPrintable and print.
     */
    private int itsSetMaxPages = 0;
    private boolean itsSetHaveSelection = false;
    private int itsSetNumCopies = 1;
    private FISTranges itsSetPageRanges = null;

    
    private int itsDefaultOrientation = 0;
    private boolean itsNoDialogs = false;
    private String itsSetupError = null;
    
    private PrinterJob itsAwtPrinterJob = null;
    private int itsPageWidth = 0;
    private int itsPageHeight = 0;
    /**
     * Set only while printTo runs; print returns NO_SUCH_PAGE when it is null.
     */
    private FISTprintJobDest itsDest = null;
    
    private PageFormat adjustPageFormat(PageFormat pf,PrinterJob pj) {
        if(pf != null) {
            // Orientation 1 forces portrait and 2 landscape; any other value keeps the printer
            // default.
            switch(itsDefaultOrientation) {
                case(1):
                    pf.setOrientation(PageFormat.PORTRAIT);
                    break;
                case(2):
                    pf.setOrientation(PageFormat.LANDSCAPE);
                    break;
                default:
                    break;
            }
            
            // The paper's imageable area is widened to the whole sheet, then validatePage cuts it
            // back to what the printer allows; if validation gives null, the oriented format is
            // used.
            if(pj != null) {
                PageFormat npf = (PageFormat)pf.clone();
                Paper pa = pf.getPaper(); // get a reference, not a clone...
                if(npf != null && pa != null) {
                    pa.setImageableArea(0,0,pa.getWidth(),pa.getHeight());
                    npf.setPaper(pa);
                    PageFormat npf2 = pj.validatePage(npf);
                    if(npf2 != null) return npf2;
                }
            }
        }
        return pf;
    }
    
    

    public FISTprintJobInfo getJobInfo() {
         String s = "???";
         // If the property read throws, for example under a security manager, the version stays
         // "???".
         try {
             s = System.getProperty("java.version");
         }
         catch(Exception e) { }
         return new FISTprintJobInfo("Java2",s);
    }
    
    
    public void setJobName(String s) { 
        itsSetJobName = (s == null)? "" : s; 
    }

    public void setMaxPages(int n) { itsSetMaxPages = n; }
    public void setHaveSelection(boolean b) { itsSetHaveSelection = b; }
    public void setNumCopies(int n) { 
        itsSetNumCopies = n; 
        // After setup the count is also passed to the live PrinterJob, so it takes effect without
        // another setup.
        if(itsAwtPrinterJob != null) itsAwtPrinterJob.setCopies(n);
    }
    public void setPageRanges(FISTranges pr) { 
        itsSetPageRanges = pr;
        ref(pr);
    }
        
    public void setDefaultOrientation(int n) { itsDefaultOrientation = n; }
    public void setNoDialogs() { itsNoDialogs = true; }
    public boolean setup() {
        
        itsAwtPrinterJob = PrinterJob.getPrinterJob();
        if(itsAwtPrinterJob == null) {
            itsSetupError = "Java2AwtFISTprintJob can't get PrinterJob";
            return false;
        }

        itsAwtPrinterJob.setPageable(this);        
        itsAwtPrinterJob.setCopies(itsSetNumCopies);
        // With dialogs off the job proceeds directly; a cancelled dialog drops the PrinterJob, so
        // printTo then prints nothing.
        boolean result = itsNoDialogs;
        if(!result) result = itsAwtPrinterJob.printDialog();
        
        if(result) {
            
            // get orientation and upper bounds from default page...
            PageFormat pf = itsAwtPrinterJob.defaultPage();
            pf = adjustPageFormat(pf,itsAwtPrinterJob);
            if(pf != null) {
                
            	// Imageable size in points, truncated to int.
            	itsPageWidth = (int)pf.getImageableWidth();
            	itsPageHeight = (int)pf.getImageableHeight();
            }   
       } 
        else {
            itsAwtPrinterJob = null;
        }
        
        return result; 
    }
    public String getSetupError() { return itsSetupError; }
    
    
    public int getNumCopies() {
        // Read back from the PrinterJob because the print dialog may have changed the count.
        if(itsAwtPrinterJob != null) return itsAwtPrinterJob.getCopies();
        return itsSetNumCopies; // fall-thru
    }
    public FISTranges getPageRanges() { return itsSetPageRanges; }

    
	public boolean controlsPrinting() {
		return true;
	}

    
	public void printTo(FISTprintJobDest dest) {
         
        itsDest = dest;

		if(itsAwtPrinterJob != null) {
            try { 
                itsAwtPrinterJob.print();
            } catch (PrinterException pe) {
                // Print failures are written to standard output and not rethrown; the destination
                // is cleared either way.
                System.out.println("Java2AwtFISTprintJob: " + pe);
            }
        }
       
        itsDest = null;
    }
  
    public int getFromPage() { return 1; }
    public int getToPage() { return itsSetMaxPages; }
    public boolean getUseSelectionPages() { return false; }
    public double getPageDPI() { return 72.; }
    public double getPagePixelAspectRatio() { return 1.0; }
    public int getPageWidth() { return itsPageWidth; }
    public int getPageHeight() { return itsPageHeight; }
    public boolean getPageCanComposite() {return false; }
    public FISTgraphicDest getPageGraphicDest() { return null; }
    public String[] getPageErrors() { return null; }
    public void nextPage() { }
    public void end() { 
        if(itsAwtPrinterJob != null) itsAwtPrinterJob = null;
    }
    
    
    public int getNumberOfPages() {
        // With ranges, only pages inside 1..max are counted.
        if(itsSetPageRanges != null) return itsSetPageRanges.getSize(1,itsSetMaxPages);
        return itsSetMaxPages;
    }

    
    private int adjustPageIndex(int n) {
        // Maps the printer's 0-based index to a page within the ranges, treating getIndex's result
        // as 1-based and shifting it back to 0-based.
        if(itsSetPageRanges != null) return itsSetPageRanges.getIndex(1,itsSetMaxPages,n)-1; 
        return n;
    }
    
    
    public PageFormat getPageFormat(int n) throws IndexOutOfBoundsException {
        if(itsAwtPrinterJob != null) {
            // The same format is returned for every page; null before setup or after end.
            PageFormat pf = itsAwtPrinterJob.defaultPage();
            pf = adjustPageFormat(pf,itsAwtPrinterJob);
            return pf;
        }

        return null;
    }

    
    public Printable getPrintable(int n) throws IndexOutOfBoundsException {
        int n0 = adjustPageIndex(n);
        if(n0 >= 0 && n0 < itsSetMaxPages) return this;
        return null;
    }

    
    public int print(Graphics g,PageFormat pf,int pageIndex) throws PrinterException {
        int n0 = adjustPageIndex(pageIndex);
        if(pf != null && n0 >= 0 && n0 < itsSetMaxPages) {
            if(itsDest == null) return NO_SUCH_PAGE; 
            boolean useSelection = false;
            double minDPI = 72; // minimum accepted resolution…
            double defaultDPI = getEnvPropDouble("imaging.printing_default_text_dpi",300);
            double maxDPI = 720; // to limit any over-eager page drawer
            double dpi = itsDest.calcPageDPI(n0,pf.getImageableWidth(),pf.getImageableHeight(),useSelection,defaultDPI);
            // The destination's dpi is clamped: 1200 becomes 720, and 50 or exactly 72 becomes 72.
            if(dpi > minDPI) {
                dpi = (dpi > maxDPI)? maxDPI : dpi;
            }
            else { 
                dpi = minDPI;
            }
            
            FISTgraphicDest dest=null;
            
            // Without a Graphics2D, dest stays null, so printPage is skipped while the page is
            // still reported as existing.
            if(g instanceof Graphics2D) {  
                dest = new Java2AwtFISTgraphicDest((Graphics2D)g,dpi);
            }

            double xx = pf.getImageableX();
            double yy = pf.getImageableY();
            double w = pf.getImageableWidth();
            double h = pf.getImageableHeight();
            
            
            double pixelAsptRatio = 1;
            
            // adjust to fit dpi as needed... and round up to inclusive bounds…
            xx = xx*dpi/72.0;
            // Points become dpi units and the size is rounded up: 467.5 points at 300 dpi is
            // 1947.9, giving ww = 1948.
            yy = yy*dpi/72.0;
            w = w*dpi/72.0;
            h = h*dpi/72.0;
            int ww = (int)w;
            ww = (ww < w)? ww + 1 : ww;
            int hh = (int)h;
            hh = (hh < h)? hh + 1 : hh;

            if(dest != null) {
                if(xx != 0 || yy != 0) {
                    // Moves the origin to the imageable corner in dpi units, which the graphic
                    // dest's 72/dpi scale brings back to points.
                    dest.globalTransform(FISTmatrixUtils.makeTranslateXform(xx,yy));
                }
                itsDest.printPage(n0,dest,dpi,pixelAsptRatio,ww,hh,useSelection,itsForceRGB);
            }

            return PAGE_EXISTS; 
        }
        return NO_SUCH_PAGE;
    }
    
}
