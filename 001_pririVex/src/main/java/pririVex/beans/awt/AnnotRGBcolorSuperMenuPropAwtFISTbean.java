package pririVex.beans.awt;

import pririVex.FISTmenuProp;
import pririVex.FISTpropsObj;
import pririVex.client.FISTclient;
import pririVex.client.FISTclientRedo;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;

/**
 * Menu of colours for the main colour of an annotation (its lines, or its text).
 */
public class AnnotRGBcolorSuperMenuPropAwtFISTbean extends BaseAnnotRGBcolorSuperMenuPropAwtFISTbean
{
  public AnnotRGBcolorSuperMenuPropAwtFISTbean()
  {
    setHelpTool("annot_color");
  }

  protected int readRGBcolor(FISTannotElem annotElem)
    { return annotElem.getRGBcolor(); }

  protected FISTclientUndo writeRGBcolor(FISTannotElem annotElem, int color)
  {
    // An unchanged colour adds no undo step.
    if (color == annotElem.getRGBcolor()) return null;
    PropUndo undo = new PropUndo(annotElem, new String[] { "color" });
    annotElem.setRGBcolor(color);
    return undo;
  }

  /**
   * Undo, and redo, of props given to an annotation: made before the change, it holds the values
   * the change replaces; run, it puts them back and gives the opposite step, which holds the
   * values it replaced. The color, width and font tools share it.
   */
  static class PropUndo implements FISTclientUndo, FISTclientRedo
  {
    private FISTannotElem itsElem;
    private String[] itsNames;
    private Object[] itsValues;

    /**
     * Reads the current values when it is made, so it must be built before the element changes. An
     * element that is not a FISTpropsObj leaves every value null.
     */
    PropUndo(FISTannotElem elem, String[] names)
    {
      itsElem = elem;
      itsNames = names;
      itsValues = new Object[names.length];
      if (elem instanceof FISTpropsObj)
        for (int i=0; i<names.length; i++)
        {
          itsValues[i] = ((FISTpropsObj) elem).getProp(names[i]);
          // a menu prop changes in place, so its selected value is what is kept
          if (itsValues[i] instanceof FISTmenuProp)
            itsValues[i] = new Integer(((FISTmenuProp) itsValues[i]).getSelVal());
        }
    }

    /**
     * The opposite step is taken from the present values before the saved ones are written back.
     * Undo and redo are one swap, and both give null for elements that are not FISTpropsObj.
     */
    private PropUndo swap()
    {
      if (!(itsElem instanceof FISTpropsObj)) return null;
      PropUndo other = new PropUndo(itsElem, itsNames);
      FISTpropsObj props = (FISTpropsObj) itsElem;
      for (int i=0; i<itsNames.length; i++)
        if (props.getProp(itsNames[i]) instanceof FISTmenuProp)
          props.setIntegerProp(itsNames[i], ((Integer) itsValues[i]).intValue());
        else
          props.setProp(itsNames[i], itsValues[i]);
      return other;
    }

    public FISTclientRedo undo(FISTclient c) { return swap(); }

    public FISTclientUndo redo(FISTclient c) { return swap(); }
  }
}
