package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu of colours for the inside of a shape annotation: a colour fills the shape with it, "None"
 * leaves the shape open. A filled shape is drawn in its main colour.
 */
public class AnnotFillColorSuperMenuPropAwtFISTbean extends BaseAnnotRGBcolorSuperMenuPropAwtFISTbean
{
  /**
   * All bits set, -1 as an int, mark "no fill". readRGBcolor returns it for an unfilled shape, and
   * writeRGBcolor clears the fill on it.
   */
  private static final int NONE = 0xFFFFFFFF;

  public AnnotFillColorSuperMenuPropAwtFISTbean()
  {
    setHelpTool("annot_fillcolor");
  }

  protected AwtFISTuiChoice newChoiceButton()
    { return new AwtFISTuiChoice(new AwtFISTuiIcon("fillcolor")); }

  protected boolean supportsNone() { return true; }

  protected String propName() { return "Fill Color"; }

  // text annotations fill with their own box colours, set by their tools
  protected boolean canReadFrom(FISTannotElem annotElem)
    { return !annotElem.usesFonts(); }

  protected boolean canWriteTo(FISTannotElem annotElem)
    { return !annotElem.usesFonts() && annotElem instanceof BaseFISTannotElem; }

  protected int readRGBcolor(FISTannotElem annotElem)
    { return annotElem.getFilled() ? annotElem.getRGBcolor() : NONE; }

  protected FISTclientUndo writeRGBcolor(FISTannotElem annotElem, int color)
  {
    // When the value is unchanged there is no undo and the element is not touched.
    if (color == readRGBcolor(annotElem)) return null;
    BaseFISTannotElem elem = (BaseFISTannotElem) annotElem;
    // The undo is made before the setters run and names both properties they change.
    AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo undo =
      new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(elem, new String[] { "filled", "color" });
    elem.setFilled(color != NONE);
    // "None" leaves the main colour as it was.
    if (color != NONE)
      elem.setRGBcolor(color);
    return undo;
  }
}
