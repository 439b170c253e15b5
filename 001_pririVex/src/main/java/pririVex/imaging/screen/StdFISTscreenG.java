/*
 * Default group that lays out its members inside the enclosure, keeping a strip for a
 * bottom-border member and one for a right-border member. Those two members are monitored, and a
 * change in their height or width reruns enclChanged so every other member shrinks by the strip
 * sizes.
 */
package pririVex.imaging.screen;

import pririVex.FISTobj;

class StdFISTscreenG
  extends BaseFISTscreenGroup
{
  private FISTscreenGroupable itsBottom = null;
  private FISTscreenGroupable itsRight = null;

  private int itsLastBottomHeight = 0;
  private int itsLastRightWidth = 0;

//=== Major overrides

  protected void monitoredObjRevised(FISTobj aObj)
  {
    // Compares against the sizes used in the last layout, so only a real size change of a border
    // member triggers a new layout.
    if (aObj == itsBottom) {
      if (itsBottom.getHeight() != itsLastBottomHeight) enclChanged();
      }
    else if (aObj == itsRight) {
      if (itsRight.getWidth() != itsLastRightWidth) enclChanged();
      }
    else super.monitoredObjRevised(aObj);
    }

  /**
   * A later member with the same border replaces the tracked one.
   */
  protected void objAdded(FISTscreenGroupable aObj)
  {
    int border = aObj.getBorder();

    // 8: bottom border
    switch (border) {
      case 8:
        itsBottom = aObj;
        monitor(itsBottom);
        break;
      }

    // 6: right border
    switch (border) {
      case 6:
        itsRight = aObj;
        monitor(itsRight);
        break;
      }
    }

  protected void enclChanged()
  {
    FISTscreenGroupable[] objs = getObjs();
    if (objs == null) return;

    int enclW = getEnclWidth();
    int enclH = getEnclHeight();

    int bottomH = 0;
    if (itsBottom != null) bottomH = itsBottom.getHeight();

    int rightW = 0;
    if (itsRight != null) rightW = itsRight.getWidth();

    // Example: enclosure 640x480, bottom strip 20, right strip 16: a plain member gets 624x460,
    // the bottom member 624x480, the right member 640x464.
    for (int i = 0; i < objs.length; i++) {
      int w = enclW;
      int h = enclH;
      if (objs[i] != itsBottom) h -= bottomH;
      if (objs[i] != itsRight) w -= rightW;
      objs[i].setEnclosure(w, h);
      }

    itsLastBottomHeight = bottomH;
    itsLastRightWidth = rightW;
    }

//=== Destroy

  protected void localDestroy()
  {
    itsBottom = null;
    itsRight = null;
    super.localDestroy();
    }
}
