package pririVex.beans.awt;

import pririVex.LocalFISTenvironment;
import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiRGBcolorDialog;

import java.awt.Color;

/**
 * Colour property tool with a fixed menu of standard colours plus "Choose RGB..."; the custom
 * dialog runs on its own thread through run().
 */
public class BaseAnnotRGBcolorSuperMenuPropAwtFISTbean
                      extends BaseAnnotPropAwtFISTbean
                      implements Runnable
{
  /**
   * Holds 0xRRGGBB with alpha masked off, or 0xFFFFFFFF for "None".
   */
  private int itsRGBcolor = 0xFF0000;
  private AwtFISTuiRGBcolorDialog itsRGBcolorDlg = null;

  private static Color qqq_colors[] =
  {
    Color.black,
    Color.white,
    Color.red,
    Color.green,
    Color.blue,
    Color.cyan,
    Color.magenta,
    Color.yellow,
    Color.lightGray,
    Color.gray,
    Color.darkGray,
  };

  private static String qqq_color_names[] =
  {
    "Black",
    "White",
    "Red",
    "Green",
    "Blue",
    "Cyan",
    "Magenta",
    "Yellow",
    "Light Gray",
    "Gray",
    "Dark Gray",
  };

  protected BaseAnnotRGBcolorSuperMenuPropAwtFISTbean()
  { }

  protected AwtFISTuiChoice newChoiceButton()
    { return new AwtFISTuiChoice(new AwtFISTuiIcon("customrgb")); }

  // property being manipulated may (or may not) support no-color as an option
  protected boolean supportsNone() { return false; }

  // general propName (used as a tool-tip when a given color isn't listed)
  protected String propName() { return "Color"; }

  protected int readRGBcolor(FISTannotElem annotElem) { return -1; }
  protected FISTclientUndo writeRGBcolor(FISTannotElem annotElem, int color)
  { return null; }

  protected AwtFISTuiButton makeButton()
  {
    AwtFISTuiChoice button = newChoiceButton();

    // "None" is listed first, so its label must stay in step with the check in getFromCustom.
    if (supportsNone())
    {
      button.addItem("None");
      button.addSeparator();
    }

    for (int i=0; i<qqq_color_names.length; i++)
      button.addItem(qqq_color_names[i]);

    button.addSeparator();
    button.addItem("Choose RGB...");

    return button.setTooltip(propName());
  }

  protected synchronized boolean getCustom()
    { return true; }

  protected void getFromCustom()
  {
    boolean needsDialog = true;

    AwtFISTuiButton button = getButton();
    if (button instanceof AwtFISTuiChoice)
    {
      AwtFISTuiChoice fistChoice = (AwtFISTuiChoice) button;
      String selItem = fistChoice.getSelectedItem();

      // An item that matches no colour name, such as "Choose RGB...", leaves needsDialog true and
      // opens the dialog.
      if (! selItem.equals("None"))
      {
        for (int i=0; i<qqq_colors.length; i++)
        {
          if (selItem.equals(qqq_color_names[i]))
          {
            // chose one of the specific colors in the menu, updated itsRGB //
            itsRGBcolor = (qqq_colors[i].getRGB()) & 0x00FFFFFF;
            needsDialog = false;
            break;
          }
        }
      }
      else
      {
        itsRGBcolor = 0xFFFFFFFF; // specific RGB value meaning nothing is set
        needsDialog = false; // again, no need to call up the dialog
      }
    }

    // otherwise the color is chosen from the dialog, on a separate thread
    if (needsDialog)
    {
      // if we already have a currently running color dialog, bail!
      if (itsRGBcolorDlg != null) return;

      itsRGBcolorDlg = new AwtFISTuiRGBcolorDialog();

      // start the dialog at the current value (may be 0xFFFFFFFF for none)
      itsRGBcolorDlg.setRGBcolor(itsRGBcolor);

      // run the dialog on its own thread so this call returns right away
      LocalFISTenvironment.newThread(this).start();
    }
  }

  protected void setToCustom()
  {
    AwtFISTuiButton button = getButton();
    if (button instanceof AwtFISTuiChoice)
    {
// whenever current itsRGB value equals one of the standard colors,
// name it in the tooltip (otherwise just show propName())
      String tooltip = propName();
      for (int i=0; i<qqq_colors.length; i++)
      {
        // 0xFFFFFFFF never matches a masked colour, so "None" just shows propName().
        if (itsRGBcolor == (qqq_colors[i].getRGB() & 0x00FFFFFF))
        {
          tooltip = tooltip +
                    " (currently " + qqq_color_names[i] + ")";
          break;
        }
      }
      button.setTooltip(tooltip);
    }
  }

  protected void readFrom(FISTannotElem annotElem)
    { itsRGBcolor = readRGBcolor(annotElem); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    return writeRGBcolor(annotElem, itsRGBcolor);
  }

  ///// implementation of the Runnable thread interface /////

  public void run() // we've been forked for some calls
  {
    // Runs on the thread started by getFromCustom, and returns at once if no dialog is pending.
    if (itsRGBcolorDlg == null) return;

    // register the dialog as modal with the client while it is shown
    AnnotateFISTclient tclient = getAnnotateClient();
    if (tclient != null)
      tclient.addModal(itsRGBcolorDlg);

    // a result of 0 means the dialog was cancelled
    int hitAccept = itsRGBcolorDlg.doModalComp(this);

    if (tclient != null)
      tclient.removeModal(itsRGBcolorDlg);

    // On both cancel and accept the dialog is destroyed and the field cleared, so later picks can
    // open a new one.
    AwtFISTuiRGBcolorDialog dstroyDlg = itsRGBcolorDlg;

    if (hitAccept == 0)
    {
      itsRGBcolorDlg.destroy();
      itsRGBcolorDlg = null;
    }
    else
    {
      itsRGBcolor = itsRGBcolorDlg.getRGBcolor();

      // apply the chosen color, then release the dialog
      setToCustom();
      set2();

      itsRGBcolorDlg.destroy();
      itsRGBcolorDlg = null;
    }
  }
}
