package pririVex.doc;

/** A new document made in the viewer rather than loaded: it starts empty, with a name.
  */
public class CreatedFISTdoc extends BaseFISTdoc
{
public CreatedFISTdoc( String name )
{ super();
  // Only the name is set; all else is as BaseFISTdoc starts it.
  setName(name);
}
}
