package pririVex.beans.awt;

import pririVex.LocalFISTenvironment;
import pririVex.beans.FISTbeanPrintSpec;
import pririVex.client.DocviewFISTclient;
import pririVex.client.PrintFISTclient;
import pririVex.client.PrintFISTclientDest;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiCheckbox;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiIntField;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiList;
import pririVex.ui.awt.AwtFISTuiListPanel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiTextField;
import pririVex.ui.awt.AwtFISTuiVertToolbar;

import java.awt.Component;

/**
 * Print tool: asks what to print (the current page, all pages, the selected or the bookmarked
 * pages, or the displayed view when supported), how many copies, whether with notes and, where
 * the print spec leaves it open, annotations, and the page headers and footers; then prints the
 * documents of the docview client through a print client, on a thread of its own, and lists any
 * errors the print reports.
 */
public class PrintAwtFISTbean extends BaseDocviewToolAwtFISTbean implements Runnable, PrintFISTclientDest
{
  // the print client's ranges for each choice of what: current, all, selected, bookmarked, display
  private static final int qqq_ranges[] = { 3, 1, 2, 4, 0, };
  /**
   * Same order as qqq_ranges. Displayed View comes last so it can be dropped when display is not
   * supported.
   */
  private static final String qqq_whats[] =
    { "Current Page", "All Pages", "Selected Pages", "Bookmarked Pages", "Displayed View", };
  /**
   * Same order as hfFields and the spec's header and footer getters and setters.
   */
  private static final String qqq_hf_names[] =
    { "Header Left", "Header Center", "Header Right", "Footer Left", "Footer Center", "Footer Right", };

  // settings
  private int itsDialogStyle = 1;
  private boolean itsVerticalBias = false;
  private int itsWhat = 0;
  private boolean itsSupportDisplay = false;
  private boolean itsSupportNotes = true;
  private boolean itsHeadersFootersEditable = true;
  private int itsMaxCopies = 99;
  private boolean itsNoDialogs = false;
  private boolean itsUseDocviewDisplayEngine = false;

  // the print under way, handed from start() to run()
  private DocviewFISTclient itsPrintClient = null;
  private Component itsPrintParent = null;
  private AwtFISTuiList itsErrors = null;

  public PrintAwtFISTbean()
  {
    setHelpTool("print");
  }

  protected AwtFISTuiButton makeButton()
  {
    return new AwtFISTuiButton(new AwtFISTuiIcon("print"),"Print").setTooltip("Print");
  }

  /**
   * Enabled only while the client has documents.
   */
  protected boolean toolEnabled(DocviewFISTclient dvfc)
  {
    return dvfc.hasDocs();
  }

  protected void performTool(DocviewFISTclient dvfc)
  {
    start(dvfc, this);
  }

  /**
   * Prints from dvfc without the bean being placed in a toolbar; parent holds the dialogs.
   */
  public void standalone(DocviewFISTclient dvfc, Component parent)
  {
    start(dvfc, parent);
  }

  /**
   * Claims the single print slot under the lock. A call while a print runs, or with a null client,
   * does nothing. The work itself runs on a new thread.
   */
  private void start(DocviewFISTclient dvfc, Component parent)
  {
    synchronized (this) {
      // one print at a time
      if (itsPrintClient != null || dvfc == null) return;
      itsPrintClient = dvfc;
      itsPrintParent = parent;
    }
    LocalFISTenvironment.newThread(this).start();
  }

  /**
   * Takes what start handed over, under the same lock. The finally block frees the slot even after
   * a cancel or an exception, so a later start can run.
   */
  public void run()
  {
    DocviewFISTclient dvfc;
    Component parent;
    synchronized (this) {
      dvfc = itsPrintClient;
      parent = itsPrintParent;
    }
    try {
      // The spec starts from the client's defaults, and the dialog's choices are written into it.
      FISTbeanPrintSpec spec = new FISTbeanPrintSpec(dvfc.getDefaultPrintSpec());
      int what = itsWhat;
      int copies = 1;
      boolean notes = false;
      // the bean's own dialog (style 0 has none); no-dialogs only keeps the system's print dialog away
      if (itsDialogStyle > 0) {
        AwtFISTuiChoice whatChoice = new AwtFISTuiChoice();
        // 5 choices with display support, 4 without.
        int nwhats = itsSupportDisplay ? qqq_whats.length : qqq_whats.length - 1;
        for (int i = 0; i < nwhats; i++)
          whatChoice.addItem(qqq_whats[i]);
        // A default past the choices offered falls back to Current Page; for example, what 4 with
        // display off.
        whatChoice.select((what < nwhats) ? what : 0);
        AwtFISTuiIntField copiesField = new AwtFISTuiIntField();
        copiesField.setInt(1);
        AwtFISTuiCheckbox notesBox = new AwtFISTuiCheckbox("Print Notes");
        // annotation mode 1 leaves printing them to the user
        AwtFISTuiCheckbox annotsBox = new AwtFISTuiCheckbox("Print Annotations");
        AwtFISTuiTextField hfFields[] = new AwtFISTuiTextField[6];

        AwtFISTuiVertToolbar main = new AwtFISTuiVertToolbar();
        main.setAlignment(5);
        // Typed as the horizontal toolbar, so the vertical one can stand in for it.
        AwtFISTuiHorizToolbar group = itsVerticalBias ? new AwtFISTuiVertToolbar() : new AwtFISTuiHorizToolbar();
        AwtFISTuiHorizToolbar line = new AwtFISTuiHorizToolbar();
        line.addTool(new AwtFISTuiLabel("Print:"));
        line.addTool(whatChoice);
        group.addTool(line);
        // The copies field shows only when more than one copy is allowed. Otherwise it keeps its
        // initial 1, so one copy prints.
        if (itsMaxCopies > 1) {
          line = new AwtFISTuiHorizToolbar();
          line.addTool(new AwtFISTuiLabel("Copies:"));
          line.addTool(copiesField);
          group.addSpacedTool(line);
        }
        if (itsSupportNotes)
          group.addSpacedTool(notesBox);
        if (spec.getPrintAnnotsMode() == 1)
          group.addSpacedTool(annotsBox);
        main.addTool(group);
        if (itsHeadersFootersEditable) {
          String texts[] = { spec.getHeaderLeft(), spec.getHeaderCenter(), spec.getHeaderRight(),
                             spec.getFooterLeft(), spec.getFooterCenter(), spec.getFooterRight(), };
          AwtFISTuiVertToolbar hf = new AwtFISTuiVertToolbar().setNumCols(2);
          for (int i = 0; i < hfFields.length; i++) {
            hfFields[i] = new AwtFISTuiTextField(20);
            // A null text leaves its field empty.
            if (texts[i] != null) hfFields[i].setText(texts[i]);
            hf.addTool(new AwtFISTuiLabel(qqq_hf_names[i]+":"));
            hf.addTool(hfFields[i]);
          }
          main.addSpacedTool(hf);
        }
        AwtFISTuiOkCancelDialog dlg = new AwtFISTuiOkCancelDialog();
        dlg.setMessage("Print");
        dlg.setMain(new AwtFISTuiEnclosure(main, 10));
        // Registered with the client as its modal only while the dialog is open.
        dvfc.addModal(dlg);
        int result = dlg.doModalComp(parent, false);
        dvfc.removeModal(dlg);
        if (result != AwtFISTuiDialog.CANCEL) {
          what = whatChoice.getSelectedIndex();
          // the count is kept within 1..max copies
          copies = Math.max(1, Math.min(itsMaxCopies, copiesField.getInt()));
          notes = itsSupportNotes && notesBox.getState();
          // Once confirmed, mode 1 becomes 2 if the box is ticked, or 0 if not.
          if (spec.getPrintAnnotsMode() == 1)
            spec.setPrintAnnotsMode(annotsBox.getState() ? 2 : 0);
          if (itsHeadersFootersEditable) {
            spec.setHeaderLeft(hfFields[0].getText());
            spec.setHeaderCenter(hfFields[1].getText());
            spec.setHeaderRight(hfFields[2].getText());
            spec.setFooterLeft(hfFields[3].getText());
            spec.setFooterCenter(hfFields[4].getText());
            spec.setFooterRight(hfFields[5].getText());
          }
        }
        dlg.destroy();
        if (result == 0) return;
      }
      // Keeps the index within qqq_ranges. A negative or too large value prints the current page.
      if (what < 0 || what >= qqq_ranges.length) what = 0;

      PrintFISTclient pclient = new PrintFISTclient();
      pclient.setNoDialogs(itsNoDialogs);
      pclient.setCopies(copies);
      pclient.setPrintNotes(notes);
      // The docview's display engine is used only when asked for.
      if (itsUseDocviewDisplayEngine)
        pclient.useDisplayEngine(dvfc.getDisplayEngine());
      // This bean receives the print callbacks; only the errors they report are kept.
      pclient.print(dvfc, qqq_ranges[what], null, spec, true, this);
      pclient.destroy();

      AwtFISTuiList errors;
      // Taken and cleared under the lock the error callbacks also hold.
      synchronized (this) { errors = itsErrors; itsErrors = null; }
      if (errors != null) {
        AwtFISTuiOkCancelDialog dlg = new AwtFISTuiOkCancelDialog(true, true, false);
        dlg.setMain(new AwtFISTuiEnclosure(new AwtFISTuiListPanel(errors), 10));
        dlg.setStyledMessage("<B>DOCUMENT FAILED TO PRINT</B>");
        dlg.doModalComp(parent, true);
      }
    }
    finally {
      synchronized (this) {
        itsPrintClient = null;
        itsPrintParent = null;
        itsErrors = null;
      }
    }
  }

  //********************************************************************
  // PrintFISTclientDest: only errors are shown, after the print
  //********************************************************************

  public void setPrintJobInfo(PrintFISTclient printObj, String jobTitle, String picHint) { }
  public void startingPrint(PrintFISTclient printObj) { }
  public void enablePrintCancel(PrintFISTclient printObj) { }
  public void setPrintStatus(PrintFISTclient printObj, String bytes) { }
  public void finishingPrint(PrintFISTclient printObj) { }

  /**
   * Synchronized, like run's reads of itsErrors. The list is made on the first error.
   */
  public synchronized void setPrintError(PrintFISTclient printObj, String errorText)
  {
    if (itsErrors == null) itsErrors = new AwtFISTuiList();
    itsErrors.addItem(errorText);
  }

  public synchronized void setPrintPageErrors(PrintFISTclient printObj, String pageStr, String[] errorStr)
  {
    if (itsErrors == null) itsErrors = new AwtFISTuiList();
    // A null array adds no lines. Each entry is prefixed with its page, as "Page 3: ...".
    for (int i = 0; errorStr != null && i < errorStr.length; i++)
      itsErrors.addItem("Page "+pageStr+": "+errorStr[i]);
  }

  //********************************************************************
  // settings
  //********************************************************************

  /** 1 (the default) asks with the bean's dialog first; 0 goes straight to the print. */
  public void setDialogStyle(int style) { itsDialogStyle = style; }

  /** Stacks the dialog's choices one under another instead of side by side. */
  public void setVerticalBias(boolean vertical) { itsVerticalBias = vertical; }

  /** What is printed unless the dialog changes it: 0 current, 1 all, 2 selected, 3 bookmarked. */
  public void setWhat(int what) { itsWhat = what; }

  /**
   * Adds Displayed View, index 4, to the dialog's choices.
   */
  public void setSupportDisplay(boolean support) { itsSupportDisplay = support; }

  public void setSupportNotes(boolean support) { itsSupportNotes = support; }

  public void setHeadersFootersEditable(boolean editable) { itsHeadersFootersEditable = editable; }

  /**
   * A value of 1 or less hides the copies field, and one copy prints.
   */
  public void setMaxCopies(int max) { itsMaxCopies = max; }

  public void setNoDialogs(boolean noDialogs) { itsNoDialogs = noDialogs; }

  public void setUseDocviewDisplayEngine(boolean use) { itsUseDocviewDisplayEngine = use; }
}
