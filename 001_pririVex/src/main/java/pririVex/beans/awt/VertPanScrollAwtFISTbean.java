/*
 * Vertical scrollbar tool that pans the display up and down. syncTool2 copies the transform's pan
 * range and position into the scrollbar with signs flipped. customEvent writes the scrollbar value
 * back, negated, as the new pan Y, so the two directions undo each other. The tool is marked
 * hideable whenever no vertical pan is possible.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.FISTrasterTransformWriter;
import pririVex.ui.awt.AwtFISTuiScrollbar;

import java.awt.Event;
import java.awt.Scrollbar;

public class VertPanScrollAwtFISTbean
 extends BaseDisplayToolAwtFISTbean
{
   /**
    * Created in makeCustom and released in customDestroy; it is null before and after, and every
    * user checks for that.
    */
   private AwtFISTuiScrollbar itsVertScroll;
   
   public VertPanScrollAwtFISTbean()
   {
      super();
      setDontSizeTool(true);
      setHelpTool("vertpanscroll");
   }
   
   /**
    * The other methods read the scrollbar only through this synchronized accessor.
    */
   protected synchronized AwtFISTuiScrollbar getScrollbar()
   {
      return itsVertScroll;
   }
   
   protected boolean makeCustom()
   {
      itsVertScroll = new AwtFISTuiScrollbar(Scrollbar.VERTICAL);
      add("Center", itsVertScroll);
      return true;
   }
   
   protected void customEnable(boolean theFlag)
   {
      AwtFISTuiScrollbar aScrollbar = getScrollbar();
      if (aScrollbar != null)
      {
         if (theFlag)
            aScrollbar.enable();
         else
            aScrollbar.disable();
      }
   }
   
   /**
    * Returns false for non-scroll events and for scroll events from another component, so they
    * pass on. When no transform writer is available, scroll events are still reported as handled.
    */
   protected boolean customEvent(Event theEvent)
   {
      int anAwtEvent = theEvent.id;
      
      if (anAwtEvent != Event.SCROLL_LINE_UP &&
       anAwtEvent != Event.SCROLL_LINE_DOWN &&
       anAwtEvent != Event.SCROLL_PAGE_UP &&
       anAwtEvent != Event.SCROLL_PAGE_DOWN &&
       anAwtEvent != Event.SCROLL_ABSOLUTE)
         return false;
      
      FISTrasterTransformWriter aWriter = null;
      DisplayFISTclient aTPclient = getDisplayClient();
      AwtFISTuiScrollbar aScrollbar = getScrollbar();

      if (aTPclient != null)
         aWriter = aTPclient.getTransformWriter();
      
      if (aWriter != null)
      {
         if (theEvent.target != aScrollbar)
            return false;

         // Negation undoes the flip in syncTool2: scrollbar value 120 sets pan Y to -120.
         aWriter.setPanY(-aScrollbar.getValue());
      } // FINISH: if have a writer
      
      return true;
   }
   
   protected void customDestroy()
   {
      if (itsVertScroll != null)
      {
         itsVertScroll.destroy();
         itsVertScroll = null;
      } // FINISH: if have vert scrollbar
   }
   
   protected boolean toolEnabled(DisplayFISTclient theTclient)
   {
      return true;
   }
   
   protected void syncTool2(DisplayFISTclient theTclient)
   {
      AwtFISTuiScrollbar aScrollbar = getScrollbar();
      boolean hideablePromoted = false;
      
      if (aScrollbar != null)
      {
         FISTrasterTransform aXform = theTclient.getTransform();
         if (aXform != null)
         {
            // Pan limits are negated and swapped so the range stays ordered. A min pan Y of -300
            // and a max of 0 give a scrollbar range of 0 to 300, and pan Y -120 shows as 120.
            int minvalue = -aXform.getMaxPanY();
            int maxvalue = -aXform.getMinPanY();
            int value = -aXform.getPanY();

            
            // An empty or inverted range means there is nothing to pan, so the bar is pinned to
            // zero.
            if (minvalue >= maxvalue)
            {
               minvalue = maxvalue = value = 0;
            } // FINISH: if can't pan
            else
               hideablePromoted = true;
            
            aScrollbar.setValues(value, minvalue, maxvalue);
         } // FINISH: if can get xform
      } // FINISH: if have vert scrollbar
      
      // Hideable unless a real pan range was found; a missing scrollbar or transform also leaves
      // it hideable.
      setToolHideable(!hideablePromoted);
   }
}
