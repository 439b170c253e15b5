/*
 * Receives indexing output from a session: grouped word, break and property hits, optional chaff
 * text and null-index notices. It also gets per-item progress and a cancel check polled before
 * each page or part.
 */
package pririVex.client;

import pririVex.doc.FISTdoc;

public interface IndexFISTclientDest
{
	public boolean wantsChaff ();

	public void chaff (String chaff, Object obj, int line);

	public void beginIndexGroup ();

	public void indexWord
		(FISTdoc doc, Object obj, int line, String word, int positions[]);

	public void indexBreak
		(FISTdoc doc, Object obj, int line, String word, int positions[]);

	public void indexProp
		(FISTdoc doc, Object obj, int index, boolean full_word, boolean match_case);

	public void endIndexGroup ();

	public void nullIndex (FISTdoc doc, Object obj);

	public void indexingPage (int index, int count);

	public boolean indexingCancelled ();
}
