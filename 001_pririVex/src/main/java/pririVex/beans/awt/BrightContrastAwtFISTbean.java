package pririVex.beans.awt;

import pririVex.client.DisplayFISTclient;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiVertToolbar;
import pririVex.ui.awt.AwtFISTuiWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.Rectangle;

/**
* FISTbean that loads a table of brightness and contrast sliders.  These
*      sliders give the user the ability to adjust the brightness and
*      contrast of the image displayed in the Images client.
*/
public class BrightContrastAwtFISTbean extends BaseDisplayToolAwtFISTbean
{
/**
 * Remembered window geometry, reused on the next open; a height of -1 is passed as the preferred
 * height until a real window has been closed once.
 */
private int                 itsX        = 20,
                            itsY        = 20,
                            itsW        = 250,
                            itsH        = -1;
private AwtFISTuiWindow     itsWindow   = null;

public BrightContrastAwtFISTbean()
   {
   super();
   setHelpTool("brightcontrast");
   }

// make sure the window variables are reset

protected void deactivateWindow(DisplayFISTclient who)
   {
   // Closing with no window open does nothing, so this can be called more than once.
   if (itsWindow == null) return;
   Rectangle r = itsWindow.bounds();
   if (r != null)
      {
      // Keep the last bounds so the window reopens where and at the size the user left it.
      itsX = r.x;
      itsY = r.y;
      itsW = r.width;
      itsH = r.height;
      }
   itsWindow.destroy();
   itsWindow = null;
   // The button is deselected once the window is gone, whether closed here or by the window
   // manager.
   selectTool(false);
   }

// insert the appropriate button into the window

protected AwtFISTuiButton makeButton()
   {
   return new AwtFISTuiButton(new AwtFISTuiIcon("brightcontrast")).
          setTooltip("Image Brightness / Contrast");
   }

// set the enable state of the button

protected boolean toolEnabled(DisplayFISTclient who)
   {
   return true;
   }

// open or close the brightness / contrast window

protected void performTool(DisplayFISTclient who)
   {
   if (itsWindow == null)
      {
      itsWindow = new AwtFISTuiWindow("Brightness / Contrast", this);
      itsWindow.setMinSize(64,64);
      itsWindow.setPrefSize(itsW,itsH);
      // Holding shift opens the window without the remembered position.
      if (!getShiftPressed()) itsWindow.setPrefPos(itsX,itsY);
      Container c = itsWindow.getContent();
      // Without a content container the window is dropped and the button stays unselected.
      if (c == null) { itsWindow = null; return; }

      c.setLayout(new BorderLayout());
      AwtFISTuiVertToolbar v = new AwtFISTuiVertToolbar().setAlignment(5);
      AwtFISTuiHorizToolbar h = new AwtFISTuiHorizToolbar();
      h.addTool(new AwtFISTuiLabel("Brightness"));
      h.addInfTool(new BrightnessSliderAwtFISTbean());
      v.addTool(h);
      h = new AwtFISTuiHorizToolbar();
      h.addTool(new AwtFISTuiLabel("Contrast"));
      h.addInfTool(new ContrastSliderAwtFISTbean());
      v.addSpacedTool(h);
      c.add("Center",v);
      c.add("East",new ResetMapAwtFISTbean(true,false,true,true));
      // Sliders are synced to the client only when the component was created.
      if (itsWindow.createComp(this)) syncTool2(who);
      selectTool(true);
      }
   else deactivateWindow(who);
   }

public boolean handleEvent(Event event)
   {
   if (event.id == Event.WINDOW_DESTROY)
      {
      // Only the destroy of this bean's own window is consumed; other events go to the superclass.
      if (event.target == itsWindow)
         {
         deactivateWindow(getDisplayClient());
         return true;
         }
      }
   return super.handleEvent(event);
   }

}  // BrightContrastAwtFISTbean
