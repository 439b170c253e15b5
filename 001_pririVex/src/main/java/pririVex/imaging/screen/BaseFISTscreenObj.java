/*
 * Base for an on-screen object that keeps position, visibility, colour, opacity and selection
 * state, and turns raw mouse events into highlight, press, drag, select and double-click state.
 * Rasters are built lazily by the makeShortRas and makeIntRas hooks inside getShortRas and
 * getIntRas, cached per pixel format, and released through dumpRasters when something drawn into
 * them changes. setPos, animatePos, show, hide, select, unselect, mouseOver, mouseExit, mouseDown
 * and mouseUp call incRevision when their state actually changes; setEnclosure, setPrefW, setColor
 * and setOpacity only call overridable hooks, and timeSlice reports movement through its return
 * value. Public methods are synchronized on the instance, so event, timing and drawing calls run
 * one at a time.
 */
package pririVex.imaging.screen;

import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.FISTraster;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;

public class BaseFISTscreenObj extends BaseFISTimaging implements FISTscreenObj, FISTscreenGroupable {
    // base obj

    private int itsBorder = 0;

    protected void setBorder(int aBorder) {
        itsBorder = aBorder;
    }// setBorder

    /**
     * Set by useText; when true, a new default font family drops the cached rasters, because their
     * pixels depend on the font.
     */
    private boolean itsUsesText = false;

    protected void useText() {
        itsUsesText = true;
    }// useText

    protected FISTfontFamily getDefaultFontFamily() {
        return itsDefaultFontFamily;
    }// getDefaultFontFamily

    /**
     * Cached rasters, each built for one pixel format; getWidth, getHeight and outsideRas prefer
     * the short raster and fall back to the int one.
     */
    private ShortFISTraster itsShortRas = null;
    private IntFISTraster itsIntRas = null;

    /**
     * Releases both cached rasters so the next getShortRas or getIntRas call rebuilds them through
     * the make hooks; call it whenever anything drawn into them changes.
     */
    protected void dumpRasters() {
        if (itsShortRas != null) {
            deref(itsShortRas);
            itsShortRas = null;
        }// if

        if (itsIntRas != null) {
            deref(itsIntRas);
            itsIntRas = null;
        }// if
    }// dumpRasters

    private FISTfontFamily itsDefaultFontFamily = null;

    /**
     * Position as last set by setPos or stepped by timeSlice; -1 on both axes until first set.
     */
    private int itsX = -1, itsY = -1;

    protected void setPos(int newX, int newY) {
        // Only a real move bumps the revision, so setting the same position again causes no
        // redraw.
        if (newX != itsX || newY != itsY) {
            itsX = newX;
            itsY = newY;

            incRevision();
        }// if
    }// setPos

    /**
     * Relative move through setPos; at (10,20) a delta of (5,-3) moves to (15,17).
     */
    protected void changePos(int xDelta, int yDelta) {
        setPos(itsX + xDelta, itsY + yDelta);
    }// changePos

    private boolean itsHidden = false;

    private int itsColorRGB = 0x808080;

    private double itsOpacity = 1.0;

    private boolean itsSelected = false;

    // interactivity

    private int itsMultiClickX, itsMultiClickY;
    private long itsMultiClickMillis = 0;
    private int itsMultiClickCount;

    /**
     * Target and per-slice step of an animated move; a step of 0 means no animation is running,
     * which is what wantsTime reports.
     */
    private int itsAnimateToX, itsAnimateToY;
    private int itsAnimateBy = 0;

    /**
     * Only records the target; the position itself changes only as timeSlice is called.
     */
    protected void animatePos(int newX, int newY, int newBy) {
        // The step is kept as a magnitude because timeSlice picks the direction by comparing the
        // current position with the target.
        if (newBy < 0) {
            newBy = -newBy;
        }// if

        if (newX != itsAnimateToX || newY != itsAnimateToY || newBy != itsAnimateBy) {
            itsAnimateToX = newX;
            itsAnimateToY = newY;
            itsAnimateBy = newBy;

            incRevision();
        }// if
    }// animatePos

    /**
     * Unless set, mouseOver and mouseDown return false and highlight and press never change.
     */
    private boolean itsMouseable = false;

    protected void setMouseable(boolean aMouseable) {
        itsMouseable = aMouseable;
    }// setMouseable

    /**
     * When set, mouseUp selects the object on release of a press.
     */
    private boolean itsSelectable = false;

    protected void setSelectable(boolean aSelectable) {
        itsSelectable = aSelectable;
    }// setSelectable

    /**
     * When set, mouseDown checks each press for a second click, arming double-click detection.
     */
    private boolean itsDoubleClickable = false;

    protected void setDoubleClickable(boolean aDoubleClickable) {
        itsDoubleClickable = aDoubleClickable;
    }// setDoubleClickable

    private boolean itsHilighted = false;

    protected boolean getHilighted() {
        return itsHilighted;
    }// getHilighted

    private boolean itsPressed = false;

    protected boolean getPressed() {
        return itsPressed;
    }// getPressed

    /**
     * Press point that mouseDrag subtracts to turn pointer positions into drag offsets.
     */
    private int itsPressedX, itsPressedY;
    /**
     * itsDoubleClick is armed at press time, itsDragged blocks it at release, and itsDoubleClicked
     * holds the result until takeDoubleClicked reads it.
     */
    private boolean itsDoubleClick = false;
    private boolean itsDragged = false;
    private boolean itsDoubleClicked = false;

    /**
     * Tests a point against the raster bounds with (0,0) at the raster's top-left; with no raster
     * cached, no point counts as outside.
     */
    protected boolean outsideRas(int x, int y) {
        FISTraster aRas = itsShortRas;
        if (aRas == null) {
            aRas = itsIntRas;
        }// if

        if (aRas != null) {
            return (x < 0 || y < 0 || x >= aRas.getWidth() || y >= aRas.getHeight());
        }// if

        return false;
    }// outsideRas

    // rendering

    private int itsEnclWidth = -1, itsEnclHeight = -1;
    private int itsPrefW = -1;

    protected int getEnclWidth() {
        return itsEnclWidth;
    }// getEnclWidth

    protected int getEnclHeight() {
        return itsEnclHeight;
    }// getEnclHeight

    protected int getPrefW() {
        return itsPrefW;
    }// getPrefW

    protected int getColorRGB() {
        return itsColorRGB;
    }// getColorRGB

    protected double getOpacity() {
        return itsOpacity;
    }// getOpacity

    protected boolean getSelected() {
        return itsSelected;
    }// getSelected

    /**
     * Example with nrClicks 2: a click at (5,5) starts a series of 1, a second at (5,5) 200 ms
     * later reaches 2 and returns true, and a third 200 ms after that counts only 1 and returns
     * false.
     */
    protected boolean isMultiClick(int x, int y, int nrClicks) {
        long curMillis = System.currentTimeMillis();

        boolean retMe = false;

        // A click joins the series only at the very same coordinates and within 350 ms of the
        // previous click.
        if (x == itsMultiClickX && y == itsMultiClickY && curMillis - itsMultiClickMillis < 350) {
            // Reaching the count resets it to zero, so a quick third click begins a new pair
            // instead of reporting a triple.
            if (++itsMultiClickCount >= nrClicks) {
                itsMultiClickCount = 0;

                retMe = true;
            }// if
        }// if
        else {
            itsMultiClickCount = 1;
        }// else

        itsMultiClickX = x;
        itsMultiClickY = y;

        // The time is stored on every click, so each click is timed against the one just before
        // it, not the first of the series.
        itsMultiClickMillis = curMillis;

        return retMe;
    }// isMultiClick

    /**
     * Default hooks build nothing; a null result leaves the cache empty, so the next getShortRas
     * or getIntRas call tries again.
     */
    protected ShortFISTraster makeShortRas(int format) {
        return null;
    }// makeShortRas

    protected IntFISTraster makeIntRas(int format) {
        return null;
    }// makeIntRas

    /**
     * Called after the highlight or press flag flips, with the changed flag passed as true;
     * callers bump the revision after it returns.
     */
    protected void stateChanged(boolean hilightChanged, boolean pressedChanged) {
    }// stateChanged

    /**
     * Drag hooks: returning true claims the drag. drag gets the offset from the press point, and a
     * false return lets mouseDrag cancel the press once the pointer leaves the raster.
     */
    protected boolean globalDrag(int draggedToX, int draggedToY) {
        return false;
    }// globalDrag

    protected boolean drag(int draggedByX, int draggedByY) {
        return false;
    }// drag

    /**
     * Change hooks, called by the public setters only when the value really changed, while the
     * setter still holds the object's lock.
     */
    protected void enclChanged() {
    }// enclChanged

    protected void prefChanged() {
    }// prefChanged

    protected void colorChanged() {
    }// colorChanged

    protected void opacChanged() {
    }// opacChanged

    protected void selChanged() {
    }// selChanged

    // FISTscreenObj

    public synchronized boolean usesText() {
        return itsUsesText;
    }// usesText

    /**
     * A null family is ignored. The old family is released before the new one is referenced, and
     * only text-using objects drop rasters and bump the revision.
     */
    public synchronized void setDefaultFontFamily(FISTfontFamily aDefaultFontFamily) {
        if (aDefaultFontFamily != null) {
            deref(itsDefaultFontFamily);
            itsDefaultFontFamily = aDefaultFontFamily;
            ref(itsDefaultFontFamily);

            if (itsUsesText) {
                dumpRasters();
                incRevision();
            }// if
        }// if
    }// setDefaultFontFamily

    // FISTscreenObjDrawable

    public synchronized ShortFISTraster getShortRas(int format) {
        if (itsHidden) {
            return null;
        }// if

        if (itsShortRas != null && itsShortRas.getFormat() != format) {
            deref(itsShortRas);
            itsShortRas = null;
        }// if

        if (itsShortRas == null) {
            itsShortRas = makeShortRas(format);

            ref(itsShortRas);
        }// if

        return itsShortRas;
    }// getShortRas

    /**
     * Same caching as getShortRas, held separately so a short and an int raster can both be cached
     * at once.
     */
    public synchronized IntFISTraster getIntRas(int format) {
        if (itsHidden) {
            return null;
        }// if

        if (itsIntRas != null && itsIntRas.getFormat() != format) {
            deref(itsIntRas);
            itsIntRas = null;
        }// if

        if (itsIntRas == null) {
            itsIntRas = makeIntRas(format);

            ref(itsIntRas);
        }// if

        return itsIntRas;
    }// getIntRas

    public synchronized int getX() {
        return itsX;
    }// getX

    public synchronized int getY() {
        return itsY;
    }// getY

    // FISTscreenObjAccepter

    public synchronized boolean mouseOver(int x, int y) {
        // Returns true whenever mouseable, even if already highlighted, so the caller knows the
        // object takes the pointer; the state and revision change only on first entry.
        if (itsMouseable) {
            if (!itsHilighted) {
                itsHilighted = true;

                stateChanged(true, false);

                incRevision();
            }// if

            return true;
        }// if

        return false;
    }// mouseOver

    public synchronized void mouseExit() {
        if (itsHilighted) {
            itsHilighted = false;

            stateChanged(true, false);

            incRevision();
        }// if
    }// mouseExit

    /**
     * A press while already pressed is still accepted but keeps the original press point and drag
     * flag.
     */
    public synchronized boolean mouseDown(int x, int y) {
        if (itsMouseable) {
            if (!itsPressed) {
                itsPressed = true;

                itsPressedX = x;
                itsPressedY = y;

                // Two presses within 350 ms at the same point arm the double click here; mouseUp
                // reports it only if no drag happened in between.
                itsDoubleClick = itsDoubleClickable && isMultiClick(itsPressedX, itsPressedY, 2);
                itsDragged = false;

                stateChanged(false, true);

                incRevision();
            }// if

            return true;
        }// if

        return false;
    }// mouseDown

    /**
     * Acts only while pressed and only if the globalDrag hook accepts; any nonzero coordinate
     * marks the press as dragged, which stops mouseUp from reporting a double click.
     */
    public synchronized boolean mouseGlobalDrag(int x, int y) {
        if (itsPressed) {
            if (globalDrag(x, y)) {
                if (x != 0 || y != 0) {
                    itsDragged = true;
                }// if

                return true;
            }// if
        }// if

        return false;
    }// mouseGlobalDrag

    /**
     * Pressed at (10,10), a move to (14,9) marks the press dragged and calls drag(4,-1).
     */
    public synchronized void mouseDrag(int x, int y) {
        if (itsPressed) {
            if (x != itsPressedX || y != itsPressedY) {
                itsDragged = true;
            }// if

            // When the hook declines, leaving the raster cancels the press, so a later mouseUp
            // finds nothing pressed and neither selects nor reports a double click.
            if (!drag(x - itsPressedX, y - itsPressedY)) {
                if (outsideRas(x, y)) {
                    itsPressed = false;

                    stateChanged(false, true);

                    incRevision();
                }// if
            }// if
        }// if
    }// mouseDrag

    /**
     * Selection on release calls selChanged, and the single incRevision at the end covers both the
     * press and selection changes.
     */
    public synchronized void mouseUp() {
        if (itsPressed) {
            itsPressed = false;

            stateChanged(false, true);

            if (itsSelectable && !itsSelected) {
                itsSelected = true;

                selChanged();
            }// if

            if (!itsDragged && itsDoubleClick) {
                itsDoubleClicked = true;
            }// if

            incRevision();
        }// if
    }// mouseUp

    // FISTscreenTimeSlicer

    public synchronized boolean wantsTime() {
        return itsAnimateBy != 0;
    }// wantsTime

    /**
     * Moves each axis by the step toward its target and clamps so it never overshoots, e.g. x from
     * 0 to 25 by 10 goes 10, 20, 25. An axis already at its target takes the else branch and the
     * clamp puts it back. Reaching both targets sets the step to 0, ending the animation.
     */
    public synchronized boolean timeSlice() {
        boolean anyChange = false;

        if (itsAnimateBy != 0) {
            if (itsX < itsAnimateToX) {
                itsX += itsAnimateBy;
                if (itsX > itsAnimateToX) {
                    itsX = itsAnimateToX;
                }// if
            }// if
            else {
                itsX -= itsAnimateBy;
                if (itsX < itsAnimateToX) {
                    itsX = itsAnimateToX;
                }// if
            }// else

            if (itsY < itsAnimateToY) {
                itsY += itsAnimateBy;
                if (itsY > itsAnimateToY) {
                    itsY = itsAnimateToY;
                }// if
            }// if
            else {
                itsY -= itsAnimateBy;
                if (itsY < itsAnimateToY) {
                    itsY = itsAnimateToY;
                }// if
            }// else

            if (itsX == itsAnimateToX && itsY == itsAnimateToY) {
                itsAnimateBy = 0;
            }// if

            anyChange = true;
        }// if

        return anyChange;
    }// timeSlice

    // FISTscreenGroupable

    public synchronized int getBorder() {
        return itsBorder;
    }// getBorder

    /**
     * Calls enclChanged only on a real change and bumps no revision itself; subclasses decide what
     * the new size means.
     */
    public synchronized void setEnclosure(int newW, int newH) {
        if (newW != itsEnclWidth || newH != itsEnclHeight) {
            itsEnclWidth = newW;
            itsEnclHeight = newH;

            enclChanged();
        }// if
    }// setEnclosure

    public synchronized void setPrefW(int newPrefW) {
        if (newPrefW != itsPrefW) {
            itsPrefW = newPrefW;

            prefChanged();
        }// if
    }// setPrefW

    /**
     * Width of the cached raster, short one first; -1 when no raster is cached yet.
     */
    public synchronized int getWidth() {
        FISTraster aRas = itsShortRas;
        if (aRas == null) {
            aRas = itsIntRas;
        }// if

        if (aRas != null) {
            return aRas.getWidth();
        }// if

        return -1;
    }// getWidth

    public synchronized int getHeight() {
        FISTraster aRas = itsShortRas;
        if (aRas == null) {
            aRas = itsIntRas;
        }// if

        if (aRas != null) {
            return aRas.getHeight();
        }// if

        return -1;
    }// getHeight

    public synchronized void position(int x, int y) {
        setPos(x, y);
    }// position

    /**
     * Hiding keeps the rasters; getShortRas and getIntRas just return null while hidden.
     */
    public synchronized void show() {
        if (itsHidden) {
            itsHidden = false;

            incRevision();
        }// if
    }// show

    public synchronized void hide() {
        if (!itsHidden) {
            itsHidden = true;

            incRevision();
        }// if
    }// hide

    public synchronized void setColor(int newColorRGB) {
        if (newColorRGB != itsColorRGB) {
            itsColorRGB = newColorRGB;

            colorChanged();
        }// if
    }// setColor

    public synchronized void setOpacity(double newOpacity) {
        if (newOpacity != itsOpacity) {
            itsOpacity = newOpacity;

            opacChanged();
        }// if
    }// setOpacity

    public synchronized void select() {
        if (!itsSelected) {
            itsSelected = true;

            selChanged();

            incRevision();
        }// if
    }// select

    public synchronized void unselect() {
        if (itsSelected) {
            itsSelected = false;

            selChanged();

            incRevision();
        }// if
    }// unselect

    public synchronized boolean isSelected() {
        return itsSelected;
    }// isSelected

    /**
     * Read-and-clear, so each double click is reported once.
     */
    public synchronized boolean takeDoubleClicked() {
        boolean retMe = itsDoubleClicked;
        itsDoubleClicked = false;

        return retMe;
    }// takeDoubleClicked

    // FISTobj

    protected void localDestroy() {
        itsDefaultFontFamily = null;

        itsShortRas = null;
        itsIntRas = null;

        super.localDestroy();
    }// localDestroy
}// BaseFISTscreenObj
