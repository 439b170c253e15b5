package pririVex.ui;

/** Receives mouse wheel rotation */
public interface FISTuiWheelDest
{
  /** delta is the number of notches, positive when the wheel turns toward the user */
  public void wheelRot(int delta);
}
