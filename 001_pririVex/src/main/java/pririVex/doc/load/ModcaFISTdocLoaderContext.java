package pririVex.doc.load;

import pririVex.IntFISTvector;
import pririVex.doc.FISTdocPart;
import pririVex.doc.FISTdocProps;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ModcaFISTdocLoaderContext
	{
	//--- members

	String ref_type;
	String ref_name;
	int char_set;
	int code_page;
	int default_composite_mode; // -1 = none found yet
	double default_composite_opacity;

	Hashtable objects;
	Vector added_keys;
	Vector page_parts;

	FISTdocProps props;

	//--- constructors

	ModcaFISTdocLoaderContext()
		{
		ref_type = null;
		ref_name = null;
		char_set = -1;
		code_page = -1;
		default_composite_mode = -1; // none found yet
		default_composite_opacity = 0.0d;
		objects = null;
		added_keys = null;
		page_parts = null;
		props = null;
		}

	/**
	 * The object map and page part list are shallow Hashtable/Vector clones, so the copy shares
	 * their elements but can add or remove entries on its own. The added list starts empty.
	 */
	ModcaFISTdocLoaderContext(ModcaFISTdocLoaderContext context)
		{
		ref_type = context.ref_type;
		ref_name = context.ref_name;
		char_set = context.char_set;
		code_page = context.code_page;
		default_composite_mode = context.default_composite_mode;
		default_composite_opacity = context.default_composite_opacity;
		if (context.objects != null)
			objects = (Hashtable)context.objects.clone();
		else
			objects = null;
		added_keys = null; // don't carry objects added or removed
		if (context.page_parts != null)
			page_parts = (Vector)context.page_parts.clone();
		else
			page_parts = null;
		if (context.props != null)
			props = new FISTdocProps(context.props);
		else
			props = null;
		}

	//--- utilities

	// object keys are longs made up of two int's, the first being the object type and
	// the second being the object id 

	private Object objKey(int obj_type, int obj_id)
		{
		// Type goes in the high 32 bits and id in the low 32, each masked so a negative id can't
		// sign-extend over the type; e.g. type 2, id -1 gives 0x00000002FFFFFFFF.
		return new Long((((long)obj_type & 0xffffffffL) << 32L) | ((long)obj_id & 0xffffffffL));
		}

	/**
	 * Keys that aren't Longs give -1, as objId() does.
	 */
	private int objType(Object obj)
		{
		if (obj instanceof Long)
			return (int)((((Long)obj).longValue() >> 32L) & 0xffffffffL);
		else
			return -1;
		}

	private int objId(Object obj)
		{
		if (obj instanceof Long)
			return (int)(((Long)obj).longValue() & 0xffffffffL);
		else
			return -1;
		}

	//--- access

	void addObject(int obj_type, int obj_id, Object obj)
		{
		// add the object to our map of objects
		if (objects == null)
			objects = new Hashtable();
		Object key = objKey(obj_type, obj_id);
		objects.put(key, obj);
		// if key wasn't already added to 'added' list, add it
		if (added_keys == null)
			{
			added_keys = new Vector();
			}
		else if (added_keys.contains(key))
			{
			return;
			}
		added_keys.addElement(key);
		}

	Object getObject(int obj_type, int obj_id)
		{
		if (objects == null)
			return null;
		return objects.get(objKey(obj_type, obj_id));
		}

	/**
	 * Returns null, not an empty Vector, when nothing of that type is stored. Order follows
	 * Hashtable enumeration and is not defined.
	 */
	Vector getObjects(int obj_type)
		{
		if (objects == null)
			return null;
		Vector result = null;
		Enumeration keys = objects.keys();
		while (keys.hasMoreElements())
			{
			Object key = keys.nextElement();
			if (objType(key) == obj_type)
				{
				Object obj = objects.get(key); 
				if (obj != null)
					{
					if (result == null)
						result = new Vector();
					result.addElement(obj);
					}
				}
			}
		return result;
		}

	/**
	 * Result is flat pairs: type, id, type, id, ... in the order first added; null if nothing has
	 * been added since the last clearAdded().
	 */
	IntFISTvector getAddedObjTypesIds()
		{
		// return the object types and ids of the objects that have been added to the
		// context object map since the last clearAdded() was called
		if (added_keys != null)
			{
			IntFISTvector result = new IntFISTvector();
			for (int i = 0; i < added_keys.size(); i++)
				{
				Object key = added_keys.elementAt(i);
				result.addElement(objType(key));
				result.addElement(objId(key));
				}
			return result;
			}
		else
			return null;
		}

	void clearAdded()
		{
		// clear the list of added keys, which will stay empty until
		// addObject() is called, leaving them in the object map
		if (added_keys != null)
			{
			added_keys.removeAllElements();
			added_keys = null;
			}
		}

	/**
	 * Nulls both references so the next addObject() starts a fresh map and added list.
	 */
	void removeAllObjects()
		{
		// clear the object map and the added keys list
		if (objects != null)
			{
			objects.clear();
			objects = null;
			}
		if (added_keys != null)
			{
			added_keys.removeAllElements();
			added_keys = null;
			}
		}

	/**
	 * Duplicates are found by contains(), i.e. equals(); this class doesn't override it, so only
	 * the same instance matches.
	 */
	void addPagePart(ModcaFISTdocLoaderPagePart new_page_part)
		{
		if (page_parts == null)
			{
			page_parts = new Vector();
			}
		else
			{
			// don't add duplicate parts to list
			if (page_parts.contains(new_page_part))
				return;
			}
		page_parts.addElement(new_page_part);
		}

	void addPagePart(FISTdocPart new_part)
		{
		addPagePart(new ModcaFISTdocLoaderPagePart(new_part));
		}

	boolean hasPageParts()
		{
		return (page_parts != null);
		}

	/**
	 * Hands the list to the caller and resets, so hasPageParts() is false until the next
	 * addPagePart().
	 */
	Vector takePageParts()
		{
		Vector result = page_parts;
		page_parts = null;
		return result;
		}

	/**
	 * A null name is ignored; the value is passed through unchanged, null or not.
	 */
	void addIndex(String name, String value)
		{
		// add an MO:DCA IDX structured field index to our context props list
		if (name == null)
			return;
		if (props == null)
			props = new FISTdocProps();
		FISTdocProps sub_props = props.addSubDocCategory("Indexes");
		if (sub_props != null)
			sub_props.addStringProp(name, value);
		}

	/**
	 * Hands the props to the caller; the next addIndex() creates a new set.
	 */
	FISTdocProps takeProps()
		{
		FISTdocProps result = props;
		props = null;
		return result;
		}

	} // end of ModcaFISTdocLoaderContext
	
// End ModcaFISTdocLoaderContext.java
