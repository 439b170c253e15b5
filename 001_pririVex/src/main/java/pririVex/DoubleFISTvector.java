/*
 * Growable array of doubles in the style of java.util.Vector. Live values fill the first count
 * slots of an array that ensureCapacity grows with the base-class allocator, which also frees the
 * old array. Most methods lock the instance.
 */
package pririVex;

public class DoubleFISTvector extends BaseFIST {
	
	private double[] array = null;
	private int count = 0;
	private int capacity = 0;

	private int capacityIncrement = 0;

	public synchronized void ensureCapacity(int pMinCapacity) {

		if (pMinCapacity <= capacity) {
			return;
		}
		double[] oldArray = array;
		// capacityIncrement is never set in this class, so the size is doubled after adding 2;
		// from empty the sizes run 4, 12, 28.
		capacity = ((capacityIncrement > 0) ? (capacity + capacityIncrement) : 2 * (capacity + 2));
		if (capacity < pMinCapacity) {
			capacity = pMinCapacity;
		}
		array = newDoubleArray(capacity);
		if (oldArray != null) {
			if (count > 0) {
				System.arraycopy(oldArray, 0, array, 0, count);
			}
			deleteArray(oldArray);
		}
	}

	public synchronized int size() {

		return count;
	}

	public synchronized boolean isEmpty() {

		return count == 0;
	}

	public boolean contains(double pElem) {

		return indexOf(pElem, 0) >= 0;
	}

	public int indexOf(double pElem) {

		return indexOf(pElem, 0);
	}

	/**
	 * Starts at pIndex and compares with ==, so NaN is never found.
	 */
	public synchronized int indexOf(double pElem, int pIndex) {

		for (int i = pIndex; i < count; i++) {
			if (pElem == array[i]) {
				return i;
			}
		}
		return -1;
	}

	public int lastIndexOf(double pElem) {

		return lastIndexOf(pElem, count);
	}

	/**
	 * pIndex is exclusive: the scan runs from pIndex - 1 down to 0.
	 */
	public synchronized int lastIndexOf(double pElem, int pIndex) {

		for (int i = pIndex; --i >= 0;) {
			if (pElem == array[i]) {
				return i;
			}
		}
		return -1;
	}

	public synchronized double elementAt(int pIndex) {

		return array[pIndex];
	}

	public synchronized void setElementAt(double pObj, int pIndex) {

		array[pIndex] = pObj;
	}

	public synchronized void removeElementAt(int pIndex) {

		// Shifts the tail left over the removed slot; the old last slot keeps its value but lies
		// beyond count.
		int i = count - pIndex - 1;
		if (i > 0) {
			System.arraycopy(array, pIndex + 1, array, pIndex, i);
		}
		count -= 1;
	}

	public synchronized void insertElementAt(double pObj, int pIndex) {

		ensureCapacity(count + 1);
		// Shifts the tail right to open slot pIndex; a pIndex equal to count appends.
		System.arraycopy(array, pIndex, array, pIndex + 1, count - pIndex);
		array[pIndex] = pObj;
		count += 1;
	}

	public synchronized void addElement(double pObj) {

		ensureCapacity(count + 1);
		array[(count++)] = pObj;
	}

	public synchronized void removeAllElements() {

		// Only count is reset; the array and its capacity stay.
		count = 0;
	}

	public synchronized void copyInto(double[] pTo) {

		System.arraycopy(array, 0, pTo, 0, count);
	}

	protected void localDestroy() {

		array = null;
		super.localDestroy();
	}
}
