/*
 * Drop-down tool that sets how long display settings persist: none, within one document, or across
 * all documents. The chosen menu index is written to the client as the persistence level, and the
 * level read back selects the menu entry.
 */
package pririVex.beans.awt;

import pririVex.client.DocviewFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

public class ViewPersistenceAwtFISTbean
 extends BaseDocviewToolAwtFISTbean
{
   public ViewPersistenceAwtFISTbean()
   {
      super();
      setHelpTool("viewpersistence");
   }
   
   protected AwtFISTuiButton makeButton()
   {
      AwtFISTuiChoice aChoice = new AwtFISTuiChoice(
       new AwtFISTuiIcon("viewpersistence"));
      
      aChoice.setMenuShowsSelection(true);
      
      // Item order matters: each item's index, 0 to 2, is the persistence value sent to the
      // client.
      aChoice.addItem("None");
      aChoice.addItem("Within One Document");
      aChoice.addItem("Across All Documents");
      
      return aChoice.setTooltip("View Persistence");
   }
   
   protected boolean toolEnabled(DocviewFISTclient theTclient)
   {
      return true;
   }
   
   protected void performTool(DocviewFISTclient theTclient)
   {
      AwtFISTuiButton aButton = getButton();
      if (aButton instanceof AwtFISTuiChoice)
      {
         int aSelIndex = ((AwtFISTuiChoice)aButton).getSelectedIndex();
         if (aSelIndex >= 0)
         {
            // The same level is applied to both the display transform and the layer filters.
            theTclient.setDisplayXformPersistence(aSelIndex);
            
            theTclient.setDisplayLayerFiltersPersistence(aSelIndex);
         } // FINISH: if got a selection
      } // FINISH: if have a choice
   }
   
   protected void syncTool2(DocviewFISTclient theTclient)
   {
      AwtFISTuiButton aButton = getButton();
      if (aButton != null)
      {
         // Only the transform persistence is read back, so it alone decides the shown selection.
         int aPersistence = theTclient.getDisplayXformPersistence();
         
         // The button appears held down for any level other than None.
         aButton.setPermaPressed(aPersistence != 0);
         
         if (aButton instanceof AwtFISTuiChoice)
            ((AwtFISTuiChoice)aButton).select(aPersistence);
      } // FINISH: if have button
   }
}
