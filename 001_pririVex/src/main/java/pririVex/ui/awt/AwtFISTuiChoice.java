/*
 * A button that pops up a menu of string items and tracks one selected index, optionally showing
 * the selected item's text as its own label. Items live in a Vector where null marks a separator,
 * and separate integer vectors record which indices are transient (selectable without changing the
 * label) and which are disabled in the menu. Each mouse press builds a fresh PopupMenu whose
 * action commands carry item indices, and actionPerformed parses the index back, selects it and
 * fires doAction. Two key codes step the selection without opening the menu.
 */
package pririVex.ui.awt;

import pririVex.IntFISTvector;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class AwtFISTuiChoice extends AwtFISTuiButton implements ActionListener {
    private String itsDefaultLabel = null;
    /**
     * False for the icon-only constructors; then selection never changes the label and items are
     * not registered with addLabelChoice.
     */
    private boolean itsLabelIsChoice = true;
    private boolean itsMenuShowsSelection = false;
    private Vector itsItems = new Vector();
    private IntFISTvector itsTransientItems = null;
    private IntFISTvector itsDisabledItems = null;
    /**
     * -1 means nothing is selected; otherwise an index of a non-null entry in itsItems, because
     * select turns separators into -1.
     */
    private int itsSelectedIndex = -1;
    private PopupMenu itsChoiceMenu = null;

    public AwtFISTuiChoice() { this(4, 1, ""); }

    public AwtFISTuiChoice(int style, int choiceAttMode, String defaultLabel) {
        super(new AwtFISTuiIcon("supermenu"),
              new AwtFISTuiLabel(style, defaultLabel).setMargins(4, 4, 4, 0), 4, true);
        setKeyboardable();
        setStyle(choiceAttMode);
        itsDefaultLabel = defaultLabel;
        if (itsDefaultLabel != null) addLabelChoice(itsDefaultLabel);
    }

    /** Constructs a choice button with the given iconic label. The selected item will not show up as label. */
    public AwtFISTuiChoice(AwtFISTuiIcon icon) {
        super(icon);
        itsLabelIsChoice = false;
    }

    /** Constructs a choice button with the given iconic label. The selected item will not show up as label. */
    public AwtFISTuiChoice(AwtFISTuiIcon icon, String defaultLabel) {
        super(icon, defaultLabel);
        itsLabelIsChoice = false;
    }

    /** Sets whether the menu shows the selected item in a distinct font. */
    public void setMenuShowsSelection(boolean mode) {
        itsMenuShowsSelection = mode;
    }


    //
    // Choice items.
    //

    /** Adds a new item. */
    public void addItem(String item) {
        itsItems.addElement(item);
        if (itsLabelIsChoice) {
            addLabelChoice(item);
        }
        // The first real item added while nothing is selected becomes selected, e.g. addItem("A")
        // on a fresh choice selects index 0; a leading separator shifts it to index 1.
        if (itsSelectedIndex < 0) {
            select(itsItems.size() - 1);
        }
    }

    /** Adds a new transient item. */
    public void addTransientItem(String item) {
        itsItems.addElement(item);
        if (itsTransientItems == null) {
            itsTransientItems = new IntFISTvector();
        }
        // Transient items are neither auto-selected nor registered as label choices; only their
        // index is recorded.
        itsTransientItems.addElement(itsItems.size() - 1);
    }

    /** Adds a new menu separator. */
    public void addSeparator() {
        itsItems.addElement(null);
    }

    /** Returns the number of items. */
    public int countItems() {
        return itsItems.size();
    }

    /** Returns an item by position. */
    public String getItem(int index) {
       // Returns null both for out-of-range indices and for separators, which lets select treat
       // either as no selection.
       if (index < 0 || index >= itsItems.size()) return null;
       return (String)itsItems.elementAt(index);
    }

    /** Removes all items. */
    public void removeAll() {
        itsItems.removeAllElements();
        if (itsTransientItems != null) itsTransientItems.removeAllElements();
        if (itsDisabledItems != null) itsDisabledItems.removeAllElements();
        removeAllLabelChoices();
        if (itsDefaultLabel != null) { addLabelChoice(itsDefaultLabel); }
        // When the label shows the choice, select(-1) puts the default label back.
        if (itsSelectedIndex >= 0) { select(-1); }
    }

    /** Disables a menu item. */
    public void disableItem(int itemIndex) {
        if (itsDisabledItems == null) {
            itsDisabledItems = new IntFISTvector();
        } else {
            // Each index is stored at most once, so a single enableItem call re-enables it.
            if (itsDisabledItems.contains(itemIndex)) { return; }
        }
        itsDisabledItems.addElement(itemIndex);
    }

    /** Enables a menu item. */
    public void enableItem(int itemIndex) {
        if (itsDisabledItems != null) {
            int p = itsDisabledItems.indexOf(itemIndex);
            if (p >= 0) { itsDisabledItems.removeElementAt(p); }
        }
    }

    /** Enables all items. */
    public void enableAll() {
        if (itsDisabledItems != null) {
            itsDisabledItems.removeAllElements();
        }
    }

    /** Tells whether a menu item is disabled. */
    public boolean getItemDisabled(int itemIndex) {
        return itsDisabledItems != null && itsDisabledItems.contains(itemIndex);
    }


    //
    // Selection.
    //

    public void select(int index) {
        if (getItem(index) == null) { index = -1; }
        if (index != itsSelectedIndex) {
            itsSelectedIndex = index;
            // Selecting a transient item updates the index but keeps the previous label; e.g. with
            // items A and transient B, select(1) leaves the label showing A. With no selection the
            // default label is shown.
            if (itsLabelIsChoice && (itsTransientItems == null || !itsTransientItems.contains(itsSelectedIndex))) {
                String sel = getSelectedItem();
                if (sel == null) { sel = itsDefaultLabel; }
                changeLabel(sel, false);
            }
        }
    }

    public void select(String item) {
        select(itsItems.indexOf(item));
    }

    public int getSelectedIndex() {
        return itsSelectedIndex;
    }

    public String getSelectedItem() {
        return getItem(itsSelectedIndex);
    }


    //
    // Activating.
    //

    protected void mouseButtonPreDown() {
        if (itsChoiceMenu != null) {
            // Drops the menu from the previous press so popups do not pile up as children of this
            // button.
            remove(itsChoiceMenu);
            itsChoiceMenu = null;
        }
    }

    protected void mouseButtonDown(int x, int y) {
        // Create menu.
        PopupMenu menu = new PopupMenu();
        MenuItem mi;
        String item;
        int i;
        for (i = 0; i < countItems(); i++) {
            item = getItem(i);
            if (item != null) {
                mi = new MenuItem(translate(item));
                if (itsMenuShowsSelection) {
                    mi.setFont(getFont(i == itsSelectedIndex, false));
                }
                // The item's position as decimal text, parsed back in actionPerformed.
                mi.setActionCommand(i + "");
                if (getItemDisabled(i)) {
                    mi.setEnabled(false);
                }
                menu.add(mi);
            } else {
                menu.addSeparator();
            }
        }

        add(menu);

        // Display menu.
        menu.addActionListener(this);
        itsChoiceMenu = menu;
        // Anchors the popup at the button's lower-left corner, (0, height).
        Dimension size = size();
        int x0 = 0, y0 = (size != null ? size.height : 0);
        menu.show(this, x0, y0);
    }

    protected boolean mouseButtonUp() {
        return false;
    }

    protected boolean keyClick(int key) {
        switch(key) {
          // Steps one item back; at index 0 or with no selection nothing changes, but the key is
          // still consumed.
          case 1004 :
            if (itsSelectedIndex > 0) {
                select(itsSelectedIndex - 1);
            }
            return true;
          case 1005 :
            // Steps one item forward, from -1 to 0 when nothing is selected; landing on a
            // separator makes select clear the selection to -1.
            if (itsSelectedIndex < itsItems.size() - 1) {
                select(itsSelectedIndex + 1);
            }
            return true;
        }
        return false;
    }

    //
    // Menu.
    //

    /** Menu action listener. */
    public void actionPerformed(ActionEvent e) {
        // Without a menu from a mouse press the event goes to the button's own handling. The menu
        // reference stays set after the popup closes, until the next press.
        if (itsChoiceMenu == null) {
            super.actionPerformed(e);
            return;
        }

        String cmd = e.getActionCommand();
        if (cmd != null) {
            try {
                int index = Integer.parseInt(cmd);
                if (index >= 0) { select(index); }
            } catch (NumberFormatException ex) { }
        }
        // Fires even when the command could not be parsed into an index.
        doAction(0);
    }
}
