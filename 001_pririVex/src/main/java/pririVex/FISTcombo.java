/*
 * Holds two objects as one hashable pair, comparing each side with null-aware equals.
 */
package pririVex;

public class FISTcombo
{
    private Object itsObject1 = null;
    private Object itsObject2 = null;

    public FISTcombo(Object o1, Object o2)
    {
	itsObject1 = o1;
	itsObject2 = o2;
    }

    private boolean eq(Object o1, Object o2) {
        if (o1 == null) return (o2 == null);
	if (o2 == null) return false;
	return o1.equals(o2);
    }

    public Object get1() { return itsObject1; }
    public Object get2() { return itsObject2; }

    public boolean equals(Object o) {
	if (o instanceof FISTcombo) {
		FISTcombo tc = (FISTcombo)o;
		if (eq(tc.itsObject1, itsObject1) && 
		    eq(tc.itsObject2, itsObject2)) return true;
	}
	return false;
    }

    /**
     * XOR makes swapped pairs hash alike and gives a pair of equal objects a hash of 0, while
     * equal pairs still get equal hashes.
     */
    public int hashCode() {
	int ret = 0;
	if (itsObject1 != null) ret ^= itsObject1.hashCode();
	if (itsObject2 != null) ret ^= itsObject2.hashCode();
	return ret;
    }

    protected void finalize() {
	itsObject1 = null;
	itsObject2 = null;
    }
}
