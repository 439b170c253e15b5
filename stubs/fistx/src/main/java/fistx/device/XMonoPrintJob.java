/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * A print job without dialogs: each page is drawn on a surface and written as a PNG file into the
 * folder that the system property fistx.output names (by default java.io.tmpdir/fistx), named
 * after the job and the page number.
 */
package fistx.device;

import fistx.print.XColorPrintSurface;
import fistx.print.XMonoPrintSurface;

import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class XMonoPrintJob
{ private String itsJobName="fistx";
  private int itsMaxPages=1;
  private boolean itsHaveSelection;
  private int itsNumCopies=1;
  private int itsOrientation;
  private String itsSetupError;
  private String[] itsPageErrors;
  private int itsPageNum=0;
  private XColorPrintSurface itsSurface;
  private boolean itsPageDrawn;

  public void setJobName(String name) { itsJobName=name; }
  public void setMaxPages(int max) { itsMaxPages=max; }
  public void setHaveSelection(boolean have) { itsHaveSelection=have; }
  public void setNumCopies(int num) { itsNumCopies=num; }
  /** 2 asks for landscape pages */
  public void setPageOrientation(int flags) { itsOrientation=flags; }
  public void setNoDialogs() { }
  /** No dialog: the job goes ahead when its output folder can be made. */
  public boolean setup() {
    File d=getOutputDir();
    if(d.isDirectory() || d.mkdirs()) return true;
    itsSetupError="cannot create "+d; return false;
  }
  public String getSetupError() { return itsSetupError; }
  public int getNumCopies() { return itsNumCopies; }
  public int getFromPage() { return 1; }
  public int getToPage() { return itsMaxPages; }
  public boolean getUseSelectionPages() { return false; }
  public String[] getPageErrors() { return itsPageErrors; }
  public XMonoPrintSurface getPrintSurface() {
    // US letter at 150 DPI; one surface for the job, so that its pen and font go on to the next page
    if(itsSurface==null) itsSurface=(itsOrientation==2) ? new XColorPrintSurface(1650,1275,150) : new XColorPrintSurface(1275,1650,150);
    itsPageDrawn=true;
    return itsSurface;
  }
  public void nextPage() { flush(); }
  public void end() { flush(); }

  private void flush() {
    if(!itsPageDrawn) return;
    itsPageNum++; itsPageErrors=null;
    File f=new File(getOutputDir(),itsJobName.replaceAll("[^A-Za-z0-9_.-]","_")+"-"+itsPageNum+".png");
    try { ImageIO.write(itsSurface.getImage(),"png",f); }
    catch(IOException e) { itsPageErrors=new String[] { e.toString() }; }
    itsSurface.clearPage(); itsPageDrawn=false;
  }
  private File getOutputDir() {
    return new File(System.getProperty("fistx.output",new File(System.getProperty("java.io.tmpdir"),"fistx").getPath()));
  }
}
