package pririVex.doc;

import pririVex.FISTobj;

/** Interface for a named group of documents shown together.
  * @see StdFISTdocGroup
  */
public interface FISTdocGroup extends FISTobj
{
/**
 * The group's own name, apart from its documents' names.
 */
public String getGroupName();

/** Test if the names of the group's documents should be hidden.
  */
public boolean getGroupHideDocNames();
}
