/*
 * Backs each array with an Object array seen through an offset and length window; get and set
 * check the index against the window only, and toString writes an executable array in braces.
 */
package pririVex.ps;

/**
 * Array of the reader. A sub array made by getinterval shares the elements of the array it
 * was taken from.
 */
class BaseFISTpsReaderArray implements FISTpsArray {
  private Object[] itsElements;
  private int itsOffset;
  private int itsLength;
  private boolean itsExec = false;

  BaseFISTpsReaderArray(int length) {
    itsElements = new Object[length];
    itsOffset = 0;
    itsLength = length;
  }

  BaseFISTpsReaderArray(FISTpsArray sub, int offset, int length) {
    if (sub instanceof BaseFISTpsReaderArray) {
      BaseFISTpsReaderArray b = (BaseFISTpsReaderArray)sub;
      // A set through either array changes the other; offsets add, so a window at 2 taken at 3
      // reads element 5.
      itsElements = b.itsElements;
      itsOffset = b.itsOffset + offset;
    } else {
      // Any other FISTpsArray is copied slot by slot, so later sets are not shared.
      itsElements = new Object[length];
      for (int i = 0; i < length; i++) {
        itsElements[i] = sub.get(offset + i);
      }
      itsOffset = 0;
    }
    itsLength = length;
    itsExec = sub.getExec();
  }

  public int length() {
    return itsLength;
  }

  public Object get(int i) {
    if (i < 0 || i >= itsLength) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    return itsElements[itsOffset + i];
  }

  public void set(int i, Object o) {
    if (i < 0 || i >= itsLength) {
      throw new ArrayIndexOutOfBoundsException(i);
    }
    itsElements[itsOffset + i] = o;
  }

  public boolean getExec() {
    return itsExec;
  }

  public void setExec(boolean exec) {
    itsExec = exec;
  }

  public String toString() {
    StringBuffer s = new StringBuffer(itsExec ? "{" : "[");
    for (int i = 0; i < itsLength; i++) {
      s.append(i > 0 ? " " : "").append(itsElements[itsOffset + i]);
    }
    return s.append(itsExec ? "}" : "]").toString();
  }
}
