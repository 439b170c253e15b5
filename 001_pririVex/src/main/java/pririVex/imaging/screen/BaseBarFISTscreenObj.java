package pririVex.imaging.screen;

import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.StdFISTgraphic;

// Base class for horizontal or vertical "bar" screen objects with an
// optional FISTscreenBarController.
public class BaseBarFISTscreenObj extends BaseGrFISTscreenObj {

	// PROPERTIES
	// True for horizontal, false for vertical
	private boolean itsHoriz;

	// Optional controller
	private FISTscreenBarController itsController;

	// CONSTRUCTOR
	// pHoriz <=> horizontal.
	protected BaseBarFISTscreenObj( boolean pHoriz) {
		// super() call implied
		itsHoriz = pHoriz;
	}

	// INQUIRIES
	// ** refactorable **
	protected FISTscreenBarController getController() {
		return ( itsController );
	}

	// ** refactorable **
	protected void drawBar(FISTgraphicDest pGD, int pFormat, int pColor, int pWidth, int pHeight, boolean pHoriz, boolean pPressed, boolean pChecked, boolean pHilighted) {
		// Width and height are changed to account for the stroke itself being
		// inside its area.
		pWidth -= 2;
		// The stroke lies inside the area, so one pixel is taken off each side, e.g. a 128x16 bar
		// draws within 126x14 plus border.
		pHeight -= 2;

		int color;      // Face color
		int cFull;      // Hilighted face, later the plain outer border
		int cBright;    // Pressed face, later the checked outer border
		int cHilite;    // Lighter tint of the face
		int cLolite;    // Lightest tint of the face
		int cShadow;    // Slight shade of the face
		int cDkShad;    // Darker shade of the face

		// Various constant positions, starting on the left.
		int scale = 1;
		int xLeft = 1 * scale;
		// With scale 1, xLeft is 1 and xRightB is pWidth + 2, which is the original width passed
		// in.
		int xRightB = pWidth + 2 * xLeft; // Right posn including border
		// scale / 2 is integer division, so with scale 1 the outer border sits at xLeft itself.
		int xLeftA = xLeft + scale / 2; // Shadow pos Just outside border
		int xRightA = xRightB - 1 - xLeftA; // Just outside border
		int xLeftS = xLeftA + scale; // Just inside border
		int xRightS = xRightB - 1 - xLeftS;

		int yTop = xLeft;
		int yBottomB = pHeight + 2 * yTop;
		int yTopA = yTop + scale / 2;
		int yBottomA = yBottomB - 1 - yTopA;
		int yTopS = yTopA + scale;
		int yBottomS = yBottomB - 1 - yTopS;
		int radius = 4 * scale;

		// Work out the necessary colors.
		cFull = FISTimagingUtils.brightenColor(pFormat, pColor, 50);
		// These first values only choose the face color; both are reassigned below as border
		// colors.
		cBright = FISTimagingUtils.darkenColor(pFormat, pColor, 10);
		// Pressed takes precedence over hilighted.
		color = pPressed ? cBright : pHilighted ? cFull : pColor;

		// Now work out how bright/dull to make the shadow/hilite sides.
		cHilite = FISTimagingUtils.brightenColor(pFormat, color, 25);
		cLolite = FISTimagingUtils.brightenColor(pFormat, color, 50);
		cShadow = FISTimagingUtils.darkenColor(pFormat, color, 5);
		cDkShad = FISTimagingUtils.darkenColor(pFormat, color, 10);
		// Overwrites the hilight and pressed colors, now derived from the chosen face color, for
		// the outer border.
		cFull = FISTimagingUtils.darkenColor(pFormat, color, 33);
		cBright = FISTimagingUtils.darkenColor(pFormat, color, 66);

		// Fill in our face which overlaps the border itself.
		pGD.brushColor(pFormat, color);
		// Width xRightB - 2 * xLeftS covers from xLeftS to the mirrored inner edge, e.g. pWidth
		// 126 gives 124.
		pGD.fillRect(xLeftS, yTopS, xRightB - 2 * xLeftS, yBottomB - 2 * yTopS);

		// Now draw our lolite/hilite borders, with bevelled corners.
		int cYes = pPressed ? cShadow : cLolite;
		// Swapping the light and dark sides when pressed makes the bar look sunken instead of
		// raised.
		int cNo = pPressed ? cHilite : cDkShad;
		pGD.penWidth(0, scale);
		pGD.penColor(pFormat, cYes);
		pGD.moveTo(xLeftS, yTopS + radius);
		pGD.penDown();
		pGD.arc(xLeftS + radius, yTopS + radius, -90);
		pGD.moveTo(xRightS - radius, yTopS);
		// Only half of the top-right corner is drawn so the color can change at its midpoint.
		pGD.arc(xRightS - radius, yTopS + radius, -45);

		// And switch color halfway around
		pGD.penColor(pFormat, cNo);

		pGD.arc(xRightS - radius, yTopS + radius, -45);
		pGD.moveTo(xRightS, yBottomS - radius);
		pGD.arc(xRightS - radius, yBottomS - radius, -90);
		pGD.moveTo(xLeftS + radius, yBottomS);
		pGD.arc(xLeftS + radius, yBottomS - radius, -45);

		// Switch color halfway back again
		pGD.penColor(pFormat, cYes);

		// Finishes the bottom-left corner in the first color so the light side runs from there
		// over the top.
		pGD.arc(xLeftS + radius, yBottomS - radius, -45);
		pGD.moveTo(xLeftS, yTopS + radius);
		pGD.penUp();

		// Outer border, darker when checked
		pGD.penColor(pFormat, pChecked ? cBright : cFull);
		// The outer border is a second rounded rectangle drawn one scale unit outside the inner
		// one.
		pGD.moveTo(xLeftA, yTopA + radius);
		pGD.penDown();
		pGD.arc(xLeftA + radius, yTopA + radius, -90);
		pGD.moveTo(xRightA - radius, yTopA);
		pGD.arc(xRightA - radius, yTopA + radius, -90);
		pGD.moveTo(xRightA, yBottomA - radius);
		pGD.arc(xRightA - radius, yBottomA - radius, -90);
		pGD.moveTo(xLeftA + radius, yBottomA);
		pGD.arc(xLeftA + radius, yBottomA - radius, -90);
		pGD.moveTo(xLeftA, yTopA + radius);
		pGD.penUp();
	}

	// ** refactorable **
	protected int[] autoSize() {
		int sizes[] = new int[2];
		// Default size is 128 along the bar and 16 across it.
		if (itsHoriz) {
			sizes[0] = 128;
			sizes[1] = 16;
		} else {
			sizes[0] = 16;
			sizes[1] = 128;
		}
		return (sizes);
	}

	// ** refactorable **
	protected FISTgraphic makeGraphic( int pColorBits, int pWidth, int pHeight) {
		StdFISTgraphic graphic = new StdFISTgraphic();
		// The checked state is always drawn as false here.
		drawBar(graphic, pColorBits, getColor( pColorBits ), pWidth, pHeight, itsHoriz, getPressed(), false, getHilighted());
		return ( graphic );
	}

	protected void stateChanged( boolean pChecked, boolean pHilighted) {
		// Any change to the checked or hilighted state drops cached rasters so they are redrawn.
		if (pChecked || pHilighted) {
			dumpRasters();
		}
	}

	// MANIPULATION
	// ** refactorable **
	public void setController( FISTscreenBarController pController) {
		itsController = pController;
	}

	// ** refactorable **
	protected void localDestroy() {
		itsController = null;
		super.localDestroy();
	}
}
