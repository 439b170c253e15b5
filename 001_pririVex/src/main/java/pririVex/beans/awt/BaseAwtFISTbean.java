/*
 * Base bean panel that keeps a table of named auto objects and a list of monitored auto names, and
 * reports them to the bean framework. Framework callbacks are forwarded to hook methods after a
 * check of the destroyed flag. The bean registers itself with FISTbeanUtils on its first layout
 * and deregisters in destroyBean. Subclasses declare monitored names in their constructors and
 * receive the values through notifyAutoObjectSet. After destruction the query methods return null
 * or -1 and setters are ignored.
 */
package pririVex.beans.awt;

import pririVex.beans.FISTbean;
import pririVex.beans.FISTbeanUtils;
import pririVex.ui.awt.AwtFISTuiPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BaseAwtFISTbean extends AwtFISTuiPanel
                             implements FISTbean
{
  private Hashtable itsAutoObjects = null;
  private Vector itsMonitoredAutoObjects = null;
  private boolean itsBeanRegistered = false;
  private boolean itsDestroyed = false;

  protected BaseAwtFISTbean()
  { }

  // concrete BaseBean features //

  protected synchronized void registerAutoObject(String propName, Object value)
  {
    if (itsDestroyed) return;
    if (propName == null) return;

    // A null value removes the name, and the table goes back to null once it is empty, so other
    // methods treat null as having no entries.
    if (value == null)
    {
      if (itsAutoObjects != null)
      {
        itsAutoObjects.remove(propName);
        if (itsAutoObjects.isEmpty()) itsAutoObjects = null;
      }
    }
    else
    {
      if (itsAutoObjects == null) itsAutoObjects = new Hashtable();

      itsAutoObjects.put(propName, value);
    }
  }

  protected synchronized void monitorAutoObject(String propName)
  {
    if (itsDestroyed) return;
    if (itsMonitoredAutoObjects == null) itsMonitoredAutoObjects = new Vector();

    // Duplicates are not filtered, and getBeanAutoTypes copies monitored names without checking,
    // so a name added twice is listed twice.
    itsMonitoredAutoObjects.addElement(propName);
  }


  ///// concrete FISTbean features /////

  protected void notifyAutoObjectSet(String autoName, Object value) { }
  protected void notifyClipboard() { }
  protected void localDestroy() { }

  public void layout()
  {
    super.layout();

    // Registration happens once, on the first layout call rather than in the constructor.
    if (! itsBeanRegistered) {
      FISTbeanUtils.registerBean(this);
      itsBeanRegistered = true;
    }
  }

  public synchronized String[] getBeanAutoTypes()
  {
    if (itsDestroyed) return null;

    Vector list = new Vector();

    if (itsMonitoredAutoObjects != null) {
      for (int i=0; i<itsMonitoredAutoObjects.size(); i++)
        list.addElement(itsMonitoredAutoObjects.elementAt(i));
    }

    if (itsAutoObjects != null) {
      Enumeration keys = itsAutoObjects.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        if (! list.contains(key))
          list.addElement(key);
      }
    }

    // Returns null instead of an empty array when nothing is monitored or registered.
    if (list.size() <= 0)
      return null;
    else {
      String out[] = new String[list.size()];
      list.copyInto(out);
      return out;
    }
  }

  public synchronized Object getBeanAutoObject(String autoClass)
  {
    if (itsDestroyed) return null;

    if (autoClass != null && itsAutoObjects != null)
      return itsAutoObjects.get(autoClass);
    else
      return null;
  }

  public int calcBeanProximity(FISTbean testBean)
  {
    synchronized (this) {
      if (itsDestroyed)
        return -1;
    }

    // Proximity is the number of parent steps from each bean up to their nearest shared container.
    // For example, siblings in one panel score 0, and a test bean one container deeper scores 1.
    if (testBean != null && testBean instanceof Component) {
      Component testComp = (Component) testBean;
      Container sacrifice;
      int thisDepth = -1;
      for (sacrifice=getParent(); sacrifice != null;
           sacrifice=sacrifice.getParent()) {
        thisDepth++;
        int testDepth = -1;
        Container prey;
        for (prey=testComp.getParent(); prey != null;
             prey=prey.getParent()) {
          testDepth++;
          if (prey == sacrifice)
            return thisDepth+testDepth;
        }
      }
      return -1; // no common ancestor found
    }
    else
      return -1; // only Component beans have a parent chain
  }

  public void setBeanAutoObject(String autoName, Object value)
  {
    // once destroyed, ignore further auto objects
    synchronized (this) {
      if (itsDestroyed) return;
    }

    notifyAutoObjectSet(autoName, value);
  }

  public void clipboardChanged()
  {
    // once destroyed, ignore clipboard changes
    synchronized (this) {
      if (itsDestroyed) return;
    }

    notifyClipboard();
  }

  public void destroyBean()
  {
    if (itsBeanRegistered) {
      itsBeanRegistered = false;
      FISTbeanUtils.deregisterBean(this);
    }

    Hashtable autoObjects;
    Vector monitorAutoObjects;
    synchronized (this) {
      if (itsDestroyed) return;

      itsDestroyed = true;
      // localDestroy runs while the bean lock is held and before the auto tables are detached;
      // subclasses drop their own references there.
      localDestroy();

      // The tables are detached under the lock and cleared after the lock is released.
      autoObjects = itsAutoObjects;
      itsAutoObjects = null;

      monitorAutoObjects = itsMonitoredAutoObjects;
      itsMonitoredAutoObjects = null;
    }

    // release any references to auto-registered objects -- ensure GC
    if (autoObjects != null)
      autoObjects.clear();

    // release any references to monitored auto types -- ensure GC
    if (monitorAutoObjects != null)
      monitorAutoObjects.removeAllElements();

    // Calls the panel's destroy directly, because this class's destroy() routes back to
    // destroyBean.
    super.destroy();
  }

  public void destroy()
  {
    destroyBean();
  }
}
