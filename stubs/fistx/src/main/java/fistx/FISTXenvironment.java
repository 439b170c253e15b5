/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * It answers the version whose features FistxFISTprintJob uses and keeps who registered with it.
 */
package fistx;

import java.util.Vector;

public class FISTXenvironment
{ private static FISTXenvironment itsDefault = new FISTXenvironment();
  private Vector itsRegistered = new Vector();

  public static FISTXenvironment getDefault() { return itsDefault; }
  public double getVersion() { return 2.1; }
  public static void defaultRegister(Object app) {
    if(!itsDefault.itsRegistered.contains(app)) itsDefault.itsRegistered.addElement(app);
  }
}
