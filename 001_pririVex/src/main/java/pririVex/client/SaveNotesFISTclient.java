package pririVex.client;

import pririVex.FISTobj;
import pririVex.doc.FISTdoc;
import pririVex.doc.spec.FISTdocSpecNote;

import java.net.URL;

/**
 * This is an implementation of {@link BaseFISTclient} that will save the user
 * notes to a storage.
 *  
 */
public class SaveNotesFISTclient extends BaseFISTclient {
	/**
	 * This will be called when a document has changed, but this never does
	 * anything here.
	 */
	protected void monitoredObjRevised(FISTobj what) {
	}

	/**
	 * Save notes for one document.
	 * 
	 * @param doc is the object to save.
	 * @param docviewObj if the implementation to get notes.
	 * @param destObj is the storage that receives the saved notes.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of notes saved.
	 */
	protected int saveDoc(FISTdoc doc, DocviewFISTclient docviewObj,
			FISTclientStorage destObj, StringBuffer destDirStr) {
		int beenSaved = 0;
		
    // A null notes array counts as zero saved; null entries inside it are skipped.
    FISTdocSpecNote[] notesArray = docviewObj.getDocSpecNotes(doc);
    if (notesArray == null) {
      return 0;
    }
    
    String docUID = doc.getDocUID();
    URL docURL = doc.getDocURL();
    
    for (int i=0; i<notesArray.length; i++) {
      FISTdocSpecNote noteObj = notesArray[i];
      if (noteObj == null) {
      	continue;
      }
      URL toURL = noteObj.getURL();

      // Each note is stored separately under its own URL; only successful stores are counted.
      if (destObj.store(this, noteObj.getText(), toURL, docUID, docURL, destDirStr)) {
      	beenSaved++;
      }
    }
    
		return beenSaved;
	}

	/**
	 * Save notes for one document.
	 * 
	 * @param doc is the object to save.
	 * @param docviewObj if the implementation to get notes.
	 * @param destObj is the storage that receives the saved notes.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of notes saved.
	 */
	public synchronized int save(FISTdoc doc, DocviewFISTclient docviewObj,
			FISTclientStorage destObj, StringBuffer destDirStr) {
		if (doc == null || docviewObj == null || destObj == null) {
			return -1;
		}

		int beenSaved = 0;
		docviewObj.incExtBusy();
		
		beenSaved = saveDoc(doc, docviewObj, destObj, destDirStr);
		
		docviewObj.decExtBusy();
		return beenSaved;
	}

	/**
	 * Save notes for the current document.
	 * 
	 * @param docviewObj if the implementation to get notes.
	 * @param destObj is the storage that receives the saved notes.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of notes saved.
	 */
	public synchronized int saveCurrent(DocviewFISTclient docviewObj,
			FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || destObj == null) {
			return -1;
		}
		
    FISTdoc doc = docviewObj.getCurrentDoc();
    if (doc == null) {
      return -1;
    }

		int beenSaved = 0;
		docviewObj.incExtBusy();
		
		beenSaved = saveDoc(doc, docviewObj, destObj, destDirStr);
		
		docviewObj.decExtBusy();
		return beenSaved;
	}

	/**
	 * Save notes for all documents.
	 * 
	 * @param docviewObj if the implementation to get notes.
	 * @param destObj is the storage that receives the saved notes.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of notes saved.
	 */
	public synchronized int saveAll(DocviewFISTclient docviewObj,
			FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || destObj == null) {
			return -1;
		}

    FISTdoc[] allDocs = docviewObj.getAllDocs();
    if (allDocs == null) {
      return -1;
    }

    int totalBeenSaved = 0;
    docviewObj.incExtBusy();
    
    for (int i=0; i<allDocs.length; i++) {
      if (allDocs[i] == null) {
        continue;
      }
    
			totalBeenSaved += saveDoc(allDocs[i], docviewObj, destObj, destDirStr);
    }

		docviewObj.decExtBusy();
		return totalBeenSaved;
	}

	/**
	 * Save notes for all changed documents.
	 * 
	 * @param docviewObj if the implementation to get notes.
	 * @param destObj is the storage that receives the saved notes.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of notes saved.
	 */
	public synchronized int saveChanged(DocviewFISTclient docviewObj,
			FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || destObj == null) {
			return -1;
		}

    FISTdoc[] allDocs = docviewObj.getAllDocs();
    if (allDocs == null) {
      return -1;
    }

    int totalBeenSaved = 0;
    docviewObj.incExtBusy();
    
    for (int i=0; i<allDocs.length; i++) {
      if (allDocs[i] == null) {
        continue;
      }
    
      // state bit 4 marks changed notes
      int docState = docviewObj.getDocState(allDocs[i]);
      // Negative state is skipped; bit 4 is reset only when every note was stored, so
      // failed saves are retried on the next call.
      if (docState < 0 || (docState & 4) == 0) {
        continue;
      }

      FISTdocSpecNote[] notesArray = docviewObj.getDocSpecNotes(allDocs[i]);
      int beenSaved = saveDoc(allDocs[i], docviewObj, destObj, destDirStr);
      totalBeenSaved += beenSaved;
      if (beenSaved > 0 && beenSaved == countNotes(notesArray)) {
      	docviewObj.resetDocState(allDocs[i], 4);
      }
    }
    
    docviewObj.decExtBusy();
		return totalBeenSaved;
	}
	
	/**
	 * Count the non-null notes in an array.
	 */
	public int countNotes(FISTdocSpecNote[] notesArray) {
		int count = 0;
		if (notesArray != null) {
			for (int i=0; i<notesArray.length; i++) {
				if (notesArray[i] != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Remove all listeners an memory artifacts.
	 */
	protected void localDestroy() {
		super.localDestroy();
	}
}
