/*
 * Fills a FISTdocViewableSpec from a file by acting as the destination of a StdFISTloader, which
 * delivers keys and typed values through the loaderSet overloads. Only eight keys are used:
 * default_print_orientation as a string, flip_h, flip_v and invert as booleans, rot, brightness
 * and contrast as ints, and initial_rect as an int array. Every other key or type is ignored. load
 * builds a fresh spec and clears its use flags first, so afterwards the getUseView* methods show
 * which settings the file supplied.
 */
package pririVex.doc.spec;

import pririVex.FISTaction;
import pririVex.FISTdimension;
import pririVex.FISTloaderDest;
import pririVex.FISTposition;
import pririVex.StdFISTloader;

import java.io.File;
import java.net.URL;
import java.util.Date;

public class FISTdocViewableSpecLoader implements FISTloaderDest
{
	/***************************************************************
	* MEMBERS
	***************************************************************/

	private FISTdocViewableSpec		itsSpec = null;


	/***************************************************************
	* PUBLIC METHODS
	***************************************************************/

	public static void loadTo (String file, FISTdocViewableSpec spec)
	{
		FISTdocViewableSpecLoader l = null;
		StdFISTloader loader = null;
		l = new FISTdocViewableSpecLoader(spec);
		loader = new StdFISTloader(file);
		loader.load(l);
		l.destroy();
		l = null;
		loader = null;
	}

	public static FISTdocViewableSpec load (String file)
	{
		FISTdocViewableSpec ret = null;

		ret = new FISTdocViewableSpec();
		ret.clearUsed();

		loadTo(file, ret);

		return ret;
	}

	public FISTdocViewableSpecLoader (FISTdocViewableSpec spec)
		{ super(); itsSpec = spec; }
	/**
	 * After destroy the spec is null, so a later loaderSet with a matching key would throw
	 * NullPointerException.
	 */
	public void destroy()
	{
		itsSpec = null;
	}

	public void loaderStart()
	{
	}

	public void loaderSet (java.lang.String key, String[] elems)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, java.lang.String val)
	{
		if (key.equals("default_print_orientation"))
			itsSpec.setDefaultPrintOrientation(val);
	}

	public void loaderSet (java.lang.String key, String[] elems, boolean val)
	{
		if (key.equals("flip_h"))
			itsSpec.setViewFlipH(val);
		else if (key.equals("flip_v"))
			itsSpec.setViewFlipV(val);
		else if (key.equals("invert"))
			itsSpec.setViewInvert(val);
	}

	/**
	 * A key is matched only together with its value type; for example, rot arriving as a long goes
	 * to the long overload and is dropped.
	 */
	public void loaderSet (java.lang.String key, String[] elems, int val)
	{
		if (key.equals("rot"))
			itsSpec.setViewRot(val);
		else if (key.equals("brightness"))
			itsSpec.setViewBrightness(val);
		else if (key.equals("contrast"))
			itsSpec.setViewContrast(val);
	}

	public void loaderSet (java.lang.String key, String[] elems, long val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, double val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, int[] vals)
	{
		if (key.equals("initial_rect"))
			itsSpec.setViewInitialRect(vals);
	}

	public void loaderSet (java.lang.String key, String[] elems, short[] vals)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, FISTposition val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, FISTdimension val)
	{
	}

	public void loaderSet (java.lang.String key, String[] ids, FISTaction val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, Date val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, URL val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, File val)
	{
	}

	public void loaderSet (java.lang.String key, String[] elems, byte[] val)
	{
	}

	public void loaderEOL()
	{
	}

	public void loaderEOF()
	{
	}

}
