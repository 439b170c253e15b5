/*
 * Shows twelve colour swatches in two rows and applies the chosen one as an annotation's main
 * colour. customEvent stores the clicked swatch's colour in itsRGBcolor, and setToCustom presses
 * the swatch whose colour equals it. readFrom takes the colour from an element, and writeTo sets
 * it on an element and returns an undo step made before the change.
 */
package pririVex.beans.awt;

import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiButton;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Palette of colour swatches for the main colour of an annotation; the swatch of the current
 * colour shows pressed.
 */
public class AnnotRGBcolorPalettePropAwtFISTbean extends BaseAnnotPropAwtFISTbean
{
  /**
   * Index i here matches index i of the names array, and makeCustom reads a name for each colour,
   * so both arrays must stay the same length.
   */
  private static Color qqq_colors[] =
  {
    Color.black, Color.white, Color.red, Color.green, Color.blue, Color.cyan,
    Color.magenta, Color.yellow, Color.lightGray, Color.gray, Color.darkGray, Color.orange,
  };

  private static String qqq_color_names[] =
  {
    "Black", "White", "Red", "Green", "Blue", "Cyan",
    "Magenta", "Yellow", "Light Gray", "Gray", "Dark Gray", "Orange",
  };

  private AwtFISTuiButton itsSwatches[];
  /**
   * Held as 0xRRGGBB with no alpha, the form it is compared in against the element's colour.
   */
  private int itsRGBcolor = 0xFF0000;

  public AnnotRGBcolorPalettePropAwtFISTbean()
  {
    setHelpTool("annot_color");
  }

  protected boolean makeCustom()
  {
    // Two rows and zero columns lets the layout add columns as needed, so twelve swatches give six
    // per row.
    Panel grid = new Panel(new GridLayout(2, 0));
    itsSwatches = new AwtFISTuiButton[qqq_colors.length];
    for (int i=0; i<qqq_colors.length; i++)
    {
      itsSwatches[i] = new AwtFISTuiButton("").setTooltip(qqq_color_names[i]);
      itsSwatches[i].setColor(qqq_colors[i]);
      grid.add(itsSwatches[i]);
    }
    add("Center", grid);
    return true;
  }

  protected void customEnable(boolean enable)
  {
    if (itsSwatches != null)
      for (int i=0; i<itsSwatches.length; i++)
        itsSwatches[i].setButtonEnabled(enable);
  }

  protected boolean customEvent(Event event)
  {
    if (event.id == Event.ACTION_EVENT && itsSwatches != null)
      for (int i=0; i<itsSwatches.length; i++)
        if (event.target == itsSwatches[i])
        {
          // getRGB carries alpha 0xFF in the top byte, so red 0xFFFF0000 is masked to 0xFF0000 to
          // match the element's colour.
          itsRGBcolor = qqq_colors[i].getRGB() & 0x00FFFFFF;
          return true;
        }
    return false;
  }

  protected void customDestroy()
  {
    if (itsSwatches != null)
      for (int i=0; i<itsSwatches.length; i++)
        itsSwatches[i].destroy();
    itsSwatches = null;
  }

  protected void setToCustom()
  {
    // A colour that is not in the palette leaves every swatch unpressed.
    if (itsSwatches != null)
      for (int i=0; i<itsSwatches.length; i++)
        itsSwatches[i].setPermaPressed(itsRGBcolor == (qqq_colors[i].getRGB() & 0x00FFFFFF));
  }

  protected void readFrom(FISTannotElem annotElem)
    { itsRGBcolor = annotElem.getRGBcolor(); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    if (itsRGBcolor == annotElem.getRGBcolor()) return null;
    // The undo step is built before setRGBcolor so that it holds the colour being replaced.
    FISTclientUndo undo = new AnnotRGBcolorSuperMenuPropAwtFISTbean.PropUndo(annotElem, new String[] { "color" });
    annotElem.setRGBcolor(itsRGBcolor);
    return undo;
  }
}
