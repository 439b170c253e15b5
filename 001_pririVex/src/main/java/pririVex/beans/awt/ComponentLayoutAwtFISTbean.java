/*
 * Drives the visibility of two registered groups from a button's on/off state: "vis" components
 * and tabs are shown when on and hidden when off, "invis" ones the reverse. Registering an item
 * infers the button state from the item's current visibility; setOn imposes a state on every item,
 * and reconcileComps derives the state from what is shown. apply flips the state, or for a
 * non-toggle bean only turns it on, then sends an ACTION_EVENT to an optional component. After a
 * non-toggle bean changes, the non-toggle beans in the same parent recompute their own state. A
 * table of objects by id is kept alongside.
 */
package pririVex.beans.awt;

import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.util.Hashtable;
import java.util.Vector;

/**  A toolbar button that shows and hides sets of components and tabs.
* When on, the "vis" components and tabs are shown and the "invis" ones hidden;
* when off, the reverse.
*/
public class ComponentLayoutAwtFISTbean extends BaseToolAwtFISTbean
{
private Component                itsComponent   = null;
/**
 * -1 before any item is registered, 0 off, 1 on, -2 when registered items disagree about the
 * state.
 */
private int                      itsOn          = -1;
/**
 * Each tab panel vector pairs with its tab name vector by index.
 */
private Vector                   itsVisComps    = new Vector(),
                                 itsVisTabPanels= new Vector(),
                                 itsVisTabNames = new Vector(),
                                 itsInvisComps  = new Vector(),
                                 itsInvisTabPanels = new Vector(),
                                 itsInvisTabNames  = new Vector();
private boolean                  itsToggle      = true;
private Hashtable                itsAutoObjects = null;


public ComponentLayoutAwtFISTbean setComponent(Component c)
   {
   itsComponent = c;
   return this;
   }

public ComponentLayoutAwtFISTbean setIconBase(String iconbase)
   {
   AwtFISTuiButton b = getButton();
   if (b != null) b.changeIcon(new AwtFISTuiIcon(iconbase));
   return this;
   }

public ComponentLayoutAwtFISTbean setLabel(String label)
   {
   AwtFISTuiButton b = getButton();
   if (b != null) b.changeLabel(label,true);
   return this;
   }

public ComponentLayoutAwtFISTbean setTooltip(String tooltip)
   {
   AwtFISTuiButton b = getButton();
   if (b != null) b.setTooltip(tooltip);
   return this;
   }

public ComponentLayoutAwtFISTbean addAutoObject(String fistid)
   {
   monitorAutoObject(fistid);
   return this;
   }
/**
 * The table is made on first use; a null object removes the id, since a Hashtable cannot hold null
 * values.
 */
protected void notifyAutoObjectSet(String fistid,Object obj)
   {
   if (itsAutoObjects == null) itsAutoObjects = new Hashtable();
   if (obj != null)     itsAutoObjects.put(fistid,obj);
   else                 itsAutoObjects.remove(fistid);
   }

protected AwtFISTuiButton makeButton()
   {
   return new AwtFISTuiButton(null,"Layout");
   }

public void apply()
   {
   // A non-toggle bean that is already on stays on when clicked again.
   if (getOn() && !itsToggle) return;
   setOn(!getOn());
   if (itsComponent != null)
      {
      // The event's target is this bean, so the component can tell where the action came from.
      Event e = new Event(this,Event.ACTION_EVENT,null);
      itsComponent.handleEvent(e);
      }
   }

public void setToggle(boolean which) { itsToggle = which; }
public boolean getToggle() { return itsToggle; }

/**
 * The argument says whether the new item is in its "on" position (shown). The first item sets the
 * state; a later item that disagrees, e.g. state 1 and a hidden vis component, moves it to -2 and
 * deselects the button. Once -2 it stays -2 until setOn or reconcileComps.
 */
private void visAdded(boolean is_vis)
   {
   boolean update = false;
   if (itsOn < 0)
      {
      if (itsOn == -1)
         {
         itsOn = (is_vis ? 1 : 0);
         update = true;
         }
      }
   else if (itsOn == 0)
      {
      if (is_vis)
         {
         itsOn = -2;
         update = true;
         }
      }
   else if (!is_vis)
      {
      itsOn = -2;
      update = true;
      }
   if (update) selectTool(itsOn > 0);
   }
public void addVisComp(Component comp)
   {
   itsVisComps.addElement(comp);
   visAdded(comp.isVisible());
   }
public void addVisTab(AwtFISTuiTabbedPanel panel,String tabname)
   {
   itsVisTabPanels.addElement(panel);
   itsVisTabNames.addElement(tabname);
   visAdded(!panel.tabHidden(tabname));
   }

/**
 * Same rules as visAdded, but here the "on" position of an item is hidden, so callers pass whether
 * the item is hidden.
 */
private void invisAdded(boolean is_vis)
   {
   boolean update = false;
   if (itsOn < 0)
      {
      if (itsOn == -1)
         {
         itsOn = (is_vis ? 1 : 0);
         update = true;
         }
      }
   else if (itsOn == 0)
      {
      if (is_vis)
         {
         itsOn = -2;
         update = true;
         }
      }
   else if (!is_vis)
      {
      itsOn = -2;
      update = true;
      }
   if (update) selectTool(itsOn > 0);
   }
public void addInvisComp(Component comp)
   {
   itsInvisComps.addElement(comp);
   invisAdded(!comp.isVisible());
   }
public void addInvisTab(AwtFISTuiTabbedPanel panel,String tabname)
   {
   itsInvisTabPanels.addElement(panel);
   itsInvisTabNames.addElement(tabname);
   invisAdded(panel.tabHidden(tabname));
   }

/**
 * Sets the state to 1 only when every vis item is shown and every invis item hidden, otherwise 0;
 * it never yields -2. The invis checks are skipped once a vis item is found hidden.
 */
public void reconcileComps()
   {
   boolean allon = true, allinv = true;
   for (int i=0;i<itsVisComps.size();i++)
      {
      Component c = (Component)itsVisComps.elementAt(i);
      if (!c.isVisible())
         {
         allon = false;
         break;
         }
      }
   for (int i=0;i<itsVisTabPanels.size();i++)
      {
      AwtFISTuiTabbedPanel t = (AwtFISTuiTabbedPanel)itsVisTabPanels.elementAt(i);
      String name = (String)itsVisTabNames.elementAt(i);
      if (t.tabHidden(name))
         {
         allon = false;
         break;
         }
      }
   if (allon)
      {
      for (int i=0;i<itsInvisComps.size();i++)
         {
         Component c = (Component)itsInvisComps.elementAt(i);
         if (c.isVisible())
            {
            allinv = false;
            break;
            }
         }
      for (int i=0;i<itsInvisTabPanels.size();i++)
         {
         AwtFISTuiTabbedPanel t = (AwtFISTuiTabbedPanel)itsInvisTabPanels.elementAt(i);
         String name = (String)itsInvisTabNames.elementAt(i);
         if (!t.tabHidden(name))
            {
            allinv = false;
            break;
            }
         }
      }
   else allinv = false;
   itsOn = (allon && allinv ? 1 : 0);
   selectTool(itsOn > 0);
   }

public void setOn(boolean turnon)
   {
   // A mixed state of -2 never equals 0 or 1, so it is always resolved here.
   int ison = (turnon ? 1 : 0);
   if (ison == itsOn) return;
   itsOn = ison;
   selectTool(itsOn > 0);

   for (int i=0;i<itsVisTabPanels.size();i++)
      {
      AwtFISTuiTabbedPanel t = (AwtFISTuiTabbedPanel)itsVisTabPanels.elementAt(i);
      String name = (String)itsVisTabNames.elementAt(i);
      if (itsOn > 0) t.showTab(name);
      else           t.hideTab(name);
      }
   for (int i=0;i<itsInvisTabPanels.size();i++)
      {
      AwtFISTuiTabbedPanel t = (AwtFISTuiTabbedPanel)itsInvisTabPanels.elementAt(i);
      String name = (String)itsInvisTabNames.elementAt(i);
      if (itsOn > 0) t.hideTab(name);
      else           t.showTab(name);
      }

   // Collects each distinct parent of a component whose visibility changed, so each parent is
   // revalidated once.
   Vector comps = new Vector();
   for (int i=0;i<itsVisComps.size();i++)
      {
      Component c = (Component)itsVisComps.elementAt(i);
      boolean modded = false;
      boolean on = c.isVisible();
      if (itsOn > 0)
         {
         if (!on) { c.show(); modded = true; }
         }
      else
         {
         if (on) { c.hide(); modded = true; }
         }
      if (modded)
         {
         Container parent = c.getParent();
         if (parent != null && !comps.contains(parent))
            {
            comps.addElement(parent);
            }
         }
      }
   for (int i=0;i<itsInvisComps.size();i++)
      {
      Component c = (Component)itsInvisComps.elementAt(i);
      boolean modded = false;
      boolean off = !c.isVisible();
      if (itsOn > 0)
         {
         if (!off) { c.hide(); modded = true; }
         }
      else
         {
         if (off) { c.show(); modded = true; }
         }
      if (modded)
         {
         Container parent = c.getParent();
         if (parent != null && !comps.contains(parent))
            {
            comps.addElement(parent);
            }
         }
      }
   for (int i=0;i<comps.size();i++)
      {
      Container c = (Container)comps.elementAt(i);
      AwtFISTbeanUtils.safeRevalidate(c);
      }
   comps.removeAllElements();

   // refresh the non-toggle layout tools sharing this parent

   if (!itsToggle)
      {
      // Every non-toggle layout bean in this parent, this one included, rederives its state from
      // the new layout, so only those whose items now all match stay selected.
      Container me = getParent();
      if (me != null) for (int i=0;i<me.countComponents();i++)
         {
         Component c = me.getComponent(i);
         if (c instanceof ComponentLayoutAwtFISTbean)
            {
            ComponentLayoutAwtFISTbean cl = (ComponentLayoutAwtFISTbean)c;
            if (!cl.getToggle()) cl.reconcileComps();
            }
         }
      }

   }
/**
 * The unset (-1) and mixed (-2) states both count as off.
 */
public boolean getOn() { return itsOn > 0; }

/**
 * Returns null when no object is recorded for the id or no object was ever recorded.
 */
public synchronized Object getAutoObject(String fistid)
   {
   Object obj = null;
   if (itsAutoObjects != null)obj = itsAutoObjects.get(fistid);
   return obj;
   }

}
