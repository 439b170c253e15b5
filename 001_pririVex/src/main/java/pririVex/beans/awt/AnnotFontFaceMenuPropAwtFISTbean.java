/*
 * Menu for the font face of text annotations, held as one face name: readFrom copies the element's
 * face in, setToChoice shows it, getFromChoice takes the user's pick, and writeTo applies it and
 * returns an undo record.
 */
package pririVex.beans.awt;

import pririVex.FISTtextUtils;
import pririVex.client.FISTclientUndo;
import pririVex.client.tools.AnnotTextFISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;
import pririVex.ui.awt.AwtFISTuiIcon;

/**
 * Menu of font faces for a text annotation.
 */
public class AnnotFontFaceMenuPropAwtFISTbean extends BaseAnnotPropAwtFISTbean
{
  private static String qqq_faces[] = { "TimesRoman", "Helvetica", "Courier", };

  /**
   * Start value until readFrom or getFromChoice replaces it.
   */
  private String itsFontFace = "Helvetica";

  public AnnotFontFaceMenuPropAwtFISTbean()
  {
    setHelpTool("annot_fontface");
  }

  protected AwtFISTuiChoice makeChoice()
  {
    AwtFISTuiChoice choice = new AwtFISTuiChoice(new AwtFISTuiIcon("fontface"));
    for (int i=0; i<qqq_faces.length; i++)
      choice.addItem(qqq_faces[i]);
    choice.setTooltip("Font");
    return choice;
  }

  protected void getFromChoice(AwtFISTuiChoice choice)
    { itsFontFace = choice.getSelectedItem(); }

  protected void setToChoice(AwtFISTuiChoice choice)
  {
    choice.select(itsFontFace);
    choice.setTooltip("Font (currently "+itsFontFace+")");
  }

  protected boolean canReadFrom(FISTannotElem annotElem)
    { return annotElem.usesFonts(); }

  protected boolean canWriteTo(FISTannotElem annotElem)
    { return annotElem.usesFonts(); }

  protected void readFrom(FISTannotElem annotElem)
    { itsFontFace = annotElem.getFontFace(); }

  protected FISTclientUndo writeTo(FISTannotElem annotElem)
  {
    String fontFace = annotElem.getFontFace();
    // A null held face, or one equal to the element's, changes nothing and gives no undo.
    if (itsFontFace == null || FISTtextUtils.equal(itsFontFace, fontFace)) return null;
    annotElem.setFontFace(itsFontFace);
    // The undo is given the face from before the change.
    return new AnnotTextFISTclientUndo(annotElem, null, -1, fontFace, -1);
  }
}
