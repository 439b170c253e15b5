/*
 * Line-width picker for annotations built from buttons: makeCustom lays out one button per width
 * in qqq_widths, a click stores that width, setToCustom shows its button pressed, and writeTo
 * applies the width to an element with an undo record. The button array exists only between
 * makeCustom and customDestroy, which is why each method checks it for null.
 */
package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;

import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Palette of line widths for an annotation; the button of the current width shows pressed.
 */
public class AnnotLineWidthPalettePropAwtFISTbean extends BaseAnnotPropAwtFISTbean
{
  private static int qqq_widths[] = { 1, 2, 3, 5, 8, 12, };

  private AwtFISTuiButton itsWidthButtons[];
  private int itsLineWidth = 1;

  public AnnotLineWidthPalettePropAwtFISTbean()
  {
    setHelpTool("annot_linewidth");
  }

  protected boolean makeCustom()
  {
    // GridLayout(2, 0) means two rows and as many columns as needed, so the six widths make a 2 by
    // 3 grid.
    Panel grid = new Panel(new GridLayout(2, 0));
    itsWidthButtons = new AwtFISTuiButton[qqq_widths.length];
    for (int i=0; i<qqq_widths.length; i++)
    {
      itsWidthButtons[i] = new AwtFISTuiButton(""+qqq_widths[i]).setTooltip("Line Width "+qqq_widths[i]);
      grid.add(itsWidthButtons[i]);
    }
    add("Center", grid);
    return true;
  }

  protected void customEnable(boolean enable)
  {
    if (itsWidthButtons != null)
      for (int i=0; i<itsWidthButtons.length; i++)
        itsWidthButtons[i].setButtonEnabled(enable);
  }

  protected boolean customEvent(Event event)
  {
    if (event.id == Event.ACTION_EVENT && itsWidthButtons != null)
      for (int i=0; i<itsWidthButtons.length; i++)
        if (event.target == itsWidthButtons[i])
        {
          // Button i stands for qqq_widths[i]; the two arrays share their indexes.
          itsLineWidth = qqq_widths[i];
          return true;
        }
    return false;
  }

  protected void customDestroy()
  {
    if (itsWidthButtons != null)
      for (int i=0; i<itsWidthButtons.length; i++)
        itsWidthButtons[i].destroy();
    itsWidthButtons = null;
  }

  protected void setToCustom()
  {
    if (itsWidthButtons != null)
      for (int i=0; i<itsWidthButtons.length; i++)
        itsWidthButtons[i].setPermaPressed(itsLineWidth == qqq_widths[i]);
  }

  protected void readFrom(FISTannotElem annotElem)
    { itsLineWidth = annotElem.getLineWidth(); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    // An unchanged width returns null: no change and no undo.
    if (itsLineWidth == annotElem.getLineWidth()) return null;
    // The undo record is made before the width changes.
    FISTclientUndo undo = new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(annotElem, new String[] { "line_width" });
    annotElem.setLineWidth(itsLineWidth);
    return undo;
  }
}
