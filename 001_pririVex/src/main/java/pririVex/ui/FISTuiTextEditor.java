package pririVex.ui;

/** Lets the user edit a (styled) text, such as the text of an annotation */
public interface FISTuiTextEditor
{
  public void setTitle(String title);
  public void setText(String text);
  public String getText();
  public void setTextAlignment(int alignment);
  public int getTextAlignment();
  /**
   * A locked text is shown but cannot be changed by the user.
   */
  public void setTextLocked(boolean locked);
  public void setFontFace(String face);
  public String getFontFace();
  /**
   * size is in points.
   */
  public void setPointSize(int size);
  public int getPointSize();
  /** Text shown above the edited text, such as earlier notes, and whether it may be changed */
  public void setExistingText(String text, boolean locked);
  /**
   * The existing text, which the user may have changed if it was not locked.
   */
  public String getExistingText();

  /** Runs the edit and waits for the user; returns true when the user accepted the text.
   *  owner is the object the edit is done for. */
  public boolean edit(Object owner);

  /** True when the last edit ended by the user cancelling it */
  public boolean userCancelled();
}
