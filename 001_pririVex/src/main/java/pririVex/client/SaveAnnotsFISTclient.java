package pririVex.client;

import pririVex.ByteFISTbuffer;
import pririVex.FISTobj;
import pririVex.FISTpropsObj;
import pririVex.doc.CompoundFISTdoc;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.save.FISTdocSaveUtils;

import java.net.URL;
import java.util.Vector;

/**
 * This is an implementation of {@link BaseFISTclient} that will save the user
 * annotations, either to a storage or as bytes.
 * 
 */
public class SaveAnnotsFISTclient extends BaseFISTclient {
	/**
	 * This will be called when a document has changed, but this never does
	 * anything here.
	 */
	protected void monitoredObjRevised(FISTobj what) {
	}

	/**
	 * Save annotations for one document.
	 * 
	 * @param doc is the document to save.
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @param destObj is the storage that receives the saved files when no
	 *          byte buffer array is given.
	 * @param destDirStr is the folder to save documents within.
	 * @param destBufArray receives the first saved file as bytes, if given.
	 * @return number of annotation files saved.
	 */
	protected int saveDoc(FISTdoc doc, DocviewFISTclient docviewObj,
			String fileVersion, FISTclientStorage destObj,
			StringBuffer destDirStr, ByteFISTbuffer[] destBufArray) {
		FISTdocView docView = null;

		if (doc.getNumDocViews() > 0) {
			docView = doc.getDocView(0);
		}
		// Only the first doc view is used; its view pages take priority, and doc parts are used
		// only when it has none.
		boolean hasViewPages = (docView != null && docView.getNumViewPages() > 0) ? true
				: false;
		boolean hasDocParts = false;
		if (!hasViewPages) {
			if (doc.getNumDocParts() > 0) {
				hasDocParts = true;
			} else {
				// With neither view pages nor doc parts there is nothing to save and no file is
				// written.
				return 0;
			}
		}

		String docUID = doc.getDocUID();
		URL docURL = doc.getDocURL();

		int numTargets = 0;
		Vector targetsVector = new Vector();
		URL refURL = null;
		boolean refURLset = false;
		int pageNumber = 0;

		if (hasDocParts) {
			for (int i = 0; i < doc.getNumDocParts(); i++) {
				Vector annotsVector = null;

				FISTdocPart docPart = doc.getDocPart(i);
				if (docPart != null) {
					annotsVector = docviewObj.getDocPartSpecAnnots(docPart);
				}

				// newRefURL is always null here, so doc parts never split into separate files and
				// all go into the final save.
				URL newRefURL = null;
				if (newRefURL != null) {
					// save previous document if needed
					if (!newRefURL.equals(refURL)) {
						boolean storeOK = false;
						if (targetsVector.size() > 0 || refURLset) {
							ByteFISTbuffer buf = FISTdocSaveUtils.saveDocAnnots(
									targetsVector, pageNumber, fileVersion);
							if (buf != null) {
								if (destBufArray != null) {
									// In byte mode only the first produced buffer is kept; later
									// ones still count as saved but are dropped.
									if (numTargets <= 0) {
										destBufArray[0] = buf;
									}
									storeOK = true;
								} else {
									storeOK = destObj.store(this, buf, refURL,
											docUID, docURL, destDirStr);
								}
							}
						}
						if (storeOK) {
							numTargets++;
						}

						targetsVector.removeAllElements();
						refURL = newRefURL;
						refURLset = true;
						pageNumber = 0;
					}
				}

				if (annotsVector != null) {
					for (int j = 0; j < annotsVector.size(); j++) {
						Object targetObj = annotsVector.elementAt(j);
						if (targetObj instanceof FISTpropsObj) {
							((FISTpropsObj) targetObj).addIntegerProp(
									"doc.page_index", pageNumber);
							((FISTpropsObj) targetObj).addPropOptions(
									"doc.page_index", 2);
						}
						targetsVector.addElement(targetObj);
					}
				}

				// pageNumber restarts at 0 at every file boundary, so doc.page_index is relative
				// to the current annotation file.
				pageNumber++;
			}
		}

		if (hasViewPages) {
			for (int i = 0; i < docView.getNumViewPages(); i++) {
				Vector annotsVector = null;

				FISTdocViewPage viewPage = docView.getViewPage(i);
				if (viewPage != null) {
					annotsVector = docviewObj.getDocViewPageSpecAnnots(viewPage);
				}

				URL newRefURL = null;
				// Only compound documents give per-page reference URLs; a change of URL closes the
				// file built so far and starts a new one.
				if ((doc instanceof CompoundFISTdoc)) {
					newRefURL = ((CompoundFISTdoc) doc).getPageAnnotsRefURL(i);
				}
				if (newRefURL != null) {
					// save previous document if needed
					if (!newRefURL.equals(refURL)) {
						boolean storeOK = false;
						// Nothing is written before the first URL change unless annotations were
						// collected, so an empty leading range adds no file.
						if (targetsVector.size() > 0 || refURLset) {
							ByteFISTbuffer buf = FISTdocSaveUtils.saveDocAnnots(
									targetsVector, pageNumber, fileVersion);
							if (buf != null) {
								if (destBufArray != null) {
									if (numTargets <= 0) {
										destBufArray[0] = buf;
									}
									storeOK = true;
								} else {
									storeOK = destObj.store(this, buf, refURL,
											docUID, docURL, destDirStr);
								}
							}
						}
						if (storeOK) {
							numTargets++;
						}

						targetsVector.removeAllElements();
						refURL = newRefURL;
						refURLset = true;
						pageNumber = 0;
					}
				}

				if (annotsVector != null) {
					for (int j = 0; j < annotsVector.size(); j++) {
						Object targetObj = annotsVector.elementAt(j);
						if (targetObj instanceof FISTpropsObj) {
							((FISTpropsObj) targetObj).addIntegerProp(
									"doc.page_index", pageNumber);
							((FISTpropsObj) targetObj).addPropOptions(
									"doc.page_index", 2);
						}
						targetsVector.addElement(targetObj);
					}
				}

				pageNumber++;
			}
		}

		// save last document if needed
		boolean storeOK = false;
		// The final flush also writes an empty file when a reference URL was set, so each
		// referenced range gets a file even with no annotations.
		if (targetsVector.size() > 0 || refURLset) {
			ByteFISTbuffer buf = FISTdocSaveUtils.saveDocAnnots(targetsVector,
					pageNumber, fileVersion);
			if (buf != null) {
				if (destBufArray != null) {
					if (numTargets <= 0) {
						destBufArray[0] = buf;
					}
					storeOK = true;
				} else {
					storeOK = destObj.store(this, buf, refURL, docUID, docURL,
							destDirStr);
				}
			}
		}
		if (storeOK) {
			numTargets++;
		}

		targetsVector.removeAllElements();

		return numTargets;
	}

	/**
	 * Save annotations for a document.
	 * 
	 * @param doc is the object to save.
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @param destObj is the storage that receives the saved files.
	 * @return number of annotation files saved.
	 */
	public synchronized int save(FISTdoc doc, DocviewFISTclient docviewObj,
			String fileVersion, FISTclientStorage destObj, StringBuffer destDirStr) {
		if (doc == null || docviewObj == null || fileVersion == null
				|| destObj == null) {
			return -1;
		}

		int beenSaved = 0;
		// The busy count is raised around saving; an exception in saveDoc would skip decExtBusy.
		docviewObj.incExtBusy();

		beenSaved = saveDoc(doc, docviewObj, fileVersion, destObj, destDirStr, null);

		docviewObj.decExtBusy();
		return beenSaved;
	}

	/**
	 * Save annotations for a document as bytes.
	 * 
	 * @param doc is the object to save.
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @return the first annotation file in bytes.
	 */
	public synchronized ByteFISTbuffer save(FISTdoc doc,
			DocviewFISTclient docviewObj, String fileVersion) {
		if (doc == null || docviewObj == null || fileVersion == null) {
			return null;
		}

		// One-slot array so saveDoc can hand back the first buffer; it stays null when nothing was
		// produced.
		ByteFISTbuffer[] beenSaved = new ByteFISTbuffer[1];
		beenSaved[0] = null;
		docviewObj.incExtBusy();

		saveDoc(doc, docviewObj, fileVersion, null, null, beenSaved);

		docviewObj.decExtBusy();
		return beenSaved[0];
	}

	/**
	 * Save annotations for the current document.
	 * 
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @param destObj is the storage that receives the saved files.
	 * @return number of annotation files saved.
	 */
	public synchronized int saveCurrent(DocviewFISTclient docviewObj,
			String fileVersion, FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || fileVersion == null || destObj == null) {
			return -1;
		}

		FISTdoc doc = docviewObj.getCurrentDoc();
		if (doc == null) {
			return -1;
		}

		int beenSaved = 0;
		docviewObj.incExtBusy();

		beenSaved = saveDoc(doc, docviewObj, fileVersion, destObj, destDirStr, null);

		docviewObj.decExtBusy();
		return beenSaved;
	}

	/**
	 * Save annotations for the current document as bytes.
	 * 
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @return the first annotation file in bytes.
	 */
	public synchronized ByteFISTbuffer saveCurrent(DocviewFISTclient docviewObj,
			String fileVersion) {
		if (docviewObj == null || fileVersion == null) {
			return null;
		}

		FISTdoc doc = docviewObj.getCurrentDoc();
		if (doc == null) {
			return null;
		}

		ByteFISTbuffer[] beenSaved = new ByteFISTbuffer[1];
		beenSaved[0] = null;
		docviewObj.incExtBusy();

		saveDoc(doc, docviewObj, fileVersion, null, null, beenSaved);

		docviewObj.decExtBusy();
		return beenSaved[0];
	}

	/**
	 * Save annotations for all documents.
	 * 
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @param destObj is the storage that receives the saved files.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of annotation files saved.
	 */
	public synchronized int saveAll(DocviewFISTclient docviewObj,
			String fileVersion, FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || fileVersion == null || destObj == null) {
			return -1;
		}

		FISTdoc[] allDocs = docviewObj.getAllDocs();
		if (allDocs == null) {
			return -1;
		}

		int totalBeenSaved = 0;
		docviewObj.incExtBusy();

		for (int i = 0; i < allDocs.length; i++) {
			if (allDocs[i] == null) {
				continue;
			}

			totalBeenSaved += saveDoc(allDocs[i], docviewObj, fileVersion, destObj,
					destDirStr, null);
		}

		docviewObj.decExtBusy();
		return totalBeenSaved;
	}

	/**
	 * Save annotations for all loaded documents with changes.
	 * 
	 * @param docviewObj if the implementation to get annotations.
	 * @param fileVersion is the annotation file version to use.
	 * @param destObj is the storage that receives the saved files.
	 * @param destDirStr is the folder to save documents within.
	 * @return number of annotation files saved.
	 */
	public synchronized int saveChanged(DocviewFISTclient docviewObj,
			String fileVersion, FISTclientStorage destObj, StringBuffer destDirStr) {
		if (docviewObj == null || fileVersion == null || destObj == null) {
			return -1;
		}

		FISTdoc[] allDocs = docviewObj.getAllDocs();
		if (allDocs == null) {
			return -1;
		}

		int totalBeenSaved = 0;
		docviewObj.incExtBusy();

		for (int i = 0; i < allDocs.length; i++) {
			if (allDocs[i] == null) {
				continue;
			}

			// state bit 2 marks changed annotations
			int docState = docviewObj.getDocState(allDocs[i]);
			// A negative state means unknown and is skipped; the bit is reset only when at least
			// one file was saved, so a failed save stays marked as changed.
			if (docState < 0
					|| (docState & 2) == 0) {
				continue;
			}

			int beenSaved = saveDoc(allDocs[i], docviewObj, fileVersion, destObj,
					destDirStr, null);
			if (beenSaved > 0) {
				totalBeenSaved += beenSaved;
				docviewObj.resetDocState(allDocs[i],
						2);
			}
		}

		docviewObj.decExtBusy();
		return totalBeenSaved;
	}

	/**
	 * Remove all listeners an memory artifacts.
	 */
	protected void localDestroy() {
		super.localDestroy();
	}
}
