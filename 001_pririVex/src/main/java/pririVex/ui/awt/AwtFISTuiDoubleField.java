/*
 * A text field for decimal numbers, filtering keys against digits, point and minus and parsing its
 * text back to a double.
 */
package pririVex.ui.awt;

public class AwtFISTuiDoubleField extends AwtFISTuiTextField
{

  public AwtFISTuiDoubleField()
  {
    super(6);
  }

  protected boolean filterKey(int pActionType, int pChar, int pModifiers)
  {

    // For action type 0 only, listed characters give false and all others true.
    if (pActionType == 0)
    {
      switch (pChar)
      {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
        case '.':
        case '-':


          return false;

        default:

          return true;
      }
    }
    else
    {
      return false;
    }
  }

  public void setDouble(double pVal)
  {
    setText("" + pVal);
  }

  public double getDouble()
  {
    double val = 0;

    String text = getText();

    if (text != null)
    {
      try
      {
        // Text like "-" or "1.2.3" can still be typed, fails parsing, and yields 0.
        val = Double.valueOf(text).doubleValue();
      }
      catch (NumberFormatException e)
      {
      }
    }

    return val;
  }
}
