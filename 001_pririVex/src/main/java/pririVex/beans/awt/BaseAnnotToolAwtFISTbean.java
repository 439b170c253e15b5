/*
 * Builds a template annotation elem for a mode and gives both to the client when the tool is
 * applied. It also marks the tool selected when the client's mode and current elem match.
 * performTool stamps the new elem with a creatorID made of the class name plus an optional suffix.
 * It copies color, line width and font settings from the client's dummy elem as the flags allow,
 * loads the tool options, and may undo the view's coarse rotation. syncTool2 rebuilds the same
 * creatorID to recognize the elem, so the two builds must stay in step. Subclasses supply the mode
 * and the elem through getToolAnnotateMode and makeToolAnnotElem.
 */
package pririVex.beans.awt;

import pririVex.BaseFISTpropsLoader;
import pririVex.FISTpropsObj;
import pririVex.client.AnnotateFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.annot.FISTannotElem;

public class BaseAnnotToolAwtFISTbean extends BaseAnnotateToolAwtFISTbean
{
  private String itsClassName;
  private boolean itsModeOnlyTool = false;
  private String itsExtraCreatorID = null;

  private boolean itsSetRGBcolor = true;
  private boolean itsSetLineWidth = true;
  private boolean itsSetFontProps = false;
  private boolean itsForceCurrentRotation = false;
  private boolean itsToolSticky = false;
  private String itsToolOptions = null;

  protected BaseAnnotToolAwtFISTbean()
  {
    // Uses the runtime class name, so each subclass gets its own default creatorID without
    // overriding anything.
    itsClassName = getClass().getName();
  }

  // if this is used, the tool is shown selected whenever the client's mode
  // matches, regardless of the current elem's creatorID
  protected void setModeOnlyTool(boolean modeOnly)
    { itsModeOnlyTool = modeOnly; }

  protected void setExtraCreatorID(String extra)
    { itsExtraCreatorID = extra; }

  protected void setSetRGBcolor(boolean set)
    { itsSetRGBcolor = set; }

  protected void setSetLineWidth(boolean set)
    { itsSetLineWidth = set; }

  protected void setSetFontProps(boolean set)
    { itsSetFontProps = set; }

  protected void setForceCurrentRotation(boolean set)
    { itsForceCurrentRotation = set; }

  // this can be overridden - default is true for all tools
  protected boolean toolEnabled(AnnotateFISTclient tclient)
    { return true; }

  protected void performTool(AnnotateFISTclient tclient)
  {
    int toolApplyMode = getToolAnnotateMode();
    FISTannotElem toolApplyElem = makeToolAnnotElem();

    // give the new template elem its creatorID and per-creation values
    if (toolApplyElem != null)
    {
      // The suffix is appended with no separator, for example class a.B with extra ID "X" gives
      // "a.BX". syncTool2 builds the identical string to match the elem later.
      String creatorID = itsClassName;
      if (itsExtraCreatorID != null)
        creatorID = new StringBuffer().append(creatorID).
                                       append(itsExtraCreatorID).toString();
      toolApplyElem.setCreatorID(creatorID);

      // copy the chosen settings from the client's "dummy elem"
      FISTannotElem dummyElem = tclient.getDummyElem();
      if (dummyElem != null)
      {
        if (itsSetRGBcolor)
          toolApplyElem.setRGBcolor(dummyElem.getRGBcolor());
        if (itsSetLineWidth)
          toolApplyElem.setLineWidth(dummyElem.getLineWidth());
        if (itsSetFontProps)
        {
          toolApplyElem.setFontFace(dummyElem.getFontFace());
          toolApplyElem.setPointSize(dummyElem.getPointSize());
        }
      }

      // apply the tool options to the elem's properties
      if (itsToolOptions != null && toolApplyElem instanceof FISTpropsObj)
        BaseFISTpropsLoader.loadTo(itsToolOptions, (FISTpropsObj) toolApplyElem);

      if (itsForceCurrentRotation)
      {
        FISTrasterTransform transform = tclient.getTransform();
        if (transform != null)
        {
          double coarse = transform.getCoarseRotation();

          // A zero coarse rotation leaves the elem's internal rotation untouched; otherwise a view
          // turned by 90 gives the elem an internal rotation of -90.
          if (coarse != 0)
            toolApplyElem.setInternalRotation(-coarse); // back the original way
        }
      }
    }

    // Runs even when makeToolAnnotElem returned null, so the mode is then set with a null elem.
    tclient.setAnnotateModeAndElem(toolApplyMode, toolApplyElem);
  }

  protected void syncTool2(AnnotateFISTclient tclient)
  {
    boolean isSel = false;
    // Outside the tool's mode the tool is always deselected; inside it, a mode-only tool is
    // selected whatever the current elem is.
    if (tclient.getAnnotateMode() == getToolAnnotateMode())
    {
      if (itsModeOnlyTool)
        isSel = true;
      else
      {
        String creatorID = itsClassName;
        if (itsExtraCreatorID != null)
          creatorID = new StringBuffer().append(creatorID).
                                         append(itsExtraCreatorID).toString();

        FISTannotElem itsApplyElem = tclient.getAnnotateElem();
        // With no current elem the tool stays deselected.
        if (itsApplyElem != null)
          isSel = creatorID.equals(itsApplyElem.getCreatorID());
      }
    }

    selectTool(isSel);
  }

  // these should be overridden in sub-classes
  protected int getToolAnnotateMode() { return 0; }
  protected FISTannotElem makeToolAnnotElem() { return null; }



  public boolean getToolSticky() { return itsToolSticky; }
  public void setToolSticky(boolean sticky) { itsToolSticky = sticky; }



  public String getToolOptions() { return itsToolOptions; }
  public void setToolOptions(String options) { itsToolOptions = options; }
}
