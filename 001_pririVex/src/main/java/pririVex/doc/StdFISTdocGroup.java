/*
 * Keeps a document group's name and hide-doc-names flag as named properties of BaseFISTprops, read
 * and written through the accessors.
 */
package pririVex.doc;

import pririVex.BaseFISTprops;

public class StdFISTdocGroup extends BaseFISTprops implements FISTdocGroup
{
public StdFISTdocGroup()
{
	super();
	// Both props are registered here, before any set or get uses their names.
	addStringProp("name");
	addBooleanProp("hide_doc_names");
}

public void setGroupName(String name)
{
	setStringProp("name", name);
}

public void setGroupHideDocNames(boolean hide_doc_names)
{
	setBooleanProp("hide_doc_names", hide_doc_names);
}

public String getGroupName()
{
	return getStringProp("name");
}


public boolean getGroupHideDocNames()
{
	return getBooleanProp("hide_doc_names");
}

}
