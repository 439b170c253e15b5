package pririVex.client;

import pririVex.FISTobj;
import pririVex.FISTselection;
import pririVex.StdFISTselection;

/**
 * BaseSelectFISTclient is a base class for FISTclients that do selecting.
 * It keeps a UI selection and a client selection, which are created the
 * first time the client is performed on a display client.
 *
 */
public class BaseSelectFISTclient extends BaseFISTclient {

	// Selection properties
    private FISTselection itsUiSelection = null;
    private FISTselection itsClientSelection = null;

    protected BaseSelectFISTclient() {

        super();
    }

    
    /**
	 * Called when the UI selection has changed
	 * 
	 * @param sel The UI selection
	 */
    protected void uiSelectionChanged(FISTselection sel) {

        ;
    }
    
    /**
	 * Performs a requested copy
	 * 
	 * @return true if something was copied
	 */
    protected boolean performCopy() {

        return false;
    }
    
    /**
	 * Called when a monitored object has been revised
	 * 
	 * @param obj The revised object
	 */
    protected void monitoredObjRevised(FISTobj obj) {

        // Only revisions of the UI selection are handled, which is the only selection passed to
        // monitor in perform.
        if (obj == itsUiSelection) {
            uiSelectionChanged(itsUiSelection);
            // takeCopyRequested reads and clears the request, so each copy request runs
            // performCopy at most once.
            if (itsUiSelection.takeCopyRequested()) {
                if (performCopy()) {
                    ;
                }
            }
        }
    }
    

    /**
	 * Creates the selections if needed and hands them to the display client
	 * 
	 * @param client The display client
	 */
    public synchronized void perform(DisplayFISTclient client) {

        // Both selections are created lazily and only once, then reused across every display
        // client this is performed on.
        if (itsUiSelection == null) {
            itsUiSelection = new StdFISTselection(1);
            // Only the UI selection is monitored; changes to the client selection do not reach
            // monitoredObjRevised.
            ref(itsUiSelection);
            monitor(itsUiSelection);
        }
        if (itsClientSelection == null) {
            itsClientSelection = new StdFISTselection
            	(1);
            ref(itsClientSelection);
        }
        client.setSelections(itsUiSelection, itsClientSelection); 
    }
  
    /**
	 * Checks whether the display client currently uses this client's UI selection
	 * 
	 * @param client The display client
	 * @return true of false
	 */
    public synchronized boolean isActive(DisplayFISTclient client) {

        if (itsUiSelection != null) {
            // Identity comparison: the client is active only while the display holds this exact
            // selection object.
            if (client.getUiSelection() == itsUiSelection) {
                return true;
            }
        }
        return false;
    }
   
    /**
	 * Checks whether the selection is finished
	 * 
	 * @return true or false
	 */
    public synchronized boolean finishedSelecting() {

        if (itsClientSelection != null) {
            return itsClientSelection.isFinished();
        }
        return false;
    }

    /**
	 * Clears the selection
	 */
    public synchronized void unselect() {

        if (itsClientSelection != null) {
            itsClientSelection.unselect();
        }
    }

    /**
	 * Checks whether there is a selection that can be copied
	 * 
	 * @return true or false
	 */
    public synchronized boolean canCopy() {

        if (itsClientSelection != null) {
            return itsClientSelection.hasSelection();
        }
        return false;
    }

    /**
	 * Requests a copy of the selection
	 */
    public synchronized void requestCopy() {

        if (itsUiSelection != null) {
            itsUiSelection.requestCopy();
        }
    }

    /**
	 * Checks whether there is a selection that can be exported
	 * 
	 * @return true of false
	 */
    public synchronized boolean canExport() {

        if (itsClientSelection != null) {
            return itsClientSelection.hasSelection();
        }
        return false;
    }

    /**
	 * Gets the current selection
	 * 
	 * @return The current selection
	 */
    public synchronized FISTselection getClientSelection() {

        return itsClientSelection;
    }



    @Override
    protected void localDestroy() {

        // The references are dropped without releasing the ref or monitor taken in perform.
        itsUiSelection = null;
        itsClientSelection = null;

        super.localDestroy();
    }

}
