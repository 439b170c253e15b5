/*
 * Grows the smallest integer rectangle that holds every added point; an axis with max below min
 * counts as empty.
 */
package pririVex;

public class FISTbounds {
	
	private int itsMinX;
	private int itsMaxX;
	private int itsMinY;
	private int itsMaxY;

	public FISTbounds() {

		clear();
	}

	public void clear() {

		// 0 and -1 mark an empty axis; the next add sets both ends to the point.
		itsMinX = 0;
		itsMaxX = -1;
		itsMinY = 0;
		itsMaxY = -1;
	}

	public void add(int pX, int pY) {

		// x and y are tracked apart; the else-if is enough, since no value is both below min and
		// above max.
		if (itsMaxX < itsMinX) {
			itsMaxX = (itsMinX = pX);
		} else if (pX < itsMinX) {
			itsMinX = pX;
		} else if (pX > itsMaxX) {
			itsMaxX = pX;
		}
		if (itsMaxY < itsMinY) {
			itsMaxY = (itsMinY = pY);
		} else if (pY < itsMinY) {
			itsMinY = pY;
		} else if (pY > itsMaxY) {
			itsMaxY = pY;
		}
	}

	public boolean hasBounds() {

		return (itsMaxX >= itsMinX) && (itsMaxY >= itsMinY);
	}

	public boolean getBounds(int[] pBounds) {

		// Writes minX, minY, maxX, maxY into slots 0 to 3; on null or empty it returns false and
		// leaves the array unchanged.
		if ((pBounds != null) && (itsMaxX >= itsMinX) && (itsMaxY >= itsMinY)) {
			pBounds[0] = itsMinX;
			pBounds[1] = itsMinY;
			pBounds[2] = itsMaxX;
			pBounds[3] = itsMaxY;
			return true;
		}
		return false;
	}

	public boolean coveredBy(FISTbounds pOther) {

		// Empty boxes are compared by their 0 and -1 marker values.
		if (pOther != null) {
			return (pOther.itsMinX <= itsMinX) && (pOther.itsMinY <= itsMinY)
					&& (pOther.itsMaxX >= itsMaxX) && (pOther.itsMaxY >= itsMaxY);
		}
		return false;
	}
}
