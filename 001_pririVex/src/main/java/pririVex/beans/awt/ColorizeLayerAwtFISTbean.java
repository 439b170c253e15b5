/*
 * Lets the user colour the "overlay" layer of the display client by installing a filter that
 * replaces the colour in itsReplaceRGB with one picked from a drop-down of fixed colours, "None"
 * or an RGB dialog. performTool applies "None" and preset colours at once through doFilter and
 * updateButton, while "Choose RGB..." opens the dialog and runs it on its own thread through run.
 * syncTool2 reads the layer's filter back so the button follows changes made elsewhere.
 */
package pririVex.beans.awt;

import pririVex.LocalFISTenvironment;
import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTgraphicFilter;
import pririVex.imaging.StdFISTgraphicFilter;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiRGBcolorDialog;

import java.awt.Color;

/**
* FISTbean to set up a colorize graphical filter on a layer.
*/

public class ColorizeLayerAwtFISTbean extends BaseDisplayToolAwtFISTbean
                                      implements Runnable
{
private Object                    itsLayer            = "overlay";
private int                       itsReplaceRGB       = 0x000000;
/**
 * Chosen colour as 0xRRGGBB, or -1 for no colorizing; every value set from a colour is masked to
 * 24 bits, so it is never negative.
 */
private int                       itsRGBcolor         = -1;
private AwtFISTuiRGBcolorDialog   itsRGBcolorDlg      = null;

public ColorizeLayerAwtFISTbean()
   {
   super();
   setHelpTool("colorizelayer");
   // The button may not exist yet here; updateButton skips the recolour when getButton returns
   // null.
   updateButton();
   }

protected void doFilter(DisplayFISTclient who)
   {
   // A negative colour means no colorizing, so the layer filter is cleared with null.
   if (itsRGBcolor >= 0)
      {
      StdFISTgraphicFilter filter = new StdFISTgraphicFilter();
      // The same first argument 1 and replace colour are used to read the colour back in
      // syncTool2, so both places must match.
      filter.addReplaceColor(1,itsReplaceRGB,itsRGBcolor);
      who.setLayerFilter(itsLayer,filter);
      }
   else who.setLayerFilter(itsLayer,null);
   }

// update the button with the current color

protected void updateButton()
   {
   AwtFISTuiButton b = getButton();
   if (b != null)
      {
      int color = itsRGBcolor;
      // With no colour chosen the icon shows the replace colour itself.
      if (color < 0) color = itsReplaceRGB;
      b.replaceIconColor(color);
      }
   }

// insert the appropriate button into the window

protected AwtFISTuiButton makeButton()
   {
   AwtFISTuiChoice c = new AwtFISTuiChoice(new AwtFISTuiIcon("Rlayers"));
   c.addItem("None");
   c.addSeparator();
   // Item order is "None", separator, the colour names, separator, "Choose RGB...".
   for (int i=0;i<qqq_color_names.length;i++) c.addItem(qqq_color_names[i]);
   c.addSeparator();
   c.addItem("Choose RGB...");
   return c.setTooltip("Colorize Layer");
   }

// set the enable state of the tool

protected boolean toolEnabled(DisplayFISTclient who)
   {
   return true;
   }

// carry out the tool

protected void performTool(DisplayFISTclient who)
   {
   boolean popUp = true;
   AwtFISTuiButton b = getButton();
   if (b instanceof AwtFISTuiChoice)
      {
      AwtFISTuiChoice c = (AwtFISTuiChoice)b;
      String s = c.getSelectedItem();
      // An item that is neither "None" nor a colour name, such as "Choose RGB...", leaves popUp
      // true and opens the dialog.
      if (!s.equals("None"))
         {
         for (int i=0;i<qqq_colors.length;i++) if (s.equals(qqq_color_names[i]))
            {
            // getRGB carries an alpha byte, e.g. Color.red gives 0xFFFF0000; masking leaves
            // 0xFF0000, which stays non-negative so it is not taken for "none".
            itsRGBcolor = qqq_colors[i].getRGB() & 0xffffff;
            popUp = false;
            break;
            }
         }
      else
         {
         itsRGBcolor = -1;
         popUp = false;
         }
      }
   if (popUp)
      {
      // Only one dialog at a time; a request while one is open is ignored.
      if (itsRGBcolorDlg != null) return;
      itsRGBcolorDlg = new AwtFISTuiRGBcolorDialog();
      itsRGBcolorDlg.setRGBcolor(itsRGBcolor);
      // The dialog is modal, so it runs on another thread and performTool returns at once.
      LocalFISTenvironment.newThread(this).start();
      }
   else
      {
      doFilter(who);
      updateButton();
      }
   }

// reflect a client state change in the button state

protected void syncTool2(DisplayFISTclient who)
   {
   FISTgraphicFilter filter = who.getLayerFilter(itsLayer);
   int rgbcolor = -1;
   if (filter instanceof StdFISTgraphicFilter)
      rgbcolor = ((StdFISTgraphicFilter)filter).getReplaceColor(1,itsReplaceRGB);
   if (rgbcolor != itsRGBcolor)
      {
      itsRGBcolor = rgbcolor;
      updateButton();
      }
   }

// get the RGB color dialog

public void run()
   {
   if (itsRGBcolorDlg == null) return;
   // On cancel the colour and filter stay as they were; either way the dialog is destroyed and the
   // field cleared so a later request can open a new one.
   if (itsRGBcolorDlg.doModalComp(this) != AwtFISTuiDialog.CANCEL)
      {
      itsRGBcolor = itsRGBcolorDlg.getRGBcolor();
      doFilter(getDisplayClient());
      itsRGBcolorDlg.destroy();
      itsRGBcolorDlg = null;
      updateButton();
      }
   else
      {
      itsRGBcolorDlg.destroy();
      itsRGBcolorDlg = null;
      }
   }

/**
 * Must stay index for index with qqq_color_names, which performTool matches against the selected
 * item.
 */
private static Color qqq_colors[] = new Color[]
   {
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
private static String qqq_color_names[] = new String[]
   {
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

}  // ColorizeLayerAwtFISTbean
