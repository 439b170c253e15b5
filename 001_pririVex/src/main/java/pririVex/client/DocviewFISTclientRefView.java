package pririVex.client;

import pririVex.FISTposition;
import pririVex.IntFISTvector;
import pririVex.doc.FISTdoc;
import pririVex.engine.FISTengineTicket;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTrasterTransform;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.annot.FISTannotElem;

import java.util.Hashtable;
import java.util.Vector;

class DocviewFISTclientRefView
{
	// optional -- the view this one was copied from
	DocviewFISTclientRefView orig = null;

	// required (used to construct the graphic when needed)
	FISTdoc doc;
	int view;
	int index;			// view page # (0-base)
	int number;			// 0-N page number
	
	// the current display graphic
	FISTgraphic gr = null;

	// true if rendered page has a links layer
	boolean has_links = false;

	// links layer needs to be rebuilt (e.g., because this is a copy)
	boolean has_unsatisfied_links = false;

	// filter value for whatever layer selection is supported
	Hashtable layer_filters = null;

	// if null, use default
	FISTrasterTransform xform = null;

	// orientation is pending pre-alignment to this value
	int pending_rot = -1;

	// initial (x, y, width, height) view rectangle
	int initial_rect[] = null;
	boolean used_initial_rect = false;

	boolean invert = false;
	int brightness = 0;
	int contrast = 0;
	Vector markers = null;

	/* render cache */
	FISTgraphic markers_gr = null;
	DocviewFISTclientMarker current_marker = null;
	boolean no_markers = false;

	// (only in the case that this is a copy) --- array of annot objects and an array of their last known revision values
	Vector annots = null;
	IntFISTvector annot_revs = null;

	// (only in the case that this is a copy) --- array of original location of annots on icon layer
	Hashtable icon_poses = null; // key = FISTannotElem, item = FISTposition
	double icon_scale = 1.0;

	FISTengineTicket thumbnail_ticket = null;

	boolean displayed = false;

	boolean hidden = false;

	boolean deleted = false;

	Vector copies = null;

	boolean bookmarked = false;

	Vector notes = null;
	boolean ext_notes = false;
	boolean has_annot_notes = false;
	String default_print_orientation = null;

	DocviewFISTclientRefView (
			FISTdoc doc,
			int view,
			int index,
			int number)
	{
		this.doc = doc;
		this.view = view;
		this.index = index;
		this.number = number;
	}

	/**
	 * Builds a copy of o; a null o yields an empty view with no doc or page fields set.
	 */
	DocviewFISTclientRefView (DocviewFISTclientRefView o)
	{
		if (o != null) {
			// copy pending xform stuff
			orig = o.orig;
			if (orig == null) orig = o;
			// The copy has no xform yet, so the source rotation waits as pending until it gets
			// one.
			pending_rot = o.getRot();
			//... Markers is not copied

			initial_rect = o.initial_rect;	// sharable
			invert = o.invert;
			if (o.annots != null) {
				for (int i = 0; i < o.annots.size(); i++) {
					Object fa = o.annots.elementAt(i);
					if (fa instanceof FISTannotElem) {
						// A null copy is skipped, so annots may end up shorter than o.annots.
						FISTannotElem fav = ((FISTannotElem) fa).makeCopy();
						if (fav != null) {
							if (annots == null) {
								annots = new Vector();
								annot_revs = new IntFISTvector();
							}

							annots.addElement(fav);
							// Revisions are recorded in step with annots, so index i matches in
							// both vectors.
							annot_revs.addElement(fav.getRevision());

							FISTposition tpos = null;
							// Icon positions are keyed by the source annot and re-keyed by its
							// copy, as a fresh position object.
							if (o.icon_poses != null) tpos = (FISTposition) o.icon_poses.get(fa);

							if (tpos != null) {
								if (icon_poses == null) icon_poses = new Hashtable();
								FISTposition tpos_copy = new FISTposition(tpos);
								icon_poses.put(fav, tpos_copy);
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Reads from xform when present; otherwise the pending value, -1 if none was set.
	 */
	int getRot ()
	{
		int ret;
		if (xform != null) {
			ret = xform.getCoarseRotation();
		} else {
			ret = pending_rot;
		}
		return ret;
	}

	void setRot (int n)
	{
		if (xform != null) {
			if (n != xform.getCoarseRotation()) {
				// A new transform is built rather than editing the current one, which may be
				// shared.
				StdFISTrasterTransform xform = new StdFISTrasterTransform(this.xform);
				xform.setCoarseRotation(n);
				this.xform = xform;
			}
		} else {
			pending_rot = n;
		}
	}

	/**
	 * Null and duplicate refs are ignored; the vector exists only while it holds at least one ref.
	 */
	void addCopy (Object ref)
	{
		if (ref == null) return;
		if (copies == null) {
			copies = new Vector();
		} else if (copies.contains(ref)) {
			return;
		}
		copies.addElement(ref);
	}

	/**
	 * Returns null, not an empty array, when there are no copies.
	 */
	Object[] getCopies ()
	{
		Object[] array = null;
		if (copies != null) {
			array = new Object[copies.size()];
			copies.copyInto(array);
		}
		return array;
	}

	void removeCopy (Object ref)
	{
		if (ref == null || copies == null) return;
		// The vector is dropped once its last element goes, keeping copies null when empty.
		if (copies.removeElement(ref) && copies.size() <= 0) {
			copies = null;
		}
	}

	void removeAllCopies ()
	{
		if (copies != null) {
			copies.removeAllElements();
			copies = null;
		}
	}
}
