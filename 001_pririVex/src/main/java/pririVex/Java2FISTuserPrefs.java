package pririVex;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * FIST user preferences kept between runs by java.util.prefs, in the node of the user tree named
 * by the program. Where the platform refuses the preferences store, every get answers its ifNone
 * and every set is dropped.
 */
public class Java2FISTuserPrefs implements FISTuserPrefs
{
  private Preferences itsPrefs=null;

  public Java2FISTuserPrefs(String name)
  {
    // A SecurityException leaves itsPrefs null, which makes every get answer ifNone and every set
    // do nothing.
    try { itsPrefs=Preferences.userRoot().node(name); }
    catch(SecurityException e) {}
  }

  /**
   * Synchronized so that a closePrefs on another thread is seen: afterwards every call acts as if
   * there were no store.
   */
  private synchronized Preferences getPrefs() { return itsPrefs; }

  public void setUserPref(String iName,String iContent)
  {
    Preferences p=getPrefs();
    if(p==null) return;
    // Preferences.put rejects a null value, so null removes the key instead.
    if(iContent==null) p.remove(iName); else p.put(iName,iContent);
  }

  public String getUserPref(String iName,String ifNone)
  {
    Preferences p=getPrefs();
    return (p==null)?ifNone:p.get(iName,ifNone);
  }

  public void setBooleanUserPref(String iName,boolean iContent)
  {
    Preferences p=getPrefs();
    if(p!=null) p.putBoolean(iName,iContent);
  }

  public boolean getBooleanUserPref(String iName,boolean ifNone)
  {
    Preferences p=getPrefs();
    return (p==null)?ifNone:p.getBoolean(iName,ifNone);
  }

  public void clearUserPref(String iName)
  {
    Preferences p=getPrefs();
    if(p!=null) p.remove(iName);
  }

  public void clearAllUserPrefs()
  {
    Preferences p=getPrefs();
    // A backing store that cannot be cleared is ignored.
    if(p!=null) try { p.clear(); } catch(BackingStoreException e) {}
  }

  /** Writes the preferences out; this object keeps no store afterwards */
  public void closePrefs()
  {
    Preferences p;
    synchronized(this) { p=itsPrefs; itsPrefs=null; }
    // Flushed outside the lock; a backing store that fails is ignored.
    if(p!=null) try { p.flush(); } catch(BackingStoreException e) {}
  }
}
