/*
 * Fires its action once on press, then a new thread waits 500 ms and repeats the action every 25
 * ms for as long as itsPressed stays true.
 */
package pririVex.ui.awt;

import pririVex.LocalFISTenvironment;

public class AwtFISTuiRepeatingButton extends AwtFISTuiButton implements Runnable {

  public AwtFISTuiRepeatingButton(AwtFISTuiIcon icon, AwtFISTuiLabel label, int color,
                                boolean standout) {
    super(icon, label, color, standout);
  }

  public AwtFISTuiRepeatingButton(AwtFISTuiIcon icon) {
    super(icon);
  }

  protected void mouseButtonDown(int x, int y) {
    doAction(0);
    LocalFISTenvironment.newThread(this).start();
  }

  protected boolean mouseButtonUp() {
    return false;
  }

  public void run() {
    try {
      Thread.sleep(500);
      while (itsPressed) {
        doAction(0);
        Thread.sleep(25);
      }
    } catch (InterruptedException e) {
    }
  }
}
