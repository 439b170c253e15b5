/*
 * Adapts the base indexer to pass its findings to an IndexFISTclientDest. init configures the
 * matching, start binds a destination and document and resets state, setObject tags later input,
 * and finish detaches them. Every forwarding callback does nothing while no destination is bound.
 */
package pririVex.client;

import pririVex.BaseFISTindexer;
import pririVex.doc.FISTdoc;

class IndexFISTclientSession
	extends
		BaseFISTindexer
{
	IndexFISTclientSession ()
	{
	}

	void init (
		char[][] words, int word_mode, boolean match_whole_words, boolean match_case,
		boolean nonspace_breaks
	)
	{
		setup(words, word_mode, match_whole_words, match_case, nonspace_breaks);
	}

	void start (IndexFISTclientDest dest, FISTdoc doc)
	{
		this.dest = dest;
		this.doc = doc;
		// Chaff is processed only when a destination is bound and asks for it.
		setProcessChaff((dest != null) && dest.wantsChaff());
		reset();
	}

	void setObject (Object obj)
	{
		setIndexObject(obj);
	}

	void finish ()
	{
		dest = null;
		doc = null;
	}

	protected void chaff (String chaff)
	{
		if (dest != null) dest.chaff(chaff, getObj(), getLine());
	}

	protected void beginIndexGroup ()
	{
		if (dest != null) dest.beginIndexGroup();
	}

	protected void indexWord (Object obj, String word, int positions[])
	{
		if (dest != null) dest.indexWord(doc, obj, getLine(), word, positions);
	}

	protected void indexBreak (Object obj, String word, int positions[])
	{
		if (dest != null) dest.indexBreak(doc, obj, getLine(), word, positions);
	}

	/**
	 * This property form of indexWord ignores the word and reports a property hit, with full-word
	 * and match-case both passed as true.
	 */
	protected void indexWord (Object obj, String word, int index)
	{
		if (dest != null) dest.indexProp(doc, obj, index, true, true);
	}

	protected void endIndexGroup ()
	{
		if (dest != null) dest.endIndexGroup();
	}

	protected void localDestroy ()
	{
		dest = null;
		doc = null;
		super.localDestroy();
	}

	IndexFISTclientDest dest;
	FISTdoc doc;
}
