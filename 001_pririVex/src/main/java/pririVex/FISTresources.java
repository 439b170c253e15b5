/*
 * Keeps one reusable byte, int and float buffer per label, so repeated callers can share scratch
 * space. A getter returns the cached array when it is at least minSize long, which may be longer
 * than asked; otherwise it drops the old array and stores a new one of exactly minSize. Every
 * caller using the same label gets the same array.
 */
package pririVex;

import java.util.Hashtable;

public class FISTresources extends BaseFIST
{

    private Hashtable	itsByteBuffers;
    private Hashtable	itsIntBuffers;
    private Hashtable	itsFloatBuffers;


    public FISTresources()
    {
	itsByteBuffers  = new Hashtable();
	itsIntBuffers   = new Hashtable();
	itsFloatBuffers = new Hashtable();
    }


    public synchronized byte [] getByteBuffer(String refLbl, int minSize)
    {
	// Returns null for a null label, a size of zero or less, after localDestroy, or when
	// newByteArray gives null, in which case nothing is cached.
	if ((refLbl == null) || (minSize <= 0) || (itsByteBuffers == null))
	    return null;
	byte [] x = (byte [])itsByteBuffers.get(refLbl);
	if ((x != null) && (x.length<minSize))
	{
	    deleteArray(x);
	    x = null;
	}
	if (x == null)
	{
	    x = newByteArray(minSize);
	    if (x != null)
		itsByteBuffers.put(refLbl, x);
	}
	return x;
    }


    public synchronized int [] getIntBuffer(String refLbl, int minSize)
    {
	if ((refLbl == null) || (minSize <= 0) || (itsIntBuffers == null))
	    return null;
	int [] x = (int [])itsIntBuffers.get(refLbl);
	if ((x != null) && (x.length<minSize))
	{
	    deleteArray(x);
	    x = null;
	}
	if (x == null)
	{
	    x = newIntArray(minSize);
	    if (x != null)
		itsIntBuffers.put(refLbl, x);
	}
	return x;
    }


    public synchronized float [] getFloatBuffer(String refLbl, int minSize)
    {
	if ((refLbl == null) || (minSize <= 0) || (itsFloatBuffers == null))
	    return null;
	float [] x = (float [])itsFloatBuffers.get(refLbl);
	if ((x != null) && (x.length<minSize))
	{
	    deleteArray(x);
	    x = null;
	}
	if (x == null)
	{
	    x = newFloatArray(minSize);
	    if (x != null)
		itsFloatBuffers.put(refLbl, x);
	}
	return x;
    }



    protected void localDestroy()
    {
	if (itsByteBuffers != null)
	{
	    itsByteBuffers.clear();
	    itsByteBuffers = null;
	}

	if (itsIntBuffers != null)
	{
	    itsIntBuffers.clear();
	    itsIntBuffers = null;
	}

	if (itsFloatBuffers != null)
	{
	    itsFloatBuffers.clear();
	    itsFloatBuffers = null;
	}

	super.localDestroy();
    }
}
