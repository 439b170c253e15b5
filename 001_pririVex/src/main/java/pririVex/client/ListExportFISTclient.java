/*
 * Exports the text of a list's items to a plain text file chosen in an AWT save dialog. The
 * setters expand directory and file-name defaults once, when they are set, against the variables
 * from getSubstVars (date, time, user name, user home, host name). The dialog then offers them as
 * its starting values. After a file has been opened and written, its directory replaces the stored
 * default, so the next export starts there.
 */
package pririVex.client;

import pririVex.FISTdateUtils;
import pririVex.FISTnetUtils;
import pririVex.FISTtextUtils;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListItem;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JOptionPane;

public class ListExportFISTclient extends BaseFISTclient {
  private Frame itsFrame = null;
  private String itsDirectory = "C:\\";
  private String itsFileName = null;

  /**
   * Builds a fresh table on each call, so DATE and TIME reflect the moment of the call. USERNAME,
   * USERHOME and HOSTNAME are left out when their value is null or the property lookup throws.
   */
  protected Hashtable getSubstVars() {
    Hashtable hTable = new Hashtable();
    Date now = new Date();
    hTable.put("DATE", FISTdateUtils.getDate(now, "YYYYMMDD"));
    hTable.put("TIME",  FISTdateUtils.getTime(now, "HHMMSS"));
    String userName = null, userHome = null;
    try {
      userName = System.getProperty("user.name");
      userHome = System.getProperty("user.home");
    } catch (Exception e) {}
    if (userName != null) hTable.put("USERNAME", userName);
    if (userHome != null) hTable.put("USERHOME", userHome);
    String localHostName = FISTnetUtils.getLocalHostName();
    if (localHostName != null) hTable.put("HOSTNAME", localHostName);
    return hTable;
  }

  public void setFrame(Frame frame) {
    itsFrame = frame;
  }

  public void setDirectory(String directory) {
    // A null directory is stored as is, without substitution.
    if (directory != null) directory = FISTtextUtils.substitute(directory, getSubstVars(), null);
    itsDirectory = directory;
  }

  public void setFileName(String fileName) {
    if (fileName != null) fileName = FISTtextUtils.substitute(fileName, getSubstVars(), null);
    itsFileName = fileName;
  }

  public void export(FISTuiList uiList) {
    if (uiList == null) return;
    FISTuiListItem[] items = uiList.getAllItems();
    if (items == null) return;
    FileDialog fileDialog = new FileDialog(itsFrame);
    fileDialog.setMode(FileDialog.SAVE);
    fileDialog.setTitle("Export");
    fileDialog.setDirectory(itsDirectory);
    if (itsFileName != null) fileDialog.setFile(itsFileName);
    fileDialog.show();
    String agreedDirectory = fileDialog.getDirectory();
    String agreedFileName = fileDialog.getFile();
    if ((agreedDirectory == null) || (agreedFileName == null)) return;
    // Adds a default extension only when the name contains no dot at all: "report" becomes
    // "report.txt", while "my.report" is kept unchanged.
    if (agreedFileName.indexOf(".") < 0) agreedFileName += ".txt";
    try {
      // Only failure to open the file is caught; PrintStream records later write errors internally
      // instead of throwing them.
      PrintStream printStream = new PrintStream(new FileOutputStream(agreedDirectory + File.separator + agreedFileName));
      for (int ix = 0; ix < items.length; ix++) {
        if (items[ix] != null) {
          String line = FISTtextUtils.deStyle(items[ix].getText());
          if (line != null) printStream.println(line);
        }
      }
      printStream.flush();
      printStream.close();
    } catch (FileNotFoundException e) {
      JOptionPane.showMessageDialog(itsFrame, "Could not write file: " + e.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Remembered for the next dialog; this runs only when the file could be opened, since that
    // case returns above.
    itsDirectory = agreedDirectory;
  }

  public String getDirectory() {
    return itsDirectory;
  }

  protected void localDestroy() {
    super.localDestroy();
  }
}
