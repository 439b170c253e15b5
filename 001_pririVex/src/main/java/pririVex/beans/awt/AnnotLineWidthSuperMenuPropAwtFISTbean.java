/*
 * Drop-down line-width picker for annotations: the held width goes to the menu as text and comes
 * back parsed to an int when picked. writeTo sets it on an element only if it differs and returns
 * an undo record made before the change.
 */
package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu of line widths for an annotation.
 */
public class AnnotLineWidthSuperMenuPropAwtFISTbean extends BaseAnnotPropAwtFISTbean
{
  private static String qqq_widths[] = { "1", "2", "3", "4", "5", "6", "8", "10", "12", "16", "20", };

  private int itsLineWidth = 1;

  public AnnotLineWidthSuperMenuPropAwtFISTbean()
  {
    setHelpTool("annot_linewidth");
  }

  protected AwtFISTuiChoice makeChoice()
  {
    AwtFISTuiChoice choice = new AwtFISTuiChoice(new AwtFISTuiIcon("linewidth"));
    for (int i=0; i<qqq_widths.length; i++)
      choice.addItem(qqq_widths[i]);
    choice.setTooltip("Line Width");
    return choice;
  }

  protected void getFromChoice(AwtFISTuiChoice choice)
  {
    // An item that is not a number leaves the held width as it was.
    try { itsLineWidth = Integer.parseInt(choice.getSelectedItem()); }
    catch (NumberFormatException e) { }
  }

  // a width that is not listed keeps the menu's last choice
  protected void setToChoice(AwtFISTuiChoice choice)
  {
    choice.select(""+itsLineWidth);
    choice.setTooltip("Line Width (currently "+itsLineWidth+")");
  }

  protected void readFrom(FISTannotElem annotElem)
    { itsLineWidth = annotElem.getLineWidth(); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    if (itsLineWidth == annotElem.getLineWidth()) return null;
    // The undo record is made before setLineWidth runs, so it is made while the element still has
    // its old width.
    FISTclientUndo undo = new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(annotElem, new String[] { "line_width" });
    annotElem.setLineWidth(itsLineWidth);
    return undo;
  }
}
