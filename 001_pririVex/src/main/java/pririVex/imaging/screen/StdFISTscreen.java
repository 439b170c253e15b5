/*
 * Holds an ordered list of screen objects drawn over a caller's pixel buffer, and pairs each one,
 * at the same index, with a StdFISTscreenO record of where it was last drawn. Objects come in
 * through addObj, or through groups whose pending old and new member lists doAddGroup applies.
 * Groupable items also join a default group, created on first need, which takes the default color,
 * opacity and frame size. applyScreen blends each object's raster in list order and starts a timer
 * whose ticks call timeSlice. Mouse methods hit-test the recorded bounds from the topmost object
 * down, tracking one highlighted and one pressed object.
 */
package pririVex.imaging.screen;

import pririVex.FISTobj;
import pririVex.FISTtimer;
import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTrasterLib;
import pririVex.imaging.FISTrasterScreen;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;

import java.util.Vector;

public class StdFISTscreen
  extends BaseFISTimaging
  implements FISTrasterScreen
{
  /**
   * Created lazily by checkDefaultGroup, so it stays null until a groupable object or group is
   * added.
   */
  private StdFISTscreenG itsDefaultGroup = null;

  private boolean itsDefaultAutoHide = true;
  private int itsDefaultColorRGB = 0x808080;
  private double itsDefaultOpacity = 0.75;
  private FISTfontFamily itsDefaultFontFamily = null;

  /**
   * Parallel to itsObjOs: entry i of each belongs to the same object, so every add and remove must
   * touch both lists at the same index.
   */
  private Vector itsObjs = new Vector();
  private Vector itsObjOs = new Vector();

  /**
   * Only groups listed here have their revisions turned into membership changes by
   * monitoredObjRevised.
   */
  private Vector itsGroups = null;

  private FISTscreenObj itsHilightedObj = null;

  private FISTscreenObj itsPressedObj = null;
  /**
   * Global pointer position at mouseDown, used by mouseDrag to give the pressed object its total
   * displacement since the press.
   */
  private int itsPressedGlobalX;
  private int itsPressedGlobalY;

  private FISTtimer itsTimer = null;

//=== Initialization

  protected void checkDefaultGroup()
  {
    if (itsDefaultGroup == null) {
      ref(itsDefaultGroup = new StdFISTscreenG());
      itsDefaultGroup.setColor(itsDefaultColorRGB);
      itsDefaultGroup.setOpacity(itsDefaultOpacity);
      }
    }

//=== Group and object maintenance

  protected void doAddObj(FISTscreenObj aObj)
  {
    ref(aObj);
    itsObjs.addElement(aObj);
    itsObjOs.addElement(new StdFISTscreenO());
    monitor(aObj);
    }

  /**
   * Returns false when the object is not listed, so doAddGroup reports a change only for real
   * removals.
   */
  protected boolean doRemoveObj(FISTscreenObj aObj)
  {
    int index = itsObjs.indexOf(aObj);
    if (index < 0) return false;

    unmonitor(aObj);
    itsObjs.removeElementAt(index);
    itsObjOs.removeElementAt(index);
    deref(aObj);
    return true;
    }

  /**
   * Applies a group's pending removals before its additions; members that are not FISTscreenObj,
   * such as nested groups, are skipped. Returns true if the object list changed.
   */
  protected boolean doAddGroup(BaseFISTscreenGroup aGroup)
  {
    boolean changed = false;

    FISTscreenGroupable[] old = aGroup.getOld();
    if (old != null) {
      for (int i = 0; i < old.length; i++) {
        if ((old[i] instanceof FISTscreenObj) && doRemoveObj((FISTscreenObj)old[i])) changed = true;
        }
      }

    FISTscreenGroupable[] add = aGroup.getNew();
    if (add != null) {
      for (int i = 0; i < add.length; i++) {
        if (add[i] instanceof FISTscreenObj) {
          doAddObj((FISTscreenObj)add[i]);
          changed = true;
          }
        }
      }

    return changed;
    }

//=== Timers

  protected void startTimer()
  {
    if (itsTimer == null) {
      ref(itsTimer = new FISTtimer());
      monitor(itsTimer);
      }

    itsTimer.timeFor(100L);
    }

//=== Major overrides

  protected void monitoredObjRevised(FISTobj aObj)
  {
    if (itsObjs == null) return;

    boolean changed = false;
    if (aObj instanceof FISTscreenObj) {
      if (itsObjs.contains(aObj)) changed = true;
      }
    else if (aObj instanceof BaseFISTscreenGroup) {
      if ((itsGroups != null) && itsGroups.contains(aObj)) {
        if (doAddGroup((BaseFISTscreenGroup)aObj)) changed = true;
        }
      }
    else if (aObj == itsTimer) {
      for (int i = 0; i < itsObjs.size(); i++) {
        FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);
        if (obj.timeSlice()) changed = true;
        }
      }

    if (changed) incRevision();
    }

//=== Sync access

  public synchronized void setDefaultAutoHide(boolean aAutoHide)
  {
    if (aAutoHide != itsDefaultAutoHide) {
      itsDefaultAutoHide = aAutoHide;
      if (!itsDefaultAutoHide && (itsDefaultGroup != null)) itsDefaultGroup.show();
      }
    }

  public synchronized void setDefaultColor(int aRgb)
  {
    if (aRgb != itsDefaultColorRGB) {
      itsDefaultColorRGB = aRgb;
      if (itsDefaultGroup != null) itsDefaultGroup.setColor(itsDefaultColorRGB);
      }
    }

  public synchronized void setDefaultOpacity(double aOpacity)
  {
    if (aOpacity != itsDefaultOpacity) {
      itsDefaultOpacity = aOpacity;
      if (itsDefaultGroup != null) itsDefaultGroup.setOpacity(itsDefaultOpacity);
      }
    }

  /**
   * The old family is released before the new one is held. Only objects that use text are updated;
   * objects added later get the family in addObj.
   */
  public synchronized void setDefaultFontFamily(FISTfontFamily aFontFamily)
  {
    if (aFontFamily != itsDefaultFontFamily) {
      deref(itsDefaultFontFamily);
      itsDefaultFontFamily = aFontFamily;
      ref(itsDefaultFontFamily);

      if (itsObjs != null) {
        for (int i = 0; i < itsObjs.size(); i++) {
          FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);
          if (obj.usesText()) obj.setDefaultFontFamily(itsDefaultFontFamily);
          }
        }

      }
  }

  /**
   * Ignored for null or after localDestroy. A groupable object is also put in the default group so
   * its enclosure follows the frame size.
   */
  public synchronized void addObj(FISTscreenObj aObj)
  {
    if ((aObj == null) || (itsObjs == null)) return;

    if (aObj instanceof FISTscreenGroupable) {
      checkDefaultGroup();
      itsDefaultGroup.add((FISTscreenGroupable)aObj);
      }

    ref(aObj);
    itsObjs.addElement(aObj);
    itsObjOs.addElement(new StdFISTscreenO());
    monitor(aObj);

    if (aObj.usesText() && (itsDefaultFontFamily != null)) {
      aObj.setDefaultFontFamily(itsDefaultFontFamily);
      }

    incRevision();
    }

  public synchronized void addGroup(BaseFISTscreenGroup aGroup)
  {
    if ((aGroup == null) || (itsObjs == null)) return;

    if (aGroup instanceof FISTscreenGroupable) {
      checkDefaultGroup();
      itsDefaultGroup.add((FISTscreenGroupable)aGroup);
      }

    ref(aGroup);
    if (itsGroups == null) itsGroups = new Vector();
    itsGroups.addElement(aGroup);
    monitor(aGroup);

    // The group's pending lists start over as all its current members, so a group added now
    // contributes every member it holds.
    aGroup.resetOldNew();
    if (doAddGroup(aGroup)) incRevision();
    }

//=== Rasterize operations

  public synchronized void applyScreen(int aFormat, byte[] aBuffer, int aOffset, int aLineIncr, int aW, int aH)
  {
    FISTrasterLib lib = getRasterLib();
    if ((aBuffer == null) || (lib == null) || (itsObjs == null)) return;

    // The frame size becomes the default group's enclosure before drawing, so members lay out
    // against the current frame.
    if (itsDefaultGroup != null) itsDefaultGroup.setEnclosure(aW, aH);

    boolean wantTimer = false;
    for (int i = 0; i < itsObjs.size(); i++) {
      FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);

      StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(i);
      objO.drawn_revision = obj.getRevision();
      // Reset before drawing so an object that yields no raster this frame fails every later hit
      // test.
      objO.drawn_w = -1;
      ShortFISTraster sRas = obj.getShortRas(FISTimagingUtils.addAlpha(aFormat));
      if (sRas != null) {

        int rX = obj.getX();
        int rY = obj.getY();
        int rW = sRas.getWidth();
        int rH = sRas.getHeight();

        short[] rBuff = sRas.getShortBuffer();
        if ((rBuff != null) &&  FISTimagingUtils.hasAlpha(sRas.getFormat())) {
          lib.byteBltA(rBuff, sRas.getShortBufferOffset(), sRas.getShortBufferLineIncr(), rW, rH, aBuffer, aOffset, aLineIncr, aW, aH, rX, rY);

          objO.drawn_x = rX;
          objO.drawn_y = rY;
          objO.drawn_w = rW;
          objO.drawn_h = rH;
          }

        }

      if (obj.wantsTime()) wantTimer = true;
      }

    if (wantTimer) startTimer();
    }

  /**
   * Same flow as the byte version, with int rasters blended into a short frame by shortBltA.
   */
  public synchronized void applyScreen(int aFormat, short[] aBuffer, int aOffset, int aLineIncr, int aW, int aH)
  {
    FISTrasterLib lib = getRasterLib();
    if ((aBuffer == null) || (lib == null) || (itsObjs == null)) return;

    if (itsDefaultGroup != null) itsDefaultGroup.setEnclosure(aW, aH);

    boolean wantTimer = false;
    for (int i = 0; i < itsObjs.size(); i++) {
      FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);

      StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(i);
      objO.drawn_revision = obj.getRevision();
      objO.drawn_w = -1;
      IntFISTraster iRas = obj.getIntRas(FISTimagingUtils.addAlpha(aFormat));
      if (iRas != null) {

        int rX = obj.getX();
        int rY = obj.getY();
        int rW = iRas.getWidth();
        int rH = iRas.getHeight();

        int[] rBuff = iRas.getIntBuffer();
        if ((rBuff != null) &&  FISTimagingUtils.hasAlpha(iRas.getFormat())) {
          lib.shortBltA(rBuff, iRas.getIntBufferOffset(), iRas.getIntBufferLineIncr(), rW, rH, aBuffer, aOffset, aLineIncr, aW, aH, rX, rY);

          objO.drawn_x = rX;
          objO.drawn_y = rY;
          objO.drawn_w = rW;
          objO.drawn_h = rH;
          }

        }

      if (obj.wantsTime()) wantTimer = true;
      }

    if (wantTimer) startTimer();
    }

  /**
   * Int frames accept rasters with or without alpha: alpha rasters use intBltA, others intBltC
   * with the frame's component bits and shifts.
   */
  public synchronized void applyScreen(int aFormat, int[] aBuffer, int aOffset, int aLineIncr, int aW, int aH)
  {
    FISTrasterLib lib = getRasterLib();
    if ((aBuffer == null) || (lib == null) || (itsObjs == null)) return;

    if (itsDefaultGroup != null) itsDefaultGroup.setEnclosure(aW, aH);

    boolean wantTimer = false;
    for (int i = 0; i < itsObjs.size(); i++) {
      FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);

      StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(i);
      objO.drawn_revision = obj.getRevision();
      objO.drawn_w = -1;
      IntFISTraster iRas = obj.getIntRas(FISTimagingUtils.addAlpha(aFormat));
      if (iRas != null) {

        int rX = obj.getX();
        int rY = obj.getY();
        int rW = iRas.getWidth();
        int rH = iRas.getHeight();

        int[] rBuff = iRas.getIntBuffer();
        if (rBuff != null) {
          if (FISTimagingUtils.hasAlpha(iRas.getFormat())) {
            lib.intBltA(rBuff, iRas.getIntBufferOffset(), iRas.getIntBufferLineIncr(), rW, rH, aBuffer, aOffset, aLineIncr, aW, aH, rX, rY);
            }
          else {
            lib.intBltC(rBuff, iRas.getIntBufferOffset(), iRas.getIntBufferLineIncr(), rW, rH, FISTimagingUtils.getComponentBits(aFormat), FISTimagingUtils.getComponentShifts(aFormat), aBuffer, aOffset, aLineIncr, aW, aH, rX, rY, null, 0, 32768);
            }

          objO.drawn_x = rX;
          objO.drawn_y = rY;
          objO.drawn_w = rW;
          objO.drawn_h = rH;
          }

        }

      if (obj.wantsTime()) wantTimer = true;
      }

    if (wantTimer) startTimer();
    }

//=== Mouse operations

  public synchronized void mouseEnter()
  {
    if (itsDefaultAutoHide && (itsDefaultGroup != null)) itsDefaultGroup.show();
    }

  /**
   * Scans from the last-drawn object backwards, so the topmost hit wins. Example: drawn_x 10,
   * drawn_w 20, pointer x 35 gives objX 25, not below 20, so a miss. An object that declines
   * mouseOver lets the scan go on below it.
   */
  public synchronized boolean mouseOver(int aX, int aY)
  {
    FISTscreenObj hilightedObj = null;

    for (int i = (itsObjs.size() - 1); i >= 0; i--) {
      StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(i);

      int objX = aX - objO.drawn_x;
      int objY = aY - objO.drawn_y;
      if ((objX >= 0) && (objY >= 0) && (objX < objO.drawn_w) && (objY < objO.drawn_h)) {
        FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);
        if(obj.mouseOver(objX, objY)) {
          hilightedObj = obj;
          break;
          }
        }
      }

    // Only the object losing the highlight is told, via mouseExit; the new one was already told by
    // its mouseOver call.
    if (hilightedObj != itsHilightedObj) {
      if (itsHilightedObj != null) {
        itsHilightedObj.mouseExit();
        }

      itsHilightedObj = hilightedObj;
      }

    return itsHilightedObj != null;
    }

  public synchronized void mouseExit(boolean aKeepVisible)
  {
    if (itsHilightedObj != null) {
      itsHilightedObj.mouseExit();
      itsHilightedObj = null;
      }

    // The group stays visible while an object is pressed, so a drag that leaves the screen does
    // not hide the bar being dragged.
    if (itsPressedObj == null) {
      if (!aKeepVisible && itsDefaultAutoHide) {
        if (itsDefaultGroup != null) {
          itsDefaultGroup.hide();
          }
        }
      }
    }

  public synchronized boolean mouseDown(int aGlobalX, int aGlobalY)
  {
    if (itsHilightedObj != null) {
      itsHilightedObj.mouseExit();
      itsHilightedObj = null;
      }

    itsPressedObj = null;
    for (int i = (itsObjs.size() - 1); i >= 0; i--) {
      StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(i);

      int objX = aGlobalX - objO.drawn_x;
      int objY = aGlobalY - objO.drawn_y;
      if ((objX >= 0) && (objY >= 0) && (objX < objO.drawn_w) && (objY < objO.drawn_h)) {
        FISTscreenObj obj = (FISTscreenObj)itsObjs.elementAt(i);
        if(obj.mouseDown(objX, objY)) {
          itsPressedObj = obj;
          itsPressedGlobalX = aGlobalX;
          itsPressedGlobalY = aGlobalY;
          break;
          }
        }
      }

    return itsPressedObj != null;
    }

  public synchronized void mouseDrag(int aGlobalX, int aGlobalY)
  {
    if (itsPressedObj != null) {
      // The pressed object first gets the total global displacement, e.g. press (100,50) and
      // pointer (110,45) gives (10,-5). If it declines, it gets the pointer relative to where it
      // was last drawn.
      if (!itsPressedObj.mouseGlobalDrag(aGlobalX - itsPressedGlobalX, aGlobalY - itsPressedGlobalY)) {

        int index = itsObjs.indexOf(itsPressedObj);
        if (index >= 0) {
          StdFISTscreenO objO = (StdFISTscreenO)itsObjOs.elementAt(index);
          itsPressedObj.mouseDrag(aGlobalX - objO.drawn_x, aGlobalY - objO.drawn_y);
          }

        }
      }
    }

  public synchronized void mouseUp()
  {
    if (itsPressedObj != null) {
      itsPressedObj.mouseUp();
      itsPressedObj = null;
      }
    }

//=== Destroy

  protected void localDestroy()
  {
    itsDefaultGroup = null;
    itsDefaultFontFamily = null;

    if (itsObjs != null) {
      itsObjs.removeAllElements();
      itsObjs = null;
      }

    if (itsObjOs != null) {
      itsObjOs.removeAllElements();
      itsObjOs = null;
      }

    if (itsGroups != null) {
      itsGroups.removeAllElements();
      itsGroups = null;
      }

    itsHilightedObj = null;
    itsPressedObj = null;

    itsTimer = null;

    super.localDestroy();
    }
}
