package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.BaseFISTannotElem;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu of colours for the pen of an annotation: the outline of a filled shape, drawn in its second
 * colour, else the lines or text drawn in its main colour.
 */
public class AnnotPenColorSuperMenuPropAwtFISTbean extends BaseAnnotRGBcolorSuperMenuPropAwtFISTbean
{
  public AnnotPenColorSuperMenuPropAwtFISTbean()
  {
    setHelpTool("annot_pencolor");
  }

  protected AwtFISTuiChoice newChoiceButton()
    { return new AwtFISTuiChoice(new AwtFISTuiIcon("pencolor")); }

  protected String propName() { return "Pen Color"; }

  /**
   * Filled elements that use no fonts keep their pen in the second colour. Text and unfilled
   * shapes keep it in the main colour.
   */
  private static boolean outlined(FISTannotElem annotElem)
    { return annotElem.getFilled() && !annotElem.usesFonts(); }

  protected int readRGBcolor(FISTannotElem annotElem)
  {
    return outlined(annotElem) ? annotElem.get2ndRGBcolor() : annotElem.getRGBcolor();
  }

  /**
   * The outlined branch casts to BaseFISTannotElem, so other outlined elements are refused.
   */
  protected boolean canWriteTo(FISTannotElem annotElem)
    { return !outlined(annotElem) || annotElem instanceof BaseFISTannotElem; }

  protected FISTclientUndo writeRGBcolor(FISTannotElem annotElem, int color)
  {
    // An unchanged colour adds no undo step.
    if (color == readRGBcolor(annotElem)) return null;
    AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo undo;
    if (outlined(annotElem))
    {
      // a filled shape shows its pen only with a border
      BaseFISTannotElem elem = (BaseFISTannotElem) annotElem;
      // Built before the change so it keeps the old values. The border flag is saved as well,
      // because the next lines force it on.
      undo = new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(elem, new String[] { "2ndcolor", "bordered" });
      elem.set2ndRGBcolor(color);
      elem.setBordered(true);
    }
    else
    {
      undo = new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(annotElem, new String[] { "color" });
      annotElem.setRGBcolor(color);
    }
    return undo;
  }
}
