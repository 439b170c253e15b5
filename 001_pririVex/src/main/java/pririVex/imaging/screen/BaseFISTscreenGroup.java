package pririVex.imaging.screen;

import pririVex.FISTobj;
import pririVex.imaging.BaseFISTimaging;

import java.util.Vector;

// Groups a set of related virtual screen objects into a composite object
// so that they can be treated as a unit.
//
// NOTE: SOME METHODS ARE DECLARED TO BE "NO-OPS" (I.E. THEY DO NOTHING).

public class BaseFISTscreenGroup extends BaseFISTimaging implements FISTscreenGroupable {

	// PROPERTIES
	// Width/height of enclosure (bounding area), assigned via setEnclosure.
	private int itsEnclWidth = -1;
	/**
	 * Both stay -1 until setEnclosure is first called.
	 */
	private int itsEnclHeight = -1;

	// Vector of objects being grouped together
	private Vector itsObjects = new Vector();

	// Vector of references associated with the above
	private Vector itsObjectRefs = new Vector();

	// Vector of 'new' objects since we were last asked
	private Vector itsNews = new Vector();

	// Vector of 'old' objects since we were last asked
	private Vector itsOlds = new Vector();

	// Width of the group
	private int itsWidth = -1;

	// Height of the group
	private int itsHeight = -1;

	// Are we all hidden?
	private boolean itsHidden = false;

	// Colour of whatever is here (in standard 24-bit RGB)
	private int itsColorRGB = 0x808080;  // grey

	// Opacity (0.0 .. 1.0)
	private double itsOpacity = 1.0;

	// One of the member objects that was selected, if any
	private Object itsSelectedRef = null;

	// The one object which was double clicked, if any
	private Object itsDoubleClickedRef = null;

	// CONSTRUCTOR
	public BaseFISTscreenGroup() {
		// super() call implied
	}

	// INQUIRIES
	// ** refactorable **

	protected int getEnclWidth() {
		return ( itsEnclWidth );
	}
	// ** refactorable **

	protected int getEnclHeight() {
		return ( itsEnclHeight );
	}
	// ** refactorable **

	protected FISTscreenGroupable[] getObjs() {
		// Returns null rather than an empty array when there are no members; callers must check
		// for null.
		if (( itsObjects != null ) && ( itsObjects.size() > 0 )) {
			FISTscreenGroupable orcsh[] = new FISTscreenGroupable[ itsObjects.size()];
			itsObjects.copyInto( orcsh );
			return ( orcsh );
		}
		return ( null );
	}
	// ** refactorable **

	protected void objAdded( FISTscreenGroupable pObj ) {
	}
	// ** refactorable **

	protected void allObjsRemoved() {
	}
	// ** refactorable **

	protected void enclChanged() {
	}
	// ** refactorable **

	protected void monitoredObjRevised( FISTobj pObj ) {
		if ( pObj instanceof FISTscreenGroupable ) {
			boolean revised = false;
			// Taken before the membership check so that the member's double-click flag is consumed
			// even if it is not found here.
			boolean justDCed = (( FISTscreenGroupable )pObj).takeDoubleClicked();
			if ( itsObjectRefs != null ) {
				// itsObjects and itsObjectRefs are parallel, so the same index gives the member's
				// reference.
				int n = itsObjects.indexOf( pObj );
				if ( n >= 0 ) {
					Object objRef = itsObjectRefs.elementAt( n );
					// Deselection of a member never clears itsSelectedRef; only unselectAll and
					// selectRef change it otherwise.
					if ((( FISTscreenGroupable )pObj).isSelected() && ( objRef != itsSelectedRef )) {
						// Remember the newly selected member
						itsSelectedRef = objRef;
						revised = true;
					}
					if ( justDCed ) {
						itsDoubleClickedRef = objRef;
						revised = true;
					}
				}
			}
			if ( revised ) {
				incRevision();
			}
		} else {
			super.monitoredObjRevised( pObj );
		}
	}

	// MANIPULATION
	// ** refactorable **

	public synchronized void add( FISTscreenGroupable pObj, Object pRef ) {
		// The member is referenced, tracked and monitored here; remove and removeRef undo all
		// three.
		ref( pObj);
		itsObjects.addElement( pObj);
		itsObjectRefs.addElement( pRef);
		// A member added to a hidden group starts hidden too, and takes the group's color and
		// opacity.
		if ( itsHidden ) {
			pObj.hide();
		}
		pObj.setColor( itsColorRGB);
		pObj.setOpacity( itsOpacity);
		objAdded( pObj);
		itsNews.addElement( pObj);
		monitor( pObj);
		incRevision();
	}
	// ** refactorable **

	public synchronized void add( FISTscreenGroupable pObj) {
		// Multiple objects are allowed to have the null identifier (non unique)
		add( pObj, null );
	}
	// ** refactorable **

	public synchronized FISTscreenGroupable[] getNew() {
		if (( itsNews != null ) && ( itsNews.size() > 0 )) {
			FISTscreenGroupable orcsh[] = new FISTscreenGroupable[ itsNews.size()];
			itsNews.copyInto( orcsh);
			// Each call hands out the additions only once; a second call returns null until more
			// are added.
			itsNews.removeAllElements();
			return ( orcsh);
		}
		return ( null );
	}
	// ** refactorable **

	public synchronized void remove( FISTscreenGroupable pObj) {
		int n = itsObjects.indexOf( pObj);
		if ( n >= 0 ) {
			unmonitor( pObj);
			itsObjects.removeElementAt( n);
			if ( itsObjectRefs != null ) {
				itsObjectRefs.removeElementAt( n);
			}
			deref( pObj);
			// A member added and removed before getNew was called is simply dropped from the new
			// list and never reported as old.
			if ( !itsNews.removeElement( pObj)) {
				itsOlds.addElement( pObj);
			}
			if ( itsObjects.size() <= 0 ) {
				allObjsRemoved();
			}
			incRevision();
		}
	}
	// ** refactorable **

	public synchronized void removeRef( Object pRef) {
		boolean removed = false;
		if ( itsObjectRefs != null ) {
			for ( int n = 0; n < itsObjectRefs.size(); n++) {
				// References are compared by identity, so a null pRef removes every member added
				// without a reference.
				if ( itsObjectRefs.elementAt( n) == pRef) {
					FISTscreenGroupable toRemove = ( FISTscreenGroupable )itsObjects.elementAt( n);
					unmonitor( toRemove );
					itsObjects.removeElementAt( n );
					itsObjectRefs.removeElementAt( n );
					// Removal shifts later elements down, so the same index is checked again;
					// every member with this reference is removed.
					n--; // Again
					deref( toRemove );
					if ( !itsNews.removeElement( toRemove)) {
						itsOlds.addElement( toRemove);
					}
					removed = true;
				}
			}
		}
		if ( removed ) {
			if ( itsObjects.size() <= 0 ) {
				allObjsRemoved();
			}
			incRevision();
		}
	}
	// ** refactorable **

	public synchronized FISTscreenGroupable[] getOld() {
		if (( itsOlds != null ) && ( itsOlds.size () > 0 )) {
			FISTscreenGroupable orcsh[] = new FISTscreenGroupable[ itsOlds.size()];
			itsOlds.copyInto( orcsh);
			itsOlds.removeAllElements();
			return ( orcsh);
		}
		return ( null );
	}
	// ** refactorable **

	public synchronized void resetOldNew() {
		// After this, getNew reports every current member and getOld reports nothing.
		itsOlds.removeAllElements();
		itsNews.removeAllElements();
		for ( int n = 0; n < itsObjects.size(); n++ ) {
			itsNews.addElement( itsObjects.elementAt( n ));
		}
	}

	// Deselects every member object.
	// ** refactorable **

	public synchronized void unselectAll() {
		for ( int i = 0; i < itsObjects.size(); i++ ) {
			(( FISTscreenGroupable )itsObjects.elementAt( i )).unselect();
		}
		itsSelectedRef = null;
	}
	// ** refactorable **

	public synchronized void selectRef( Object pNewRef) {
		for ( int i = 0; i < itsObjects.size(); i++ ) {
			FISTscreenGroupable fgob = ( FISTscreenGroupable )itsObjects.elementAt( i);
			// Members whose reference matches pNewRef are selected, all others deselected; more
			// than one can match.
			if (( itsObjectRefs == null ) || ( itsObjectRefs.elementAt( i ) != pNewRef )) {
				fgob.unselect();
			} else {
				fgob.select();
			}
		}
		// Stored even when no member has this reference.
		itsSelectedRef = pNewRef;
	}
	// ** refactorable **

	public synchronized Object getSelectedRef() {
		return ( itsSelectedRef );
	}
	// ** refactorable **

	public synchronized Object getDoubleClickedRef() {
		return ( itsDoubleClickedRef );
	}
	// ** refactorable **

	// Hands out the double-clicked member's reference once, so that each double click is seen once.
	public synchronized Object takeDoubleClickedRef() {
		Object ref = itsDoubleClickedRef;
		itsDoubleClickedRef = null;
		return ( ref );
	}
	// ** refactorable **
	public synchronized int getBorder()	{
    	return ( 0 );
	}
	// ** refactorable **

	public synchronized void setEnclosure( int pWidth, int pHeight )	{
		if (( pWidth != itsEnclWidth ) || ( pHeight != itsEnclHeight )) {
			itsEnclWidth = pWidth;
			itsEnclHeight = pHeight;
			enclChanged();
		}
	}
	// ** refactorable **

	public synchronized void setPrefW( int pWidth ) {	}

	// ** refactorable *K*
	public synchronized int getWidth()	{
		return ( itsWidth );
	}
	// ** refactorable *K*

	public synchronized int getHeight()	{
		return ( itsHeight );
	}

	public synchronized void position( int pDummy1, int pDummy2 ) {	}

	// ** refactorable *K*
	public synchronized void show() {
		// Repeated show or hide calls do nothing to the members.
		if ( itsHidden ) {
			itsHidden = false;
			if ( itsObjects != null ) {
				for ( int i = 0; i < itsObjects.size(); i++ ) {
					(( FISTscreenGroupable )itsObjects.elementAt( i )).show();
				}
			}
		}
	}
	// ** refactorable *K*

	public synchronized void hide()	{
		if ( !itsHidden ) {
			itsHidden = true;
			if ( itsObjects != null ) {
				for ( int i = 0; i < itsObjects.size(); i++ ) {
					(( FISTscreenGroupable ) itsObjects.elementAt( i )).hide();
				}
			}
		}
	}

	// ** refactorable *K*
	public synchronized void setColor( int pColorRGB ) {
		// Members are only updated on change, so a member recolored on its own keeps its color
		// until the group value changes.
		if ( pColorRGB != itsColorRGB ) {
			itsColorRGB = pColorRGB;
			if ( itsObjects != null ) {
				for ( int i = 0; i < itsObjects.size(); i++ ) {
					(( FISTscreenGroupable )itsObjects.elementAt( i )).setColor( itsColorRGB);
				}
			}
		}
	}

	// ** refactorable *K*
	public synchronized void setOpacity( double pOpacity ) {
		if ( pOpacity != itsOpacity ) {
			itsOpacity = pOpacity;
			if ( itsObjects != null ) {
				for ( int i = 0; i < itsObjects.size(); i++ ) {
					(( FISTscreenGroupable )itsObjects.elementAt( i )).setOpacity( itsOpacity );
				}
			}
		}
	}

	// ** refactorable *N-OP-DONT-CALL* 
	public synchronized void select() { }
	// ** refactorable *N-OP-DONT-CALL* 

	public synchronized void unselect() { }
	// ** refactorable *N-OP-DONT-CALL* 

	public synchronized boolean isSelected() {
		return ( false );
	}
	// ** refactorable *N-OP-DONT-CALL* 

	// The group itself never reports a double click
	public synchronized boolean takeDoubleClicked()	{
		// Never returns true, so a group nested in another group never sets that group's
		// double-clicked reference.
		return ( false );
	}

	// DESTROYER
	// ** refactorable **
	protected void localDestroy() {
		// After this the vectors are null; methods that use them without a null check must not be
		// called.
		if ( itsObjects != null ) {
			itsObjects.removeAllElements();
			itsObjects = null;
		}
		if ( itsObjectRefs != null ) {
			itsObjectRefs.removeAllElements();
			itsObjectRefs = null;
		}
		if ( itsNews != null ) {
			itsNews.removeAllElements();
			itsNews = null;
		}
		if ( itsOlds != null ) {
			itsOlds.removeAllElements();
			itsOlds = null;
		}
		itsSelectedRef = null;
		super.localDestroy();
	}
}
