/*
 * Provides reference counting, one-time destruction, change notification to monitors, revision
 * numbering and memory-managed array allocation for objects built on it. Other objects raise and
 * lower a count through incRef and decRef, and when the count falls to zero or below doDestroy
 * runs once. Under the lock it marks the object destroyed and detaches every shared field. Outside
 * the lock it then frees managed arrays, tells monitors through a message router, releases the
 * references it holds and unregisters from the objects it watches. Changes go through incRevision,
 * which may take its number from a revision master and notifies monitors with a cached snapshot
 * array.
 */
package pririVex;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class
BaseFIST
    implements FISTobj             , FISTobjMonitor         ,
	       FISTmemoryClient    , LocalFISTenvDestroyable
{

  // MESSAGE ROUTER

  private FISTmsgRouter itsLocalRouter = null;

  // MEMORY  STUFF

  private FISTmemoryManager itsMemoryManager = null;
  /**
   * Set once checkMemMgr has asked the environment for a manager, so a null manager is not fetched
   * again on every allocation.
   */
  private boolean           itsInitedMemMgr  = false;
  private FISTmemoryPolicy  itsMemoryPolicy  = null;
  /**
   * Set when an allocation returns null or by setMemFailed; this class never resets it.
   */
  private boolean           itsMemoryFailed  = false;

  // MONITORS

  private Vector               itsMonitors       = null;
  /**
   * Snapshot of itsMonitors handed to the router; addMonitor and removeMonitor null it, and the
   * next send rebuilds it.
   */
  private FISTobjMonitor []    itsCachedMonitors = null;
  

  // IMPLEMENTATION SUPPORT
  private int                  itsRevision  = 1;
  /**
   * When non-null, doIncRevision takes its number from this object's counter instead of its own.
   */
  private BaseFIST             itsRevMaster = null;
  // reference counted FISTobj refd by this FISTobj:
  private Hashtable            itsRefObjs   = null;
  // monitored objects:
  private Hashtable            itsMonObjs   = null;
  // Reference count of references to this FISTobj:
  private int                  itsRefs      = 0;

  /**
   * Flipped to true once, inside doDestroy; most methods check it and refuse work afterwards.
   */
  private boolean              itsDestroyed = false;
  /**
   * Set by finalize so decRef calls made by other objects during teardown do not log "post-destroy
   * dec".
   */
  private boolean              itsFinalized = false;

  // Protected methods:

  protected
  BaseFIST() {}

  /**
   * Only the first caller gets past the itsDestroyed check. It moves each shared field into a
   * local and nulls it under the lock, then does all calls into other objects after releasing the
   * lock.
   */
  private
  void
  doDestroy() {

    FISTmsgRouter       tmsgr;
    FISTmemoryManager   tmemm;
    Vector              tmons;
    FISTobjMonitor []   tcshed;
    Hashtable           trefs;
    Hashtable           tmonObjs;

    synchronized( this ) {

      if( itsDestroyed ) return;

      // localDestroy runs while holding this lock and after the flag is set, so subclass code it
      // calls sees getLocalRouter return null and allocations return null.
      itsDestroyed = true;

      // Cascade to subclasses:
      localDestroy();

      // With these fields nulled, later ref, monitor and allocation calls fail or return nothing
      // instead of reviving state.
      tmsgr  = itsLocalRouter;
      itsLocalRouter = null;

      tmemm  = itsMemoryManager  ;
      itsMemoryManager  = null;

      tmons = itsMonitors;
      itsMonitors = null;

      tcshed = itsCachedMonitors;
      itsCachedMonitors = null;

      itsRevMaster = null;

      trefs = itsRefObjs;
      itsRefObjs   = null;

      tmonObjs = itsMonObjs;
      itsMonObjs = null;

    }

    // MEMMGR
    if( tmemm != null ) tmemm.deleteAllArrays( this );

    // NOTIFY MONITORS OF DESTRUCTION:

    if( tmons != null ) {
      // The router field may never have been fetched if no revision was sent, so fall back to the
      // environment's router.
      if( tmsgr == null ) tmsgr = LocalFISTenvironment.getMsgRouter();
      if( tmsgr != null ) {
	// A still-valid cached snapshot is reused; otherwise a fresh one is built from the detached
	// list.
	if( tcshed == null ) {
	  tcshed = new FISTobjMonitor[ tmons.size() ];
	  tmons.copyInto( tcshed );
	}
	// tcshed to avoid synch issues
	// params: this object, monitors to send to
	tmsgr.sendObjectDestroyed( this, tcshed );
      }
      // If no router is found, monitors are not notified, but the list is still emptied.
      tmons.removeAllElements();
    }

    // Each held object is released by its full count in one call; an object ref'd three times gets
    // decRef(3) and may be destroyed in turn.
    if( trefs != null ) {
      Enumeration tenum = trefs.keys();
      while( tenum.hasMoreElements() ) {
        FISTobj tobj = (FISTobj) tenum.nextElement();
	int [] refs = (int []) trefs.get( tobj );
	if( refs != null && refs[ 0 ] > 0 ) tobj.decRef( refs[ 0 ] );
      }
      trefs.clear();
    }

    // Unregister from each watched object so it stops sending notices to this destroyed monitor.
    if( tmonObjs != null ) {
      Enumeration tenum = tmonObjs.keys();
      while( tenum.hasMoreElements() )
	((FISTobj) tenum.nextElement()).removeMonitor( this );
      tmonObjs.clear();
    }

  }

  protected
  void
  errorMsg( String msg ) { System.err.println( msg ); }

  protected
  PrintStream
  getErrorPrintStream() { return System.err; }

  protected
  void
  logMsg( String msg ) { System.out.println( msg ); }

  protected
  PrintStream
  getLogPrintStream() { return System.out; }

  protected
  void
  exception( Exception e, String task, Object ref ) {

    System.err.println( "EXCEPTION: " + e +
			", TASK=" + task +
			", REF="  + ref );

  }

  protected
  void
  clear( Object [] arr ) {

    if( arr != null ) {
      for( int i = 0;   i  <  arr.length;   i++ ) arr[ i ] = null;
    }

  }

  /**
   * Nested Object arrays are emptied first, so for an Object[][] both the inner slots and the
   * outer slots end up null; primitive arrays are not Object[] and only lose their slot.
   */
  protected
  void
  clearR( Object [] arr ) {

    if( arr != null ) {
      for( int i = 0;   i  <  arr.length;   i++ ) {
	if( arr[ i ] instanceof Object [] ) clearR( (Object []) arr[ i ] );
	arr[ i ] = null;
      }
    }

  }

  protected
  String
  getEnvProp( String key ) { return LocalFISTenvironment.getProp( key ); }

  /**
   * Defaults to false; only "true" or "yes", in any case, give true.
   */
  protected
  boolean
  getEnvPropBooleanF( String key ) {

    String tval = getEnvProp( key );
    if( tval != null ) {
      return tval.equalsIgnoreCase( "true" ) ||
	     tval.equalsIgnoreCase( "yes"  );
    } else {
      return false;
    }

  }

  /**
   * Defaults to true; only "false" or "no", in any case, give false, so "maybe" yields true.
   */
  protected
  boolean
  getEnvPropBooleanT( String key ) {

    String tval = getEnvProp( key );
    if( tval != null ) {
      return !tval.equalsIgnoreCase( "false" ) &&
	     !tval.equalsIgnoreCase( "no"    );
    } else {
      return true;
    }

  }

  protected
  int
  getEnvPropInt( String key, int     default_ ) {

    // A missing value or one that fails to parse, such as "12abc", gives default_.
    String tval = getEnvProp( key );
    if( tval != null ) {
      try {
	return Integer.parseInt( tval );
      } catch( NumberFormatException nfe ) {
	return default_;
      }
    } else {
      return default_;
    }

  }

  protected
  double
  getEnvPropDouble( String key, double  default_ ) {

    String tval = getEnvProp( key );
    if( tval != null ) {
      try {
	// Double.valueOf also accepts forms such as "1e3", giving 1000.0.
	return (double) Double.valueOf( tval );
      } catch( NumberFormatException nfe ) {
	return default_;
      }
    } else {
      return default_;
    }

  }

  protected synchronized
  boolean
  hasMonitors()  {  return itsMonitors != null; }

  /**
   * Later incRevision calls on this object take their number from tmaster.
   */
  protected synchronized
  void
  setRevMaster( BaseFIST tmaster ) {

    itsRevMaster = tmaster;
    if( itsRevMaster != null ) {

    }

  }

  /**
   * With a master, the master's counter is bumped (recursively up its own master chain) and copied
   * here, so objects sharing a master get one rising sequence: master at 5, then this object gets
   * 6 and a sibling 7. This object's lock is held while the master's is taken.
   */
  private synchronized
  int
  doIncRevision() {

    if( itsRevMaster != null ) {

      itsRevision = itsRevMaster.doIncRevision();

    } else {

      itsRevision++;

    }

    return itsRevision;

  }

  /**
   * Callers hold this object's lock; the environment router is cached on first use and nothing is
   * returned once destroyed.
   */
  private
  FISTmsgRouter
  getLocalRouter() {

    if( itsDestroyed ) return null;

    if( itsLocalRouter == null )
      itsLocalRouter = LocalFISTenvironment.getMsgRouter();

    return itsLocalRouter;

  }


  protected
  void
  incRevision() {

    incRevision( true, true );

  }

  /**
   * newRev false resends the current number; sendMsg false updates the number without notifying
   * anyone. Nothing is sent when there are no monitors.
   */
  protected synchronized
  void
  incRevision( boolean newRev, boolean sendMsg ) {

    // MUST CALL incRevision() WHENEVER THIS OBJECT CHANGES

    if( newRev ) doIncRevision();

    // If we have monitors, we send a message.

    if( sendMsg  &&  itsMonitors != null ) {

      FISTmsgRouter tmsgr = getLocalRouter();

      if( tmsgr != null ) {

	// The snapshot is rebuilt only after the monitor list changed, so repeated revisions reuse one
	// array.
	if( itsCachedMonitors == null ) {
	  // cached array to avoid synch issues
	  itsCachedMonitors = new FISTobjMonitor[ itsMonitors.size() ];
	  itsMonitors.copyInto( itsCachedMonitors );
	}

	// params: this object, monitors to send to
	tmsgr.sendObjectRevised( this, itsCachedMonitors );

      }

    }

  }

  protected synchronized
  void
  setMemPolicy( FISTmemoryPolicy pol ) {

    itsMemoryPolicy = pol;

  }

  protected synchronized
  FISTmemoryPolicy
  getMemPolicy() { return itsMemoryPolicy; }

  /**
   * Callers hold the lock. It returns false only after destruction; a null manager from the
   * environment still returns true, and callers then allocate plain arrays.
   */
  private
  boolean
  checkMemMgr() {

    if( itsDestroyed ) return false;

    if( !itsInitedMemMgr ) {
      itsMemoryManager  = LocalFISTenvironment.getMemoryManager();
      itsInitedMemMgr  = true;
    }

    return true;

  }

  /**
   * Returns null without setting itsMemoryFailed once destroyed. The manager is called outside the
   * lock, and without a manager a plain array is made, where a negative size throws
   * NegativeArraySizeException.
   */
  protected
  byte []
  newByteArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    byte [] newArr;
    if( tman != null )
      newArr = tman.newByteArray( this, size, tpol );
    else
      newArr = new byte[ size ];
    // A null from the manager marks memory as failed for getMemFailed.
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  /**
   * Same steps as newByteArray, for char.
   */
  protected
  char []
  newCharArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    char [] newArr;
    if( tman != null )
      newArr = tman.newCharArray( this, size, tpol );
    else
      newArr = new char[ size ];
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  /**
   * Same steps as newByteArray, for short.
   */
  protected
  short []
  newShortArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    short [] newArr;
    if( tman != null )
      newArr = tman.newShortArray( this, size, tpol );
    else
      newArr = new short[ size ];
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  /**
   * Same steps as newByteArray, for int.
   */
  protected
  int []
  newIntArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    int [] newArr;
    if( tman != null )
      newArr = tman.newIntArray( this, size, tpol );
    else
      newArr = new int[ size ];
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  /**
   * Same steps as newByteArray, for float.
   */
  protected
  float []
  newFloatArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    float [] newArr;
    if( tman != null )
      newArr = tman.newFloatArray( this, size, tpol );
    else
      newArr = new float[ size ];
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  /**
   * Same steps as newByteArray, for double.
   */
  protected
  double []
  newDoubleArray( int size ) {

    FISTmemoryManager tman;
    FISTmemoryPolicy  tpol;

    synchronized( this ) {

      // Lazy init of memmgr:
      if( !checkMemMgr() ) return null;
      tman     = itsMemoryManager;
      tpol     = itsMemoryPolicy;

    }

    double [] newArr;
    if( tman != null )
      newArr = tman.newDoubleArray( this, size, tpol );
    else
      newArr = new double[ size ];
    if( newArr == null ) itsMemoryFailed = true;
    return newArr;

  }

  protected
  void
  deleteArray( Object arr ) {

    FISTmemoryManager tman;

    synchronized( this ) { tman = itsMemoryManager; }

    // Without a manager this does nothing and a plain array is left to the garbage collector.
    if( tman != null ) tman.deleteArray( this, arr );

  }

  protected
  void
  setMemFailed() { itsMemoryFailed = true; }

  protected
  boolean
  getMemFailed() { return itsMemoryFailed; }

  protected
  void
  ref( FISTobj tobj ) {

    if( tobj == null ) return;

    // The target is counted before the lock is taken, so a concurrent destroy is handled by
    // undoing below.
    tobj.incRef();

    boolean ok = false;
    synchronized( this ) {

      if( !itsDestroyed ) {
	// Counts live in a one-element int array so later refs increment in place without a second
	// put.
	int [] refs = null;
	if( itsRefObjs == null ) {
	  itsRefObjs = new Hashtable();
	} else {
	  refs = (int []) itsRefObjs.get( tobj );
	}
	if( refs == null ) {
	  refs = new int[ 1 ];
	  refs[ 0 ] = 1;
	  itsRefObjs.put( tobj, refs );
	} else {
	  refs[ 0 ]++;
	}
	ok = true;
      }

    } // synchronized( this )

    if( !ok )  {
      errorMsg( "ref failed (post-destroy)" );
      // If this object has since been destroyed, undo the
      // increment on the child here.
      tobj.decRef( 1 );
    }

  }

  protected
  void
  deref( FISTobj tobj ) {

    if( tobj == null ) return;

    boolean ok = false;
    synchronized( this ) {

      if( !itsDestroyed ) {
	int [] refs = null;
	if( itsRefObjs != null ) {
	  refs = (int []) itsRefObjs.get( tobj );
	}
	// An object never ref'd, or already fully deref'd, returns quietly without touching its count.
	if( refs == null ) {
	  // shouldn't happen
	  return;
	} else {
	  // When the entry reaches zero it is dropped, so getRefs and doDestroy no longer see it.
	  if( --refs[ 0 ] <= 0 )
	    itsRefObjs.remove( tobj );
	}

	ok = true;

      }

    } // synchronized( this )

    // The target's count is lowered outside the lock because decRef may destroy it and call
    // further objects.
    if( ok )
      tobj.decRef( 1 );
    else
      errorMsg( "deref failed (post-destroy)" );

  }

  /**
   * Copies the keys under the lock so callers can recurse through other objects without holding
   * it; null when nothing is ref'd or after destruction.
   */
  private synchronized
  FISTobj []
  getRefs() {

    FISTobj [] arr = null;

    if( !itsDestroyed  &&  itsRefObjs != null ) {

      int tsize = itsRefObjs.size();
      if( tsize > 0 ) {
	arr = new FISTobj[ tsize ];
	Enumeration enum_ = itsRefObjs.keys();
	int i = 0;
	while( enum_.hasMoreElements()  &&  i < tsize )
	  arr[ i++ ] = (FISTobj) enum_.nextElement();
      }

    }

    return arr;

  }

  // Recurses through refs if recurse is true; objects in visited
  // (when non-null) are skipped.
  // if recurse is false, visited's contents are not used

  protected
  int
  totalBytesUsed( boolean recurse, Vector visited ) {

    FISTmemoryManager tman;

    synchronized( this ) {
      // Lazy init of memmgr:
      if( !checkMemMgr() ) return 0;
      tman = itsMemoryManager;
    }

    // Bytes the manager holds for this object alone; 0 when there is no manager, and the method
    // returns 0 earlier once destroyed.
    int totalUsed = tman != null ? tman.totalBytesUsed( this ) : 0;

    // Marking this object before recursing stops a loop such as A refs B, B refs A from revisiting
    // A.
    if( visited != null ) visited.addElement( this );

    if( recurse ) {

      FISTobj [] refs = getRefs();
      if( refs != null ) {
	FISTobj tobj;
	for( int i = 0;   i  <  refs.length;   i++ ) {
	  tobj = refs[ i ];
	  // check if ref'd obj is visited
	  if( ( visited == null  ||  !visited.contains( tobj ) ) &&
              ( tobj instanceof BaseFIST ) )
	    totalUsed += ((BaseFIST) tobj).totalBytesUsed( recurse,
							   visited );
	}
      }

    }

    return totalUsed;

  }

  // Adds this object and everything it refs to visited,
  // skipping objects already visited:

  private
  void
  recurseRefs( Vector visited ) {

    // this must not have been visited:
    visited.addElement( this );

    // Collects every object reachable through refs; objects that are not BaseFIST are added but
    // not followed.
    FISTobj [] refs = getRefs();
    if( refs != null ) {
      FISTobj tobj;
      for( int i = 0;   i  <  refs.length;   i++ ) {
	tobj = refs[ i ];
	if( !visited.contains( tobj ) ) {
	  if( tobj instanceof BaseFIST )
	    ((BaseFIST) tobj).recurseRefs( visited );
          else
	    visited.addElement( tobj );
	}
      }
    }

  }

  protected
  int
  totalBytesUsed( FISTobj obj ) {

    // Everything reachable from obj is pre-marked, so the sum covers this object plus what it
    // reaches that obj does not. If this refs A and B, obj is A, and A refs C, then visited holds
    // A and C and the total is this object plus B and B's unvisited refs.
    Vector visited = new Vector();

    if( obj instanceof BaseFIST ) {
      ((BaseFIST) obj).recurseRefs( visited );
    } else {
      visited.addElement( obj );
    }

    int totalUsed = totalBytesUsed( true, visited );

    // don't keep references longer than necc
    visited.removeAllElements();

    return totalUsed;

  }

  protected
  void
  monitor( FISTobj tobj ) {

    if( tobj == null ) return;

    // The revision current when watching starts is stored, so objectRevised only reports later
    // revisions. It is read before taking this lock.
    int [] revB = new int[ 1 ];
    // Record the revision seen when monitoring starts.
    revB[ 0 ] = tobj.getRevision();

    boolean ok = false;
    synchronized( this ) {

      if( !itsDestroyed ) {

	if( itsMonObjs == null ) {

	  // A second monitor call on the same object returns early and does not register twice.
	  itsMonObjs = new Hashtable();

	} else if( itsMonObjs.containsKey( tobj ) ) {

	  // Already monitoring...
	  return;

	}

	itsMonObjs.put( tobj, revB );
	ok = true;

      }

    } // synchronized

    // Registration with the target happens outside this lock.
    if( ok )
      tobj.addMonitor( this );
    else
      errorMsg( "monitor failed (post-destroy)" );

  }

  protected
  void
  syncMon( FISTobj tobj ) {

    if( tobj == null ) return;

    // Marks revisions up to now as already seen, so a notice carrying this revision or an older
    // one triggers no callback.
    int revision = tobj.getRevision();
    boolean ok = false;

    synchronized( this ) {

      if( !itsDestroyed ) {

	int [] rev = null;
	if( itsMonObjs != null ) {

	  rev = (int []) itsMonObjs.get( tobj );

	}

	if( rev != null ) {

	  // only move the recorded revision forward

	  if( rev[ 0 ] < revision ) rev[ 0 ] = revision;

	}

	ok = true;

      }

    } // synchronized

    if( !ok ) {
      errorMsg( "syncMon failed (post-destroy)" );
    }

  }

  protected
  void
  unmonitor( FISTobj tobj ) {

    if( tobj == null ) return;

    // The target stops sending notices even if this object is already destroyed.
    tobj.removeMonitor( this );

    boolean ok = false;
    synchronized( this ) {

      if( !itsDestroyed ) {

	if( itsMonObjs != null )
	  itsMonObjs.remove( tobj );

	ok = true;

      }

    } // synchronized
    if( !ok )
      errorMsg( "unmonitor failed (post-destroy)" );

  }

  /**
   * Hook called from objectRevised while this object's lock is held.
   */
  protected
  void
  monitoredObjRevised( FISTobj tobj ) {}

  /**
   * Hook called from objectDestroyed while this object's lock is held; the entry stays in the
   * watched table.
   */
  protected
  void
  monitoredObjDestroyed( FISTobj tobj ) {}

  /**
   * Subclass cleanup hook, called once from doDestroy with the lock held.
   */
  protected
  void
  localDestroy() {

    // Nothing by default.

  }

  // INTERFACE METHODS

  // FISTobj methods

  public synchronized
  void
  incRef() {  // Indicate that an object references
              // this one.

    if( itsDestroyed ) {
      // A count raised after destruction is refused, so decRef cannot later cause a second
      // destroy.
      errorMsg( "post-destroy inc" );
      return;
    }
    itsRefs++;

  }

  /**
   * Returns true when the count reaches zero or below. With itsRefs 2 and val 3 the count becomes
   * -1, "excess decs" is logged and true is returned. A count already at 0 logs "too many decs"
   * and returns false.
   */
  private synchronized
  boolean
  doDecRef( int val ) {  // Indicate that the ref has been removed
    // Returns true if object is now a candidate for destruction

    // if dead, return
    if( itsDestroyed  ) {
      if( !itsFinalized ) errorMsg( "post-destroy dec" );
      return false;
    }

    // If this error occurs, it means a bug in the object programming
    // somewhere, which causes too many decs
    if( itsRefs <= 0 ) {
      errorMsg( "too many decs" );
      return false;
    }

    itsRefs -= val;

    if( itsRefs <= 0 ) {
      if( itsRefs < 0 )
	errorMsg( "excess decs" );
      // DESTROY
      return true;
    }

    return false;

  }

  public
  void
  decRef( int val ) {

    // Destruction runs outside this object's lock.
    if( doDecRef( val ) ) doDestroy();

  }

  public
  void
  decRefNoDestroy( int val ) {

    // The count may reach zero without destruction; destroy() then needs itsRefs exactly 0, so a
    // count driven below zero blocks it.
    doDecRef( val );

  }

  public synchronized
  void
  addMonitor( FISTobjMonitor monitor ) {

    if( monitor == null ) return;

    // A duplicate monitor is ignored, so each is notified once per send.
    if( itsMonitors == null ) {
      itsMonitors = new Vector();
    } else if( itsMonitors.contains( monitor ) ) {
      // Already monitoring...
      return;
    }
    itsMonitors.addElement( monitor );

    // Cached array is rebuilt when the next message is sent.
    itsCachedMonitors = null;

  }

  public synchronized
  void
  removeMonitor( FISTobjMonitor monitor ) {

    if( monitor == null || itsMonitors == null ) return;

    if( itsMonitors.removeElement( monitor ) ) {
      // When the last monitor goes the list becomes null, hasMonitors turns false and incRevision
      // skips sending.
      if( itsMonitors.size() <= 0 ) itsMonitors = null;
    }

    // Cached array is rebuilt when the next message is sent.
    itsCachedMonitors = null;

  }

  public
  int
  totalBytesUsed( boolean recurse ) {

    // A fresh vector is passed when recursing so shared or cyclic refs are counted once.
    return totalBytesUsed( recurse, recurse ? new Vector() : null );

  }

  public synchronized
  int
  getRevision() { return itsRevision; }

  public
  void
  destroy() {

    boolean doit = false;

    synchronized( this ) {

      // Objects still referenced by others are not destroyed here.
      doit = itsRefs == 0  &&  !itsDestroyed;

    }

    if( doit ) doDestroy();

  }

  // FISTobjMonitor methods

  public synchronized
  void
  objectRevised( FISTobj tobj ) {

    // Only objects this one watches, and only revisions newer than the one recorded, reach the
    // hook. With 4 recorded, a notice at revision 4 is ignored, and one at 5 records 5 and calls
    // monitoredObjRevised.
    if( tobj == null ) return;

    if( itsMonObjs == null ) return;

    int [] rev = (int []) itsMonObjs.get( tobj );
    if( rev == null )  return;

    int newRev = tobj.getRevision();
    if( newRev <= rev[ 0 ] )  return;

    rev[ 0 ] = newRev;

    monitoredObjRevised( tobj );

  }

  public synchronized
  void
  objectDestroyed( FISTobj tobj ) {

    if( tobj == null ) return;

    if( itsMonObjs == null ) return;

    // Notices from objects this one does not watch are ignored.
    if( itsMonObjs.get( tobj ) == null )  return;

    monitoredObjDestroyed( tobj );

  }

  // LocalFISTenvDestroyable methods

  public
  void
  localFISTenvDestroy() {

    // Goes through destroy, so an object still referenced by others survives environment teardown.
    destroy();

  }

  protected
  void
  finalize() {

    // If they drop all the references without destroying, they could
    // get into a circularrefed hell which never gets cleaned up.
    // For that reason, we check to see if they were destroyed, and
    // destroy if not...

    boolean doit = false;
    // Unlike destroy, this destroys regardless of the reference count.
    synchronized( this ) {
      itsFinalized = true;
      doit = !itsDestroyed;
    }

    // auto do it...
    if( doit ) doDestroy();

  }

}
