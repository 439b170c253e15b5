package pririVex.doc.save;

import pririVex.FISTindexer;
import pririVex.doc.FISTdoc;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.spec.FISTdocSpec;
import pririVex.doc.spec.FISTdocViewableSpec;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.StdFISTgraphicIndexer;

import java.nio.charset.StandardCharsets;

/**
 * Saves the text of the picture parts of a document as a plain text file (UTF-8): the words and
 * breaks the graphics draw, a line for each text line, a form feed between the parts.
 */
public class TextFISTdocSaver extends BaseFISTdocSaver {
	public TextFISTdocSaver() {
		super("txt", "Text/plain");
	}

	/** Collects what the indexer reports as text. */
	private static class TextCollector implements FISTindexer {
		/**
		 * Null words add nothing; a break without text adds a single space.
		 */
		final StringBuffer itsText = new StringBuffer();
		public void indexStartLines() {}
		public void indexWord(String word, int[] poly) { if (word != null) itsText.append(word); }
		public void indexBreak(String text, int[] poly) { itsText.append((text != null) ? text : " "); }
		public void indexNewLine() { itsText.append('\n'); }
		public void indexWord(String word, int prop_index) { if (word != null) itsText.append(word); }
	}

	/** The text of a document, parts separated by form feeds. */
	static String getText(FISTdoc doc) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		// Only picture parts with a graphic count; others add neither text nor a form feed.
		for (int i = 0; doc != null && i < doc.getNumDocParts(); i++) {
			Object part = doc.getDocPart(i);
			if (!(part instanceof FISTdocPicture)) continue;
			FISTgraphic gr = ((FISTdocPicture) part).getPictureGraphic();
			if (gr == null) continue;
			TextCollector collector = new TextCollector();
			StdFISTgraphicIndexer indexer = new StdFISTgraphicIndexer(true, false);
			indexer.index(gr, collector);
			indexer.destroy();
			// A form feed goes before every counted part but the first, so none ends the text.
			if (!first) sb.append('\f');
			first = false;
			sb.append(collector.itsText);
		}
		return new String(sb);
	}

	public void saveDoc(FISTdoc doc) {
		// A document without text gives a zero-byte file.
		byte[] b = getText(doc).getBytes(StandardCharsets.UTF_8);
		initWrite();
		writeBytes(b, 0, b.length);
		completeWrite();
	}

	/** The text is saved as the document holds it; view settings are not applied. */
	public void saveDoc(FISTdoc doc, FISTdocViewableSpec[] specs) {
		saveDoc(doc);
	}

	/** The same with a document spec (as exports of the current document pass it). */
	public void saveDoc(FISTdoc doc, FISTdocSpec spec, boolean copyAnnotations, boolean copyMarked) {
		saveDoc(doc);
	}
}
