/*
 * Provides a find-text tool for a document viewer. A toolbar button opens a tabbed dialog whose
 * options come from stored fields, with scopes that contain no text disabled. run() then shows the
 * dialog modally on a separate thread. Each OK copies the choices back into those fields and
 * drives an IndexFISTclient search, which calls back into this object as an IndexFISTclientDest to
 * add markers, optional bookmarks, context snippets and a running count. performTool must hand the
 * dialog and client to run() before the thread starts, and run() resets the per-search fields
 * before every search.
 */
package pririVex.beans.awt;

import pririVex.FISTpropsObj;
import pririVex.LocalFISTenvironment;
import pririVex.client.DocviewFISTclient;
import pririVex.client.FISTclientMarker;
import pririVex.client.IndexFISTclient;
import pririVex.client.IndexFISTclientDest;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocLink;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPartsView;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTgraphic;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiCheckbox;
import pririVex.ui.awt.AwtFISTuiCheckboxGroup;
import pririVex.ui.awt.AwtFISTuiDialog;
import pririVex.ui.awt.AwtFISTuiEnclosure;
import pririVex.ui.awt.AwtFISTuiHorizToolbar;
import pririVex.ui.awt.AwtFISTuiIcon;
import pririVex.ui.awt.AwtFISTuiLabel;
import pririVex.ui.awt.AwtFISTuiOkCancelDialog;
import pririVex.ui.awt.AwtFISTuiTabbedPanel;
import pririVex.ui.awt.AwtFISTuiTextField;
import pririVex.ui.awt.AwtFISTuiUtils;
import pririVex.ui.awt.AwtFISTuiVertToolbar;

import java.awt.Event;
import java.util.Vector;

/**
 * Runnable lets the dialog and search run off the calling thread; IndexFISTclientDest receives
 * each hit and each piece of surrounding text during a search.
 */
public class FindTextAwtFISTbean
						extends BaseDocviewToolAwtFISTbean
						implements IndexFISTclientDest, Runnable {

// Attributes:

	// itsWhere: 0 = current document, 1 = all documents, 2 = selected pages, 3 = bookmarked pages
	// itsWhat: 0 = any words, 1 = all words, 2 = exact phrase
	private	String	itsText						= null;
	/**
	 * All documents (1) is the default and the fallback scope, because performTool never disables
	 * that choice.
	 */
	private	int		itsWhere					= 1;
	private	int		itsWhat						= 0;
	private	boolean	itsMatchCase				= false;
	private	boolean	itsMatchWholeWords			= false;
	private	boolean	itsSearchPageProps			= false;
	private	boolean	itsBookmarkFoundPages		= false;
	/**
	 * These option fields survive between dialogs: performTool reads them to preset the controls
	 * and run() writes them back after each OK.
	 */
	private	boolean	itsReplaceExistingBookmarks	= false;

	/**
	 * Non-null while a dialog is open; performTool returns early in that case and run() sets it
	 * back to null when the dialog closes.
	 */
	private	AwtFISTuiOkCancelDialog	itsDialog;
	private	AwtFISTuiTabbedPanel	itsDialogTabs;
	private	AwtFISTuiLabel			itsDialogLabel;
	private	AwtFISTuiLabel			itsDialogResults;
	/**
	 * Handoff from performTool to run(); run() copies it to a local and clears it.
	 */
	private	DocviewFISTclient		itsDialogDocviewClient;
	/**
	 * Set when the dialog window is closed; the search loops and indexingCancelled() poll it to
	 * stop between documents or pages.
	 */
	private	boolean					itsDialogCancelled;
	/**
	 * Set by the Clear Previous Results button, so that the CANCEL path in run() removes all
	 * markers.
	 */
	private	boolean					itsDialogCleared;

	private	AwtFISTuiTextField		itsDialogText;
	private	AwtFISTuiCheckbox		itsDialogCurrentDocument;
	private	AwtFISTuiCheckbox		itsDialogAllDocuments;
	private	AwtFISTuiCheckbox		itsDialogSelectedPages;
	private	AwtFISTuiCheckbox		itsDialogBookmarkedPages;
	private	AwtFISTuiCheckbox		itsDialogAnyWords;
	private	AwtFISTuiCheckbox		itsDialogAllWords;
	private	AwtFISTuiCheckbox		itsDialogExactPhrase;
	private	AwtFISTuiCheckbox		itsDialogMatchWholeWords;
	private	AwtFISTuiCheckbox		itsDialogMatchCase;
	private	AwtFISTuiCheckbox		itsDialogSearchPageProps;
	private	AwtFISTuiCheckbox		itsDialogBookmarkFoundPages;
	private	AwtFISTuiCheckbox		itsDialogReplaceExistingBookmarks;
	private	AwtFISTuiButton			itsDialogRemoveAllBookmarks;
	private	AwtFISTuiButton			itsDialogClearPrevious;

	/**
	 * Client that receives markers from the callbacks; run() assigns it just before indexing
	 * starts.
	 */
	private	DocviewFISTclient	itsIndexDocviewClient;
	/**
	 * Zero outside an index group; beginIndexGroup replaces it with a new group from the client
	 * and endIndexGroup resets it.
	 */
	private	int					itsIndexMarkerGroup;
	/**
	 * Candidates for the marker to show after a successful search: the first hit overall, and the
	 * first hit for which getMarkerDelta is non-negative.
	 */
	private	FISTclientMarker	itsIndexFirstMarker;
	private	FISTclientMarker	itsIndexNextMarker;
	/**
	 * Set by every hit callback, even when no marker could be added; it ends the dialog loop and
	 * permits clearing old bookmarks only before the first hit.
	 */
	private	boolean				itsFoundSomething;

	/**
	 * Context length limit, applied only to chaff whose line number is negative.
	 */
	private	int		itsMaxChaffLength	= 10;

	/**
	 * Text seen before the next hit, joined while the line number stays the same.
	 */
	private	String	itsChaffPre				= null;
	private	int		itsChaffPreLine;

	/**
	 * Text seen after the last hit, together with the line and object it came from, so it is
	 * attached only to a hit from the same place.
	 */
	private	String	itsChaffPost			= null;
	private	Object	itsChaffPostObj;
	private	int		itsChaffPostLine;

	/**
	 * Last marker added, plus its line and object, kept so the trailing context can be attached
	 * later.
	 */
	private	FISTclientMarker	itsLastMarker;
	private	int					itsLastMarkerLine;
	private	Object				itsLastMarkerObj;

	/**
	 * Number of distinct results shown in the Status tab; itsFoundGroup is the marker group
	 * counted last.
	 */
	private	int		itsFound;
	private	int		itsFoundGroup;

// Constructors:

	public FindTextAwtFISTbean() {
		// Help topic key for this tool.
		setHelpTool("findtext");
	}

// Internal methods:

	private boolean pText(FISTdocPart pPart) {
		// Only picture parts whose graphic exists and reports text count; any other part type
		// yields false.
		if (pPart instanceof FISTdocPicture) {
			FISTgraphic	pictureGraphic = ((FISTdocPicture)pPart).getPictureGraphic();
			if (pictureGraphic != null && pictureGraphic.hasText())
				return true;
		}
		return false;
	}

	private boolean pLink2Text(FISTdocPart pPart) {
		// Follows a chain of links and tests each target, not the starting part. For example, link
		// to link to a picture with text: the first pass tests the second link (false) and the
		// second pass tests the picture (true). The walk stops at the first non-link target.
		while (pPart instanceof FISTdocLink) {
			pPart = ((FISTdocLink)pPart).getLinkedPart();
			if (pText(pPart))
				return true;
		}
		return false;
	}

	/**
	 * Whole-document test: direct parts are tested themselves, while parts-view and page parts
	 * count only when a link chain leads to a text picture. The first match ends the scan.
	 */
	protected boolean hasText(FISTdoc pDoc) {
		for (int i = 0; i < pDoc.getNumDocParts(); i++)
			if (pText(pDoc.getDocPart(i)))
				return true;
		for (int i = 0; i < pDoc.getNumDocPartsViews(); i++) {
			FISTdocPartsView	pdocpv = pDoc.getDocPartsView(i);
			if (pdocpv != null) {
				for (int j = 0; j < pdocpv.getNumViewParts(); j++)
					if (pLink2Text(pdocpv.getViewPart(j)))
						return true;
			}
		}
		for (int i = 0; i < pDoc.getNumDocViews(); i++) {
			FISTdocView	pdocv = pDoc.getDocView(i);
			if (pdocv != null) {
				for (int j = 0; j < pdocv.getNumViewPages(); j++) {
					FISTdocViewPage	pdocvp = pdocv.getViewPage(j);
					if (pdocvp != null) {
						for (int k = 0; k < pdocvp.getNumPageParts(); k++)
							if (pLink2Text(pdocvp.getPagePart(k)))
								return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Tests one selected or bookmarked item. Page specs are resolved against view 0 only, and each
	 * page part counts whether it is a text picture itself or links to one. Spec types other than
	 * these two yield false.
	 */
	protected boolean hasText(FISTdoc pDoc, FISTdocViewableSpec pViewableSpec) {
		if (pViewableSpec instanceof FISTdocPartSpec) {
			if (pText(pDoc.getDocPart(
											((FISTdocPartSpec)pViewableSpec).getIndex())))
				return true;
		}
		else if (pViewableSpec instanceof FISTdocViewPageSpec) {
			int						index = ((FISTdocViewPageSpec)pViewableSpec)
																			.getIndex();
			FISTdocView				pdocv = null;
			FISTdocViewPage			pdocvp = null;
			FISTdocPart				pdocp = null;
			pdocv = pDoc.getDocView(0);
			if (pdocv != null)
				pdocvp = pdocv.getViewPage(index);
			if (pdocvp != null) {
				for (int i = 0; i < pdocvp.getNumPageParts(); i++) {
					pdocp = pdocvp.getPagePart(i);
					if (pText(pdocp) || pLink2Text(pdocp))
						return true;
				}
			}
		}
		return false;
	}

	protected AwtFISTuiButton makeButton() {
		return new AwtFISTuiButton(new AwtFISTuiIcon("findtext"),"Find")
										.setTooltip("Find Text");
	}

	/**
	 * The button is enabled only when the client reports documents with text.
	 */
	protected boolean toolEnabled(DocviewFISTclient pDocviewClient) {
		return pDocviewClient.hasTextDocs();
	}

	/**
	 * Builds the dialog, presets it from the stored options, disables scopes without text, then
	 * starts the thread that runs it. A second call while a dialog is open does nothing.
	 */
	protected void performTool(DocviewFISTclient pDocviewClient) {
		if (itsDialog != null)
			return;
		itsDialog = new AwtFISTuiOkCancelDialog(false, true, true);
		itsDialog.setCloseMonitor(this);

		itsDialogTabs = new AwtFISTuiTabbedPanel();
		AwtFISTuiVertToolbar	panel1 = new AwtFISTuiVertToolbar();

		AwtFISTuiHorizToolbar	toolbar = new AwtFISTuiHorizToolbar()
										.setAlignment(1);
		toolbar.addTool(new AwtFISTuiLabel("Find: ").alignment(4));
		toolbar.addTool(itsDialogText = new AwtFISTuiTextField(40));
		panel1.addTool(toolbar);

		toolbar = new AwtFISTuiHorizToolbar();
		AwtFISTuiVertToolbar	panel = new AwtFISTuiVertToolbar();
		AwtFISTuiCheckboxGroup	group = new AwtFISTuiCheckboxGroup();
		panel.addTool(itsDialogCurrentDocument = new AwtFISTuiCheckbox("Current Document",
										group, false));
		panel.addTool(itsDialogAllDocuments = new AwtFISTuiCheckbox("All Documents",
										group, false));
		panel.addTool(itsDialogSelectedPages = new AwtFISTuiCheckbox("Selected Pages",
										group, false));
		panel.addTool(itsDialogBookmarkedPages = new AwtFISTuiCheckbox("Bookmarked Pages",
										group, false));
		toolbar.addTool(new AwtFISTuiEnclosure(panel, "Find In:"));

		panel = new AwtFISTuiVertToolbar();
		AwtFISTuiCheckboxGroup	group1 = new AwtFISTuiCheckboxGroup();
		panel.addTool(itsDialogAnyWords = new AwtFISTuiCheckbox("Any Words",
										group1, false));
		panel.addTool(itsDialogAllWords = new AwtFISTuiCheckbox("All Words",
										group1, false));
		panel.addTool(itsDialogExactPhrase = new AwtFISTuiCheckbox("Exact Phrase",
										group1, false));
		toolbar.addSpacedTool(new AwtFISTuiEnclosure(panel, "What:"));

		panel = new AwtFISTuiVertToolbar();
		panel.addTool(itsDialogMatchWholeWords = new AwtFISTuiCheckbox("Match whole words only"));
		panel.addTool(itsDialogMatchCase = new AwtFISTuiCheckbox("Match case"));
		toolbar.addSpacedTool(new AwtFISTuiEnclosure(panel, 0,
										-1, ""));
		panel1.addSpacedTool(toolbar);

		panel1.addTool(itsDialogSearchPageProps = new AwtFISTuiCheckbox("Search Page Properties"));

		itsDialogTabs.addTab(panel1, "Find Text");
		panel1 = new AwtFISTuiVertToolbar();

		panel1.addTool(itsDialogBookmarkFoundPages = new AwtFISTuiCheckbox("Bookmark Found Pages"));
		panel1.addTool(itsDialogReplaceExistingBookmarks = new AwtFISTuiCheckbox("Replace Existing Bookmarks"));
		panel1.addSpacedTool(itsDialogRemoveAllBookmarks = new AwtFISTuiButton("Remove All Bookmarks"));

		itsDialogTabs.addTab(panel1, "Bookmarks");
		panel1 = new AwtFISTuiVertToolbar().setAlignment(5);

		// This label shows progress, and later the cancel notice, while a search runs.
		panel1.addInfTool(itsDialogLabel = new AwtFISTuiLabel("<I>Setting up...</I>", true));
		panel1.addTool(itsDialogResults = new AwtFISTuiLabel("Results", true));

		itsDialogTabs.addTab(panel1, "Status");
		itsDialogLabel.setAlignment(5);
		itsDialogResults.setAlignment(6);

		itsDialog.setMain(itsDialogTabs);
		itsDialog.setInitialFocus(itsDialogText);
		itsDialog.setOkText("Find Text");
		itsDialog.addBottomLeft(itsDialogClearPrevious = new AwtFISTuiButton(
										"Clear Previous Results"));
		// Picked up by run() on the new thread; both cancel flags are reset for this dialog.
		itsDialogDocviewClient = pDocviewClient;
		itsDialogCancelled = false;
		itsDialogCleared = false;

		if (itsText != null)
			itsDialogText.setText(itsText);

		boolean				currentDocHasText = false;
		boolean				selectedPagesHaveText = false;
		boolean				bookmarkedPagesHaveText = false;

		FISTdoc	pCurrentDoc = pDocviewClient.getCurrentDoc();
		if (pCurrentDoc != null)
			currentDocHasText = hasText(pCurrentDoc);

		Vector	docs = new Vector();
		Vector	specs = new Vector();
		// The same two vectors are reused: they are emptied after the selected-pages query so the
		// bookmarked query starts empty.
		if (pDocviewClient.getSelectedDocsAndViewableSpecs(docs, specs)) {
			for (int i = 0; i < docs.size(); i++) {
				if (hasText((FISTdoc)docs.elementAt(i),
											(FISTdocViewableSpec)specs.elementAt(i))) {
					selectedPagesHaveText = true;
					break;
				}
			}
			docs.removeAllElements();
			specs.removeAllElements();
		}

		if (pDocviewClient.getBookmarkedDocsAndViewableSpecs(docs, specs)) {
			for (int i = 0; i < docs.size(); i++) {
				if (hasText((FISTdoc)docs.elementAt(i),
											(FISTdocViewableSpec)specs.elementAt(i))) {
					bookmarkedPagesHaveText = true;
					break;
				}
			}
			docs.removeAllElements();
			specs.removeAllElements();
		}

		// A scope with no text is disabled, and a stored choice of that scope falls back to All
		// Documents. For example, a stored itsWhere of 3 with no text in any bookmarked page
		// becomes 1, and All Documents is preselected.
		if (!currentDocHasText) {
			itsDialogCurrentDocument.disable();
			if (itsWhere == 0)
				itsWhere = 1;
		}

		if (!selectedPagesHaveText) {
			itsDialogSelectedPages.disable();
			if (itsWhere == 2)
				itsWhere = 1;
		}

		if (!bookmarkedPagesHaveText) {
			itsDialogBookmarkedPages.disable();
			if (itsWhere == 3)
				itsWhere = 1;
		}

		// Any unexpected itsWhere value selects Current Document.
		switch (itsWhere) {
			case 1:
				group.setCurrent(itsDialogAllDocuments);
				break;
			case 2:
				group.setCurrent(itsDialogSelectedPages);
				break;
			case 3:
				group.setCurrent(itsDialogBookmarkedPages);
				break;
			case 0:
			default:
				group.setCurrent(itsDialogCurrentDocument);
				break;
		}

		// Any unexpected itsWhat value selects Any Words.
		switch (itsWhat) {
			case 1:
				group1.setCurrent(itsDialogAllWords);
				break;
			case 2:
				group1.setCurrent(itsDialogExactPhrase);
				break;
			case 0:
			default:
				group1.setCurrent(itsDialogAnyWords);
				break;
		}

		itsDialogMatchWholeWords.setState(itsMatchWholeWords);
		itsDialogMatchCase.setState(itsMatchCase);
		itsDialogSearchPageProps.setState(itsSearchPageProps);
		if (itsDialogBookmarkFoundPages != null)
			itsDialogBookmarkFoundPages.setState(itsBookmarkFoundPages);
		if (itsDialogReplaceExistingBookmarks != null) {
			itsDialogReplaceExistingBookmarks.setButtonEnabled(
							itsBookmarkFoundPages);
			itsDialogReplaceExistingBookmarks.setState(
							itsReplaceExistingBookmarks);
		}
		if (itsDialogRemoveAllBookmarks != null)
			itsDialogRemoveAllBookmarks.setButtonEnabled(
							pDocviewClient.hasAnyBookmarks());

		// Clearing is offered only when markers from an earlier search exist.
		itsDialogClearPrevious.setButtonEnabled(pDocviewClient.hasAnyMarkers());
		// The Status tab stays disabled until a search starts in run().
		itsDialogTabs.setTabEnabled("Status", false);
// The dialog is run modally in its own thread (see run()):
		LocalFISTenvironment.newThread(this).start();
		return;
	}

// Event processing:

	public boolean handleEvent(Event pEvent) {
		if (pEvent.id == Event.ACTION_EVENT) {
			if (pEvent.target == itsDialogCurrentDocument ||
										pEvent.target == itsDialogAllDocuments ||
										pEvent.target == itsDialogSelectedPages ||
										pEvent.target == itsDialogBookmarkedPages) {
				// The Bookmarks tab is disabled while the Bookmarked Pages scope is chosen,
				// matching the callbacks, which skip bookmarking when itsWhere is 3.
				itsDialogTabs.setTabEnabled("Bookmarks",
										!itsDialogBookmarkedPages.getState());
			}
			else if (pEvent.target == itsDialogBookmarkFoundPages) {
				// Replace Existing Bookmarks is usable only while Bookmark Found Pages is checked.
				if (itsDialogReplaceExistingBookmarks != null)
					itsDialogReplaceExistingBookmarks.setButtonEnabled(
										itsDialogBookmarkFoundPages.getState());
			}
			else if (pEvent.target == itsDialogRemoveAllBookmarks) {
				DocviewFISTclient	pDocviewClient = getDocviewClient();
				if (pDocviewClient != null) {
					pDocviewClient.removeAllBookmarks();
					itsDialogRemoveAllBookmarks.setButtonEnabled(false);
				}
			}
			else if (pEvent.target == itsDialogClearPrevious) {
				// Cancelling the dialog lets run() take the CANCEL path, where the flag makes it
				// remove all markers.
				itsDialogCleared = true;
				itsDialog.cancel();
				return true;
			}
		}
		else if (pEvent.id == Event.WINDOW_DESTROY) {
			// Closing the window during a search does not close the dialog; it only sets the flag
			// that the search loops and indexingCancelled() check.
			if (pEvent.target == itsDialog) {
				itsDialogCancelled = true;
				if (itsDialogLabel != null)
					itsDialogLabel.setStyledText("<B><I>Cancel Pending...</I></B>");
				return true;
			}
		}
		return super.handleEvent(pEvent);
	}

// Properties:

	public void setText(String pText) { itsText = pText; }
	/**
	 * These setters only take effect the next time performTool presets a dialog.
	 */
	public void setWhere(int pWhere) { itsWhere = pWhere; }
	public void setWhat(int pWhat) { itsWhat = pWhat; }
	public void setMatchCase(boolean pMatchCase) { itsMatchCase = pMatchCase; }
	public void setMatchWholeWords(boolean pMatchWholeWords) {
		itsMatchWholeWords = pMatchWholeWords;
	}
	public void setSearchPageProps(boolean pSearchPageProps) {
		itsSearchPageProps = pSearchPageProps;
	}
	public void setBookmarkFoundPages(boolean pBook) {
		itsBookmarkFoundPages = pBook;
	}
	public void setReplaceExistingBookmarks(boolean pReplace) {
		itsReplaceExistingBookmarks = pReplace;
	}

	public String getText() { return itsText; }

// Interface methods (for interface IndexFISTclientDest):

	public boolean wantsChaff() { return true; }

	/**
	 * Keeps the most recent text in itsChaffPre and the first text after a hit in itsChaffPost.
	 * With a line of -1 and a limit of 10, "hello " then "wonderful world" joins to 21 characters,
	 * and substring(11) keeps "rful world". The post text is cut to its first 10 characters
	 * instead. Text with a line number of zero or more is kept whole.
	 */
	public void chaff(String pChaff, Object pDestObj, int lineNumber) {
		if (itsChaffPre == null || lineNumber != itsChaffPreLine)
			itsChaffPre = pChaff;
		else
			itsChaffPre = itsChaffPre + pChaff;
		if (lineNumber < 0) {
			final int	delta = itsChaffPre.length() - itsMaxChaffLength;
			if (delta > 0)
				itsChaffPre = itsChaffPre.substring(delta);
		}
		itsChaffPreLine = lineNumber;
		// The post buffer starts with the first chaff after a hit and grows only on the same line,
		// and also from the same object when the line is non-negative.
		if (itsChaffPost == null) {
			itsChaffPost = pChaff;
			itsChaffPostObj = pDestObj;
			itsChaffPostLine = lineNumber;
		}
		else if (lineNumber == itsChaffPostLine &&
								(lineNumber < 0 || pDestObj == itsChaffPostObj))
			itsChaffPost = itsChaffPost + pChaff;
		if (lineNumber < 0 && itsChaffPost.length() > itsMaxChaffLength)
			itsChaffPost = itsChaffPost.substring(0, itsMaxChaffLength);
		return;
	}

	/**
	 * Hits inside one group share a marker group, so markerAdded counts them as a single result.
	 */
	public void beginIndexGroup() {
		if (itsIndexDocviewClient != null)
			itsIndexMarkerGroup = itsIndexDocviewClient.newMarkerGroup();
	}

	private void setResults() {
		if (itsDialogResults != null)
			itsDialogResults.setStyledText("<B>" + itsFound + "</B> found.");
	}

	/**
	 * A group of zero or less counts every marker; a positive group counts once while it repeats.
	 * For example, three markers in group 5 add 1, while three in group 0 add 3.
	 */
	private void markerAdded(int pMarkerGroup) {
		if (pMarkerGroup <= 0 || pMarkerGroup != itsFoundGroup) {
			itsFound++;
			itsFoundGroup = pMarkerGroup;
			setResults();
		}
	}

	/**
	 * Common path for word and break hits. It closes the previous hit's trailing context, adds a
	 * marker with leading context and a 1-based line, tracks the markers to show, and optionally
	 * bookmarks the page.
	 */
	private void sharedIndex(FISTdoc pDoc, Object pDestObj, int lineNumber, String pWord,
														int[] pPositions) {
		// The chaff gathered since the previous hit is the trailing context of that hit. It is
		// attached only when it came from the same line (of the same object, as in chaff()).
		if (itsLastMarker != null && itsChaffPost != null &&
										itsLastMarkerLine == itsChaffPostLine &&
										(itsLastMarkerLine < 0 || itsLastMarkerObj == itsChaffPostObj))
			itsLastMarker.setContextPost(itsChaffPost);
		// Cleared even when no marker is added, so the next chaff starts this hit's trailing
		// context.
		itsChaffPost = null;

		DocviewFISTclient	pDocviewClient = itsIndexDocviewClient;
		FISTclientMarker			pMarker;
		if (pDocviewClient != null &&
										(pMarker = pDocviewClient.addMarker(pDoc, pDestObj,
										pPositions, pWord, itsIndexMarkerGroup)) != null) {
			markerAdded(itsIndexMarkerGroup);
			if (lineNumber >= 0)
				pMarker.setLineNumber(lineNumber + 1);
			// Leading context is used only if it came from the hit's own line.
			if (itsChaffPre != null && lineNumber == itsChaffPreLine)
				pMarker.setContextPre(itsChaffPre);
			// Break hits (null word) never become the first or next marker to show.
			if (pWord != null) {
				if (itsIndexFirstMarker == null)
					itsIndexFirstMarker = pMarker;
				if (itsIndexNextMarker == null &&
										pDocviewClient.getMarkerDelta(pMarker) >= 0)
					itsIndexNextMarker = pMarker;
			}
			// Bookmarking is skipped when searching bookmarked pages. Old bookmarks are replaced
			// only before this search's first hit, while itsFoundSomething is still false.
			if (itsWhere != 3 && itsBookmarkFoundPages) {
				if (itsReplaceExistingBookmarks && !itsFoundSomething)
					pDocviewClient.removeAllBookmarks();
				pDocviewClient.bookmark(pDoc, pDestObj);
			}
			itsLastMarker = pMarker;
			itsLastMarkerLine = lineNumber;
			itsLastMarkerObj = pDestObj;
		}
		itsChaffPre = null;
		// Set even when there is no client or addMarker returns null, so the search still counts
		// as having found something.
		itsFoundSomething = true;
		return;
	}

	public void indexWord(FISTdoc pDoc, Object pDestObj, int lineNumber, String pWord,
														int[] pPositions) {
		sharedIndex(pDoc, pDestObj, lineNumber, pWord, pPositions);
	}

	public void indexBreak(FISTdoc pDoc, Object pDestObj, int lineNumber, String pBreak,
														int[] pPositions) {
		sharedIndex(pDoc, pDestObj, lineNumber, null, pPositions);
	}

	/**
	 * Property hits get a marker keyed by property index and named only when the object is a view
	 * page with properties. No context is attached, and the hit takes part in the same counting,
	 * marker and bookmark rules as text hits.
	 */
	public void indexProp(FISTdoc pDoc, Object pDestObj, int pPropIndex,
											boolean zoomMatch, boolean propMatch) {
		DocviewFISTclient	pDocviewClient = itsIndexDocviewClient;
		FISTclientMarker			pMarker;
		String	propName = null;

		if (pDocviewClient != null) {
			if (pDestObj instanceof FISTdocViewPage) {
				FISTpropsObj	pageProps = ((FISTdocViewPage)
										pDestObj).getPageProps();
				if (pageProps != null)
					propName = pageProps.getIndexedPropName(pPropIndex);
			}
			if ((pMarker = pDocviewClient.addMarker(pDoc, pDestObj,
										pPropIndex, propName, itsIndexMarkerGroup)) != null) {
				markerAdded(itsIndexMarkerGroup);
				if (itsIndexFirstMarker == null)
					itsIndexFirstMarker = pMarker;
				if (itsIndexNextMarker == null &&
										pDocviewClient.getMarkerDelta(pMarker) >= 0)
					itsIndexNextMarker = pMarker;
				if (itsWhere != 3 && itsBookmarkFoundPages) {
					if (itsReplaceExistingBookmarks && !itsFoundSomething)
						pDocviewClient.removeAllBookmarks();
					pDocviewClient.bookmark(pDoc, pDestObj);
				}
			}
		}
		itsFoundSomething = true;
		return;
	}

	public void endIndexGroup() {
		itsIndexMarkerGroup = 0;
	}

	public void nullIndex(FISTdoc pDoc, Object pDestObj) {
		if (itsIndexDocviewClient != null)
			itsIndexDocviewClient.noMarkers(pDoc, pDestObj);
		return;
	}

	/**
	 * Page indexes arrive 0-based: pageIndex 0 of 12 shows "Searching Page 1 of 12".
	 */
	public void indexingPage(int pageIndex, int itsPages) {
		if (itsDialogLabel != null)
			itsDialogLabel.setStyledText(
										"<B>Searching Page " + (pageIndex + 1) +
										" of " + itsPages + "</B>");
		return;
	}

	public boolean indexingCancelled() {
		return itsDialogCancelled;
	}

// Interface-like methods (for threaded work):

	public void run() {
// Take over the client handed in by performTool():
		DocviewFISTclient	pDocviewClient = itsDialogDocviewClient;
		// The local copy is used for the whole dialog session.
		itsDialogDocviewClient = null;

		// Without both, the thread ends without showing anything.
		if (itsDialog != null && pDocviewClient != null) {
// Keep the client marked busy while the dialog is up:
			pDocviewClient.incExtBusy();
			// Each OK runs a search; the loop ends on CANCEL or after a search that found
			// something.
			int		modalResult = itsDialog.doModalComp(this);
			for (;;) {
				// CANCEL cleanup: remove markers if Clear was pressed, destroy the dialog, and
				// balance incExtBusy. Nulling itsDialog lets performTool open a new dialog.
				if (modalResult == AwtFISTuiDialog.CANCEL) {
					if (itsDialogCleared)
						pDocviewClient.removeAllMarkers();
					itsDialog.destroy();
					pDocviewClient.decExtBusy();
					itsDialog = null;
					return;
				}
				// Controls are locked and Cancel becomes Stop while the search runs.
				itsFoundSomething = false;
				itsDialog.setOkEnabled(false);
				if (itsDialogTabs != null) {
					itsDialogTabs.setTabEnabled("Status", true);
					itsDialogTabs.selectTab("Status");
					itsDialogTabs.setTabEnabled("Find Text", false);
					itsDialogTabs.setTabEnabled("Bookmarks", false);
				}
				itsDialogClearPrevious.setButtonEnabled(false);
				itsDialog.setCancelText("Stop");
				itsDialog.setCancelEnabled(true);
				itsDialog.destroyAfterModal();

				// Results of any earlier search are always removed before a new one.
				pDocviewClient.removeAllMarkers();
				itsText = itsDialogText.getText();
				pDocviewClient.setMarkersTitle(translate("<B>Search Results:</B> ") +
																	itsText);

				// Radio states are mapped back to the numeric codes; an unmatched scope falls to
				// Current Document and an unmatched mode to Any Words.
				if (itsDialogSelectedPages.getState())
					itsWhere = 2;
				else if (itsDialogBookmarkedPages.getState())
					itsWhere = 3;
				else if (itsDialogAllDocuments.getState())
					itsWhere = 1;
				else
					itsWhere = 0;

				if (itsDialogExactPhrase.getState())
					itsWhat = 2;
				else if (itsDialogAllWords.getState())
					itsWhat = 1;
				else
					itsWhat = 0;

				itsMatchWholeWords = itsDialogMatchWholeWords.getState();
				itsMatchCase = itsDialogMatchCase.getState();
				itsSearchPageProps = itsDialogSearchPageProps.getState();
				if (itsDialogBookmarkFoundPages != null)
					itsBookmarkFoundPages = itsDialogBookmarkFoundPages.getState();
				if (itsDialogReplaceExistingBookmarks != null)
					itsReplaceExistingBookmarks =
								itsDialogReplaceExistingBookmarks.getState();
				// Per-search state is reset so the callbacks start fresh.
				itsIndexDocviewClient = pDocviewClient;
				itsIndexMarkerGroup = 0;
				itsIndexFirstMarker = itsIndexNextMarker = null;
				itsChaffPre = itsChaffPost = null;
				itsLastMarker = null;
				itsFound = 0;
				itsFoundGroup = 0;
				setResults();

				// Empty or null text skips indexing, so itsFoundSomething stays false and the
				// not-found path runs.
				if (itsText != null && itsText.length() > 0) {
					IndexFISTclient	index = new IndexFISTclient();
					index.setFind(itsText, itsWhat, itsMatchWholeWords,
										itsMatchCase, itsSearchPageProps);
					// Each selected or bookmarked item is indexed separately through a reused
					// one-element spec array, and cancellation is checked between items.
					if (itsWhere == 2 || itsWhere == 3) {
						Vector	docs = new Vector();
						Vector	specs = new Vector();
						boolean	found = itsWhere == 3 ?
								pDocviewClient.getBookmarkedDocsAndViewableSpecs(docs, specs) :
								pDocviewClient.getSelectedDocsAndViewableSpecs(docs, specs);
						if (found) {
							FISTdocViewableSpec[]	specArray = new FISTdocViewableSpec[1];
							for (int i = 0; i < docs.size(); i++) {
								FISTdoc				pDoc = (FISTdoc)docs.elementAt(i);
								FISTdocViewableSpec	pSpec = (FISTdocViewableSpec)
											specs.elementAt(i);
								specArray[0] = pSpec;
								index.index(pDocviewClient, pDoc, specArray, this);
								if (itsDialogCancelled)
									break;
							}
						}
					}
					else if (itsWhere == 1) {
						FISTdoc[]	docs = pDocviewClient.getAllDocs();
						if (docs != null) {
							for (int i = 0; i < docs.length; i++) {
								index.index(pDocviewClient, docs[i], this);
								if (itsDialogCancelled)
									break;
							}
						}
					}
					else {
						FISTdoc	pDoc = pDocviewClient.getCurrentDoc();
						if (pDoc != null)
							index.index(pDocviewClient, pDoc, this);
					}
				}
				// The last hit has no later hit to attach its trailing context, so it is attached
				// here under the same line and object test.
				if (itsLastMarker != null && itsChaffPost != null &&
										itsLastMarkerLine == itsChaffPostLine &&
										(itsLastMarkerLine < 0 || itsLastMarkerObj == itsChaffPostObj))
					itsLastMarker.setContextPost(itsChaffPost);
				itsDialog.reenableModal();
				// A search that found something leaves the loop; otherwise the dialog is restored
				// for another try.
				if (itsFoundSomething)
					break;

				AwtFISTuiUtils.beep(itsDialog);
				// Cleared so that a stop during this search does not abort the next one at once.
				itsDialogCancelled = false;
				itsDialog.revertCancelText();
				if (itsDialogTabs != null) {
					itsDialogTabs.setTabEnabled("Status", false);
					itsDialogTabs.setTabEnabled("Find Text", true);
					itsDialogTabs.setTabEnabled("Bookmarks", true);
					itsDialogTabs.selectTab("Find Text");
				}
				itsDialog.setOkEnabled(true);
				AwtFISTuiOkCancelDialog	dialog = new AwtFISTuiOkCancelDialog(
										true, true, false);
				// The message names the scope searched, using the same code mapping as the
				// presets.
				String			msg = "Finished searching <I>";
				switch (itsWhere) {
					case 1:
						msg = msg + "All Documents";
						break;
					case 2:
						msg = msg + "Selected Pages";
						break;
					case 3:
						msg = msg + "Bookmarked Pages";
						break;
					case 0:
					default:
						msg = msg + "Current Document";
						break;
				}
				msg = msg + "</I>.  <B>Nothing was found.</B>";
				dialog.setStyledMessage(msg);
				dialog.doModal(itsDialog, true);
				itsDialogClearPrevious.setButtonEnabled(false);
				// Waits for the user's next OK or CANCEL on the same dialog.
				modalResult = itsDialog.continueModal();
			}
			itsDialog.destroy();
			// Shows the first hit with a non-negative delta, or else the very first hit.
			if (itsIndexNextMarker != null) {
				pDocviewClient.showMarker(itsIndexNextMarker);
			}
			else if (itsIndexFirstMarker != null)
				pDocviewClient.showMarker(itsIndexFirstMarker);
			// Matches the incExtBusy at the start; nulling itsDialog lets the tool open again.
			pDocviewClient.decExtBusy();
			itsDialog = null;
		}
		return;
	}
}
