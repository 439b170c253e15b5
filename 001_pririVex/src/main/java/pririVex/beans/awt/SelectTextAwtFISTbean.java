/*
 * Provides the Select Text toolbar tool. The base select bean drives the selection through a
 * SelectTextFISTclient built here, and the tool is offered only when the displayed graphic carries
 * text.
 */
package pririVex.beans.awt;

import pririVex.client.BaseSelectFISTclient;
import pririVex.client.DisplayFISTclient;
import pririVex.client.SelectTextFISTclient;
import pririVex.imaging.FISTgraphic;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

public class SelectTextAwtFISTbean extends BaseSelectAwtFISTbean
{
   /**
    * Passed to every select client this bean creates; it is fixed at construction.
    */
   private boolean itsRectMode;
   
   public SelectTextAwtFISTbean(boolean theRectModeFlag)
   {
      super();
      itsRectMode = theRectModeFlag;
      setHelpTool("selecttext");
   }
   
   public SelectTextAwtFISTbean()
   {
      this(false);
   }
   
   /**
    * Ignores the display client argument; the only per-bean input is the rectangle-mode flag.
    */
   protected BaseSelectFISTclient newSelectClient(DisplayFISTclient theTclient)
   {
      return new SelectTextFISTclient(itsRectMode);
   }
   
   protected String getCopyTooltip()
   {
      return "Click to Copy Selected Text";
   }
   
   protected AwtFISTuiButton makeButton()
   {
      return (new AwtFISTuiButton(new AwtFISTuiIcon("selecttext", "selecttextC"), "Select Text"))
       .setTooltip("Select Text");
   }
   
   /**
    * False when the client has no graphic yet, so a blank display disables the tool.
    */
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      FISTgraphic aGraphic = theTclient.getGraphic();
      return aGraphic != null && aGraphic.hasText();
   }
}
