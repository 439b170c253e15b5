/*
 * Shows four toggle buttons that set the display's coarse rotation to 0, 90, 180 or 270 degrees.
 * makeCustom builds the buttons and lays them out in a single row. customEvent writes the rotation
 * of the pressed button through a transform writer. syncTool2 keeps exactly the button that
 * matches the current rotation held down. The buttons are reached through getButton by index 1 to
 * 4, so the help, enable and destroy paths share one loop pattern.
 */
package pririVex.beans.awt;

import pririVex.client.DisplayClientXformWriter;
import pririVex.client.DisplayFISTclient;
import pririVex.imaging.FISTrasterTransform;
import pririVex.ui.awt.AwtFISTuiButton;
import pririVex.ui.awt.AwtFISTuiIcon;

import java.awt.Event;
import java.awt.GridLayout;

public class RotButtonsAwtFISTbean
  extends BaseDisplayToolAwtFISTbean
{
  private AwtFISTuiButton itsRot0Button;
  private AwtFISTuiButton itsRot90Button;
  private AwtFISTuiButton itsRot180Button;
  private AwtFISTuiButton itsRot270Button;

  public RotButtonsAwtFISTbean()
  {
    // Help is chosen per button through getHelpTool(Object), so no single tool name is set.
    setHelpTool(null);
  }

  /**
   * Indexes 1 to 4 give the 0, 90, 180 and 270 buttons. Any other index gives null, and so does
   * any index after customDestroy has cleared the fields.
   */
  protected synchronized AwtFISTuiButton getButton(int index) {
    switch(index) {
      case 1: return itsRot0Button;
      case 2: return itsRot90Button;
      case 3: return itsRot180Button;
      case 4: return itsRot270Button;
    }
    return null;
  }

  protected boolean makeCustom() {
    itsRot0Button = new AwtFISTuiButton(new AwtFISTuiIcon("rot0"),"Rot 0").setTooltip("Set Image Rotation = 0");
    itsRot90Button = new AwtFISTuiButton(new AwtFISTuiIcon("rot90"),"Rot 90").setTooltip("Set Image Rotation = 90");
    itsRot180Button = new AwtFISTuiButton(new AwtFISTuiIcon("rot180"),"Rot 180").setTooltip("Set Image Rotation = 180");
    itsRot270Button = new AwtFISTuiButton(new AwtFISTuiIcon("rot270"),"Rot 270").setTooltip("Set Image Rotation = 270");
    // GridLayout(1,0) puts all four buttons in one row of equal-width cells.
    setLayout(new GridLayout(1,0));
    add(itsRot0Button);
    add(itsRot90Button);
    add(itsRot180Button);
    add(itsRot270Button);
    return true;
  }

  protected void customSetHelp() {
    for (int i=1; i<=4; i++) {
      AwtFISTuiButton b = getButton(i);
      if (b != null) b.setHelp(this);
    }
  }

  protected void customEnable(boolean f) {
    for (int i=1; i<=4; i++) {
      AwtFISTuiButton b = getButton(i);
      if (b != null)
        b.setButtonEnabled(f);
    }
  }

  /**
   * Returns true only for an action event from one of the four buttons, so events from anything
   * else are left for other handlers.
   */
  protected boolean customEvent(Event event) {
    if (event.id == Event.ACTION_EVENT) {
      int rotateDegrees = 0;
      if (event.target == itsRot0Button)
        rotateDegrees = 0;
      else if (event.target == itsRot90Button)
        rotateDegrees = 90;
      else if (event.target == itsRot180Button)
        rotateDegrees = 180;
      else if (event.target == itsRot270Button)
        rotateDegrees = 270;
      else
        return false;
      DisplayFISTclient dc = getDisplayClient();
      // With no display client attached, the click is still reported as handled but has no effect.
      if (dc != null)
        new DisplayClientXformWriter(dc).setCoarseRotation(rotateDegrees);
      return true;
    }
    return false;
  }

  /**
   * Each field is nulled after destroy so that getButton and the loops built on it skip the
   * buttons from then on.
   */
  protected void customDestroy() {
    if (itsRot0Button != null) {
      itsRot0Button.destroy();
      itsRot0Button = null;
    }
    if (itsRot90Button != null) {
      itsRot90Button.destroy();
      itsRot90Button = null;
    }
    if (itsRot180Button != null) {
      itsRot180Button.destroy();
      itsRot180Button = null;
    }
    if (itsRot270Button != null) {
      itsRot270Button.destroy();
      itsRot270Button = null;
    }
  }

  /**
   * Returns null for an object that is none of the four buttons.
   */
  protected String getHelpTool(Object object) {
    return
      (object == itsRot0Button) ? "rot0" :
      (object == itsRot90Button) ? "rot90" :
      (object == itsRot180Button) ? "rot180" :
      (object == itsRot270Button) ? "rot270" :
      null;
  }

  protected boolean toolEnabled(DisplayFISTclient dc) {
    return true;
  }

  protected void syncTool2(DisplayFISTclient dc) {
    // Stays -1 when there is no transform, so no button shows as pressed. A rotation outside the
    // four values also leaves every button released.
    int r = -1;
    FISTrasterTransform xform = dc.getTransform();
    if (xform != null)
      r = xform.getCoarseRotation();
    AwtFISTuiButton b0 = getButton(1);
    if (b0 != null)
      b0.setPermaPressed(r == 0);
    AwtFISTuiButton b90 = getButton(2);
    if (b90 != null)
      b90.setPermaPressed(r == 90);
    AwtFISTuiButton b180 = getButton(3);
    if (b180 != null)
      b180.setPermaPressed(r == 180);
    AwtFISTuiButton b270 = getButton(4);
    if (b270 != null)
      b270.setPermaPressed(r == 270);
  }

}
