/*
 * Gets the text of the displayed graphic that falls in the selected rectangle and copies it to the
 * system clipboard. getSelectedText runs a standard graphic indexer over the graphic with an
 * indexer that appends words, breaks and newlines to one buffer. A word counts as inside when the
 * mean of its polygon's points lies in the rectangle. The display client comes from perform; until
 * then no text is returned.
 */
package pririVex.client;

import pririVex.FISTindexer;
import pririVex.FISTselection;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.StdFISTgraphicIndexer;
import pririVex.ui.awt.AwtFISTuiClipboard;

import java.awt.Toolkit;

/**
 * Selects text of the graphic shown and copies it to the clipboard: in rectangle mode the words
 * inside the selected rectangle, else the run of text (in reading order) from the first to the
 * last word inside it.
 */
public class SelectTextFISTclient extends BaseSelectFISTclient
{
	private boolean itsRectMode;
	private DisplayFISTclient itsDisplayClient = null;

	public SelectTextFISTclient (boolean rectMode)
	{
		super();
		itsRectMode = rectMode;
	}

	public synchronized void perform (DisplayFISTclient client)
	{
		itsDisplayClient = client;
		super.perform(client);
	}

	/**
	 * The text selected, or null.
	 */
	public String getSelectedText ()
	{
		DisplayFISTclient dc;
		synchronized (this) {dc = itsDisplayClient;}
		FISTselection sel = getClientSelection();
		if (dc == null || sel == null || !sel.hasSelection()) return null;
		FISTgraphic gr = dc.getGraphic();
		int[] r = sel.getSelectedRect();
		if (gr == null || r == null) return null;
		// The selection is shifted by the graphic's origin before words are tested; x1 and y1 are
		// exclusive bounds.
		final int x0 = r[0] + gr.getX(), y0 = r[1] + gr.getY(), x1 = x0 + r[2], y1 = y0 + r[3];
		final StringBuffer all = new StringBuffer();
		// Start and end offsets in the buffer of the first and last inside words, -1 until one is
		// found.
		final int[] span = {-1, -1};
		final boolean rect = itsRectMode;
		FISTindexer collect = new FISTindexer()
		{
			public void indexStartLines () {}

			public void indexWord (String word, int[] poly)
			{
				boolean in = inside(poly);
				if (rect && !in) return;
				if (in)
				{
					if (span[0] < 0) span[0] = all.length();
					span[1] = all.length() + word.length();
				}
				all.append(word);
			}

			public void indexBreak (String text, int[] poly)
			{
				// Rectangle mode turns an inside break into one space, never at the start of the
				// buffer.
				if (rect) {if (all.length() > 0 && inside(poly)) all.append(' ');}
				else all.append(text);
			}

			public void indexNewLine ()
			{
				all.append('\n');
			}

			public void indexWord (String word, int prop_index) {}

			private boolean inside (int[] poly)
			{
				if (poly == null || poly.length < 2) return false;
				int sx = 0, sy = 0, n = poly.length / 2;
				for (int i = 0; i < n; i++) {sx += poly[2 * i]; sy += poly[2 * i + 1];}
				// Integer division truncates: poly {0,0,10,0,10,5,0,5} gives the point (5,2).
				sx /= n; sy /= n;
				return sx >= x0 && sx < x1 && sy >= y0 && sy < y1;
			}
		};
		StdFISTgraphicIndexer indexer = new StdFISTgraphicIndexer(true, false);
		indexer.index(gr, collect);
		indexer.destroy();
		// With buffer "one two three" and only "two" inside, span is {4,7} and the result is
		// "two".
		String text = rect ? all.toString() : span[0] < 0 ? "" : all.substring(span[0], span[1]);
		text = text.trim();
		return text.length() > 0 ? text : null;
	}

	/**
	 * Copies the selected text to the system clipboard.
	 */
	protected boolean performCopy ()
	{
		String text = getSelectedText();
		if (text == null) return false;
		try
		{
			new AwtFISTuiClipboard(Toolkit.getDefaultToolkit().getSystemClipboard()).copy(text);
		}
		catch (Exception e)
		{
			errorMsg("no clipboard: " + e);
			return false;
		}
		return true;
	}

	protected void localDestroy ()
	{
		itsDisplayClient = null;
		super.localDestroy();
	}
}
