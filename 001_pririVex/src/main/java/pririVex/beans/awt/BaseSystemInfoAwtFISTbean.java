package pririVex.beans.awt;

import pririVex.FISTmemoryManager;
import pririVex.FISTnetUtils;
import pririVex.LocalFISTenvironment;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiUtils;

public class BaseSystemInfoAwtFISTbean extends    BaseToolAwtFISTbean
                                       implements Runnable {

  /**
   * Free-form lines listed first, each as a top-level item; may be null.
   */
  private String itsInfos[];
  private boolean itsResourceInfo;
  private boolean itsJavaInfo;
  private boolean itsOsInfo;
  private boolean itsUserInfo;
  private boolean itsHostInfo;
  /**
   * Non-null from the start of apply() until the modal dialog returns in run().
   */
  private AwtFISTuiOkCancelDialog itsDialog;

  protected BaseSystemInfoAwtFISTbean(String    theInfos[],
                                    boolean   doResourceInfo,
                                    boolean   doJavaInfo,
                                    boolean   doOsInfo,
                                    boolean   doUserInfo,
                                    boolean   doHostInfo) {
    itsInfos        = theInfos;
    itsResourceInfo = doResourceInfo;
    itsJavaInfo     = doJavaInfo;
    itsOsInfo       = doOsInfo;
    itsUserInfo     = doUserInfo;
    itsHostInfo     = doHostInfo;
    return;
  }

  //********************************************************************
  // Application Methods.
  //********************************************************************

  protected static String getSysProp(String theName) {
    // A property lookup that throws, for example under a security manager, yields null, and
    // callers then skip that line.
    String answer = null;
    try {
      answer = System.getProperty(theName);
    }
    catch (Exception e) {
    }
    return answer;
  }

  /**
   * With the default null icon, makeButton still builds a button, only without an icon.
   */
  protected AwtFISTuiIcon getIcon() {
    return null;
  }

  protected AwtFISTuiButton makeButton() {
    return new AwtFISTuiButton(getIcon()).setTooltip("Click for System Info");
  }

  //********************************************************************
  // FISTuiTool methods implementation.
  //********************************************************************

  public void apply() {
    // Only one dialog may exist at a time, so clicks made while it is open do nothing.
    if (itsDialog != null) return;

    itsDialog = new AwtFISTuiOkCancelDialog();
    itsDialog.setMessage("System Info:");

    AwtFISTuiListPanel lp = new AwtFISTuiListPanel();
    itsDialog.setMain(new AwtFISTuiEnclosure(lp, 10));

    AwtFISTuiList list = lp.getList();
    FISTuiListItem i;
    FISTmemoryManager memManager;
    if (itsInfos != null)
      for (int j = 0; j < itsInfos.length; j++)
        list.addItem(itsInfos[j]);
    // Each section starts with a blank spacer item and a heading item; the heading is returned and
    // passed as the parent of the lines under it.
    if (itsResourceInfo) {
      list.addItem(" ");
      i = list.addItem(translate("<B>Resource Info:</B>"));
      memManager = LocalFISTenvironment.getMemoryManager();
      // Without a memory manager only the image count is listed in this section.
      if (memManager != null) {
        list.addItem(i, (translate("<B>FIST Memory: </B>") +
                         AwtFISTbeanUtils.memUsed(memManager.totalBytesUsed()) +
                         translate(" used, ") +
                         memManager.getNumClients() + " obj, " +
                         AwtFISTbeanUtils.memUsed(memManager.totalBytesReserved()) +
                         translate(" reserved")));
        int mft = memManager.getMaxFootprint();
        // A negative maximum footprint is not reported.
        if (mft >= 0) {
          list.addItem(i, (translate("<B>Max Footprint: </B>") +
                           AwtFISTbeanUtils.memUsed(mft)));
        }
        list.addItem(i, (translate("<B>System Memory: </B>") +
                           AwtFISTbeanUtils.memUsed((int)Runtime.getRuntime().totalMemory()) +
                           translate(" total, ") +
                           AwtFISTbeanUtils.memUsed((int)Runtime.getRuntime().freeMemory()) +
                           translate(" free")));
      }
      list.addItem(i, (translate("<B>System Images: </B>") +
                       AwtFISTuiUtils.getNumCreatedImages()));
    }
    // The Java, O/S and user sections list only those properties that getSysProp returns as
    // non-null.
    if (itsJavaInfo) {
      list.addItem(" ");
      i = list.addItem(translate("<B>Java Info:</B>"));
      String s;
      s = getSysProp("java.version");
      if (s != null)
        list.addItem(i, translate("<B>Version: </B>") + s);
      s = getSysProp("java.vendor");
      if (s != null)
        list.addItem(i, translate("<B>Vendor: </B>") + s);
    }
    if (itsOsInfo) {
      list.addItem(" ");
      i = list.addItem(translate("<B>O/S Info:</B>"));
      String s;
      s = getSysProp("os.name");
      if (s != null)
        list.addItem(i, translate("<B>Name: </B>") + s);
      s = getSysProp("os.arch");
      if (s != null)
        list.addItem(i, translate("<B>Architecture: </B>") + s);
      s = getSysProp("os.version");
      if (s != null)
        list.addItem(i, translate("<B>Version: </B>") + s);
    }
    if (itsUserInfo) {
      list.addItem(" ");
      i = list.addItem(translate("<B>User Info:</B>"));
      String s;
      s = getSysProp("user.name");
      if (s != null)
        list.addItem(i, translate("<B>Name: </B>") + s);
    }
    // Host info comes from FISTnetUtils rather than system properties; a null name leaves the
    // heading with no lines.
    if (itsHostInfo) {
      list.addItem(" ");
      i = list.addItem(translate("<B>Host Info:</B>"));
      String s;
      s = FISTnetUtils.getLocalHostName();
      if (s != null)
        list.addItem(i, translate("<B>Name: </B>") + s);
    }

    list.addItem(" ");
    i = list.addItem(translate("<B>Copyright Info:</B>"));
    list.addItem(i, "This Software is Property of Example Vendor Corp.");
    list.addItem(i, "(c) Copyright 1996-2014.  " + translate("All Rights Reserved."));

    // Showing the dialog on a separate thread lets apply() return without blocking while run()
    // waits in the modal call.
    LocalFISTenvironment.newThread(this).start();
    
    return;
  }

  //********************************************************************
  // Runnable implementation
  //********************************************************************

  public void run() {
    // Guards against run() being entered when apply() has not set up a dialog.
    if (itsDialog == null) return;

    int r = itsDialog.doModalComp(this, true);

    // Clearing the field after the modal call returns lets the next apply() build a fresh dialog.
    itsDialog = null;
    return;
  }
}
