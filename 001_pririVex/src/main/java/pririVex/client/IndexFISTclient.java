/*
 * Searches documents for find text by feeding page graphics and page or part properties through
 * indexer sessions that report hits to an optional IndexFISTclientDest. setFind stores the search
 * settings. Each index call runs sharedIndex, which sets up the sessions, initialises them with
 * words parsed from the find text, starts them on the document, walks the chosen pages or parts,
 * and finishes them. The public entry points are synchronized, so settings and sessions do not
 * change during a run.
 */
package pririVex.client;

import pririVex.FISTindexUtils;
import pririVex.FISTindexer;
import pririVex.FISTpropsObj;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.FISTdocView;
import pririVex.doc.FISTdocViewPage;
import pririVex.doc.spec.FISTdocPartSpec;
import pririVex.doc.spec.FISTdocViewPageSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.StdFISTgraphicIndexer;

/**
 * A FISTclient that indexes DocviewFISTclients.  Use
 * to search for words on pages and objects.
 */
public class IndexFISTclient
	extends
		BaseFISTclient
{
	public IndexFISTclient ()
	{
	}

	/**
	 * Search settings stored by setFind and passed to each session's init in sharedIndex.
	 */
	private String					itsFindText				=	null;
	private int						itsFindWordMode;
	private boolean					itsFindMatchWholeWords;
	private boolean					itsFindMatchCase;
	private boolean					itsFindSearchPageProps;
	/**
	 * setFind sets this to the negation of FISTindexUtils.hasNonspaceBreaks on the find text, and
	 * it is passed to every break test and graphic indexer.
	 */
	private boolean					itsNonspaceBreaks		=	true;
	/**
	 * The property session exists only while page properties are searched; when it is not needed
	 * it is parked in itsOnDeckPropSession, so it can be reused without making and referencing a
	 * new one.
	 */
	private IndexFISTclientSession	itsGraphicSession,
								  itsPropSession,
								  itsOnDeckPropSession;
	/**
	 * When true, sharedIndex re-initialises the sessions with words parsed from the find text.
	 */
	private boolean					itsInitSessions;

	/**
	 * Tags the session with obj so that hits are reported against it, runs gr through a fresh
	 * graphic indexer, then clears the object so later input is not attributed to obj.
	 */
	protected void indexGraphic (
		FISTgraphic gr, Object obj, IndexFISTclientSession session
	)
	{
		if ((gr != null) && (session != null)) {
			session.setObject(obj);

			StdFISTgraphicIndexer indexer = new StdFISTgraphicIndexer(true, itsNonspaceBreaks);
			indexer.index(gr, session);
			indexer.destroy();

			session.setObject(null);
		}
	}

	/**
	 * Splits text at break characters and indexes each non-empty word under index. For example,
	 * with spaces as breaks, "ab  cd" gives m = 2, indexes "ab", skips both spaces to n = 4, and
	 * continues on "cd", which has no break and is indexed after the loop.
	 */
	private void indexText (String text, FISTindexer indexer, int index)
	{
		if (text == null) return;

		int m;
		for (
			m = FISTindexUtils.breakIndex(text, itsNonspaceBreaks);
			m >= 0;
			m = FISTindexUtils.breakIndex(text, itsNonspaceBreaks)
		) {
			if (m > 0) {
				indexer.indexWord(text.substring(0, m), index);
			}

			// skip the run of break characters
			int n;
			for (
				n = m + 1;
				(n < text.length()) &&
				FISTindexUtils.isBreak(text.charAt(n), itsNonspaceBreaks);
				n++
			) ;

			// n is at least m + 1, which is at least 1, so each pass shortens text and the loop
			// ends.
			text = text.substring(n);
		}

		if (text.length() > 0) indexer.indexWord(text, index);
	}

	/**
	 * For property j, its name, any sub-names and the string form of its value are all indexed
	 * under j, so a hit points back to that property.
	 */
	protected void indexProps (FISTpropsObj ts, Object obj, IndexFISTclientSession session)
	{
		if ((ts != null) && (session != null)) {
			session.setObject(obj);

			int count = ts.getTotalPropCount();
			for (int j = 0; j < count; j++) {
				indexText(ts.getIndexedPropName(j), session, j);

				String[] sub_names = ts.getIndexedPropSubNames(j);
				if (sub_names != null) {
					for (int k = 0; k < sub_names.length; k++) {
						indexText(sub_names[k], session, j);
					}
				}

				Object o = ts.getIndexedProp(j);
				if (o != null) indexText(o.toString(), session, j);
			}

			session.setObject(null);
		}
	}

	/**
	 * Only picture parts supply a graphic. The property session is null when properties are not
	 * searched, and indexProps then does nothing.
	 */
	protected void indexPart (DocviewFISTclient dv, FISTdocPart part)
	{
		FISTgraphic gr = null;
		if (part instanceof FISTdocPicture) {
			gr = ((FISTdocPicture) part).getPictureGraphic();
		}
		if (gr != null) indexGraphic(gr, part, itsGraphicSession);

		FISTpropsObj props = part.getPartProps();
		if (props != null) indexProps(props, part, itsPropSession);
	}

	protected void indexPage (DocviewFISTclient dv, FISTdocViewPage page)
	{
		FISTgraphic gr = dv.getDocViewPageGraphic(page);
		if (gr != null) indexGraphic(gr, page, itsGraphicSession);

		FISTpropsObj props = page.getPageProps();
		if (props != null) indexProps(props, page, itsPropSession);
	}

	protected void sharedIndex (
		DocviewFISTclient dv, FISTdoc doc,
		FISTdocViewableSpec specs[], IndexFISTclientDest dest
	)
	{
		if ((dv != null) && (doc != null)) {
			if (itsGraphicSession == null) {
				ref(itsGraphicSession = new IndexFISTclientSession());
				itsInitSessions = true;
			}

			if (itsFindSearchPageProps && (itsPropSession == null)) {
				if (itsOnDeckPropSession != null) {
					itsPropSession = itsOnDeckPropSession;
					itsOnDeckPropSession = null;
				} else {
					ref(itsPropSession = new IndexFISTclientSession());
				}

				itsInitSessions = true;

			} else if (!itsFindSearchPageProps && (itsPropSession != null)) {
				// itsPropSession is not needed now... keep it around
				itsOnDeckPropSession = itsPropSession;
				itsPropSession = null;
			}

			if (itsInitSessions) {
				char[][] words = FISTindexUtils.makeWords(itsFindText, itsNonspaceBreaks);

				itsGraphicSession.init(
					words, itsFindWordMode, itsFindMatchWholeWords, itsFindMatchCase, itsNonspaceBreaks
				);

				if (itsPropSession != null) {
					itsPropSession.init(
						words, itsFindWordMode, itsFindMatchWholeWords, itsFindMatchCase, itsNonspaceBreaks
					);
				}
			}

			// start binds dest and doc to each session and resets it for this run.
			itsGraphicSession.start(dest, doc);
			if (itsPropSession != null) itsPropSession.start(dest, doc);

			if (specs != null) {
				for (int i = 0; i < specs.length; i++) {
					FISTdocViewableSpec spec = specs[i];
					if (spec != null) {
						if (dest != null) {
							// Cancellation is checked before each item, and breaking out still
							// reaches the finish calls below. Null specs are skipped with no
							// progress report.
							if (dest.indexingCancelled()) break;
							dest.indexingPage(i, specs.length);
						}

						if (spec instanceof FISTdocPartSpec) {
							FISTdocPartSpec pspec = (FISTdocPartSpec) spec;
							FISTdocPart part = doc.getDocPart(pspec.getIndex());
							if (part != null) indexPart(dv, part);

						} else if (spec instanceof FISTdocViewPageSpec) {
							FISTdocViewPageSpec vspec = (FISTdocViewPageSpec) spec;
							int vindex = vspec.getIndex();

							FISTdocViewPage page = null;

							// HACK: Assume the first DocView
							FISTdocView view = doc.getDocView(0);
							if (view != null) page = view.getViewPage(vindex);

							if (page != null) indexPage(dv, page);
						}
					}
				}

			} else {
				// Without specs, every page of view 0 is indexed, and progress is counted over
				// that view's pages.
				FISTdocView view = doc.getDocView(0);
				if (view != null) {
					for (int i = 0; i < view.getNumViewPages(); i++) {
						FISTdocViewPage page = view.getViewPage(i);
						if (page != null) {
							if (dest != null) {
								if (dest.indexingCancelled()) break;
								dest.indexingPage(i, view.getNumViewPages());
							}
							indexPage(dv, page);
						}
					}

				// no doc view: index the doc parts instead
				} else {
					for (int i = 0; i < doc.getNumDocParts(); i++) {
						FISTdocPart part = doc.getDocPart(i);
						if (part != null) {
							if (dest != null) {
								if (dest.indexingCancelled()) break;
								dest.indexingPage(i, doc.getNumDocParts());
							}
							indexPart(dv, part);
						}
					}
				}
			}

			itsGraphicSession.finish();
			if (itsPropSession != null) itsPropSession.finish();
		}
	}

	/**
	 * Changes apply on the next index call, because setting itsInitSessions makes sharedIndex
	 * re-initialise the sessions with the new words.
	 */
	public synchronized void setFind (
		String find_text,
		int word_mode, boolean match_whole_words, boolean match_case,
		boolean search_page_props
	)
	{
		itsFindText				=	find_text;
		itsFindWordMode			=	word_mode;
		itsFindMatchWholeWords	=	match_whole_words;
		itsFindMatchCase		=	match_case;
		itsFindSearchPageProps	=	search_page_props;
		itsNonspaceBreaks		=	!FISTindexUtils.hasNonspaceBreaks(itsFindText);

		itsInitSessions			=	true;
	}

	/**
	 * Indexes the pages of 'doc'.
	 * @param dest an optional receiver of indexing events
	 */
	public synchronized void index (
		DocviewFISTclient dv, FISTdoc doc, IndexFISTclientDest dest
	)
	{
		sharedIndex(dv, doc, null, dest);
	}

	/**
	 * Indexes the pages and/or parts of 'doc' named by 'specs'.
	 * @param specs an array of imaging spec objects to restrict the scope
	 * 	of the indexing to those spec objects; nothing is indexed if null
	 * @param dest an optional receiver of indexing events
	 */
	public synchronized void index (
		DocviewFISTclient dv, FISTdoc doc,
		FISTdocViewableSpec specs[], IndexFISTclientDest dest
	)
	{
		// Unlike the other overload, a null specs array indexes nothing.
		if (specs != null) {
			sharedIndex(dv, doc, specs, dest);
		}
	}

	protected void localDestroy ()
	{
		itsFindText = null;
		itsGraphicSession = null;
		itsPropSession = null;
		itsOnDeckPropSession = null;
		super.localDestroy();
	}
}
