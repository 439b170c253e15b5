package pririVex.doc;

import java.util.Vector;

/** Utility functions for collecting the <code>FISTdocResource</code>s of documents and
  * resolving their external references.
  */
public class FISTdocResourceUtils
{
/**
 * Collects every FISTdocResource found under any resource name of the_doc, in name order then
 * array order. Entries of other types are skipped. Returns null, never an empty array, when
 * the_doc is null or holds no FISTdocResource.
 */
public static FISTdocResource[] getAllResources(FISTdoc the_doc)
{
	if (the_doc==null)
		return null;

	Vector doc_resources = null;

	String[] resource_names = the_doc.getDocResourceNames();
	if (resource_names!=null)
		{
		for(int r=0; r < resource_names.length; r++)
			{
			Object[] resources = the_doc.getDocResources(resource_names[r]);
			if (resources!=null)
				{
				for(int i=0; i < resources.length; i++)
					{
					if (resources[i] instanceof FISTdocResource)
						{
						// The vector is created lazily, so a doc with no matching resources
						// allocates nothing and falls through to return null.
						if (doc_resources==null)
							doc_resources = new Vector();
						doc_resources.addElement(resources[i]);
						}
					}
				}
			}
		}

	if (doc_resources!=null)
		{
		FISTdocResource[] ret = new FISTdocResource[doc_resources.size()];
		doc_resources.copyInto(ret);
		doc_resources.removeAllElements();
		return ret;
		}
	return null;
}

/**
 * Merges the external references of all given resources into one array through
 * FISTdocExtResource.addToVector. Null entries are skipped. Returns null when nothing is
 * referenced.
 */
public static FISTdocExtResource[] getAllExtResources(FISTdocResource[] docs)
{
	if (docs==null)
		return null;

	Vector ext_resources = null;

	for(int d=0; d < docs.length; d++)
		{
		FISTdocResource doc = docs[d];
		if (doc!=null)
			{
			FISTdocExtResource[] ext_res = doc.getExtResources();
			if (ext_res!=null)
				for(int i=0; i < ext_res.length; i++)
					ext_resources = FISTdocExtResource.addToVector(ext_res[i].getName(), ext_res[i].getEssential(), ext_resources);
			}
		}

	if (ext_resources!=null)
		{
		FISTdocExtResource[] ret = new FISTdocExtResource[ext_resources.size()];
		ext_resources.copyInto(ret);
		ext_resources.removeAllElements();
		return ret;
		}
	return null;
}

/**
 * With fail_if_found set, this returns true on the first ext_resources entry whose name is one of
 * the_doc's resource names, and leaves the array unchanged. Otherwise it nulls every matching
 * entry in place and returns false, so callers must pass an array they own.
 */
private static boolean docHas(FISTdoc the_doc, FISTdocExtResource[] ext_resources, boolean fail_if_found)
{
	if (the_doc==null || ext_resources==null)
		return false;

	String[] resource_names = the_doc.getDocResourceNames();
	if (resource_names!=null)
		{
		String name;
		for(int n=0; n < resource_names.length; n++)
			if ((name=resource_names[n])!=null)
				for(int i=0; i < ext_resources.length; i++)
					{
					FISTdocExtResource ext_res = ext_resources[i];
					if (ext_res!=null && name.equals(ext_res.getName()))
						{
						if (fail_if_found)
							return true;
						ext_resources[i] = null;
						}
					}
		}
	return false;
}

/** Resolve the external references of the <code>FISTdocResource</code>s in <code>the_docs[]</code>
  * against the other docs of the array.
  * @param the_docs  Array of <code>FISTdoc</code>s. On return, all <code>FISTdocResource</code>
  * subobjects across all <code>FISTdoc</code>s in <code>the_docs</code> may be changed by
  * <code>setExtDocs</code> calls to them with array of docs resolved from any <code>FISTdocExtResource</code>
  * references they may have.
  * @param essential If non-<code>null</code>, then it receives the external references that
  * no other doc here satisfies, followed by the docs that no other doc references.
  * @return <code>true</code> if any <code>setExtDocs</code> call returned <code>true</code>.
  * @see FISTdocResource#setExtDocs
  * @see FISTdocResource#getExtResources
  * @see FISTdocResource
  */
public static boolean resolveResources(FISTdoc[] the_docs, Vector essential)
{
	if (the_docs==null)
		return false;

	FISTdocExtResource[] all_ext_resources;
	boolean ret = false;
	Vector docs_v = new Vector();
	int i;
	boolean[] externals_found_map=null;

	if (essential!=null)
		externals_found_map = new boolean[the_docs.length];

	for (i=0; i < the_docs.length; i++)
		{
		FISTdocResource[] res = getAllResources(the_docs[i]);
		if (res!=null)
			{
		//compute all external references from our docs
			all_ext_resources = getAllExtResources(res);
			if (all_ext_resources!=null)
				{
			//favor double-sided resolution of references by looking closest neighbors
			//first, hence the outer j loop...
				for(int j=1; j < the_docs.length; j++)
					{
					if ((i-j)>=0 && docHas(the_docs[i-j], all_ext_resources, true))
						{
						docs_v.addElement(the_docs[i-j]);
						if (externals_found_map!=null)
							externals_found_map[i-j] = true;
						}
					if ((i+j)<the_docs.length && docHas(the_docs[i+j], all_ext_resources, true))
						{
						docs_v.addElement(the_docs[i+j]);
						if (externals_found_map!=null)
							externals_found_map[i+j] = true;
						}
					}
				}

		//assemble found docs and resources...
			FISTdoc[] found_docs = null;
			// found_docs stays null when no other doc matched. setExtDocs is still called with
			// that null for every resource.
			if (docs_v.size()>0)
				{
				found_docs = new FISTdoc[docs_v.size()];
				docs_v.copyInto(found_docs);
				docs_v.removeAllElements();
				}
			for(int j=0; j < res.length; j++)
				if (res[j].setExtDocs(found_docs))
					ret = true;

		//process essential linkages by possibly marking strays still remaining...
			if (essential!=null && all_ext_resources!=null)
				{
				// This pass nulls every reference that some other doc satisfies, so only
				// unsatisfied references are added to essential. It runs after the setExtDocs
				// calls because it destroys all_ext_resources.
				for(int j=0; j < the_docs.length; j++)
					if (j!=i && all_ext_resources!=null)
						docHas(the_docs[j], all_ext_resources, false);
				for(int j=0; j < all_ext_resources.length; j++)
					{
					FISTdocExtResource res_j = all_ext_resources[j];
					if (res_j!=null)
						FISTdocExtResource.addToVector(res_j.getName(), res_j.getEssential(), essential);
					}
				}
			}
		}

	// externals_found_map is non-null exactly when essential is non-null. Docs that no other doc
	// references are appended after all the unsatisfied references.
	if (essential!=null)
		for(i=0; i < externals_found_map.length; i++)
			if (externals_found_map[i]==false)
				essential.addElement(the_docs[i]);

	return ret;
}
}
