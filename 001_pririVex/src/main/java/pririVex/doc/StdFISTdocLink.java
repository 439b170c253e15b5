package pririVex.doc;

/** Standard implementation of <code>FISTdocLink</code>. Simply, it overrides nothing from
  * <code>BaseFISTdocLink</code>, but there are more constructors.
  */
public class StdFISTdocLink extends BaseFISTdocLink
{
/**
 * A link holds only a reference type and name. What it resolves to comes from the base class.
 */
public StdFISTdocLink(String ref_type, String ref_name)
{
	super();
	setRefType(ref_type);
	setRefName(ref_name);
}

public StdFISTdocLink(String ref_type, String ref_name, String[] errors, String[] warnings)
{
	super();
	setRefType(ref_type);
	setRefName(ref_name);
	setErrors(errors);
	setWarnings(warnings);
}

}
