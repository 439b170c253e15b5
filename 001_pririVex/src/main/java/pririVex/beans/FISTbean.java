package pririVex.beans;

/** Interface for beans that take part in the automatic object propagation
and the global clipboard of {@link pririVex.beans.FISTbeanUtils}. */
public interface FISTbean {

  /** Return the automatic object types this bean deals with.  For each type,
  beans holding an object of that type act as masters and beans without one
  receive the object of the nearest master, or the default registered via
  {@link pririVex.beans.FISTbeanUtils#registerDefaultObject(String auto_type, Object value)}.
  @return Array of object auto types, or null for none.
  @see #getBeanAutoObject(String auto_type)
  @see #setBeanAutoObject(String auto_type, Object value) */
  String[] getBeanAutoTypes();

  /** Return object of the specified automatic object type or null if there is no such object.
  @param auto_type The object type.
  @return Object specified or null.
  @see #getBeanAutoTypes()
  @see #setBeanAutoObject(String, Object) */
  Object getBeanAutoObject(String auto_type);
  
  /** Given another bean, return a measure of its proximity to this bean.  The smallest
  non-negative value returned is the best choice (closest to this bean).  Less than
  zero indicates the other bean is not suitable.
  @param other_bean The other bean being examined.
  @return Non-negative proximity; less than zero is not suitable. */
  int calcBeanProximity(FISTbean other_bean);
  
  /** Set value of the specified automatic object type.
  @param auto_type The object type.
  @param value The value to set.
  @see #getBeanAutoTypes()
  @see #getBeanAutoObject(String) */
  void setBeanAutoObject(String auto_type, Object value);
  
  /** Called by the {@link pririVex.beans.FISTbeanUtils} class when the clipboard changes.  */
  void clipboardChanged();

  /** Destroy this bean. */
  void destroyBean();

}
