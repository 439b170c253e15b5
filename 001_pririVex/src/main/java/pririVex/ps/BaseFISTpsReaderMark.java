/*
 * Marker pushed by mark, [ and <<, sought by the to-mark operators.
 */
package pririVex.ps;

class BaseFISTpsReaderMark implements FISTpsMark {
  public String toString() {
    return "-mark-";
  }
}
