package pririVex.doc;

import java.util.Vector;

/** Reference to a resource that a <code>FISTdocResource</code> needs from another document.
  */
public class FISTdocExtResource
{
/** Add a reference to a vector once per name; a name added again keeps the essential flag
  * if either adding set it.
  * @return The vector, created when <code>vec</code> is <code>null</code>.
  */
public static Vector addToVector(String name, boolean essential, Vector vec)
{ if (name==null) return(vec);
  // The vector is created only when needed, so callers can start from null and must keep the
  // returned one.
  if (vec==null) vec=new Vector();
  for (int i=0; i<vec.size(); i++)
    { FISTdocExtResource res=(FISTdocExtResource)vec.elementAt(i);
      // Names are matched with equals, case included. An essential flag once set is never cleared
      // by adding again.
      if (name.equals(res.itsName))
	{ if (essential) res.itsEssential=true;
	  return(vec);
	}
    }
  vec.addElement(new FISTdocExtResource(name,essential));
  return(vec);
}

public FISTdocExtResource( String name, boolean essential )
	{ itsName=name; itsEssential=essential; }

public String getName()
	{ return(itsName); }
/** Test if the document cannot be shown right without this resource.
  */
public boolean getEssential()
	{ return(itsEssential); }

private String	itsName;
private boolean	itsEssential;
}
