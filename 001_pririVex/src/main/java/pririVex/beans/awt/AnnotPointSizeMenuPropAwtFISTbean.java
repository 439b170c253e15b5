/*
 * Lets the user pick a point size from a fixed list and applies it to annotations that use fonts.
 * readFrom and getFromChoice fill itsPointSize from an element or from the menu. setToChoice shows
 * that size, and writeTo applies it to an element and returns an undo step.
 */
package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.client.tools.AnnotTextFISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu of point sizes for a text annotation.
 */
public class AnnotPointSizeMenuPropAwtFISTbean extends BaseAnnotPropAwtFISTbean
{
  private static String qqq_sizes[] = { "9", "10", "11", "12", "14", "18", "20", "24", "30", "36", "72", "144", };

  private int itsPointSize = 12;

  public AnnotPointSizeMenuPropAwtFISTbean()
  {
    setHelpTool("annot_pointsize");
  }

  protected AwtFISTuiChoice makeChoice()
  {
    AwtFISTuiChoice choice = new AwtFISTuiChoice(new AwtFISTuiIcon("pointsize"));
    for (int i=0; i<qqq_sizes.length; i++)
      choice.addItem(qqq_sizes[i]);
    choice.setTooltip("Point Size");
    return choice;
  }

  protected void getFromChoice(AwtFISTuiChoice choice)
  {
    // A selection that is not a number leaves the previous size in place.
    try { itsPointSize = Integer.parseInt(choice.getSelectedItem()); }
    catch (NumberFormatException e) { }
  }

  protected void setToChoice(AwtFISTuiChoice choice)
  {
    // A size missing from the list, such as 13 read from an element, has no matching item, but the
    // tooltip still reports it.
    choice.select(""+itsPointSize);
    choice.setTooltip("Point Size (currently "+itsPointSize+")");
  }

  protected boolean canReadFrom(FISTannotElem annotElem)
    { return annotElem.usesFonts(); }

  protected boolean canWriteTo(FISTannotElem annotElem)
    { return annotElem.usesFonts(); }

  protected void readFrom(FISTannotElem annotElem)
    { itsPointSize = annotElem.getPointSize(); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    int pointSize = annotElem.getPointSize();
    // An unchanged size returns no undo step at all rather than an empty one.
    if (itsPointSize == pointSize) return null;
    annotElem.setPointSize(itsPointSize);
    return new AnnotTextFISTclientUndo(annotElem, null, -1, null, pointSize);
  }
}
