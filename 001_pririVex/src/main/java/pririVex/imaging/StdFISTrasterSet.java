/*
 * Holds at most one raster and its associated object, answering index 0 with them and any other
 * index with null; destroying the set drops both before the base teardown.
 */
package pririVex.imaging;

/**
 * A {@link FISTrasterSet} of one raster, which its maker keeps alive.
 */
public class StdFISTrasterSet extends BaseFISTimaging implements FISTrasterSet
{
	private FISTraster	itsRaster;
	private Object		itsAssoc;

	public StdFISTrasterSet(FISTraster raster, Object assoc)
		{
		itsRaster = raster;
		itsAssoc = assoc;
		}

	/**
	 * A null raster gives size 0, even when an associated object was given.
	 */
	public int getSize()
		{ return (itsRaster == null)? 0 : 1; }

	public FISTraster getRaster(int index)
		{ return (index == 0)? itsRaster : null; }

	public Object getAssoc(int index)
		{ return (index == 0)? itsAssoc : null; }

	protected void localDestroy()
		{
		itsRaster = null;
		itsAssoc = null;
		super.localDestroy();
		}
}
