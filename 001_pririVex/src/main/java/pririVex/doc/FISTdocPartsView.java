package pririVex.doc;

/** Interface for a part that places other parts, like a page segment or overlay.
  * @see FISTdocViewPlacement
  */
public interface FISTdocPartsView extends FISTdocPart
{
/** Number of parts placed in this view, or -1 once destroyed.
  */
public int getNumViewParts();

/**
 * One placed part, numbered from 0 to getNumViewParts()-1; its placement has the same number.
 */
public FISTdocPart getViewPart(int part_num);

/** Placement of one of the parts, or <code>null</code> to draw it at its natural size at the origin.
  */
public FISTdocViewPlacement getViewPartPlacement(int part_num);
}
