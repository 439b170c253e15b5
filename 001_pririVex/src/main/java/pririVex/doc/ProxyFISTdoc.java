package pririVex.doc;

/** Interface for proxy <code>FISTdoc</code>s whose contents are resolved
  * on request through <code>resolveDocProxy</code>.
  * @see FISTdoc
  * @see FISTdocResourceUtils
  */
public interface ProxyFISTdoc extends FISTdoc
{
/** Trigger for a resolution requested by a user click.
  */
public int TRIGGER_USER_CLICK=1;

/** Trigger for a resolution requested when printing all.
  */
public int TRIGGER_PRINT_ALL=10; 

/** Test if this proxy has been resolved yet.
  * @see #resolveDocProxy
  */
public boolean isDocProxyResolved();

/** Resolve this proxy, so that the <code>FISTdoc</code> information becomes available.
  * @param trigger What caused the resolution, such as <code>TRIGGER_USER_CLICK</code>
  * or <code>TRIGGER_PRINT_ALL</code>.
  * @param add_ref Whether a reference should be added for the caller.
  */
public void resolveDocProxy(int trigger, boolean add_ref);
}
