package pririVex;

import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The environment shared by the engine's objects within one applet's class loader: string
 * properties, named objects, the licence strings registered for FISTa, the languages, the memory
 * manager, the message router, the file cache and the URL that stands for the applet's origin. It
 * creates classes by name and threads, and destroyLocal tears it all down once the last applet
 * has gone.
 */
public class LocalFISTenvironment
{
  /**
   * Static, so shared by every object loaded by the same class loader; Hashtable and Vector lock
   * each call.
   */
  private static Hashtable itsProps=new Hashtable();
  private static Hashtable itsObjects=new Hashtable();
  private static Vector itsLicences=new Vector();
  private static Vector itsLanguages=new Vector();
  private static Vector itsDestroyables=new Vector();
  private static FISTmemoryManager itsMemoryManager=null;
  private static MsgRouter itsMsgRouter=null;
  private static FISTfileCache itsFileCache=null;
  private static URL itsValidURL=null;
  private static int itsThreadNum=0;

  private LocalFISTenvironment() {}

  /**
   * Delivers the notices on a thread of its own, in the order sent, so that the sender's lock is
   * never held while a monitor runs.
   */
  private static class MsgRouter implements FISTmsgRouter, FISTqueueRunnable
  {
    private FISTqueue itsQueue=new FISTqueue();
    MsgRouter()
    {
      itsQueue.setRunThreadName("FIST MESSAGES");
      // Setting the runnable starts the notice thread for any notice already queued.
      itsQueue.setRunnable(this);
    }
    public void sendObjectRevised(FISTobj obj,FISTobjMonitor[] monitors)
    { if(obj!=null&&monitors!=null) itsQueue.add(obj,new Object[] { monitors,Boolean.FALSE }); }
    public void sendObjectDestroyed(FISTobj obj,FISTobjMonitor[] monitors)
    { if(obj!=null&&monitors!=null) itsQueue.add(obj,new Object[] { monitors,Boolean.TRUE }); }
    public void run(FISTqueue queue)
    {
      Object obj;
      while((obj=queue.getNext())!=null)
      {
        Object[] a=(Object[])queue.getAssoc();
        if(a==null) continue;  // the queue was destroyed between the two calls
        FISTobjMonitor[] mons=(FISTobjMonitor[])a[0];
        // The associated object holds the monitors and a Boolean that is true for a destruction
        // notice.
        boolean destroyed=((Boolean)a[1]).booleanValue();
        for(int i=0;i<mons.length;i++)
        {
          // Null slots in the monitors array are skipped.
          if(mons[i]==null) continue;
          if(destroyed) mons[i].objectDestroyed((FISTobj)obj);
          else mons[i].objectRevised((FISTobj)obj);
        }
      }
    }
    void destroy() { itsQueue.destroy(); }
  }

  // Properties
  public static String getProp(String key)
  {
    return key==null?null:(String)itsProps.get(key);
  }
  /** A null value removes the property */
  public static void setProp(String key,String val)
  {
    // A null key is ignored, since a Hashtable cannot hold one.
    if(key==null) return;
    if(val==null) itsProps.remove(key); else itsProps.put(key,val);
  }

  // Named objects
  public static Object getObject(String key)
  {
    return key==null?null:itsObjects.get(key);
  }
  public static void setObject(String key,Object obj)
  {
    if(key==null) return;
    if(obj==null) itsObjects.remove(key); else itsObjects.put(key,obj);
  }

  // Licences: the strings are handed to FISTa, which checks them
  public static void register(String licence)
  {
    // A licence string already registered (by equals) is not added again.
    if(licence!=null&&!itsLicences.contains(licence)) itsLicences.addElement(licence);
  }
  /** The registered licence strings in the order registered, or null when there are none */
  public static String[] access()
  {
    // Vector locks on itself, so holding its lock keeps size and copy in agreement.
    synchronized(itsLicences)
    {
      if(itsLicences.size()<=0) return null;
      String[] ret=new String[itsLicences.size()];
      itsLicences.copyInto(ret);
      return ret;
    }
  }

  // Languages
  public static void addLanguage(FISTlanguage lang)
  {
    if(lang!=null&&!itsLanguages.contains(lang)) itsLanguages.addElement(lang);
  }
  /** The languages other than English, or null when there are none */
  public static FISTlanguage[] getLanguages()
  {
    synchronized(itsLanguages)
    {
      if(itsLanguages.size()<=0) return null;
      FISTlanguage[] ret=new FISTlanguage[itsLanguages.size()];
      itsLanguages.copyInto(ret);
      return ret;
    }
  }

  // Shared services
  /** The memory manager, made on first use; it is destroyed with the environment */
  public static synchronized FISTmemoryManager getMemoryManager()
  {
    if(itsMemoryManager==null)
    {
      StdFISTmemoryManager mm=new StdFISTmemoryManager();
      itsMemoryManager=mm;
      // Registered so that destroyLocal tells the manager before the environment lets go of it.
      addDestroyable(mm);
    }
    return itsMemoryManager;
  }
  public static synchronized FISTmsgRouter getMsgRouter()
  {
    if(itsMsgRouter==null) itsMsgRouter=new MsgRouter();
    return itsMsgRouter;
  }
  public static synchronized void setFileCache(FISTfileCache cache) { itsFileCache=cache; }
  /** The sub cache of the given name of the file cache set, or null when none is set */
  public static FISTfileCache getFileCache(String name)
  {
    FISTfileCache fc;
    // Only the read of the field is locked; getMakeSubCache runs outside the environment's lock.
    synchronized(LocalFISTenvironment.class) { fc=itsFileCache; }
    // A null name gives the whole cache set.
    if(fc==null||name==null) return fc;
    return fc.getMakeSubCache(name);
  }
  public static synchronized void setValidURL(URL url) { itsValidURL=url; }
  public static synchronized URL getValidURL() { return itsValidURL; }

  // Classes and threads
  /**
   * Creates an object of the named class with its public no-argument constructor; gives null when
   * the class is missing or cannot be made.
   */
  public static Object newClass(String className)
  {
    if(className==null) return null;
    // getConstructor finds only a public constructor; LinkageError is caught as well, since a
    // class that fails to link or initialise throws an Error, not an Exception.
    try { return Class.forName(className).getConstructor().newInstance(); }
    catch(Exception e) { return null; }
    catch(LinkageError e) { return null; }
  }
  /**
   * The name under which obj's class can be written out and made again by newClass, or null when
   * newClass could not make it (not public, or no public no-argument constructor).
   */
  public static String getExportableClassName(Object obj)
  {
    if(obj==null) return null;
    Class c=obj.getClass();
    // isAbstract is also true for interfaces, which newInstance cannot make either.
    if(!Modifier.isPublic(c.getModifiers())||Modifier.isAbstract(c.getModifiers())) return null;
    try { c.getConstructor(); }
    catch(NoSuchMethodException e) { return null; }
    return c.getName();
  }
  /** A new (not yet started) thread running r */
  public static Thread newThread(Runnable r)
  {
    int n;
    // Numbered under the class lock so that names stay distinct: the first is "FIST thread 1".
    synchronized(LocalFISTenvironment.class) { n=++itsThreadNum; }
    return new Thread(r,"FIST thread "+n);
  }

  // Platform
  /** The Java version as a number: "1.4.2" gives 1.42, "17.0.2" gives 17.02 */
  static double javaVersion()
  {
    String v=System.getProperty("java.version");
    double ret=0,scale=1;
    int i=0;
    // Each part weighs a tenth of the one before: "1.8.0_292" gives 1 + 0.8 + 0 = 1.8.
    for(int part=0;v!=null&&part<3;part++,scale/=10)
    {
      int j=i,n=0;
      while(j<v.length()&&Character.isDigit(v.charAt(j))) n=n*10+(v.charAt(j++)-'0');
      // A part with no digits ends the parse, keeping what was read so far.
      if(j==i) break;
      ret+=n*scale;
      // Anything other than '.' ends the parse, so "11-ea" gives 11.
      if(j>=v.length()||v.charAt(j)!='.') break;
      i=j+1;
    }
    return ret;
  }
  /** True on Java 1.2 or later */
  public static boolean platformSupportsJava2() { return platformSupportsJava2(1.2); }
  /** True when the Java version is at least version, e.g. 1.42 for 1.4.2 */
  public static boolean platformSupportsJava2(double version)
  {
    // The 1e-9 allowance keeps rounding in the sums from failing an exact match, such as 1 + 0.4 +
    // 0.02 against 1.42.
    return javaVersion()>=version-1e-9;
  }

  // Destruction
  public static void addDestroyable(LocalFISTenvDestroyable d)
  {
    // A destroyable already registered is not added again, so it is told only once.
    if(d!=null&&!itsDestroyables.contains(d)) itsDestroyables.addElement(d);
  }
  /**
   * Destroys the environment: every registered destroyable (latest first) is told, and all that
   * the environment holds is dropped, so that the next applet starts afresh.
   */
  public static void destroyLocal()
  {
    LocalFISTenvDestroyable[] ds;
    MsgRouter mr;
    // Copied and emptied under the lock, so the destroyables are told outside it; any registered
    // meanwhile wait for the next destroyLocal.
    synchronized(itsDestroyables)
    {
      ds=new LocalFISTenvDestroyable[itsDestroyables.size()];
      itsDestroyables.copyInto(ds);
      itsDestroyables.removeAllElements();
    }
    // Latest first, so an object registered after the services it uses is destroyed before them.
    for(int i=ds.length-1;i>=0;i--)
    {
      try { ds[i].localFISTenvDestroy(); }
      catch(RuntimeException e) { System.err.println("EXCEPTION: "+e+", TASK=destroyLocal"); }
    }
    synchronized(LocalFISTenvironment.class)
    {
      // Taken under the lock but destroyed outside it; a getMsgRouter after this point makes a
      // fresh router.
      mr=itsMsgRouter; itsMsgRouter=null;
      itsMemoryManager=null; itsFileCache=null; itsValidURL=null;
    }
    if(mr!=null) mr.destroy();
    // Cleared last, so the destroyables could still read properties and named objects while being
    // told.
    itsProps.clear(); itsObjects.clear();
    itsLicences.removeAllElements(); itsLanguages.removeAllElements();
  }
}
