package pririVex.client;

import pririVex.FISTobj;
import pririVex.db.FISTdb;
import pririVex.db.FISTdbContext;
import pririVex.db.FISTdbContextSet;
import pririVex.db.FISTdbFile;
import pririVex.db.FISTdbFileSet;
import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListController;
import pririVex.ui.FISTuiListItem;
import pririVex.ui.FISTuiMenu;
import pririVex.ui.FISTuiMenuController;

import java.util.Vector;

/**
 * DbbrowseFISTclient is a extension of the BaseFISTclient class
 * The purpose of the miniature browser it implements is to allow selecting
 * files and file contexts of a database in a number of panes.
 *
 */
public class DbbrowseFISTclient extends BaseFISTclient 
implements FISTuiListController, FISTuiMenuController {

    // Preferences
    private String itsContextIcon = null;
    private String itsContextOpenIcon = null;
    private boolean itsSelectContexts = false;
    private boolean itsSelectFiles = true;
    private boolean itsAutoSelectBottomContexts = false;
    
    // Panes
    private int itsNumPanes = 0;
    private FISTuiList[] itsPanes = null;
    private FISTuiMenu[] itsPaneMenus = null;
    private FISTdbContext[] itsPaneContexts = null;

	// Browser contents
	private FISTdb itsDb = null;
    private FISTdbContext itsSelectedContext = null;
    private Vector itsSelectedFiles = new Vector();
    
    /**
	 * Adds a subcontext to a pane
	 * 
	 * @param pane Pane where the subcontext is added
	 * @param context Subcontext to add
	 */
    protected void paneAddSubContext(FISTuiList pane, FISTdbContext context) {

            pane.addItem(context.getName(),
                         itsContextIcon, itsContextOpenIcon)
                    .setRefObj(context).setSelectable().setForwardLinkable();
    }
    
    /**
	 * Adds a file to a pane
	 * 
	 * @param pane Pane where the file is added
	 * @param file File to add
	 */
    protected void paneAddFile(FISTuiList pane, FISTdbFile file) {

            FISTuiListItem di = pane.addItem(file.getName()).setRefObj(file);
            if (itsSelectFiles) {
                di.setSelectable();
            }
    }

    /**
	 * Put a context to a pane
	 * 
	 * @param context Context to show in the pane, or null to clear it
	 * @param paneindex Index of the pane
	 * @param selectsub Subcontext to forward link in the pane, or null
	 */
    protected void putContextInPane(FISTdbContext context,
            	 						int paneindex, FISTdbContext selectsub) {

        // paneindex must be below itsNumPanes; a null pane slot is skipped without touching the
        // menu or the stored context.
        FISTuiList pane = itsPanes[paneindex];
        if (pane == null) {
            return;
        }
        FISTuiMenu menu = itsPaneMenus[paneindex];

        // The context is stored before the null checks, so a null context still clears the pane
        // and records null.
        itsPaneContexts[paneindex] = context;

        pane.removeAllItems();

        if (menu != null) {
            menu.clear();
        }
        
        if (itsDb == null || context == null) {
            return;
        }

        boolean usefullnames = false;
        // With a single pane there is no column to show the path, so full names are used instead.
        if (itsNumPanes == 1) {
            usefullnames =  true;
        }
        
        String name;
        if (usefullnames) {
            name = context.getFullName();
        } else {
            name = context.getName();
        }
        if (name == null) {
            name = "[NAMELESS CONTEXT]";
        }
        
        // The menu lists this context first and then each super context up to the root, so item
        // index k is k levels up.
        if (menu != null) {
            menu.addItem(name);
            FISTdbContext supcontext = itsDb.getSuperContext(context);
            while (supcontext != null) {
                if (usefullnames) {
                    name = supcontext.getFullName();
                } else {
                    name = supcontext.getName();
                }
                if (name == null) {
                    name = "[NAMELESS CONTEXT]";
                }
                menu.addItem(name);
                supcontext = itsDb.getSuperContext(supcontext);
            }
        }
        
        FISTdbContextSet subcontexts = itsDb.getSubContexts(context);
        if (subcontexts != null) {
            FISTdbContext subcontext;
            while (true) {
                // waitNextContext may block until the next entry is ready; a null return marks the
                // end of the set.
                subcontext = subcontexts.waitNextContext();
                if (subcontext == null) {
                    break;
                }
                paneAddSubContext(pane, subcontext);  
            }
        }
        // Subcontexts are added before files, so contexts always appear at the top of the pane.
        FISTdbFileSet files = itsDb.getFiles(context);
        if (files != null) {
            FISTdbFile file;
            while (true) {
                file = files.waitNextFile();
                if (file == null) {
                    break;
                }
                paneAddFile(pane, file);              
            }
        }

        // Making sure that the selection is kept for the next pane 
        if (selectsub != null) {
            FISTuiListItem di = pane.getItem(selectsub);
            if (di != null) {
                pane.forwardLinkItem(di);
            }
        }
    }
    
    /**
	 * Transfers one pane to another
	 * 
	 * @param sourceindex Index of the pane to copy from
	 * @param targetindex Index of the pane to copy to
	 */
    protected void transferPane(int sourceindex, int targetindex) {

        FISTuiMenu menu = itsPaneMenus[targetindex];
        if (menu != null) {
            menu.clear();
            FISTuiMenu sourcemenu = itsPaneMenus[sourceindex];
            if (sourcemenu != null) {
                for (int i = 0; i < sourcemenu.getNumItems(); i++) {
                    menu.addItem(sourcemenu.getItem(i));
                }
            }
        }
        
        // Items are rebuilt from their reference objects, so current preferences such as
        // itsSelectFiles apply to the copy.
        FISTuiListItem[] items = itsPanes[sourceindex].getAllItems();
        Object selrefobj = null;
        FISTuiListItem di = itsPanes[sourceindex].getForwardLinkedItem();
        if (di != null) {
            selrefobj = di.getRefObj();
        }
        
        itsPanes[targetindex].removeAllItems();
        Object refobj;
        for (int i = 0; i < items.length; i++) {
            refobj = items[i].getRefObj();
            if (refobj instanceof FISTdbContext) {
                paneAddSubContext
                			(itsPanes[targetindex], (FISTdbContext) refobj);
            } else if (refobj instanceof FISTdbFile) {
                paneAddFile(itsPanes[targetindex], (FISTdbFile) refobj);
            }
        }
        if (selrefobj != null) {
            di = itsPanes[targetindex].getItem(selrefobj);
            if (di != null) {
                itsPanes[targetindex].forwardLinkItem(di);
            }
        }
        // The target takes over the source context; the source slot is left unchanged for the
        // caller to overwrite.
        itsPaneContexts[targetindex] = itsPaneContexts[sourceindex];
    }
    
    /**
	 * Shifts the pane contents to the right, showing higher contexts
	 * 
	 * @param shift Number of panes to shift
	 * @return true if the panes were shifted
	 */
    protected boolean shiftRight(int shift) {

        // Callers must ensure a context exists above the leftmost pane; itsDb is used without a
        // null check.
        if (shift <= 0) {return false;}
        if (shift < itsNumPanes) {
            // Some panes will remain
            for (int i = itsNumPanes - 1; i >= shift; i--) {
                transferPane(i - shift, i);
            }
            FISTdbContext context;
            // Panes 0..shift-1 are refilled from the right. Example: three panes, shift 1, copies
            // 1 to 2 and 0 to 1, then pane 0 gets the super context of pane 1 with pane 1's
            // context linked.
            for (int i = shift -1; i >= 0; i--) {
                context = itsDb.getSuperContext(itsPaneContexts[i + 1]);
                putContextInPane(context,i, itsPaneContexts[i + 1]);
            }
            // After shifting, the rightmost pane shows the new selected context, so no subcontext
            // stays linked in it.
            itsPanes[itsNumPanes - 1].forwardLinkItem(null);
        } else {
            // All panes will be replaced
            FISTdbContext contextaboveall = itsPaneContexts[0];
            // Climbs shift-numPanes extra levels. Example: 2 panes, shift 3: one step up from pane
            // 0, then each pane takes a further super context.
            for (int i = itsNumPanes; i < shift; i++) {
                contextaboveall = itsDb.getSuperContext(contextaboveall);
            }

            FISTdbContext supercontext;
            FISTdbContext forwardlinkedcontext;
            for (int i = itsNumPanes - 1; i >= 0; i--) {
                supercontext = itsDb.getSuperContext(contextaboveall);
                forwardlinkedcontext = null;
                // Every pane except the rightmost links to the context shown in the pane to its
                // right.
                if (i != (itsNumPanes - 1)) {
                    forwardlinkedcontext = contextaboveall;
                }
                putContextInPane(supercontext, i, forwardlinkedcontext);
                contextaboveall = supercontext;
            }
        }

        // The rightmost pane always shows the selected context after a shift.
        itsSelectedContext = itsPaneContexts[itsNumPanes - 1];
        return true;
    }
    
    /**
	 * Clears panes and moves selected context to the far right of the pane
	 */
    protected void resetPanes() {

        // The selected context goes in the last used pane, with its ancestors to its left; any
        // panes left over on the right are cleared.
        int paneindex = 0;
        if (itsDb != null && itsNumPanes > 0) {
            if (itsSelectedContext == null) {
                itsSelectedContext = itsDb.getRootContext();
            }
            if (itsSelectedContext != null) {
                if (itsNumPanes > 1) {
                    FISTdbContext[] contextpath
                    	= new FISTdbContext[itsNumPanes - 1];
                    int numinpath = 0;
                    FISTdbContext updcon = itsSelectedContext;
                    // Collects up to numPanes-1 ancestors, nearest first; near the root fewer are
                    // found and fewer panes are used.
                    for (int i = 0; i < (itsNumPanes - 1); i++) {
                        updcon = itsDb.getSuperContext(updcon);
                        if (updcon == null) {
                            break;
                        } else {
                            contextpath[i] = updcon;
                            numinpath++;
                        }
                    }
                    // The path is laid out from the highest ancestor, and each pane links to the
                    // next lower context, ending at the selected one.
                    for (int i = numinpath -1; i >= 0; i--) {
                        FISTdbContext selected;
                        if (i > 0) {
                            selected = contextpath[i-1];
                        } else {
                            selected = itsSelectedContext;
                        }
                        putContextInPane(contextpath[i], paneindex++, selected);
                    }
                }
                putContextInPane(itsSelectedContext, paneindex++, null);
            } 
        }
        // Example: four panes with the selection one level below the root fills panes 0 and 1 and
        // clears 2 and 3.
        while (paneindex < itsNumPanes) {
            putContextInPane(null, paneindex++, null);
        }
    }
    
    /**
	 * Clears the selected files
	 */
    protected void clearSelectedFiles() {

        itsSelectedFiles.removeAllElements();
    }
    
    /**
	 * Adds a file to the selected files
	 * 
	 * @param file File to add
	 */
    protected void addSelectedFile(FISTdbFile file) {

        itsSelectedFiles.addElement(file);
    }
    
    /**
	 * Returns the index of the pane showing the given list
	 * 
	 * @param list The list of the pane
	 * @return The index of the pane, or -1 if not found
	 */
    protected int getPaneIndex(FISTuiList list) {

        for (int i = 0; i < itsNumPanes; i++) {
            if (list == itsPanes[i]) {
                return i;
            }
        }
        return -1;
    }
    

    @Override
    protected void monitoredObjRevised(FISTobj obj) {

    }

    /**
	 * Sets the icons for the contexts
	 * 
	 * @param contexticon Icon of a context
	 * @param contextopenicon Icon of an opened context
	 */
    public synchronized void setContextIcons(String contexticon,
                                             String contextopenicon) {

        itsContextIcon = contexticon;
        itsContextOpenIcon = contextopenicon;
    }
    
    /**
	 * Sets whether selecting a context counts as a selection change
	 * 
	 * @param flag true to select contexts
	 */
    public synchronized void setSelectContexts(boolean flag) {

        itsSelectContexts = flag;
    }
    
    /**
	 * If files can be selected
	 * 
	 * @param flag true if files can be selected
	 */
    public synchronized void setSelectFiles(boolean flag) {

        itsSelectFiles = flag;
    }

    /**
	 * Sets whether selecting a context without subcontexts selects all its files
	 * 
	 * @param flag true to select the files automatically
	 */
    public synchronized void setAutoSelectBottomContexts(boolean flag) {

        itsAutoSelectBottomContexts = flag;
    }
    
    /**
	 * Sets panes
	 * 
	 * @param panes Panes wanted to be set
	 * @param panemenus Menus of the panes
	 */
    public synchronized void setPanes(FISTuiList[] panes, FISTuiMenu[] panemenus) {

        // Controllers of the old panes are detached first so they stop calling back into this
        // browser.
        for (int i = 0; i < itsNumPanes; i++) {
            itsPanes[i].setListController(null);
            if (itsPaneMenus[i] != null) {
                itsPaneMenus[i].setMenuController(null);
            }
        }
        if (panes != null) {
            itsNumPanes = panes.length;
        } else {
            itsNumPanes = 0;
        }
        itsPanes = panes;
        if (itsNumPanes > 0) {
            // A menu array that is missing or of the wrong length becomes all null, meaning the
            // panes have no menus.
            if (panemenus == null || panemenus.length != itsNumPanes) {
                itsPaneMenus = new FISTuiMenu[itsNumPanes];
            } else {
                itsPaneMenus = panemenus;
            }
            itsPaneContexts = new FISTdbContext[itsNumPanes];
        } else {
            itsPaneMenus = null;
            itsPaneContexts = null;
        }
        for (int i = 0; i < itsNumPanes; i++) {
            itsPanes[i].setListController(this);
            if (itsPaneMenus[i] != null) {
                itsPaneMenus[i].setMenuController(this);
            }
        } 
        
        resetPanes();
    }
    
    /**
	 * Sets the database
	 * 
	 * @param newdb The new db to be set
	 */
    public synchronized void setDb(FISTdb newdb) {

        // A new database discards the selected context, so resetPanes starts again at its root.
        itsDb = newdb;
        itsSelectedContext = null;
        resetPanes();
        incRevision();
    }
    
    /**
	 * Gets the database
	 * 
	 * @return The database
	 */
    public synchronized FISTdb getDb() { 

        return itsDb;
    }

    /**
	 * Selects a context
	 * 
	 * @param context The context to select
	 */
    public synchronized void selectContext(FISTdbContext context) {

        itsSelectedContext = context;
        resetPanes();
        incRevision();
    }

    /**
	 * Check if we can go back
	 * 
	 * @return true of false
	 */
    public synchronized boolean canGoBack () {

        if (itsNumPanes <= 0) {return false;}
        if (itsPaneContexts[0] == null) {return false;}
        // With panes present, itsDb is assumed non-null here.
        FISTdbContext supercontext = itsDb.getSuperContext(itsPaneContexts[0]);
        if (supercontext == null) {return false;}
        return true;
    }
    
    /**
	 * Go one step backwards
	 */
    public synchronized void goBack() {

        if (itsNumPanes <= 0) {return;}
        if (itsPaneContexts[0] == null){ return;}
        FISTdbContext supercontext = itsDb.getSuperContext(itsPaneContexts[0]);
        if (supercontext == null) {return;}
        if (shiftRight(1)) {
            incRevision();
        }
    }

    /**
	 * Checks if files have been selected
	 * 
	 * @return true of false
	 */
    public synchronized boolean hasSelectedFiles() {

        if (itsSelectedFiles == null) {return false;}
        if (itsSelectedFiles.size() <= 0) {return false;}
        return true;
    }

    /**
	 * Get all the selected files
	 * 
	 * @return All the selected files, or null if there are none
	 */
    public synchronized FISTdbFile[] getSelectedFiles() {

        if (itsSelectedFiles == null) {return null;}
        if (itsSelectedFiles.size() <= 0) {return null;}
        FISTdbFile[] result = new FISTdbFile[itsSelectedFiles.size()];
        itsSelectedFiles.copyInto(result);
        return result;
    }

    /**
	 * Returns the selected files and clears the selection
	 * 
	 * @return The selected files or null
	 */
    public synchronized FISTdbFile[] takeSelectedFiles() {

        FISTdbFile[] result = getSelectedFiles();
        clearSelectedFiles();
        return result;
    }
    /**
	 * Get the selected context
	 * 
	 * @return The selected context
	 */
    public synchronized FISTdbContext getSelectedContext() {

        return itsSelectedContext;
    }
    

    public synchronized void languageChanged(FISTuiList list) {}
    public synchronized void itemClicked(FISTuiList list, FISTuiListItem item) {}
    public synchronized void itemSelected(FISTuiList list, FISTuiListItem item) {
        
        int paneindex = getPaneIndex(list);
        if (paneindex < 0) {
            return;
        }
        
        if (item == null) {
            return;
        }
        
        boolean did = false;

        Object refobj = item.getRefObj();
        if (refobj instanceof FISTdbContext) {
            FISTdbContext context = (FISTdbContext) refobj;
            
            list.forwardLinkItem(item);

            // A context chosen in the rightmost pane makes every pane shift left by one, dropping
            // the leftmost pane.
            paneindex++;
            if (paneindex >= itsNumPanes) {
                for (int i = 0; i < itsNumPanes - 1; i++) {
                    transferPane(i+1, i);
                }
                paneindex = itsNumPanes - 1;
                did = true;
            }

            putContextInPane(context, paneindex, null);
            // Panes to the right of the newly opened context belong to the old path and are
            // cleared.
            for (int i = paneindex + 1; i < itsNumPanes; i++) {
                putContextInPane(null, i, null);
            }

            itsSelectedContext = context;
            if (itsSelectContexts) {
                did = true;
            }
            // A context with no subcontexts has all its files selected, replacing the previous
            // file selection.
            if (itsAutoSelectBottomContexts) {
                if (itsDb != null) {
                    boolean containssubcontexts = itsDb.hasSubContexts(context);
                    if (!containssubcontexts) {
                        clearSelectedFiles();
                        FISTdbFileSet files = itsDb.getFiles(context);
                        if (files != null) {
                            FISTdbFile file;
                            while (true) {
                                file = files.waitNextFile();
                                if (file == null) {
                                    break;
                                }
                                addSelectedFile(file);
                            }
                        }
                        did = true;
                    }
                }
            }
        } else if (refobj instanceof FISTdbFile) {
            FISTdbFile file = (FISTdbFile) refobj;
            // Selecting a file replaces the whole file selection with just that file.
            clearSelectedFiles();
            addSelectedFile(file);
            did = true;
        }
        // The revision is bumped only when something observable changed: the panes shifted, a
        // context selection counts, or the files changed.
        if (did) {
            incRevision();    
        }
    }
    public synchronized void itemCollapsedOrExpanded(FISTuiList list, FISTuiListItem item) {}
    public synchronized Object getItemReclaim(FISTuiList list, FISTuiListItem item) { return null; }
    public synchronized void itemsChanged
    	(FISTuiList list, int reason, FISTuiListItem[] items) {}
    public synchronized  int generateItemImage
    	(FISTuiList list, FISTuiListItem item, int x, int y, int imagemode) { return -1; }
    public void cancelImageGeneration(FISTuiList list, FISTuiListItem item) {}
    public synchronized void itemImageRect(FISTuiList list, FISTuiListItem item,
            int bufwidth, int bufheight, int imagewidth, int imageheight,
            int x, int y, boolean selected) {}
    public synchronized void itemNotesClicked(FISTuiList list, FISTuiListItem item) {}
    public synchronized void itemWarningErrorClicked(FISTuiList list, FISTuiListItem item) {}
    public synchronized void itemBookmarkClicked(FISTuiList list, FISTuiListItem item) {}
    public synchronized void itemDoubleClicked(FISTuiList list, FISTuiListItem item) {}
    public boolean canReorder
    	(FISTuiList list, FISTuiListItem item,
    	 FISTuiListItem fromafter, FISTuiListItem fromafterbefore) { return false; }
    public void reorder(FISTuiList list, FISTuiListItem item,
            FISTuiListItem fromafter, FISTuiListItem fromafterbefore,
            		boolean selected) {}
    public void rightClick(FISTuiList list, FISTuiListItem item,
            FISTuiListItem img,	FISTuiListItem textafter) {}
    public void menuChoice(FISTuiList list, String[] text, int selectedrow) {}
    public void focusToExternal(FISTuiList list, int side) {

        int paneindex = getPaneIndex(list);
        if (paneindex < 0) {
            return;
        }
        switch (side) {
        // 4 and 6 are used as left and right, matching their own comments.
        case 4: // focus to the pane on the left
            if (paneindex > 0) {
                itsPanes[paneindex - 1].listRequestFocus();
            }
            break;
        case 6: // focus to the pane on the right
            if (paneindex < itsNumPanes - 1) {
                itsPanes[paneindex + 1].listRequestFocus();
            }
            break;
        default:
        }
    }
    public void menuChanged(FISTuiMenu menu) {

        int paneindex = 0;
        // The menu is matched by identity; a menu not belonging to any pane is ignored.
        for (paneindex = 0; paneindex < itsNumPanes; paneindex++) {
            if (menu == itsPaneMenus[paneindex]) {
                break;
            }
        }
        if (paneindex >= itsNumPanes) {
            return;
        }
        
        int numinmenu = menu.getNumItems();
        boolean allowchoosesame = false;
        int itemselected = menu.getSelectedIndex();
        // allowchoosesame is always false, so only the else branch runs.
        if (allowchoosesame && (itemselected >= numinmenu)) {
            menu.selectItem(0);
        } else {
            // The selected menu index is the number of levels up, but the shift is capped.
            // Example: pane 1 with 3 menu items and item 2 chosen gives the cap 3-1-1 = 1.
            int shift = itemselected;
            if ((numinmenu - 1 - shift) < paneindex) {
                shift = (numinmenu - 1) - paneindex;
                // A shift of zero or less makes shiftRight return false; the menu is put back on
                // its first item instead.
                if (shift <= 0) {
                    // Back to root
                    menu.selectItem(0);
                }
            }
    
            if (shiftRight(shift)) {
                incRevision();
            }
        }   
    }

    
    @Override
    protected void localDestroy() {

        itsContextIcon = null;
        itsContextOpenIcon = null;
        if (itsPanes != null) {
            itsPanes = null;
        }
        if (itsPaneMenus != null) {
            itsPaneMenus = null;
        }
        if (itsPaneContexts != null) {
            itsPaneContexts = null;
        }
        itsDb = null;
        if (itsSelectedFiles != null) {
            itsSelectedFiles.removeAllElements();
            itsSelectedFiles = null;
        }
        
        super.localDestroy();
    }
}
