package pririVex.client;

import pririVex.BaseFISTqueueable;
import pririVex.FISTmodal;
import pririVex.FISTmodalPool;

import java.util.Stack;
import java.util.Vector;

/**
 * BaseFISTclient is a base class for other FISTclient classes.
 * 
 * It can request resources from a resource manager, keeps track of modals,
 * and can undo and redo changes made by the client.
 *
 */
public class BaseFISTclient extends BaseFISTqueueable
implements FISTclient, FISTmodalPool {

	// Utility properties
    private FISTclientResourceManager itsResourceManager = null;
   private FISTclientHelp itsHelp = null;
    private Vector itsModals = null;
    private Vector itsRequestedResources = null;

    // UI properties
    private Stack itsUndoStack = new Stack();
    private Stack itsRedoStack = new Stack();
    private boolean itsUiDisabled = false;
    
    protected BaseFISTclient() {

        super();
    }

    /**
	 * Checks if this client can request resources from the resource manager
	 * 
	 * @return true if it can request resources, false otherwise
	 */
    protected synchronized boolean canRequestResources() {
    	
    	if (itsResourceManager != null) {
    		return(true);
    	}
    	return(false);
    }

    /**
	 * Requests a resource from the resource manager and marks it as requested.
	 * 
	 * @param resourcename The name of the resource
	 * @param exclusive True if the caller wants to get exclusive access to the resource
	 */
    protected synchronized void requestResource(String resourcename,
    											boolean exclusive) {
    
        // A null name or a name already held is ignored, so each resource is requested at most
        // once until it is released.
        if (resourcename == null
                || (itsRequestedResources != null
                && itsRequestedResources.contains(resourcename))) {
            return;
        }

        if (itsResourceManager != null) {
            // The name is recorded only when the manager grants the request; a refused request
            // leaves no trace and may be retried.
            if (itsResourceManager.requestResource(this,
	                                                  resourcename, exclusive)) {
                if (itsRequestedResources == null) {
                    itsRequestedResources = new Vector();
                }
                itsRequestedResources.addElement(resourcename);
            }
        }
    }

    /**
	 * Releases a resource reference and clears the requested resource
	 * 
	 * @param refobj The reference to be released
	 */
    protected synchronized void releaseResourceRef(Object refobj) {

        if (refobj == null) {
            return;
        }
        if (itsResourceManager != null) {
            // The manager maps the reference back to a resource name; only a non-null name is
            // dropped from the requested list.
            String resourcename = itsResourceManager.releaseResourceRef
                    (this, refobj);
            if (resourcename != null) {
                if (itsRequestedResources != null) {
                    if (itsRequestedResources.removeElement(resourcename)) {

                    }
                }
            }
        } 
    }

    /**
	 * Clear the information that this client is not referencing any more
	 * resources
	 */
    protected synchronized void allResourcesReleased() {

        // Only the local bookkeeping is cleared; nothing is sent to the resource manager here.
        if (itsRequestedResources != null) {
            itsRequestedResources.removeAllElements();
        }
    }

    /**
	 * Gets all undos in the case of undo /redo usage
	 * 
	 * @return Array containing the undos, or null if there are none
	 */
    protected synchronized FISTclientUndo[] getUndos() {

        // The stack is null only after localDestroy, so every undo and redo method turns into a
        // no-op then.
        if (itsUndoStack != null) {
            int numundos = itsUndoStack.size();
            if (numundos > 0) {
                FISTclientUndo[] result = new FISTclientUndo[numundos];
                // The array runs from the oldest undo at index 0 to the newest last, and the stack
                // itself is left unchanged.
                itsUndoStack.copyInto(result);
                return result;
            }
        }
        return null;
    }

    /**
	 * Removes an undo from the undo list
	 * 
	 * @param undo The undo to be removed
	 */
    protected synchronized void removeUndo(FISTclientUndo undo) {

        if (itsUndoStack != null) {
            itsUndoStack.removeElement(undo);
        }
    }

    /**
	 * Add an undo to the list of undos
	 * 
	 * @param undo The undo instance to be added
	 */
    public synchronized void addUndo(FISTclientUndo undo) {

        if (itsUndoStack == null) {
            return;
        }
        // A new change makes any pending redos invalid, so the redo stack is emptied after every
        // push.
        itsUndoStack.push(undo);
        if (itsRedoStack != null) {
            itsRedoStack.removeAllElements();
        }
    }

    /**
	 * Clears all undos from the list
	 */
    public synchronized void clearUndos() {

        if (itsUndoStack == null) {
            return;
        }
        itsUndoStack.removeAllElements();
    }

    /**
	 * Checks if this client has an undo available
	 * 
	 * @return true if undo is possible
	 */
    public synchronized boolean canUndo() {

        if (itsUndoStack == null) {
            return false;
        }
        return !itsUndoStack.empty();
    }

    /**
	 * Performs the undo
	 */
    public synchronized void doUndo() {

        // Both stacks must exist, because the popped undo produces a redo that goes onto the other
        // stack.
        if (itsUndoStack == null || itsRedoStack == null) {
            return;
        }
        if (itsUndoStack.empty()) {
            return;
        }
        FISTclientUndo undo = (FISTclientUndo) itsUndoStack.pop();
        if (undo != null) {
            // A null redo means the undo cannot be reversed, so all older redos are dropped as
            // well to keep the redo chain consistent.
            FISTclientRedo redo = undo.undo(this);
            if (redo != null) {
                itsRedoStack.push(redo);
            } else {
                itsRedoStack.removeAllElements();
            }
        }
    }

    /**
	 * Clears all redos
	 */
    public synchronized void clearRedos() {

        if (itsRedoStack == null) {
            return;
        }
        itsRedoStack.removeAllElements();
    }

    /**
	 * Checks if this client has a redo available
	 * 
	 * @return true if redo is possible
	 */
    public synchronized boolean canRedo() {

        if (itsRedoStack == null) {
            return false;
        }
        return !itsRedoStack.empty();
    }

    /**
	 * Perform the redo
	 */
    public synchronized void doRedo() {

        if (itsRedoStack == null || itsUndoStack == null) {
            return;
        }
        if (itsRedoStack.empty()) {
            return;
        }
        FISTclientRedo redo = (FISTclientRedo) itsRedoStack.pop();
        if (redo != null) {
            // This mirrors doUndo: a null undo from the redo empties the whole undo stack.
            FISTclientUndo undo = redo.redo(this);
            if (undo != null) {
                itsUndoStack.push(undo);
            } else {
                itsUndoStack.removeAllElements();
            }
        }
    }


    /**
	 * Sets the ui flag
	 * 
	 * @param uidisabled The uiflag
	 */
    @Override
	public void setUiDisabled(boolean uidisabled) {

        // Unlike the other setters this one is not synchronized.
        itsUiDisabled = uidisabled;
    }

    /**
	 * Checks if the UI is disabled
	 * 
	 * @return true or false
	 */
    @Override
	public boolean uiDisabled() {

        return itsUiDisabled;
    }

    /**
	 * Set the resource manager
	 * 
	 * @param rmgr Resource manager to set
	 */
    public synchronized void setResourceManager
    		(FISTclientResourceManager rmgr) {
    
        itsResourceManager = rmgr;
    }
    
    public synchronized void setHelp (FISTclientHelp help) {

        itsHelp = help;
    }
    
    public synchronized FISTclientHelp getHelp() {

        return itsHelp;
    }


    /**
	 * Adds the modal to the client
	 * 
	 * @param modal The modal to be added
	 */
    public synchronized void addModal(FISTmodal modal) {

        if (modal == null) {
            return;
        }
        if (itsModals == null) {
            itsModals = new Vector();
        }
        itsModals.addElement(modal);
    }

    /**
	 * Removes the modal from the client
	 * 
	 * @param modal Modal to remove
	 */
    public synchronized void removeModal(FISTmodal modal) {

        if (modal == null || itsModals == null) {
            return;
        }
        itsModals.removeElement(modal);
    }

    /**
	 * Cancels the modals
	 */
    public synchronized void cancelModals() {

        if (itsModals != null) {
            // Each modal is cancelled while the lock is held; a modal that calls removeModal from
            // cancelModal would shift the vector and skip the next entry.
            for (int i = 0; i < itsModals.size(); i++) {
                ((FISTmodal) (itsModals.elementAt(i))).cancelModal();
            }
        }
    }


    
    @Override
    protected void localDestroy() {

        // Cleanup utility properties
        itsResourceManager = null;
        itsHelp = null;
        // Collections are emptied before being dropped, so any other holder of the same Vector or
        // Stack sees them empty too.
        if (itsModals != null) {
            itsModals.removeAllElements();
            itsModals = null;
        }

        if (itsRequestedResources != null) {
            itsRequestedResources.removeAllElements();
            itsRequestedResources = null;
        }

        // Cleanup UI properties
        if (itsUndoStack != null) {
            itsUndoStack.removeAllElements();
            itsUndoStack = null;
        }
        if (itsRedoStack != null) {
            itsRedoStack.removeAllElements();
            itsRedoStack = null;
        }

        // Subclass state is released first and the base class cleanup runs last.
        super.localDestroy();
    }
    

}
