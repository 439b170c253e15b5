package pririVex;

/////////////////////////////////////////////////////////////////////////////////////////
///=========================================================================FISTuserPrefs===
/////////////////////////////////////////////////////////////////////////////////////////

/** An implementing class allows user preferences to be overridden so as to remain persistent */
public interface FISTuserPrefs
{
 /** Set a FIST user preference */
  public void setUserPref(String iName,String iContent);

 /** Get a FIST user preference (ifNone if the preference doesn't exist) */
  public String getUserPref(String iName,String ifNone);

 /** Set a boolean FIST user preference */
  public void setBooleanUserPref(String iName,boolean iContent);

 /** Get a boolean FIST user preference (ifNone if the preference doesn't exist) */
  public boolean getBooleanUserPref(String iName,boolean ifNone);

 /** Remove a FIST user preference */
  public void clearUserPref(String iName);

 /** Clear all FIST user preferences */
  public void clearAllUserPrefs();

 /** Save and close the preference storage */
  public void closePrefs();
}
