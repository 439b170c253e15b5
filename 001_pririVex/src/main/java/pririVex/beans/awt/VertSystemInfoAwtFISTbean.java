/*
 * System information tool for a vertical layout. It forwards every name and display flag to the
 * base bean unchanged and differs only in the icon it returns and its help topic.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiIcon;

public class VertSystemInfoAwtFISTbean
 extends BaseSystemInfoAwtFISTbean
{
   public VertSystemInfoAwtFISTbean(String [] theXnames,
    boolean theUnitsFlag, boolean theCompassFlag,
    boolean theViewportFlag, boolean theImageFlag,
    boolean theOverlayFlag)
   {
      super(theXnames, theUnitsFlag, theCompassFlag,
       theViewportFlag, theImageFlag, theOverlayFlag);
      setHelpTool("systeminfo");
   }
   
   protected AwtFISTuiIcon getIcon()
   {
      return new AwtFISTuiIcon("vertsysteminfo");
   }
}
