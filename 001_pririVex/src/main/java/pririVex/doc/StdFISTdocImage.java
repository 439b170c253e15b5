package pririVex.doc;

import pririVex.FISTpropsObj;
import pririVex.imaging.FISTraster;

/** Standard implementation of <code>FISTdocImage</code>. Simply, it overrides nothing from
  * <code>BaseFISTdocImage</code>, but there are more constructors.
  */
public class StdFISTdocImage extends BaseFISTdocImage
{
/** Constructor taking just the <code>FISTraster</code> this object should use.
  * @param raster Reference to <code>FISTraster</code> that <code>FISTdocImage</code>
  * subobject references.
  */
public StdFISTdocImage(FISTraster raster)
{
	// The type, name and messages are left at BaseFISTdocImage defaults.
	super();
	setRaster(raster);
}

/** Constructor taking reference to <code>FISTraster</code>, and messages.
  * @param raster Reference to <code>FISTraster</code> that <code>FISTdocImage</code>
  * subobject references.
  * @param errors Array of errors to report.
  * @param warnings Array of warnings to report.
  */
public StdFISTdocImage(FISTraster raster, String[] errors, String[] warnings)
{
	super();
	setRaster(raster);
	setErrors(errors);
	setWarnings(warnings);
}

/**
 * Sets type and name before the raster, as the other constructors do. Messages and props keep
 * their defaults.
 */
public StdFISTdocImage(String type, String name, FISTraster raster)
{
	super();
	setType(type);
	setName(name);
	setRaster(raster);
}

public StdFISTdocImage(String type, String name, FISTraster raster, String[] errors, String[] warnings, String[] notifications)
{
	super();
	setType(type);
	setName(name);
	setRaster(raster);
	setErrors(errors);
	setWarnings(warnings);
	setNotifications(notifications);
}

/**
 * This is the full form. props is passed to setProps as given.
 */
public StdFISTdocImage(String type, String name, FISTraster raster, String[] errors, String[] warnings, String[] notifications, FISTpropsObj props)
{
	super();
	setType(type);
	setName(name);
	setRaster(raster);
	setErrors(errors);
	setWarnings(warnings);
	setNotifications(notifications);
	setProps(props);
}

}
