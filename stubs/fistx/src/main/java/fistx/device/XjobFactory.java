/*
 * Stand-in for the FISTX device library (a native print library that is not on this machine).
 * Kind 1 is a print job; the stand-in has no other devices.
 */
package fistx.device;

public class XjobFactory
{ public static Object createJob(int kind, int flags) {
    return kind==1 ? new XMonoPrintJob() : null;
  }
}
