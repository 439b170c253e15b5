/*
 * Keeps the part and page specs found while loading, each keyed by the part or page object it
 * belongs to, and returns them when a caller asks for the initial spec of a part or page. The set
 * and add methods forward to the inherited BaseFISTdoc setters. When no spec map applies and a
 * default print orientation has been set, the getInit methods build one shared default spec
 * carrying that orientation and reuse it. The spec maps and the cached defaults are read and
 * created under this object's monitor, and localDestroy drops them all before the base teardown.
 */
package pririVex.doc.load;

import pririVex.FISTpropsObj;
import pririVex.doc.BaseFISTdoc;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPartsView;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocSpecNote;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.InitFISTdocSpecs;

import java.net.URL;
import java.util.Hashtable;

//=====================================================================================================
// CLASS:       LoadedFISTdoc (extends BaseFISTdoc, implements InitFISTdocSpecs)
/**
 * FISTdoc built while loading, with the part and page specs found in the loaded data.
 */
public class LoadedFISTdoc extends BaseFISTdoc implements InitFISTdocSpecs {

	//-----------------------------------------------------------------------------------------
	// INSTANCE VARIABLES
	private Hashtable			itsLoadedPartSpecs = null;
	/**
	 * Like the part-spec map above, created by the first add and keyed by the page object; it
	 * stays null until a page spec is added, which is what lets getInitPageSpec fall back to the
	 * default.
	 */
	private Hashtable			itsLoadedPageSpecs = null;
	/**
	 * Orientation given to the default specs; while null, no default spec is ever returned.
	 */
	private String				itsDefaultPrintOrientation = null;
	/**
	 * Built on first need and then shared by every part that falls back to the default.
	 */
	private FISTdocPartSpec		itsDefaultPrintPartSpec = null;
	private FISTdocViewPageSpec	itsDefaultPrintPageSpec = null;


//-----------------------------------------------------------------------------------------
// PUBLIC METHODS
//inherit
public void setDocUID (String uid) {
	// These setters and adders only forward to the inherited BaseFISTdoc methods of matching
	// names.
	setUID (uid);
}


//-----------------------------------------------------------------------------------------
// inherit
public void setDocName (String name) {
	setName (name);
}


//-----------------------------------------------------------------------------------------
// inherit
public void setDocURL (URL docURL) {
	setURL (docURL);
}


//-----------------------------------------------------------------------------------------
// inherit
public void setDocFileExt (String fileExt) {
	setFileExt (fileExt);
}


//-----------------------------------------------------------------------------------------
// inherit
public void addDocPart (FISTdocPart part) {
	addPart (part);
}


//-----------------------------------------------------------------------------------------
// inherit
public void addDocPartsView (FISTdocPartsView docPartsView) {
	addPartsView (docPartsView);
}


//-----------------------------------------------------------------------------------------
// inherit
public void addDocView (FISTdocView docView) {
	addView (docView);
}


//-----------------------------------------------------------------------------------------
// inherit
public void setDocProps (FISTpropsObj propsObj) {
	setProps (propsObj);
}


//-----------------------------------------------------------------------------------------
// inherit
public void addDocResource (String key, Object resource) {
	addResource (key, resource);
}


//-----------------------------------------------------------------------------------------
// ADD LOADED PART SPEC
public void addLoadedPartSpec (FISTdocPart docPart, FISTdocPartSpec partSpec) {
	
	// A null part or spec is ignored, so nothing is passed to ref or stored.
	if (docPart == null || partSpec == null) return;
	ref (partSpec);
	
	synchronized (this) {
		// Created inside the lock so two first adds running at once cannot each make a map and
		// lose the other's entry.
		if (itsLoadedPartSpecs == null) itsLoadedPartSpecs = new Hashtable();
		// A second spec for the same part replaces the first in the map, though the first was
		// already passed to ref.
		itsLoadedPartSpecs.put (docPart, partSpec);
	}
	
}


//-----------------------------------------------------------------------------------------
// ADD LOADED PAGE SPEC
public void addLoadedPageSpec (FISTdocViewPage page, FISTdocViewPageSpec pageSpec) {
	
	if (page == null || pageSpec == null) return;
	ref (pageSpec);
	
	synchronized (this) {
		if (itsLoadedPageSpecs == null) itsLoadedPageSpecs = new Hashtable();
		itsLoadedPageSpecs.put (page, pageSpec);
	}
	
}


//-----------------------------------------------------------------------------------------
// SET DEFAULT PRINT ORIENTATION
public void setDefaultPrintOrientation (String defaultOrientation) {
	itsDefaultPrintOrientation = defaultOrientation;
}


//-----------------------------------------------------------------------------------------
// GET INIT PART SPEC
public synchronized FISTdocPartSpec getInitPartSpec (FISTdocPart docPart) {
	// Once any part spec has been added, a part with no entry gets null here, not the default; the
	// default branch runs only when docPart is null or no part spec was ever added.
	if (docPart != null && itsLoadedPartSpecs != null) {
		return (FISTdocPartSpec)itsLoadedPartSpecs.get (docPart);
	} else if (itsDefaultPrintOrientation != null) {
		// return default print layout
		if (itsDefaultPrintPartSpec == null) {
			// Built once; an orientation set later does not change a default that already exists.
			itsDefaultPrintPartSpec = new FISTdocPartSpec();
			itsDefaultPrintPartSpec.setDefaultPrintOrientation (itsDefaultPrintOrientation);
			ref (itsDefaultPrintPartSpec);
		}
		return itsDefaultPrintPartSpec;
	}
	
	return null;
}


//-----------------------------------------------------------------------------------------
// GET INIT PAGE SPEC
public synchronized FISTdocViewPageSpec getInitPageSpec (FISTdocViewPage page) {
	// Same rule as for parts: a non-null page with no entry in an existing map gets null, not the
	// default.
	if (page != null && itsLoadedPageSpecs != null) {
		return (FISTdocViewPageSpec)itsLoadedPageSpecs.get (page);
	} else if (itsDefaultPrintOrientation != null) {
		// return default print layout
		if (itsDefaultPrintPageSpec == null) {
			itsDefaultPrintPageSpec = new FISTdocViewPageSpec();
			itsDefaultPrintPageSpec.setDefaultPrintOrientation (itsDefaultPrintOrientation);
			ref (itsDefaultPrintPageSpec);
		}
		return itsDefaultPrintPageSpec;
	}
	
	return null;
}


//-----------------------------------------------------------------------------------------
// GET INIT SPEC NOTES
public synchronized FISTdocSpecNote[] getInitSpecNotes () {
	// not implemented in simple loaded doc
	return null;
}


//-----------------------------------------------------------------------------------------
// local destroy
protected void localDestroy () {
	// Empties and drops both maps and the cached defaults before the base class teardown runs.
	if (itsLoadedPartSpecs != null) {
		itsLoadedPartSpecs.clear();
		itsLoadedPartSpecs = null;
	}
	if (itsLoadedPageSpecs != null) {
		itsLoadedPageSpecs.clear();
		itsLoadedPageSpecs = null;
	}
	itsDefaultPrintPartSpec = null;
	itsDefaultPrintPageSpec = null;
	super.localDestroy();
}


}//END of CLASS
