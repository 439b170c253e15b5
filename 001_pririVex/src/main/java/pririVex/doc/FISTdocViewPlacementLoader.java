/*
 * Builds a view placement from a config string. A StdFISTloader parses the config and calls back
 * the loaderSet methods here. Each of those lazily creates a single StdFISTdocViewPlacement and
 * sets one field on it. String and int names not handled here go on to BaseFISTloaderDest. The
 * protected getMake and set helpers reach the same lazily made placement for position and size.
 */
package pririVex.doc;

import pririVex.BaseFISTloaderDest;
import pririVex.FISTdimension;
import pririVex.FISTloader;
import pririVex.FISTposition;
import pririVex.StdFISTloader;

public class FISTdocViewPlacementLoader extends BaseFISTloaderDest
{
//returns resulting StdFISTdocViewPlacement
public static FISTdocViewPlacement loadDocViewPlacement(String config)
{
	FISTloader dvp_loader = new StdFISTloader(config);
	FISTdocViewPlacementLoader dvp_dest = new FISTdocViewPlacementLoader(dvp_loader);
	// Returns null when the config set no field, since the placement is only created by the first
	// setter call.
	return dvp_dest.takeDocViewPlacement();
}

FISTdocViewPlacementLoader(FISTloader dvp_loader)
{
	// Loading runs inside the constructor, so the placement is complete once construction returns.
	dvp_loader.load(this);
}

private StdFISTdocViewPlacement itsDocViewPlacement = null;

FISTdocViewPlacement takeDocViewPlacement()
{
	StdFISTdocViewPlacement ret = itsDocViewPlacement;
	// Clearing the field hands the placement to the caller, and a second take returns null.
	itsDocViewPlacement = null;
	return ret;
}

protected StdFISTdocViewPlacement getMakeDocViewPlacement()
{
	if (itsDocViewPlacement==null)
		itsDocViewPlacement = new StdFISTdocViewPlacement();
	return itsDocViewPlacement;
}

protected FISTposition getMakePos()
{
	StdFISTdocViewPlacement mk_plmt = getMakeDocViewPlacement();
	FISTposition ret = mk_plmt.getPlacementPos();
	// A placement without a position gets a fresh FISTposition attached to it, so callers can fill
	// it in place.
	if (ret==null)
		{
		ret = new FISTposition();
		mk_plmt.setPlacementPos(ret);
		}
	return ret;
}

protected void setPos(FISTposition new_pos)
{
	getMakeDocViewPlacement().setPos(new_pos);
}

protected FISTdimension getMakeDim()
{
	StdFISTdocViewPlacement mk_plmt = getMakeDocViewPlacement();
	FISTdimension ret = mk_plmt.getPlacementDim();
	if (ret==null)
		{
		ret = new FISTdimension();
		mk_plmt.setPlacementDim(ret);
		}
	return ret;
}

protected void setDim(FISTdimension new_dim)
{
	getMakeDocViewPlacement().setDim(new_dim);
}

public void loaderSet(String name, String[] names, String value)
{
	if (name.equals("composite_mode"))
		{
		// Names are matched ignoring case, so MULTIPLY gives mode 1. Any other text leaves the
		// mode as it was.
		if (value.equalsIgnoreCase("normal"))
			getMakeDocViewPlacement().setPlacementCompositeMode(0);
		else if (value.equalsIgnoreCase("multiply"))
			getMakeDocViewPlacement().setPlacementCompositeMode(1);
		else if (value.equalsIgnoreCase("invert"))
			getMakeDocViewPlacement().setPlacementCompositeMode(2);
		}
	else
		super.loaderSet(name, names, value);
}

public void loaderSet(String name, String[] names, int value)
{
	// Besides rot, the int form takes a numeric composite mode directly.
	if (name.equals("rot"))
		getMakeDocViewPlacement().setPlacementRot(value);
	else if (name.equals("composite_mode"))
		getMakeDocViewPlacement().setPlacementCompositeMode(value);
	else
		super.loaderSet(name, names, value);
}

public void loaderSet(String name, String[] names, double value)
{
	if (name.equals("composite_opacity"))
		getMakeDocViewPlacement().setPlacementCompositeOpacity(value);
}

}
