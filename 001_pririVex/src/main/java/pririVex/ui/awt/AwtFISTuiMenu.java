/*
 * Wraps an AWT Choice in a null-layout Panel so it can serve as a FISTuiMenu. The panel's size is
 * passed straight to the choice, each selection is reported to the registered controller, and item
 * access is delegated to the choice. Clearing swaps in a fresh Choice at the old bounds rather
 * than removing items one by one.
 */
package pririVex.ui.awt;

import pririVex.ui.FISTuiMenu;
import pririVex.ui.FISTuiMenuController;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Rectangle;

public class AwtFISTuiMenu
  extends Panel
  implements FISTuiMenu
{
  private Choice itsChoice;
  private FISTuiMenuController itsController = null;


  public AwtFISTuiMenu()
  {
    setLayout(null);

    itsChoice = new Choice();
    add(itsChoice);
  }



  public Dimension
  preferredSize()
  {
    Dimension p = itsChoice.preferredSize();

    // Heights of 21 to 23 are raised to 24, so 22 becomes 24; other heights pass through
    // unchanged.
    if (p!=null && p.height > 20 && p.height < 24)
       p = new Dimension( p.width, 24);
    return p;
  }


  public Dimension
  minimumSize()
  {
    return itsChoice.minimumSize();
  }


  public void
  reshape(int x,int y,int width,int height)
  {
    super.reshape(x,y,width,height);
    // With no layout manager, the choice has to be placed by hand so that it fills the whole
    // panel.
    itsChoice.reshape(0,0,width,height);
  }


  public boolean
  action(Event event,Object arg)
  {
    if (event.target == itsChoice) {
      // With no controller set, the event is still consumed.
      if (itsController != null)
        itsController.menuChanged( this);
      return true;
    }

    return false;
  }
  
  
  public void
  hide()
  {
    super.hide();
    itsChoice.hide();
  }
  
  
  public void
  show()
  {
    itsChoice.show();
    super.show();
  }
  
  
  public void
  setMenuController(FISTuiMenuController controller)
  {
    itsController = controller;
  }
  
  
  public void
  clear()
  {
    // If countItems is missing at run time, the NoSuchMethodError is caught and the menu is left
    // as it is.
    try {
      if (itsChoice.countItems() > 0) {
        Rectangle r = itsChoice.bounds();

        remove( itsChoice);
	itsChoice = new Choice();
	add( itsChoice);
	itsChoice.reshape( r.x,r.y,r.width,r.height);
      }
    } catch (NoSuchMethodError e) {
      // countItems unavailable;  don't do anything
    }
  }
  
  
  public void
  addItem(String item)
  {
    itsChoice.addItem( item);
  }
  
  
  public int
  getNumItems()
  {
    try {
      return itsChoice.countItems();
    } catch (NoSuchMethodError e) {
      // countItems unavailable;  just return zero
      return 0;
    }
  }
  
  
  public String
  getItem(int index)
  {
    return itsChoice.getItem( index);
  }
  
  
  public void
  selectItem(int index)
  {
    itsChoice.select( index);
  }
  
  
  public int
  getSelectedIndex()
  {
    return itsChoice.getSelectedIndex();
  }
}
