package pririVex.ui;

/** One entry of a FISTuiList; the setters return the item so they can be chained */
public interface FISTuiListItem
{
  /**
   * Each setter only turns a capability on; none takes an argument.
   */
  public FISTuiListItem setClickable();
  public FISTuiListItem setSelectable();
  public FISTuiListItem setCollapsable();
  public FISTuiListItem setHideable();
  public FISTuiListItem setReorderable();
  public FISTuiListItem setCopyable();
  public FISTuiListItem setDeleteable();
  public FISTuiListItem setEditable();
  public FISTuiListItem setImageRectable();
  public FISTuiListItem setForwardLinkable();

  /** Object the item stands for */
  public FISTuiListItem setRefObj(Object refObj);
  /**
   * Returns the object last given to setRefObj.
   */
  public Object getRefObj();

  /** Text of the item, possibly styled */
  public String getText();

  /**
   * Only four of the capabilities can be read back.
   */
  public boolean getSelectable();
  public boolean getHideable();
  public boolean getCopyable();
  public boolean getDeleteable();
}
