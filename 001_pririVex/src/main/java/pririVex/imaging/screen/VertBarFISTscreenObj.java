/*
 * Vertical bar thumb on the right border whose height and position map a value range onto the
 * enclosure height, and whose drags map back to values reported to a controller. In global mode
 * drags follow global pointer motion from the press position; otherwise the thumb moves itself.
 */
package pririVex.imaging.screen;

public class VertBarFISTscreenObj extends BaseBarFISTscreenObj
{
  private int itsMinimum = 0;
  private int itsMaximum = 100;
  private int itsValue = 50;

  private boolean itsGlobal;
  private int itsGlobalY;

//=== Initialization

  public VertBarFISTscreenObj(boolean aGlobal)
  {
    super(false);
    setBorder(6);
    setMouseable(true);
    itsGlobal = aGlobal;
    }

//=== Utilities

  protected void enclChanged()
  {
    setValues(itsValue, itsMinimum, itsMaximum);
    }

  /**
   * Inverse of the mapping in setValues: with pad 80 (400 enclosure minus 320 thumb) and range
   * 0..100, y 40 gives 40*100/80 = 50. Nothing is reported when the thumb fills the enclosure, and
   * itsValue is not changed here.
   */
  private void doDrag(int aVal)
  {
    FISTscreenBarController ctrl = getController();
    if (ctrl == null) return;

    int val = aVal;
    int min = 0;
    int max = getHeight();
    int pad = getEnclHeight() - max;
    if (pad > 0) {
      val = itsMinimum + ((val - min) * (itsMaximum - itsMinimum) / pad);
      ctrl.barValueChanging(val);
      }
    }

//=== Pressed behavior

  protected boolean globalDrag(int aDeltaX, int aDeltaY)
  {
    // Global mode measures from the thumb's Y at press, saved in stateChanged.
    if (itsGlobal) {
      doDrag(itsGlobalY + aDeltaY);
      return true;
      }

    return false;
    }

  protected boolean drag(int aDeltaX, int aDeltaY)
  {
    changePos(0, aDeltaY);
    doDrag(getY());
    return true;
    }

//=== Major overrides

  protected void stateChanged(boolean aHilighted, boolean aPressed)
  {
    super.stateChanged(aHilighted, aPressed);
    // On release the thumb snaps back to the stored value; on press the start Y is saved for
    // global drags.
    if (aPressed) {
      if (!getPressed()) setValues(itsValue, itsMinimum, itsMaximum);
      else {
        itsGlobalY = getY();
        }
      }
    }

//=== API

  public void setValues(int aVal, int aMin, int aMax)
  {
    if ((aMin != itsMinimum) || (aMax != itsMaximum)) {
      itsMinimum = aMin;
      itsMaximum = aMax;
      }

    itsValue = aVal;
    // While a local drag is under way only the value is stored, so the thumb stays where the drag
    // put it.
    if (!itsGlobal && getPressed()) return;

    int enclH = getEnclHeight();
    int enclW = getEnclWidth();

    int barMinH = 24;
    int barMinY = 0;

    int pad = enclH - barMinY * 2;
    if ((pad > 0) && (itsMaximum > itsMinimum)) {

      // Thumb height shrinks as the range grows: enclosure 400 and range 100 gives 160000/500 =
      // 320, with 24 as a floor. Value 50 then sits at (400-320)*50/100 = 40.
      int barH = (pad * pad) / (pad + (itsMaximum - itsMinimum));
      if (barH < barMinH) barH = barMinH;

      setPos(enclW - 16, barMinY + ((enclH - barH) * (itsValue - itsMinimum) / (itsMaximum - itsMinimum)));
      setDim(16, barH);
      }
    else {

      setDim(0, 0);
      }

    }

//=== Destroy

  protected void localDestroy()
  {
    super.localDestroy();
    }
}
