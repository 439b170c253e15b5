package pririVex.ui.awt;

/**
 * Text field holding a whole number; only digits and a minus sign can be typed.
 */
public class AwtFISTuiIntField extends AwtFISTuiTextField
{

  public AwtFISTuiIntField()
  {
    // The field is 6 columns wide.
    super(6);
  }

  protected boolean filterKey(int pActionType, int pChar, int pModifiers)
  {
    // As in AwtFISTuiDoubleField: only typed characters (action type 0) are filtered, and true
    // rejects the key.
    if (pActionType == 0)
    {
      // A minus can be typed anywhere, so text such as "1-2" can occur; getInt reads it as 0.
      return !((pChar >= '0' && pChar <= '9') || pChar == '-');
    }
    return false;
  }

  public void setInt(int pVal)
  {
    setText("" + pVal);
  }

  public int getInt()
  {
    int val = 0;

    String text = getText();

    if (text != null)
    {
      try
      {
        // Unparsable text yields 0, as in getDouble.
        val = Integer.parseInt(text.trim());
      }
      catch (NumberFormatException e)
      {
      }
    }

    return val;
  }
}
