/*
 * Holds a component position: either raw X/Y or percentages of an extent, stored relative to one
 * of nine anchor cells, with an optional DPI and an alignment cell. The String setters parse
 * keywords and signed offsets, and they adjust the anchor and alignment as they go. getX and getY
 * with a frame and extent turn the stored value into a coordinate in another frame. They scale by
 * DPI, swap in the percentage, add the offset of the stored anchor, then subtract that of the
 * requested one. moveTo bumps the revision only on a real change.
 */
package pririVex;

public class FISTposition extends BaseFIST {
	private boolean itsCanSet = true;
	private boolean itsCanChange = true;
	private String itsDomain = null;
	/* resolution at which the X and Y coordinates were/are assumed to be -- keep unset for non-relative coordinates */
	private double itsDPI = 0.0;
	/* where X,Y is in relation to a base component: 1..9 on a 3x3 grid, row by row from top-left to bottom-right */
	private int itsFrameOfReference = 1;
	/* component X coordinate without regard to other positioning aspects */
	private int itsX;
	/* component Y coordinate without regard to other positioning aspects */
	private int itsY;
	/* possible specification of X coordinate in percent of some extent e.g., parent's width */
	private double itsXpercent;
	/* when true, use the above percentage instead of the raw number */
	private boolean itsXpercentSet = false;
	/* possible specification of Y coordinate in percent of some extent e.g., parent's height */
	private double itsYpercent;
	/* when true, use the above percentage instead of the raw number */
	private boolean itsYpercentSet = false;
	/* alignment on the same 3x3 grid, adjusted by horizontal and vertical keywords */
	private int itsAlignment = 1;
	/* alignment that is explicitly locked and is no longer adjusted by keywords */
	private boolean itsAlignmentSet = false;

	public FISTposition() {
	}
	
	public FISTposition(int x, int y) {
		itsX = x;
		itsY = y;
	}
	
	public FISTposition(String x, String y) {
		setX(x);
		setY(y);
	}
	
	/**
	 * Copies every field of this class, including the lock and percentage flags.
	 */
	public FISTposition(FISTposition srcPosn) {
		itsCanSet = srcPosn.canSet();
		itsCanChange = srcPosn.canChange();
		itsDomain = srcPosn.getDomain();
		itsDPI = srcPosn.getDPI();
		itsFrameOfReference = srcPosn.getFrameOfReference();
		itsX = srcPosn.getX();
		itsY = srcPosn.getY();
		itsXpercent = srcPosn.getXpercent();
		itsXpercentSet = srcPosn.getXpercentSet();
		itsYpercent = srcPosn.getYpercent();
		itsYpercentSet = srcPosn.getYpercentSet();
		itsAlignment = srcPosn.getAlignment();
		itsAlignmentSet = srcPosn.getAlignmentSet();
	}
	
	public boolean canSet() {
		return itsCanSet;
	}

	public void setDomain(String domain) {
		itsDomain = domain;
	}
	
	public void setDPI(double dpi) {
		itsDPI = dpi;
	}
	
	/**
	 * Parses forms such as "left", "right-10", "center+5", "25%" or "-3". The split falls at the
	 * later of the first "+" and the first "-": "right-10" gives keyword "right" and offset "-10".
	 * A value that fails to parse leaves the old one in place.
	 */
	public void setX(String x) {
		int oppPos = Math.max(x.indexOf('+'), x.indexOf('-'));
		String oppStr = null;
		if (oppPos >= 0) {
			oppStr = x.substring(oppPos);
			x = x.substring(0, oppPos);
		}
		if (x.equalsIgnoreCase("left")) {
			// Each table keeps the row and sets the column, indexed by the current frame: from
			// frame 5 "left" gives 4. The frame must be 0 to 9 here or the lookup throws.
			itsFrameOfReference = (new int[]{0, 1, 1, 1, 4, 4, 4, 7, 7, 7})[itsFrameOfReference];
		} else if (x.equalsIgnoreCase("center")) {
			itsFrameOfReference = (new int[]{0, 2, 2, 2, 5, 5, 5, 8, 8, 8})[itsFrameOfReference];
			// Unless locked, alignment moves right by whole columns: +1 for center, +2 for right.
			if (!itsAlignmentSet)
				itsAlignment++;
		} else if (x.equalsIgnoreCase("right")) {
			itsFrameOfReference = (new int[]{0, 3, 3, 3, 6, 6, 6, 9, 9, 9})[itsFrameOfReference];
			if (!itsAlignmentSet)
				itsAlignment += 2;
		} else if (oppStr == null)
			oppStr = x;
		if (oppStr != null) {
			int startPos = 0;
			// Only "+" is skipped; "-" stays so parseInt gives a negative value.
			if (oppStr.charAt(startPos) == '+') // can ignore as defaults to positive
				startPos++;
			if (oppStr.endsWith("%")) {
				try {
					itsXpercent = Double.valueOf(oppStr.substring(startPos, oppStr.length() - 1)).doubleValue();
					itsXpercentSet = true;
				} catch (NumberFormatException e) {
				}
			} else {
				try {
					itsX = Integer.parseInt(oppStr.substring(startPos));
				} catch (NumberFormatException e) {
				}
			}
		}				
	}
	
	/**
	 * Same parsing as setX for the vertical axis. Row keywords move the alignment by whole rows:
	 * +3 for center or middle, +6 for bottom.
	 */
	public void setY(String y) {
		int oppPos = Math.max(y.indexOf('+'), y.indexOf('-'));
		String oppStr = null;
		if (oppPos >= 0) {
			oppStr = y.substring(oppPos);
			y = y.substring(0, oppPos);
		}
		if (y.equalsIgnoreCase("top")) {
			// These tables keep the column and set the row: from frame 3, "bottom" gives 9.
			itsFrameOfReference = (new int[]{0, 1, 2, 3, 1, 2, 3, 1, 2, 3})[itsFrameOfReference];
		} else if (y.equalsIgnoreCase("center") ||
				   y.equalsIgnoreCase("middle")) {
			itsFrameOfReference = (new int[]{0, 4, 5, 6, 4, 5, 6, 4, 5, 6})[itsFrameOfReference];
			if (!itsAlignmentSet)
				itsAlignment += 3;
		} else if (y.equalsIgnoreCase("bottom")) {
			itsFrameOfReference = (new int[]{0, 7, 8, 9, 7, 8, 9, 7, 8, 9})[itsFrameOfReference];
			if (!itsAlignmentSet)
				itsAlignment += 6;
		} else if (oppStr == null)
			oppStr = y;
		if (oppStr != null) {
			int startPos = 0;
			if (oppStr.charAt(startPos) == '+') // can ignore as defaults to positive
				startPos++;
			if (oppStr.endsWith("%")) {
				try {
					itsYpercent = Double.valueOf(oppStr.substring(startPos, oppStr.length() - 1)).doubleValue();
					itsYpercentSet = true;
				} catch (NumberFormatException e) {
				}
			} else {
				try {
					itsY = Integer.parseInt(oppStr.substring(startPos));
				} catch (NumberFormatException e) {
				}
			}
		}				
	}
	
	public void setFrameOfReference(int reference) {
		itsFrameOfReference = reference;
	}

	public void setX(int x) {
		itsX = x;
	}

	public void setY(int y) {
		itsY = y;
	}

	/**
	 * Takes effect even when the alignment is locked; the lock only stops keyword adjustment.
	 */
	public void setAlignment(int counterAlign) {
		itsAlignment = counterAlign;
	}
	
	public void lockAlignment() {
		itsAlignmentSet = true;
	}

	public String getDomain() {
		return itsDomain;
	}
	
	public double getDPI() {
		return itsDPI;
	}
	
	public int getFrameOfReference() {
		return itsFrameOfReference;
	}

	public int getX() {
		return itsX;
	}

	public int getY() {
		return itsY;
	}

	public double getXpercent() {
		return itsXpercent;
	}

	public boolean getXpercentSet() {
		return itsXpercentSet;
	}

	public double getYpercent() {
		return itsYpercent;
	}

	public boolean getYpercentSet() {
		return itsYpercentSet;
	}
	
	public int getX(int refFrame, int dim) {
		return getX(refFrame, dim, 0.0);
	}

	/**
	 * Example: itsX 10 at frame 3, refFrame 1, dim 100: frame 3 is a right column, so 10 + 99
	 * gives 109. Nothing is subtracted for column 1. A dim of 0 or less skips both the percentage
	 * and the frame shift.
	 */
	public int getX(int refFrame, int dim, double dpi) {
		int result = itsX;
		// Rescales only when both DPIs are set and differ. For example 72 at itsDPI 72 read at 144
		// gives (int)(144 + .5) = 144.
		if (itsDPI > 0.0 &&
			dpi > 0.0 &&
			dpi != itsDPI)
			result = (int)(result * dpi / itsDPI + .5);
		// A set percentage overrides any DPI-scaled value; 25% of 200 gives 50.
		if (itsXpercentSet && dim > 0)
			result = (int)(itsXpercent * dim / 100.0 + .5);
		if (refFrame != itsFrameOfReference &&
			dim > 0) {
			switch (itsFrameOfReference) {
				case 2:
				case 5:
				case 8:
					result += dim / 2;
					break;
				case 3:
				case 6:
				case 9:
					// The last pixel of the extent is dim - 1, so a right anchor on width 100 is
					// at offset 99.
					result += dim - 1;
					break;
			}
			switch (refFrame) {
				case 2:
				case 5:
				case 8:
					result -= dim / 2;
					break;
				case 3:
				case 6:
				case 9:
					result -= dim - 1;
					break;
			}
		}
		return result;
	}
	
	public int getY(int refFrame, int dim) {
		return getY(refFrame, dim, 0.0);
	}
	
	/**
	 * Same steps as the getX above, but the anchor rows are 4–6 (middle, dim / 2) and 7–9 (bottom,
	 * dim - 1).
	 */
	public int getY(int refFrame, int dim, double dpi) {
		int result = itsY;
		if (itsDPI > 0.0 &&
			dpi > 0.0 &&
			dpi != itsDPI)
			result = (int)(result * dpi / itsDPI + .5);
		if (itsYpercentSet &&
			dim > 0)
			result = (int)(itsYpercent * dim / 100.0 + .5);
		if (refFrame != itsFrameOfReference &&
			dim > 0) {			
			switch (itsFrameOfReference) {
				case 4:
				case 5:
				case 6:
					result += dim / 2;
					break;
				case 7:
				case 8:
				case 9:
					result += dim - 1;
					break;
			}
			switch (refFrame) {
				case 4:
				case 5:
				case 6:
					result -= dim / 2;
					break;
				case 7:
				case 8:
				case 9:
					result -= dim - 1;
					break;
			}
		}
		return result;
	}
	
	public int getAlignment() {
		return itsAlignment;
	}

	public boolean getAlignmentSet() {
		return itsAlignmentSet;
	}

	public boolean canChange() {
		return itsCanChange;
	}

	/**
	 * The revision moves only when a coordinate changes, so a repeat call with the same point does
	 * not bump it.
	 */
	public void moveTo(int x, int y) {
		if (x != itsX ||
			y != itsY) {
			itsX = x;
			itsY = y;
			incRevision();
		}
	}
	
	public void move(int dx, int dy) {
		moveTo(itsX + dx, itsY + dy);
	}
	
	/**
	 * Compares domain with null on either side allowed, then DPI, frame, X, Y, percentage flags
	 * and alignment. A percentage value is compared only when its flag is set. canSet, canChange
	 * and the alignment lock are not compared.
	 */
	public boolean equals(Object aThing) {
		if (aThing != null &&
			aThing instanceof FISTposition) {
			FISTposition otherPos = (FISTposition)aThing;
			String otherRef = otherPos.getDomain();
			if (itsDomain != null) {
				if (!itsDomain.equals(otherRef))
					return false;
			} else if (otherRef != null)
				return false;
			if (otherPos.getDPI() != itsDPI ||
				otherPos.getFrameOfReference() != itsFrameOfReference ||
				otherPos.getX() != itsX ||
				otherPos.getY() != itsY ||
				otherPos.getXpercentSet() != itsXpercentSet ||
				(itsXpercentSet &&
				 otherPos.getXpercent() != itsXpercent) ||
			    otherPos.getYpercentSet() != itsYpercentSet ||
			    (itsYpercentSet &&
			     otherPos.getYpercent() != itsYpercent) ||
				otherPos.getAlignment() != itsAlignment)
				return false;

			return true;
		}

		return false;
	}

	public void localDestroy() {
		itsDomain = null;
		
		// The domain is cleared before handing off to the parent's cleanup.
		super.localDestroy();
	}
}
