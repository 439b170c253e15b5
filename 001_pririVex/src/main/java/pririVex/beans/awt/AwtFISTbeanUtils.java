package pririVex.beans.awt;

import java.awt.Container;

public class AwtFISTbeanUtils
{
  // invalidate() then validate(); a missing invalidate() is tolerated
  public static void revalidate(Container comp)
  {
    try { comp.invalidate(); } catch (NoSuchMethodError e) { }

    comp.validate();
  }

  public static void safeRevalidate(Container comp)
  {
      revalidate(comp);
  }

  // left-pads value with zeros to the given number of digits
  private static String numDig(int value, int digits)
  {
    String chars = new StringBuffer().append("").append(value).toString();
    // A value already as wide as digits, or wider, is returned unchanged.
    int spaces = (digits - chars.length());
    while (spaces-- > 0)
      chars = new StringBuffer().append("0").append(chars).toString();
    return chars;
  }

  public static String memUsed(int numb)
  {
    // Rounds to the nearest thousand, so 1499 bytes gives 1K and 1500 gives 2K.
    numb = (numb + 500) / 1000; // from bytes to Kbytes
    String used;
    // At 1000K and above a comma separator is added, so 1234 gives "1,234K" and 1005 gives
    // "1,005K".
    if (numb >= 1000)
      used = new StringBuffer().
                 append("").append(numb / 1000).
                 append(",").append(numDig(numb % 1000, 3)).
                 append("K").toString();
    else
      used = new StringBuffer().append("").append(numb).append("K").toString();
    return used;
  }
}
