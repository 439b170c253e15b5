/*
 * Gives a screen object an alpha from 0 to 255, opaque by default, that can be set at once or
 * stepped toward a target each time slice. Direct changes, including opacity scaled by 255, drop
 * cached rasters and bump the revision; while the step is nonzero wantsTime asks for slices and
 * timeSlice moves alpha, clamping at the target.
 */
package pririVex.imaging.screen;

public class BaseAlphaFISTscreenObj extends BaseFISTscreenObj {

	// PROPERTIES
	// Rendering alpha (0 .. 255)
	private int itsAlpha = 255;
	private int itsAnimateAlphaTo;
	private int itsAnimateAlphaBy = 0;

	// CONSTRUCTOR
	public BaseAlphaFISTscreenObj() {
	}

	// INQUIRIES
	// ** refactorable **
	protected int getAlpha() {
		return (itsAlpha);
	}

	// MANIPULATION
	// ** refactorable **
	protected void setAlpha( int pAlpha) {
		if (pAlpha != itsAlpha) {
			itsAlpha = pAlpha;
			dumpRasters();
			incRevision();
		}
	}
	// ** refactorable **

	protected void animateAlpha( int pAlphaTo, int pAlphaBy) {
		if (pAlphaBy < 0) {
			// Only the step size is kept; timeSlice picks the direction from alpha versus target.
			pAlphaBy = -pAlphaBy;
		}
		if ((pAlphaTo != itsAnimateAlphaTo) || (pAlphaBy != itsAnimateAlphaBy)) {
			itsAnimateAlphaTo = pAlphaTo;
			itsAnimateAlphaBy = pAlphaBy;
			incRevision();
		}
	}

	// Called when the opacity changes.
	// ** refactorable **
	protected void opacChanged() {
		setAlpha( d2i( 255 * getOpacity() ));
	}

	// TIME
	// ** refactorable **
	public synchronized boolean wantsTime() {
		if (itsAnimateAlphaBy != 0) {
			return (true);
		} else {
			return (super.wantsTime());
		}
	}

	// ** refactorable **
	public synchronized boolean timeSlice() {
		boolean revised = super.timeSlice();
		if (itsAnimateAlphaBy != 0) {
			if (itsAlpha < itsAnimateAlphaTo) {
				// Still below the target alpha.
				itsAlpha += itsAnimateAlphaBy;
				if (itsAlpha >= itsAnimateAlphaTo) {
					// E.g. alpha 200, target 255, step 40: 240, then 280 clamps to 255 and stops.
					itsAlpha = itsAnimateAlphaTo;
					itsAnimateAlphaBy = 0;
				}
			} else {
				// At or above the target alpha.
				itsAlpha -= itsAnimateAlphaBy;
				if (itsAlpha <= itsAnimateAlphaTo) {
					itsAlpha = itsAnimateAlphaTo;
					itsAnimateAlphaBy = 0;
				}
			}
			dumpRasters();
			revised = true;
		}
		return (revised);
	}

	// DESTROYER
	protected void localDestroy() {
		super.localDestroy();
	}
}
