package pririVex;

import java.util.Vector;

/**
 * This class can be used with many components to easily make menus that callback to FISText.ExtCmd(String).
 * Each added item has three things: a String menu name (which could include key specifiers, separators,
 * or whatever else the specific menu plugin requires); a String command; and an optional BooleanFISTreader enabler
 * which, if it reads false, marks the menu item as disabled. When the menu item is selected, its ASCII command is
 * passed to FISText.ExtCmd(String).
 */

public class StdFISTmenuExt implements FISTmenu
{
   //----- ROOT OBJECT

   // We extend this FISText:

   private FISText itsExt;

   // The items:

   private Vector itsItemNames = new Vector(); // the menu item names, suitable for display
   private Vector itsItemCmds = new Vector(); // the associated commands
   private Vector itsItemEnablers = new Vector(); // the associated enablers

   //--------------------------------------------------------------------------------
   // StdFISTmenuExt
   //--------------------------------------------------------------------------------

   /**
    * Constructor.
    * 
    * @param ext
    *           for callback
    */

   public StdFISTmenuExt(FISText ext)
   {
      itsExt = ext;
   }

   /**
    * Convenience wrapper.
    * 
    * @param theName
    * @param theCmd
    * 
    * @see addItem(String,String,BooleanFISTreader)
    */

   public void addItem(String theName, String theCmd)
   {
      addItem(theName, theCmd, null);
   }

   /**
    * Adds an item with its associated ASCII command and enabler.
    * 
    * @param theName
    * @param theCmd
    * @param theEnabler
    *           can be null, which means always enabled
    */

   public void addItem(String theName, String theCmd, BooleanFISTreader theEnabler)
   {
      // The three vectors stay parallel by index; every add appends to all three.
      itsItemNames.addElement(theName);
      itsItemCmds.addElement(theCmd);
      itsItemEnablers.addElement(theEnabler);
   }

   /**
    * Adds a separator to the menu.
    */

   public void addSeparator()
   {
      // A separator is a null name with a null command and enabler.
      itsItemNames.addElement(null);
      itsItemCmds.addElement(null);
      itsItemEnablers.addElement(null);
   }

   //--------------------------------------------------------------------------------
   // FISTmenu
   //--------------------------------------------------------------------------------

   public String[] getMenuItems()
   {
      int size = itsItemNames.size();
      // An empty menu gives null, not an empty array.
      if (size <= 0) return null;

      String[] array = new String[size];

      for (int j = 0; j < size; j++)
      {
         String name = (String) itsItemNames.elementAt(j);

         BooleanFISTreader enabler = (BooleanFISTreader) itsItemEnablers.elementAt(j);
         // A disabled item is reported with a "[dis]" prefix; enablers are read at each call, so
         // the state is current when the menu is built.
         if ((enabler != null) && (!enabler.readBoolean())) name = "[dis]" + name;

         array[j] = name;
      }

      return array;
   }

   public void select(String cmd, int which)
   {
      // Only the index chooses the command; the cmd argument is ignored. Out-of-range indexes and
      // separators, whose command is null, do nothing.
      if ((which >= 0) && (which < itsItemCmds.size()))
      {
         FISText ext = itsExt;

         String itemCmd = (String) itsItemCmds.elementAt(which);
         if ((ext != null) && (itemCmd != null)) ext.ExtCmd(itemCmd);
      }
   }
}
// end-of-file
