/*
 * Holds a raster view transform made of flip flags, a rotation split into a multiple of 90 degrees
 * plus a fine angle, a zoom percent and an integer pan, each optionally limited by a zoom range
 * and per-axis pan ranges. Private do* methods change state and report whether anything changed,
 * and the public setters call incRevision() only on a true result, so one call bumps the revision
 * at most once. Zoom changes rescale the pan by the ratio of old to new zoom increments, and pan
 * setters clamp to any active range. loadFrom copies ranges before values so the copied pan is
 * clamped against the copied ranges.
 */
package pririVex.imaging;

import pririVex.BaseFIST;
import pririVex.FISTgeomUtils;

// Standard raster transform: flip, coarse rotation (multiples of 90 degrees),
// fine rotation (-45 .. +45 degrees), zoom and pan, with optional zoom and
// pan ranges. Every effective change increments the revision.
//
public class StdFISTrasterTransform extends BaseFIST
	implements FISTrasterTransform,FISTrasterTransformWriter {

	// 65536d * 100d (zoom is given in percent; dividing by it yields the
	// zoom increment in 1/65536 units)

	private final static double SCALE_SCALE = 6553600.0d;

	/**
	 * Min above max marks "no zoom range"; hasZoomRange() tests exactly this, and
	 * doClearZoomRange() restores these values.
	 */
	private double itsMinZoomPercent = 200.0d;
	private double itsMaxZoomPercent =  50.0d;

	private int itsMinPanX = 0; // == 0 and itsMaxPanX == -1 used to indicate the
	private int itsMaxPanX = -1; // pan X coords are not limited at any end

	private int itsMinPanY = 0; // == 0 and itsMaxPanY == -1 used to indicate the
	private int itsMaxPanY = -1; // pan Y coords are not limited at any end

	private boolean itsFlipH = false;
	private boolean itsFlipV = false;

	/**
	 * Kept in 0..359 by doSetCoarseRotation, the only place that writes it.
	 */
	private int    itsCoarseRotationDegrees =  0;
	private double itsRot45                 = 0d; // -45 .. +45

	private double itsZoomPercent       = 100.0d;

	private int itsPanX = 0;
	private int itsPanY = 0;


	// -------------------------------------------------------------------------------

	public StdFISTrasterTransform() {
	}

	public StdFISTrasterTransform(FISTrasterTransform xform) {
		// A null source leaves all defaults, since loadFrom returns at once.
		loadFrom(xform);
	}

	// -------------------------------------------------------------------------------

	private boolean doClearZoomRange() {
		// Already cleared, so report no change and avoid a needless revision bump.
		if (itsMaxZoomPercent < itsMinZoomPercent) return false;
		itsMinZoomPercent = 200.0d;
		itsMaxZoomPercent =  50.0d;
		return true;
	}

	private boolean doSetZoomRange(double minZoom, double maxZoom) {
		if ((minZoom == itsMinZoomPercent) && (maxZoom == itsMaxZoomPercent)) return false;
		itsMinZoomPercent = minZoom;
		itsMaxZoomPercent = maxZoom;
		// The current zoom is pulled inside the new bounds, so a range change can move the zoom
		// without a separate setZoom call.
		if        (itsZoomPercent < itsMinZoomPercent) {
			itsZoomPercent = itsMinZoomPercent;
		} else if (itsZoomPercent > itsMaxZoomPercent) {
			itsZoomPercent = itsMaxZoomPercent;
		}
		return true;
	}

	// -------------------------------------------------------------------------------

	private boolean doClearPanRangeX() {
		if (itsMaxPanX < itsMinPanX) return false;
		itsMinPanX = 0; itsMaxPanX = -1;
		return true;
	}

	private boolean doSetPanRangeX(int minPanX, int maxPanX) {
		if ((minPanX == itsMinPanX) && (maxPanX == itsMaxPanX)) return false;
		itsMinPanX = minPanX;
		itsMaxPanX = maxPanX;
		// Same clamping as the zoom range: narrowing the range may move the current pan.
		if        (itsPanX < itsMinPanX) {
			itsPanX = itsMinPanX;
		} else if (itsPanX > itsMaxPanX) {
			itsPanX = itsMaxPanX;
		}
		return true;
	}

	// -------------------------------------------------------------------------------

	private boolean doClearPanRangeY() {
		if (itsMaxPanY < itsMinPanY) return false;
		itsMinPanY = 0; itsMaxPanY = -1;
		return true;
	}

	private boolean doSetPanRangeY(int minPanY, int maxPanY) {
		if ((minPanY == itsMinPanY) && (maxPanY == itsMaxPanY)) return false;
		itsMinPanY = minPanY;
		itsMaxPanY = maxPanY;
		if        (itsPanY < itsMinPanY) {
			itsPanY = itsMinPanY;
		} else if (itsPanY > itsMaxPanY) {
			itsPanY = itsMaxPanY;
		}
		return true;
	}

	// -------------------------------------------------------------------------------

	private boolean doSetPan(int x, int y) {
		// Clamping applies only while an X range is active; the 0/-1 sentinel leaves x unlimited.
		if (itsMaxPanX >= itsMinPanX) {
				if        (x < itsMinPanX) {
					x = itsMinPanX;
				} else if (x > itsMaxPanX) {
					x = itsMaxPanX;
				}
		}
		if (itsMaxPanY >= itsMinPanY) {
				if        (y < itsMinPanY) {
					y = itsMinPanY;
				} else if (y > itsMaxPanY) {
					y = itsMaxPanY;
				}
		}
		// Comparison is made after clamping, so a request that clamps to the current pan counts as
		// no change.
		if ((x == itsPanX) && (y == itsPanY)) return false;
		itsPanX = x;
		itsPanY = y;
		return true;
	}

	private boolean doSetZoom(double percent, boolean extendPanRangeOnZoomOut) {
		// Clamp only when a zoom range is active (min not above max).
		if (!(itsMaxZoomPercent < itsMinZoomPercent)) {
				if        (percent < itsMinZoomPercent) {
					percent = itsMinZoomPercent;
				} else if (percent > itsMaxZoomPercent) {
					percent = itsMaxZoomPercent;
				}
		}
		if (percent == itsZoomPercent) return false;
		// Example: 100% gives 6553600/100 = 65536 and 200% gives 32768, so the increment falls as
		// the zoom percent rises.
		int oldZoomIncr = getZoomIncr();
		itsZoomPercent = percent;
		int newZoomIncr = getZoomIncr();
		// Percents that truncate to the same increment leave pan and ranges untouched but still
		// count as a change.
		if (newZoomIncr != oldZoomIncr) {
			if (extendPanRangeOnZoomOut) {
				// Runs only when the increment shrinks; bounds are scaled by old/new and only ever
				// widened, never narrowed.
				if (oldZoomIncr > newZoomIncr) {
					if (itsMaxPanX >= itsMinPanX) {
						// Multiplied in long before division, so a large pan times a large increment
						// cannot overflow.
						int newMin = (int) ((long) itsMinPanX * oldZoomIncr / newZoomIncr);
						if (newMin < itsMinPanX) itsMinPanX = newMin;
						int newMax = (int) ((long) itsMaxPanX * oldZoomIncr / newZoomIncr);
						if (newMax > itsMaxPanX) itsMaxPanX = newMax;
					}
					if (itsMaxPanY >= itsMinPanY) {
						int newMin = (int) ((long) itsMinPanY * oldZoomIncr / newZoomIncr);
						if (newMin < itsMinPanY) itsMinPanY = newMin;
						int newMax = (int) ((long) itsMaxPanY * oldZoomIncr / newZoomIncr);
						if (newMax > itsMaxPanY) itsMaxPanY = newMax;
					}
				}
			}
			// Pan keeps its place relative to the image: going 100% to 200% with pan 10 gives 10 *
			// 65536 / 32768 = 20, then clamped.
			doSetPan((int) ((long) itsPanX * oldZoomIncr / newZoomIncr),
					(int) ((long) itsPanY * oldZoomIncr / newZoomIncr));
		}
		return true;
	}

	private boolean doSetCoarseRotation(int deg) {
		if        (deg < 0) { // want in range 0..359 for tests below...
			// Example: -90 gives (360 - 90) % 360 = 270, and -360 gives (360 - 0) % 360 = 0.
			deg = (360 - ((-deg) % 360)) % 360;
		} else if (deg >= 360) {
			deg = deg % 360;
		}
		if (deg == itsCoarseRotationDegrees) return false;
		itsCoarseRotationDegrees = deg;
		return true;
	}

	private boolean doSetRot45(double rot45) {
		// Out-of-range angles are dropped silently and the old value stays.
		if ((rot45 < -45d) || (rot45 > 45d)) return false;
		if (rot45 == itsRot45) return false;
		itsRot45 = rot45;
		return true;
	}

	private boolean doSetFlip(boolean flipH, boolean flipV) {
		if ((flipH == itsFlipH) && (flipV == itsFlipV)) return false;
		itsFlipH = flipH;
		itsFlipV = flipV;
		return true;
	}

	// -------------------------------------------------------------------------------
	// Following set methods call incRevision() whenever they change the state.
	// -------------------------------------------------------------------------------

	public void setRotation(double rotDegClockwise) {
		// Each quadrant maps to one coarse step plus a remainder within -45..45; e.g. 100 gives
		// coarse 90 and fine 10, while 135 goes to coarse 180 with -45.
		double std = FISTgeomUtils.stdDegrees(rotDegClockwise);
		if (std <= 45d) {
			// Two separate setters run, so one rotation call may bump the revision twice.
			setCoarseRotation(0);
			setRot45(std - 0d);
		} else if (std < 135d) {
			setCoarseRotation(90);
			setRot45(std - 90d);
		} else if (std <= 225d) {
			setCoarseRotation(180);
			setRot45(std - 180d);
		} else if (std < 315d) {
			setCoarseRotation(270);
			setRot45(std - 270d);
		} else {
			setCoarseRotation(0);
			setRot45(std - 360d);
		}
	}

	public boolean   getFlipH            () { return itsFlipH;                   }
	public boolean   getFlipV            () { return itsFlipV;                   }
	public int       getCoarseRotation   () { return itsCoarseRotationDegrees;   }
	public double    getRot45   		 () { return itsRot45;   				 }
	public double	 getZoomPercent      () { return itsZoomPercent;   			 }
	/**
	 * Integer truncation of 6553600 / percent; a zero percent divides a double by zero.
	 */
	public int		 getZoomIncr         () { return (int) (SCALE_SCALE / itsZoomPercent); }
	public int       getPanX             () { return itsPanX;                    }
	public int       getPanY             () { return itsPanY;                    }

	public boolean hasZoomRange() { return itsMinZoomPercent <= itsMaxZoomPercent; }
	public double  getMinZoomPercent() { return itsMinZoomPercent; }
	public double  getMaxZoomPercent() { return itsMaxZoomPercent; }

	public boolean hasPanRangeX() { return itsMinPanX <= itsMaxPanX; }
	public int     getMinPanX()   { return itsMinPanX; }
	public int     getMaxPanX()   { return itsMaxPanX; }

	public boolean hasPanRangeY()    { return itsMinPanY <= itsMaxPanY;      }
	public int     getMinPanY()      { return itsMinPanY;                    }
	public int     getMaxPanY()      { return itsMaxPanY;                    }

	public boolean equivalentTo(FISTrasterTransform another, boolean includePan) {
		// Zoom is compared by its integer increment, not by percent, so close percents can count
		// as equivalent.
		return (another != null) &&
		       (another.getFlipH() == itsFlipH) &&
		       (another.getFlipV() == itsFlipV) &&
		       (another.getCoarseRotation() == itsCoarseRotationDegrees) &&
		       (another.getRot45() == itsRot45) &&
		       		(another.getZoomIncr() == getZoomIncr()) &&
		       ((!includePan) ||
		       	((another.getPanX() == itsPanX) &&
		       	 (another.getPanY() == itsPanY)));
	}

	/**
	 * Returns this pan minus the other's pan when all else matches; null if anything else differs
	 * or the pans are equal.
	 */
	public int[] checkPanOnly(FISTrasterTransform another) {
		if ((another == null) ||
		    (another.getFlipH() != itsFlipH) ||
		    (another.getFlipV() != itsFlipV) ||
		    (another.getCoarseRotation() != itsCoarseRotationDegrees) ||
		    (another.getRot45() != itsRot45) ||
		    (another.getZoomIncr() != getZoomIncr())) return null;
		int dx = itsPanX - another.getPanX();
		int dy = itsPanY - another.getPanY();
		if ((dx == 0) && (dy == 0)) return null;
		return new int[] {dx, dy};
	}

	public void setZoomRange(double min, double max) {
		if (doSetZoomRange(min, max)) incRevision();
	}

	public void clearZoomRange() {
		if (doClearZoomRange()) incRevision();
	}

	public void setPanRangeX(int min, int max) {
		if (doSetPanRangeX(min, max)) incRevision();
	}

	public void clearPanRangeX() {
		if (doClearPanRangeX()) incRevision();
	}

	public void setPanRangeY(int min, int max) {
		if (doSetPanRangeY(min, max)) incRevision();
	}

	public void clearPanRangeY() {
		if (doClearPanRangeY()) incRevision();
	}

	public
	void clearPanRange() {
		// Both clears run before testing, so Y is cleared even when X changed, and the revision
		// bumps once.
		boolean change = doClearPanRangeX();
		if (doClearPanRangeY()) change = true;
		if (change) incRevision();
	}

	public void setFlip(boolean flipH, boolean flipV) {
		if (doSetFlip(flipH, flipV)) incRevision();
	}

	public void setCoarseRotation(int rotDegClockwise) {
		if (doSetCoarseRotation(rotDegClockwise)) incRevision();
	}

	public void setRot45(double rot45DegClockwise) {
		if (doSetRot45(rot45DegClockwise)) incRevision();
	}

	public void setZoom(double percentOf100 ) {
		if (doSetZoom(percentOf100, true)) incRevision();
	}

	public void setPan(int x, int y) {
		if (doSetPan(x, y)) incRevision();
	}

	public void setPanX(int x) {
		setPan(x, itsPanY);
	}

	public void setPanY(int y) {
		setPan(itsPanX, y);
	}

	public void flip(boolean flipPixmapXaboutOrigImageX,
					 boolean flipPixmapYaboutOrigImageY) {
		// XOR toggles: passing true for an axis inverts its current flip.
		setFlip(itsFlipH ^ flipPixmapXaboutOrigImageX,
				itsFlipV ^ flipPixmapYaboutOrigImageY);
	}

	public void coarseRotate(int rotCDdeg) {
		setCoarseRotation(itsCoarseRotationDegrees + rotCDdeg);
	}

	public void scaleZoom(double percentFactor) {
		// The factor is a percent too: 150 turns 80% into 120%.
		setZoom(itsZoomPercent * percentFactor / 100.0d);
	}

	public void pan(int xFactor, int yFactor) {
		// The new pan goes through setPan, so an active range clamps it.
		setPan(itsPanX + xFactor, itsPanY + yFactor);
	}

	public void loadFrom(FISTrasterTransform another) {
		if (another == null) return;
		boolean made = false;
		// Ranges are copied first so the zoom and pan copied below are clamped against them.
		if (another.hasZoomRange()) {
			if (doSetZoomRange(another.getMinZoomPercent(), another.getMaxZoomPercent())) made = true;
		} else if (doClearZoomRange()) {
			made = true;
		}
		if (another.hasPanRangeX()) {
			if (doSetPanRangeX(another.getMinPanX(), another.getMaxPanX())) made = true;
		} else if (doClearPanRangeX()) {
			made = true;
		}
		if (another.hasPanRangeY()) {
			if (doSetPanRangeY(another.getMinPanY(), another.getMaxPanY())) made = true;
		} else if (doClearPanRangeY()) {
			made = true;
		}
		if (doSetFlip(another.getFlipH(), another.getFlipV())) made = true;
		if (doSetCoarseRotation(another.getCoarseRotation())) made = true;
		if (doSetRot45(another.getRot45())) made = true;

		// doSetZoom rescales this pan here, but the copied pan set next replaces it.
		if (doSetZoom(another.getZoomPercent(), false)) made = true; // don't move the pan range!
		if (doSetPan(another.getPanX(), another.getPanY())) made = true;

		// All copied parts share a single revision increment.
		if (made) incRevision();
	}
}
