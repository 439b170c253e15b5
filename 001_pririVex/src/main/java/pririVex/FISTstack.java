/*
 * Keeps a stack of mixed booleans, ints, longs, doubles and objects in parallel arrays, with
 * itsIndex marking the top slot. Each push goes through prePush, which grows every allocated array
 * together, then writes a type code into itsTypes and the value into the array for that type;
 * booleans need no value array because the code is the value. Pops and peeks read through getBool,
 * getInt, getLong, getDouble or get, which convert between types and, depending on the option
 * flags, throw FISTstackException or return a fallback when the stack is empty or the type does
 * not match. The push, pop and peek methods are synchronized on the stack.
 */
package pririVex;

public class FISTstack extends BaseFIST
{
    // entry types: 0 false, 1 true, 3 int, 4 long, 6 double,
    // 10 object, 13 object with int code
    private int	     itsIncr;
    private byte []  itsTypes;
    /**
     * Value arrays are created only on first use, at the current length of itsTypes, and prePush
     * keeps them that length; itsInts serves both type 3 and the code of type 13.
     */
    private int []   itsInts;
    private long []  itsLongs;
    private double [] itsDoubles;
    private Object [] itsObjects;
    /**
     * Top slot, or -1 when empty; the depth is itsIndex + 1.
     */
    private int	     itsIndex;

    // options
    private boolean  itsThrowEmptyExceptions;
    private boolean  itsThrowTypeExceptions;
    /**
     * Lets getInt accept a double with no fraction, e.g. 3.0 as 3, without a type exception.
     */
    private boolean  itsIntsCanBeDoubles;


    public FISTstack()
    {
	this(256);
    }

    public FISTstack(int initial_item_sets)
    {
	this(initial_item_sets, 128);
    }

    /**
     * Sizes of zero or less fall back to 16; the shorter constructors use 256 slots grown by 128.
     */
    public FISTstack(int initial_item_sets, int incr_buffered_objects)
    {
	super();

	if (initial_item_sets <= 0)
	    initial_item_sets = 16;
	if (incr_buffered_objects <= 0)
	    incr_buffered_objects = 16;

	// Every array grows by this many slots each time the stack outgrows them.
	itsIncr = incr_buffered_objects;
	itsTypes = new byte[initial_item_sets];
	itsIndex = -1;

	itsThrowEmptyExceptions	= true;
	itsThrowTypeExceptions	= true;
	itsIntsCanBeDoubles	= false;
    }


    /**
     * The option setters return this so they can be chained, as in new
     * FISTstack().suppressTypeExceptions().intsCanBeDoubles().
     */
    public FISTstack suppressEmptyExceptions()
    {
	itsThrowEmptyExceptions	= false;
	return this;
    }

    public FISTstack suppressTypeExceptions()
    {
	itsThrowTypeExceptions	= false;
	return this;
    }

    public FISTstack intsCanBeDoubles()
    {
	itsIntsCanBeDoubles	= true;
	return this;
    }


    /**
     * With type exceptions off, a number reads as true when nonzero and an object as false.
     */
    private boolean getBool(int index)
    {
	if (index < 0)
	{
	    if (itsThrowEmptyExceptions)
		throw new FISTstackException();
	    return false;
	}

	boolean retBool = false;
	switch (itsTypes[index])
	{
	case 0:
	    break;
	case 1:
	    retBool = true;
	    break;
	case 3:
	case 13:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retBool = (itsInts[index] != 0);
	    break;
	case 4:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retBool = (itsLongs[index] != 0);
	    break;
	case 6:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retBool = (itsDoubles[index] != 0);
	    break;
	case 10:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retBool = false;
	    break;
	default:
	    break;
	}

	return retBool;
    }


    /**
     * The fallback for an empty stack is -1; with type exceptions off, a boolean reads as its code
     * 0 or 1 and a long is narrowed by the cast, keeping its low 32 bits.
     */
    private int getInt(int index)
    {
	if (index < 0)
	{
	    if (itsThrowEmptyExceptions)
		throw new FISTstackException();
	    return -1;
	}	

	int retInt = -1;
	double doubleValue;
	int intValue;
	switch (itsTypes[index])
	{
	case 0:
	case 1:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retInt = itsTypes[index];
	    break;
	case 3:
	case 13:
	    retInt = itsInts[index];
	    break;
	case 4:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retInt = (int)(itsLongs[index]);
	    break;
	case 6:
	    doubleValue = itsDoubles[index];
	    // The cast saturates, e.g. 1e10 gives Integer.MAX_VALUE, which differs from the double and
	    // so counts as a mismatch even with intsCanBeDoubles; 3.5 is truncated to 3 when type
	    // exceptions are off.
	    intValue = (int)(itsDoubles[index]);
	    if (itsIntsCanBeDoubles && (intValue == doubleValue))
		retInt = intValue;
	    else
	    {
		if (itsThrowTypeExceptions)
		    throw new FISTstackException();
		retInt = intValue;
	    }
	    break;
	case 10:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retInt = -1;
	    break;
	default:
	    break;
	}

	return retInt;
    }
    

    private long getLong(int index)
    {
	if (index < 0)
	{
	    if (itsThrowEmptyExceptions)
		throw new FISTstackException();
	    return -1;
	}	

	long retLong = -1;
	switch (itsTypes[index])
	{
	case 0:
	case 1:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retLong = itsTypes[index];
	    break;
	case 3:
	case 13:
	    retLong = itsInts[index];
	    break;
	case 4:
	    retLong = itsLongs[index];
	    break;
	case 6:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retLong = (long)(itsDoubles[index]);
	    break;
	case 10:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retLong = -1; 
	    break;
	default:
	    break;
	}

	return retLong;
    }


    /**
     * Ints and longs widen without a type exception, though a long beyond 2^53 may lose precision.
     */
    private double getDouble(int index)
    {
	if (index < 0)
	{
	    if (itsThrowEmptyExceptions)
		throw new FISTstackException();
	    return 0;
	}	

	double retDouble = 0;
	switch (itsTypes[index])
	{
	case 0:
	case 1:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retDouble = itsTypes[index];
	    break;
	case 3:
	case 13:
	    retDouble = itsInts[index];
	    break;
	case 4:
	    retDouble = itsLongs[index];
	    break;
	case 6:
	    retDouble = itsDoubles[index];
	    break;
	case 10:
	    if (itsThrowTypeExceptions)
		throw new FISTstackException();
	    retDouble = 0; 
	    break;
	default:
	    break;
	}

	return retDouble;
    }


    /**
     * Numbers and booleans come back as new boxed objects; type 13 returns only its object, not
     * its code.
     */
    private Object get(int index)
    {
	if (index < 0)
	{
	    if (itsThrowEmptyExceptions)
		throw new FISTstackException();
	    return null;
	}	

	switch (itsTypes[index])
	{
	case 0:
	    return new Boolean(false);
	case 1:
	    return new Boolean(true);
	case 3:
	    return new Integer(itsInts[index]);
	case 4:
	    return new Long(itsLongs[index]);
	case 6:
	    return new Double(itsDoubles[index]);
	case 10:
	case 13:
	    return itsObjects[index];
	default:
	}

	return null;
    }



    /**
     * Moves itsIndex up before growing, so callers write at itsIndex afterwards; e.g. with 16
     * slots the 17th push sets itsIndex to 16 and grows each array to 16 + itsIncr.
     */
    private void prePush()
    {
	if (++itsIndex >= itsTypes.length)
	{
	    int oldSize = itsTypes.length;
	    int newSize = oldSize + itsIncr;
	
	    byte [] newTypes = new byte[newSize];
	    System.arraycopy(itsTypes, 0, newTypes, 0, oldSize);
	    itsTypes = newTypes;

	    if (itsInts != null)
	    {
		int [] newInts = new int[newSize];
		System.arraycopy(itsInts, 0, newInts, 0, oldSize);
		itsInts = newInts;
	    }

	    if (itsLongs != null)
	    {
		long [] newLongs = new long[newSize];
		System.arraycopy(itsLongs, 0, newLongs, 0, oldSize);
		itsLongs = newLongs;
	    }

	    if (itsDoubles != null)
	    {
		double [] newDoubles = new double[newSize];
		System.arraycopy(itsDoubles, 0, newDoubles, 0, oldSize);
		itsDoubles = newDoubles;
	    }

	    if (itsObjects != null)
	    {
		Object [] newObjects = new Object[newSize];
		System.arraycopy(itsObjects, 0, newObjects, 0, oldSize);
		itsObjects = newObjects;
	    }
	}
    }


    /**
     * Popping an empty stack leaves itsIndex at -1 when exceptions are suppressed.
     */
    private void doPop()
    {
	if (itsIndex >= 0)
	    --itsIndex;
    }



    public synchronized void push(boolean value)
    {
	prePush();
	if (value)
	    itsTypes[itsIndex] = 1;
	else
	    itsTypes[itsIndex] = 0;
    }

    public synchronized void push(int value)
    {
	prePush();
	if (itsInts == null)
	    itsInts = new int[itsTypes.length];
	itsInts[itsIndex] = value;
	itsTypes[itsIndex] = 3;
    }

    public synchronized void push(long value)
    {
	prePush();
	if (itsLongs == null)
	    itsLongs = new long[itsTypes.length];
	itsLongs[itsIndex] = value;
	itsTypes[itsIndex] = 4;
    }

    public synchronized void push(double value)
    {
	prePush();
	if (itsDoubles == null)
	    itsDoubles = new double[itsTypes.length];
	itsDoubles[itsIndex] = value;
	itsTypes[itsIndex] = 6;
    }

    /**
     * Boxed Boolean, Integer, Long and Double are stored unboxed under their own type codes, so
     * pop returns an equal but new object; anything else, null included, is stored as type 10.
     */
    public synchronized void push(Object value)
    {
	if (value instanceof Boolean)
	{
	    push(((Boolean)value).booleanValue());
	    return;
	}
	if (value instanceof Integer)
	{
	    int iVal = ((Integer)value).intValue();
	    push(iVal);
	    return;
	}
	if (value instanceof Long)
	{
	    push(((Long)value).longValue());
	    return;
	}
	if (value instanceof Double)
	{
	    push(((Double)value).doubleValue());
	    return;
	}

	prePush();
	if (itsObjects == null)
	    itsObjects = new Object[itsTypes.length];
	itsObjects[itsIndex] = value;
	itsTypes[itsIndex] = 10;
    }


    // Push a generic object, that has an int assoc code
    public synchronized void push(Object value, int code)
    {
	// Both the object and the int arrays must exist, since type 13 reads from each.
	prePush();

	if (itsObjects == null)
	    itsObjects = new Object[itsTypes.length];
	if (itsInts == null)
	    itsInts = new int[itsTypes.length];
	itsObjects[itsIndex] = value;
	itsInts[itsIndex] = code;
	itsTypes[itsIndex] = 13;
    }



    /**
     * Offset 0 is the top entry and 1 the one below; an offset past the bottom is treated as an
     * empty stack.
     */
    public synchronized boolean peekBool(int offset)
    {
	return getBool(itsIndex-offset);
    }

    public synchronized int peekInt(int offset)
    {
	return getInt(itsIndex-offset);
    }

    public synchronized long peekLong(int offset)
    {
	return getLong(itsIndex-offset);
    }

    public synchronized double peekDouble(int offset)
    {
	return getDouble(itsIndex-offset);
    }

    public synchronized Object peek(int offset)
    {
	return get(itsIndex-offset);
    }


    /**
     * Reads before popping, so a thrown exception leaves the stack unchanged.
     */
    public synchronized boolean popBool()
    {
	boolean b = getBool(itsIndex);		
	doPop();
	return b;
    }

    public synchronized int popInt()
    {
	int i = getInt(itsIndex);
	doPop();
	return i;
    }

    public synchronized long popLong()
    {
	long l = getLong(itsIndex);
	doPop();
	return l;
    }

    public synchronized double popDouble()
    {
	double d = getDouble(itsIndex);
	doPop();
        return d;
    }

    public synchronized Object pop()
    {
	Object o = get(itsIndex);
	doPop();
        return o;
    }


    public synchronized int getDepth()
    {
	return itsIndex+1;
    }


    /**
     * Only shrinks or keeps the depth, and the slots above are left in place for later pushes to
     * reuse. A larger depth throws when empty exceptions are on and is otherwise ignored.
     */
    public synchronized void setDepth(int new_depth)
    {
	if ((new_depth-1) <= itsIndex)
	    itsIndex = new_depth - 1;
	else if (itsThrowEmptyExceptions)
	    throw new FISTstackException();
    }


    //
    // 'b' for 'bottom based'
    //
    // position is from bottom:
    // 	0    is bottom entry
    // 	1    is 2nd up from bottom.
    // etc
    
    public synchronized boolean bPeekBool(int position)
    {
	return getBool(position);
    }

    public synchronized int bPeekInt(int position)
    {
	return getInt(position);
    }

    public synchronized long bPeekLong(int position)
    {
	return getLong(position);
    }

    public synchronized double bPeekDouble(int position)
    {
	return getDouble(position);
    }

    public synchronized Object bPeek(int position)
    {
	return get(position);
    }


    /**
     * Type 13 entries do not count as ints here; an empty stack gives true.
     */
    public synchronized boolean allInts()
    {
	for (int i=0; i<=itsIndex; ++i)
	    if (itsTypes[i] != 3)
		return false;
	return true;
    }


    /**
     * Booleans and objects make this false; an empty stack gives true.
     */
    public synchronized boolean allNumbers()
    {
	for (int i=0; i<=itsIndex; ++i)
	{
	    byte b = itsTypes[i];
	    if ((b != 3) 
	    &&  (b != 4) 
	    &&  (b != 6))
		return false;
	}
	return true;
    }


    /**
     * Keeps the arrays and their capacity; only the depth resets.
     */
    public synchronized void clear()
    {
	itsIndex = -1;
    }


    protected void localDestroy()
    {
	itsTypes = null;
	itsInts = null;
	itsLongs = null;
	itsDoubles = null;
	itsObjects = null;

	super.localDestroy();
    }
}
