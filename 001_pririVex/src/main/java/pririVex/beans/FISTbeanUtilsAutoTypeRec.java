package pririVex.beans;

import java.util.Vector;

/**
 * Per-type state.  A bean is in masters when it held an object of this type when last seen, and in
 * slaves otherwise.
 */
class FISTbeanUtilsAutoTypeRec {
  String auto_type;
  Object default_obj;  // default object for this type
  Vector masters; // beans holding an object of this type
  Vector slaves;  // beans needing an object of this type

  FISTbeanUtilsAutoTypeRec() {
    default_obj = null;
    masters = new Vector();
    slaves = new Vector();
  }
}
