package pririVex.doc.spec;

import pririVex.imaging.annot.FISTannotElem;
import pririVex.imaging.annot.FISTannotProcessor;

import java.util.Vector;

/**
 * Utilities over document specs.
 */
public class FISTdocSpecUtils
{
	/**
	 * Hand every annotation of the spec (of its parts, of the pages of its views, and of their
	 * copies) to the processor, parts first.
	 */
	public static void processSpecAnnots (FISTdocSpec spec, FISTannotProcessor processor)
	{
		// Nothing happens for a null spec or a null processor.
		if ((spec == null) || (processor == null))
			return;
		for (int i = 0; i < spec.getNumPartSpecs(); i++)
			processAnnots(spec.getPartSpec(i), processor);
		for (int v = 0; v < spec.getNumViewSpecs(); v++)
		{
			FISTdocViewSpec vs = spec.getViewSpec(v);
			// A null view is skipped. Only the pages of a view are walked, not the view itself.
			for (int p = 0; (vs != null) && (p < vs.getNumPageSpecs()); p++)
				processAnnots(vs.getPageSpec(p), processor);
		}
	}

	private static void processAnnots (FISTdocViewableSpec s, FISTannotProcessor processor)
	{
		if (s == null)
			return;
		Vector annots = s.getAnnots();
		// Elements other than FISTannotElem are passed over.
		for (int i = 0; (annots != null) && (i < annots.size()); i++)
			if (annots.elementAt(i) instanceof FISTannotElem)
				processor.processAnnot((FISTannotElem)annots.elementAt(i));
		FISTdocViewableSpec[] copies = s.getCopies();
		// Copies are walked depth first: a copy's annotations come before those of its own copies.
		for (int i = 0; (copies != null) && (i < copies.length); i++)
			processAnnots(copies[i], processor);
	}
}
