package pririVex.beans.awt;

import pririVex.client.AnnotateFISTclient;
import pririVex.client.FISTclientUndo;
import pririVex.imaging.annot.FISTannotElem;
import pririVex.ui.awt.AwtFISTuiChoice;

/**
 * Base class for tools that read and write one property of the selected annotation, or of the
 * dummy elem when nothing is selected.
 */
public class BaseAnnotPropAwtFISTbean extends BaseAnnotateToolAwtFISTbean
{
  protected BaseAnnotPropAwtFISTbean() { }

  protected boolean toolEnabled(AnnotateFISTclient tclient)
  {
    FISTannotElem annotElem = tclient.getAnnotateElem();

    // if in drawing mode with no selection, use the "dummy elem" for proxy //
    if (annotElem == null)
      annotElem = tclient.getDummyElem();

    // With neither a selected elem nor a dummy elem, the tool stays enabled.
    if (annotElem != null)
      return canWriteTo(annotElem);
    else
      return true;
  }

  protected void performTool(AnnotateFISTclient tclient)
  {
    // Pulls the value from the widgets first, so set2 writes the value the user just picked.
    AwtFISTuiChoice button = getChoice();
    if (button != null) getFromChoice(button);
    if (getCustom()) getFromCustom();
    set2(tclient);
  }

  protected void syncTool2(AnnotateFISTclient tclient)
  {
    boolean didReadProp = false;

    FISTannotElem annotElem = tclient.getAnnotateElem();

    // if in drawing mode with no selection, use the "dummy elem" for proxy //
    if (annotElem == null)
      annotElem = tclient.getDummyElem();

    if (annotElem != null)
    {
      // make sure we can read from this annot elem //
      if (canReadFrom(annotElem)) {
        readFrom(annotElem);
        didReadProp = true;
      }
    }

    // The widgets are updated only after a successful read, so their shown value never comes from
    // an unreadable elem.
    if (didReadProp) {
      AwtFISTuiChoice button = getChoice();
      if (button != null) setToChoice(button);
      if (getCustom()) setToCustom();
    }
  }

  protected void set2(AnnotateFISTclient tclient)
  {
    FISTannotElem annotElem = tclient.getAnnotateElem();

    // if in drawing mode with no selection, use the "dummy elem" for proxy //
    if (annotElem == null)
      annotElem = tclient.getDummyElem();

    if (annotElem != null)
    {
      // make sure we can write to this annot elem //
      if (canWriteTo(annotElem))
      {
        FISTclientUndo undo = writeTo(annotElem);

        // Only writes that return an undo record get added to the client's undo list.
        if (undo != null)
          tclient.addUndo(undo);
      }
    }
  }

  // writes the current property value through the auto-set client, if any
  protected void set2()
  {
    AnnotateFISTclient tclient = getAnnotateClient();
    if (tclient != null)
      set2(tclient);
  }

  protected void getFromChoice(AwtFISTuiChoice choice) { }
  protected void setToChoice(AwtFISTuiChoice choice) { }
  protected void getFromCustom() { }
  protected void setToCustom() { }

  protected boolean canReadFrom(FISTannotElem annotElem)
    { return true; }
  protected boolean canWriteTo(FISTannotElem annotElem)
    { return true; }

  protected void readFrom(FISTannotElem annotElem) { }
  protected FISTclientUndo writeTo(FISTannotElem annotElem) { return null; }
}
