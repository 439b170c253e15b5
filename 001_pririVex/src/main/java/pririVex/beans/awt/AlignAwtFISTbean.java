package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu that places the image in the display: alignments 1..9 numbered row by row from top left
 * (5 is center), as the display_align parameter names them.
 */
public class AlignAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   /**
    * The order matters: index i is alignment i+1, so "Center" at index 4 is alignment 5.
    */
   private static String qqq_aligns[] =
   {
      "Top Left", "Top", "Top Right",
      "Left", "Center", "Right",
      "Bottom Left", "Bottom", "Bottom Right",
   };

   public AlignAwtFISTbean()
   {
      super();
      setHelpTool("align");
   }

   protected AwtFISTuiChoice makeChoice()
   {
      AwtFISTuiChoice aChoice = new AwtFISTuiChoice(new AwtFISTuiIcon("align"));
      for (int i = 0; i < qqq_aligns.length; i++)
         aChoice.addItem(qqq_aligns[i]);
      aChoice.setTooltip("Align Image");
      return aChoice;
   }

   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      // Aligning needs an image, so the tool is off without one.
      return theTclient.hasImage();
   }

   protected void performTool(DisplayFISTclient theTclient)
   {
      AwtFISTuiChoice aChoice = getChoice();
      if (aChoice != null)
      {
         int anIndex = aChoice.getSelectedIndex();
         // The index is -1 when nothing is selected; then align is not called.
         if (anIndex >= 0)
            theTclient.align(anIndex + 1);
      }
   }

   // show the alignment in effect; none (0) leaves the menu as it is
   protected void syncTool2(DisplayFISTclient theTclient)
   {
      AwtFISTuiChoice aChoice = getChoice();
      int anAlign = theTclient.getActiveAlign();
      if (aChoice != null && anAlign > 0 && anAlign <= qqq_aligns.length)
         aChoice.select(anAlign - 1);
   }
}
