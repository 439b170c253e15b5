import java.util.Hashtable;
import java.util.Vector;

import pririVex.doc.load.FISTdocLoadConfig;

/**
 * What travels with one queued document load: the load config, the external parameters, the
 * vector of appended, overlay, annotation and note documents (its first element the hidepages
 * flag), the group name, and where the document goes: at index (-1 for none), else before or
 * after the document d, else at the end.
 */
class unit4_consist_viewerL
{
	FISTdocLoadConfig		config = null;
	Hashtable				extparams = null;
	Vector					vec = null;
	String					group = null;
	int						index = -1;
	unit4_consist_viewerD	d = null;
	/**
	 * Read only when d is set: true puts the load before d, false after it.
	 */
	boolean					before = false;
}
