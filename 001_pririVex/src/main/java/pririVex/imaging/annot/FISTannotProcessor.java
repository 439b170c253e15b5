package pririVex.imaging.annot;

/**
 * Receives each annotation element that is loaded from, or handed on with, a document spec.
 */
public interface FISTannotProcessor
{
	public void processAnnot (FISTannotElem elem);
}
